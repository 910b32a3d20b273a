/*
 * Builds a fixed list of Shape type ids at construction: the first presetCount entries come from
 * addShape's preset mapping, and the rest get ids counting up from 100. getShape returns an entry
 * by position with a bounds check.
 */
package com.veltazo.wallmate.adapter.model;

import java.util.ArrayList;

public class ShapeList {
    private ArrayList<Shape> shapes = new ArrayList<Shape>();

    public static class Shape {
        public int type;

        public Shape(int type) {
            this.type = type;
        }
    }

    /**
     * Static and mutable, so a change affects only ShapeLists built afterwards.
     */
    public static int count = 15;
    public static int presetCount = 10;

    public ShapeList() {
        for(int i = 0; i < count; i++) {
            if(i < presetCount) {
                addShape(i+1);
            } else {
                // Example with count 15 and presetCount 10: i = 10 gives 100 and i = 14 gives 104.
                shapes.add(new Shape(i + 100 - presetCount));
            }
        }
    }

    public void addShape(int presetId) {
        // maps a preset number to its shape type id
        int newTypeId = 14;

        switch (presetId) {
            case 2:
                newTypeId = 0;
                break;
            case 3:
                newTypeId = 3;
                break;
            case 4:
                newTypeId = 4;
                break;
            case 5:
                newTypeId = 5;
                break;
            case 6:
                newTypeId = 6;
                break;
            case 7:
                newTypeId = 10;
                break;
            case 8:
                newTypeId = 11;
                break;
            case 9:
                newTypeId = 12;
                break;
            case 10:
                newTypeId = 13;
                break;
        }

        shapes.add(new Shape(newTypeId));
    }

    public int getSize() {
        return shapes.size();
    }

    public Shape getShape(int position) {
        if (position < 0 || position >= getSize()) {
            throw new IndexOutOfBoundsException("index = " + position);
        }

        return shapes.get(position);
    }

}
