package com.veltazo.wallmate.model;

import com.badlogic.gdx.math.l;

public class Mesh {
    public l[] points;
    /**
     * Boxed Short entries may be null, unlike a short array.
     */
    public Short[] indices;
}
