package com.veltazo.wallmate.timeline;

public class Frame {
    public int column = 0, row = 0;
    public float rotation = 0, scale = 1;

    public Frame(){

    }

    public Frame(int x, int y, float r, float s){
        column = x;
        row = y;
        rotation = r;
        scale = s;
    }

    /**
     * Floats are compared exactly, so values that differ only by rounding do not match.
     */
    public boolean matches(Frame a){
        return a.column == this.column && a.row == this.row && a.rotation == this.rotation && a.scale == this.scale;
    }

    /**
     * Returns a separate Frame, so changing it never alters this one.
     */
    public Frame copy() {
        Frame result = new Frame();
        result.column = this.column;
        result.row = this.row;
        result.rotation = this.rotation;
        result.scale = this.scale;
        return result;
    }
}
