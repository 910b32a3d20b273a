package com.veltazo.wallmate;

import com.badlogic.gdx.graphics.i;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.l;

/**
 * The viewport size passes straight to the superclass. The matrices start as identity.
 */
class ViewCamera extends i {

    public Matrix4 projectionMatrix = new Matrix4();
    Matrix4 modelMatrix = new Matrix4();

    l tmpVectorA = new l();
    l tmpVectorB = new l();

    public ViewCamera(float viewportWidth, float viewportHeight) {
        super(viewportWidth, viewportHeight);
    }
}
