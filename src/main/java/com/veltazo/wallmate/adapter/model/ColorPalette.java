/*
 * Holds a palette as a list of Color wrappers around int colour values, starting with a single
 * white entry; getColor checks bounds and throws IndexOutOfBoundsException naming the index.
 */
package com.veltazo.wallmate.adapter.model;

import java.util.ArrayList;

public class ColorPalette {
    private ArrayList<Color> colors;

    /**
     * Static and separate from the list; getSize reports the list's real length, 1 after
     * construction.
     */
    public static int size = 11;

    public static class Color {
        public int value;

        public Color(int value) {
            this.value = value;
        }
    }

    public ColorPalette() {
        colors = new ArrayList<>();

        colors.add(new Color(android.graphics.Color.WHITE));
    }

    public int getSize() {
        return colors.size();
    }

    public Color getColor(int position) {
        if (position < 0 || position >= getSize()) {
            throw new IndexOutOfBoundsException("index = " + position);
        }

        return colors.get(position);
    }
}
