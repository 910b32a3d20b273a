/*
 * Plain holder of segment settings with public fields and getters. The defaults are one segment,
 * index 0, no back-and-forth, uniform on and closed off.
 */
package com.veltazo.wallmate.model2;

import java.util.ArrayList;

public class Settings {
    public int segmentCount = 1;
    public int currentIndex = 0;
    public boolean backAndForth = false;
    public boolean uniform = true;
    public boolean closed;

    public ArrayList<Boolean> flags = new ArrayList<>();
    /**
     * The getters return these lists themselves, so callers edit the stored settings directly.
     */
    public ArrayList<Float> durations = new ArrayList<>();

    public int getSegmentCount() {
        return segmentCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public ArrayList<Float> getDurations() {
        return durations;
    }

    public boolean isBackAndForth() {
        return backAndForth;
    }

    public boolean isClosed() {
        return closed;
    }

    public ArrayList<Boolean> getFlags() {
        return flags;
    }
}
