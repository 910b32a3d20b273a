/*
 * Plain holder pairing an array of 3D points with an array of boxed short indices.
 */
package com.veltazo.wallmate.model;

import com.badlogic.gdx.math.Vector3;

public class Mesh {
    public Vector3[] points;
    public Short[] indices;
}
