package com.veltazo.wallmate.curve;

import com.badlogic.gdx.math.GeometryUtils;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

/** Small plane geometry helpers for the path editor, the picking and the captures. */
public class Geometry {

    public static float distance(Vector2 a, Vector2 b) {
        return a.dst(b);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return Vector2.dst(x1, y1, x2, y2);
    }

    /** Signed angle at center from a to b, in degrees between -180 and 180; 180 for a straight line. */
    public static float angleDegrees(Vector2 a, Vector2 center, Vector2 b) {
        float ax = a.x - center.x, ay = a.y - center.y;
        float bx = b.x - center.x, by = b.y - center.y;
        return (float) Math.toDegrees(Math.atan2(ax * by - ay * bx, ax * bx + ay * by));
    }

    /**
     * Segments of the closed outline (each point joins the next, the last joins the first) that
     * cross another, non-neighbouring segment, as pairs of start and end point.
     */
    public static ArrayList<Vector2> findIntersections(Vector2[] polygon) {
        ArrayList<Vector2> result = new ArrayList<Vector2>();
        int n = polygon.length;
        for (int i = 0; i < n; i++) {
            for (int j = i + 2; j < n; j++) {
                if (i == 0 && j == n - 1) continue;
                Vector2 a = polygon[i], b = polygon[(i + 1) % n], c = polygon[j], d = polygon[(j + 1) % n];
                if (Intersector.intersectSegments(a, b, c, d, null)) {
                    result.add(a);
                    result.add(b);
                    result.add(c);
                    result.add(d);
                }
            }
        }
        return result;
    }

    /** Whether the point lies, in x and y, inside a triangle of the mesh (7 floats per vertex). */
    public static boolean overlapsMesh(Vector3 point, float[] vertices, short[] indices) {
        for (int i = 0; i + 2 < indices.length; i += 3) {
            int a = indices[i] * 7, b = indices[i + 1] * 7, c = indices[i + 2] * 7;
            if (Intersector.isPointInTriangle(point.x, point.y, vertices[a], vertices[a + 1],
                    vertices[b], vertices[b + 1], vertices[c], vertices[c + 1])) {
                return true;
            }
        }
        return false;
    }

    /** The square around the rectangle's centre whose side is the longer side of the rectangle. */
    public static Rectangle squareRect(Rectangle rect) {
        float side = Math.max(rect.width, rect.height);
        return new Rectangle(rect.x + (rect.width - side) / 2, rect.y + (rect.height - side) / 2, side, side);
    }

    /** Whether the outline of x,y pairs runs clockwise. The points are left in their order. */
    public static boolean isClockwise(float[] polygon) {
        return GeometryUtils.isClockwise(polygon, 0, polygon.length);
    }
}
