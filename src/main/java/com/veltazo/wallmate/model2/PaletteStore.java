package com.veltazo.wallmate.model2;

import com.badlogic.gdx.utils.l;
import com.badlogic.gdx.utils.n;
import com.badlogic.gdx.utils.o;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.assets.AssetRegistry;

import java.util.ArrayList;

/**
 * Holds default and saved palettes in one index space: saved first, then defaults.
 */
public class PaletteStore implements l.c {
    private ArrayList<Palette> defaultPalettes = new ArrayList<>();
    private ArrayList<Palette> savedPalettes = new ArrayList<>();

    protected AssetRegistry storage;

    public PaletteStore() {

    }

    @Override
    public void a(l output) {
        output.a("defaultPalettes", defaultPalettes);
        output.a("savedPalettes", savedPalettes);
    }

    @Override
    public void a(l json, n jsonData) {
        n defaultsData = jsonData.a("defaultPalettes");

        if (defaultsData != null) {
            defaultPalettes.clear();

            // Defaults are marked editable and saved palettes read-only. Reading does not touch
            // the flag, so setting it before or after reading gives the same result.
            for (int i = 0; i < defaultsData.f; i++) {
                Palette palette = new Palette();
                palette.setEditable(true);
                palette.a(json, defaultsData.a(i));
                defaultPalettes.add(palette);
            }
        }

        n savedData = jsonData.a("savedPalettes");

        if (savedData != null) {
            savedPalettes.clear();

            for (int i = 0; i < savedData.f; i++) {
                Palette palette = new Palette();
                palette.a(json, savedData.a(i));
                palette.setEditable(false);
                savedPalettes.add(palette);
            }
        }
    }

    public void save() {
        l json = new l();
        json.a("pdp", Palette.class);
        json.a(o.b.json);
        json.a(false);

        storage = AssetRegistry.getInstance(new com.badlogic.gdx.a.e());

        storage.saveText("palettes.json", json.d(this));
    }

    public int getPaletteCount() {
        return defaultPalettes.size() + savedPalettes.size();
    }

    /**
     * Only saved palettes can be removed. Their indices match getPalette's, since saved come
     * first. An out-of-range index is logged, not thrown.
     */
    public void removePalette(int index) {
        Logger.log("remove index = " + index + ", size = " + savedPalettes.size());

        if (index >= 0 && index < savedPalettes.size()) {
            savedPalettes.remove(index);
        } else {
            Logger.log("OUT OF BOUNDS, remove index = " + index + ", size = " + savedPalettes.size());
        }
    }

    public Palette getPalette(int index) {
        if ((index < 0 || index >= getPaletteCount())) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        // With 2 saved and 3 defaults, indices 0-1 are saved and 2-4 map to defaults 0-2.
        if (index < savedPalettes.size()) {
            return savedPalettes.get(index);
        } else {
            return defaultPalettes.get(index - savedPalettes.size());
        }
    }

    /**
     * Inserted palettes become read-only. ArrayList.add throws if index is negative or above the
     * saved count.
     */
    public void insertPalette(int index, Palette palette) {
        palette.setEditable(false);
        savedPalettes.add(index, palette);
    }
}
