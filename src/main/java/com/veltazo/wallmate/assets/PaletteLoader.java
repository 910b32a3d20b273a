/*
 * Supplies the PaletteStore asset to the AssetManager by deserializing UTF-8 JSON with one reused
 * Json instance. It resolves the path itself and ignores the file handle it is given. A user-saved
 * file overrides the bundled default under the same name. It declares no dependencies, and its
 * parameters class carries nothing.
 */
package com.veltazo.wallmate.assets;

import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.model2.PaletteStore;

/**
 * Loads PaletteStore from JSON. It prefers the file from Gdx.files.local(fileName) and otherwise reads
 * the same name under misc/ through Gdx.files.internal.
 */
public class PaletteLoader extends SynchronousAssetLoader<PaletteStore, PaletteLoader.PaletteParameters> {

    private final Json json;

    public PaletteLoader(com.badlogic.gdx.assets.loaders.FileHandleResolver resolver) {
        super(resolver);
        json = new Json();
    }

    @Override
    public PaletteStore load(com.badlogic.gdx.assets.AssetManager assetManager, String fileName, com.badlogic.gdx.files.FileHandle file, PaletteParameters parameter) {


        PaletteStore model;
        com.badlogic.gdx.files.FileHandle userFile = Gdx.files.local(fileName);

        if (userFile.exists()) {
            Logger.log("Loading from user directory", userFile.path());
            model = json.fromJson(PaletteStore.class, userFile.readString("utf-8"));
        } else {
            // fall back to the bundled copy
            Logger.log("Loading default", userFile.path());
            // If the bundled file is also absent, readString throws, and the exception goes back
            // to the AssetManager as a failed load.
            model = json.fromJson(PaletteStore.class, Gdx.files.internal("misc/" + fileName).readString("utf-8"));
        }

        return model;
    }

    @Override
    public Array<com.badlogic.gdx.assets.AssetDescriptor> getDependencies(String fileName, com.badlogic.gdx.files.FileHandle file, PaletteParameters parameter) {
        // Null tells the AssetManager there are no dependencies to load first.
        return null;
    }

    public static class PaletteParameters extends com.badlogic.gdx.assets.AssetLoaderParameters<PaletteStore> {
    }
}
