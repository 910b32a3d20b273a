package com.veltazo.wallmate.assets;

import com.badlogic.gdx.a.a.n;
import com.badlogic.gdx.g;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.l;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.model2.PaletteStore;

/**
 * Loads PaletteStore from JSON. It prefers the file from g.e.d(fileName) and otherwise reads the
 * same name under misc/ through g.e.b.
 */
public class PaletteLoader extends n<PaletteStore, PaletteLoader.PaletteParameters> {

    private final l json;

    public PaletteLoader(com.badlogic.gdx.a.a.e resolver) {
        super(resolver);
        json = new l();
    }

    @Override
    public PaletteStore a(com.badlogic.gdx.a.e assetManager, String fileName, com.badlogic.gdx.c.a file, PaletteParameters parameter) {


        PaletteStore model;
        com.badlogic.gdx.c.a file2 = g.e.d(fileName);

        if (file2.d()) {
            Logger.log("Loading from user directory", file2.h());
            model = json.a(PaletteStore.class, file2.d("utf-8"));
        } else {
            // fall back to the bundled copy
            Logger.log("Loading default", file2.h());
            model = json.a(PaletteStore.class, g.e.b("misc/" + fileName).d("utf-8"));
        }

        return model;
    }

    @Override
    public a_2<com.badlogic.gdx.a.a_2> a(String fileName, com.badlogic.gdx.c.a file, PaletteParameters parameter) {
        return null;
    }

    public static class PaletteParameters extends com.badlogic.gdx.a.c<PaletteStore> {
    }
}
