package com.veltazo.wallmate.model2;

import java.util.ArrayList;

/**
 * Mutable settings with public fields. The list getters return the live lists, not copies.
 */
public class Settings {
    public int columns = 1;
    public int offset = 0;
    public boolean dirty = false;
    public boolean enabled = true;
    public boolean ready;

    public ArrayList<Boolean> flags = new ArrayList<>();
    public ArrayList<Float> weights = new ArrayList<>();

    public int getColumns() {
        return columns;
    }

    public int getOffset() {
        return offset;
    }

    public ArrayList<Float> getWeights() {
        return weights;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isReady() {
        return ready;
    }

    public ArrayList<Boolean> getFlags() {
        return flags;
    }
}
