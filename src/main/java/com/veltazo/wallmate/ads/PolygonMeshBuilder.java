package com.veltazo.wallmate.ads;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Vector3;

/**
 * Builds a regular polygon mesh: the corners first (a fan from corner 0 fills them) and, with
 * shadow, a transparent ring of the same count pushed outward, giving a soft edge. 7 floats per
 * vertex: position and RGBA.
 */
public class PolygonMeshBuilder {

    /** A polygon of radius 0.5 around the origin resting on a flat bottom edge. */
    public Mesh buildPolygon(int sides, boolean shadow) {
        Vector3[] corners = new Vector3[sides];
        double start = 90 + (sides % 2 == 0 ? 180.0 / sides : 0);
        for (int i = 0; i < sides; i++) {
            double rad = Math.toRadians(start + i * 360.0 / sides);
            corners[i] = new Vector3((float) (0.5 * Math.cos(rad)), (float) (0.5 * Math.sin(rad)), 0);
        }
        float[] vertices = buildVertices(corners, sides, 0.5f, shadow);
        short[] indices = buildIndices(sides, shadow);

        Mesh mesh = new Mesh(true, vertices.length / 7, indices.length,
                new VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.Position, 3, "a_position"),
                new VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.ColorUnpacked, 4, "a_color"));
        mesh.setIndices(indices);
        mesh.setVertices(vertices);
        return mesh;
    }

    /** Refills mesh from the given corners; the mesh must have been built with the same sides and shadow. */
    public Mesh buildPolygon(Mesh mesh, Vector3[] corners, int sides, float thickness, boolean shadow) {
        mesh.setVertices(buildVertices(corners, sides, thickness, shadow));
        mesh.setIndices(buildIndices(sides, shadow));
        return mesh;
    }

    private float[] buildVertices(Vector3[] corners, int sides, float thickness, boolean shadow) {
        float cx = 0, cy = 0;
        for (int i = 0; i < sides; i++) {
            cx += corners[i].x / sides;
            cy += corners[i].y / sides;
        }
        float[] vertices = new float[(shadow ? 2 : 1) * sides * 7];
        int k = 0;
        for (int i = 0; i < sides; i++) {
            k = putVertex(vertices, k, corners[i].x, corners[i].y, 1);
        }
        if (shadow) {
            for (int i = 0; i < sides; i++) {
                float dx = corners[i].x - cx, dy = corners[i].y - cy;
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                if (len != 0) {
                    dx = dx / len * thickness;
                    dy = dy / len * thickness;
                }
                k = putVertex(vertices, k, corners[i].x + dx, corners[i].y + dy, 0);
            }
        }
        return vertices;
    }

    private int putVertex(float[] vertices, int k, float x, float y, float colour) {
        vertices[k++] = x;
        vertices[k++] = y;
        vertices[k++] = 0;
        for (int c = 0; c < 4; c++) vertices[k++] = colour;
        return k;
    }

    private short[] buildIndices(int sides, boolean shadow) {
        short[] indices = new short[(sides - 2) * 3 + (shadow ? sides * 6 : 0)];
        int k = 0;
        for (int i = 1; i < sides - 1; i++) {
            indices[k++] = 0;
            indices[k++] = (short) i;
            indices[k++] = (short) (i + 1);
        }
        if (shadow) {
            // Each edge i -> i + 1 and its outer copy make two triangles.
            for (int i = 0; i < sides; i++) {
                short v1 = (short) i, v2 = (short) ((i + 1) % sides);
                short v3 = (short) (v1 + sides), v4 = (short) (v2 + sides);
                indices[k++] = v1; indices[k++] = v2; indices[k++] = v3;
                indices[k++] = v2; indices[k++] = v4; indices[k++] = v3;
            }
        }
        return indices;
    }
}
