/*
 * An orthographic camera sized by the viewport given to its constructor, carrying two extra
 * matrices and two scratch vectors as fields for code that uses it.
 */
package com.veltazo.wallmate;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

class ViewCamera extends OrthographicCamera {

    public Matrix4 projectionMatrix = new Matrix4();
    Matrix4 modelMatrix = new Matrix4();

    Vector3 tmpVectorA = new Vector3();
    Vector3 tmpVectorB = new Vector3();

    public ViewCamera(float viewportWidth, float viewportHeight) {
        super(viewportWidth, viewportHeight);
    }
}
