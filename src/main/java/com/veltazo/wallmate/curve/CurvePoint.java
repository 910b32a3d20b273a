package com.veltazo.wallmate.curve;

import com.badlogic.gdx.math.Vector2;

/**
 * One point of a CurvePath with its two bezier handles. kind marks what is selected: 0 nothing,
 * 1 the point, 2 the in handle, 3 the out handle. handleInMovable governs the in handle and handleOutMovable
 * the out handle.
 */
public class CurvePoint {

    public float posX;
    public float posY;
    public int kind = 0;
    public boolean handleInMovable = true;
    public boolean handleOutMovable = true;

    private final Vector2 handleIn = new Vector2();
    private final Vector2 handleOut = new Vector2();

    public CurvePoint(Vector2 position) {
        this(position.x, position.y);
    }

    public CurvePoint(float x, float y) {
        posX = x;
        posY = y;
        handleIn.set(x, y);
        handleOut.set(x, y);
    }

    // A new vector each call, so a handle set from it never shares the position.
    public Vector2 getPosition() {
        return new Vector2(posX, posY);
    }

    public Vector2 getHandleIn() {
        return handleIn;
    }

    public Vector2 getHandleOut() {
        return handleOut;
    }

    public CurvePoint setHandleIn(Vector2 handle) {
        handleIn.set(handle);
        return this;
    }

    public CurvePoint setHandleOut(Vector2 handle) {
        handleOut.set(handle);
        return this;
    }

    // Moves the point and carries both handles along by the same amount.
    public CurvePoint moveTo(Vector2 position) {
        float dx = position.x - posX;
        float dy = position.y - posY;
        posX = position.x;
        posY = position.y;
        handleIn.add(dx, dy);
        handleOut.add(dx, dy);
        return this;
    }

    public boolean equalsPoint(CurvePoint other) {
        return posX == other.posX && posY == other.posY
                && handleIn.equals(other.handleIn) && handleOut.equals(other.handleOut)
                && handleInMovable == other.handleInMovable && handleOutMovable == other.handleOutMovable;
    }

    public CurvePoint copy() {
        CurvePoint result = new CurvePoint(posX, posY).setHandleIn(handleIn).setHandleOut(handleOut);
        result.kind = kind;
        result.handleInMovable = handleInMovable;
        result.handleOutMovable = handleOutMovable;
        return result;
    }

    /**
     * The point at t on the segment from a to b (controls a's in handle and b's out handle, as
     * CurvePath.rebuild uses them). a's in handle and b's out handle are shortened so the two new
     * segments trace the old one.
     */
    public static CurvePoint split(CurvePoint a, CurvePoint b, float t) {
        Vector2 p0 = a.getPosition(), c1 = a.handleIn, c2 = b.handleOut, p3 = b.getPosition();
        Vector2 p01 = p0.cpy().lerp(c1, t);
        Vector2 p12 = c1.cpy().lerp(c2, t);
        Vector2 p23 = c2.cpy().lerp(p3, t);
        Vector2 p012 = p01.cpy().lerp(p12, t);
        Vector2 p123 = p12.cpy().lerp(p23, t);
        Vector2 p = p012.cpy().lerp(p123, t);

        a.setHandleIn(p01);
        b.setHandleOut(p23);
        return new CurvePoint(p).setHandleIn(p123).setHandleOut(p012);
    }
}
