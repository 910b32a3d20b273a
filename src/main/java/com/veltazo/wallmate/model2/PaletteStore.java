/*
 * Keeps two palette lists, saved and default, behind a single index range in which saved palettes
 * come first. getPalette maps an index into one list or the other, and removePalette and
 * insertPalette change only the saved list. save writes both lists as pretty-printed JSON to
 * "palettes.json" through AssetRegistry. read rebuilds the lists, marking default palettes
 * editable and saved ones not editable.
 */
package com.veltazo.wallmate.model2;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.assets.AssetRegistry;

import java.util.ArrayList;

public class PaletteStore implements Json.Serializable {
    private ArrayList<Palette> defaultPalettes = new ArrayList<>();
    private ArrayList<Palette> savedPalettes = new ArrayList<>();

    protected AssetRegistry storage;

    public PaletteStore() {

    }

    @Override
    public void write(Json output) {
        output.writeValue("defaultPalettes", defaultPalettes);
        output.writeValue("savedPalettes", savedPalettes);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        JsonValue defaultsData = jsonData.get("defaultPalettes");

        if (defaultsData != null) {
            defaultPalettes.clear();

            for (int i = 0; i < defaultsData.size; i++) {
                Palette palette = new Palette();
                palette.setEditable(true);
                palette.read(json, defaultsData.get(i));
                defaultPalettes.add(palette);
            }
        }

        JsonValue savedData = jsonData.get("savedPalettes");

        if (savedData != null) {
            savedPalettes.clear();

            for (int i = 0; i < savedData.size; i++) {
                Palette palette = new Palette();
                palette.read(json, savedData.get(i));
                palette.setEditable(false);
                savedPalettes.add(palette);
            }
        }
    }

    public void save() {
        Json json = new Json();
        json.addClassTag("pdp", Palette.class);
        json.setOutputType(JsonWriter.OutputType.json);
        json.setIgnoreUnknownFields(false);

        // storage is reassigned on every save from AssetRegistry.getInstance with a fresh
        // AssetManager.
        storage = AssetRegistry.getInstance(new com.badlogic.gdx.assets.AssetManager());

        storage.saveText("palettes.json", json.prettyPrint(this));
    }

    public int getPaletteCount() {
        return defaultPalettes.size() + savedPalettes.size();
    }

    public void removePalette(int index) {
        Logger.log("remove index = " + index + ", size = " + savedPalettes.size());

        // Only saved palettes can be removed, and index counts within the saved list; an
        // out-of-range index is logged and ignored instead of throwing.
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

        // Example: with 2 saved and 3 default palettes the count is 5; index 1 returns saved
        // palette 1, and index 3 returns default palette 1.
        if (index < savedPalettes.size()) {
            return savedPalettes.get(index);
        } else {
            return defaultPalettes.get(index - savedPalettes.size());
        }
    }

    public void insertPalette(int index, Palette palette) {
        palette.setEditable(false);
        // index may run from 0 up to the saved-list size; beyond that ArrayList.add throws
        // IndexOutOfBoundsException.
        savedPalettes.add(index, palette);
    }
}
