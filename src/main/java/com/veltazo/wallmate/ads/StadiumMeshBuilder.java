/*
 * Generates a libGDX mesh for a stadium whose size scales with its height, optionally with an
 * outer ring. build makes the index list first, then buildVertices fills the outline through
 * buildOutline, scales it, appends buildShadowRing's ring and interleaves position and RGBA per
 * vertex. Both halves rely on one numbering: 0 and 43 are the arc centres, 1-21 the left arc,
 * 22-42 the right arc, 44-85 the ring.
 */
package com.veltazo.wallmate.ads;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a stadium mesh (rectangle with semicircular ends): a 44-vertex filled outline and, when
 * shadow is set, a 42-vertex ring around it.
 */
public class StadiumMeshBuilder {

    /**
     * Length enters as a ratio to height: the outline radius is stadiumHeight/2 and the centres
     * sit at ±stadiumHeight*stadiumLength/2.
     */
    public com.badlogic.gdx.graphics.Mesh build(float stadiumLength, float stadiumHeight, boolean shadow) {
        short[] indices = buildIndices(shadow);

        com.badlogic.gdx.math.Vector3[] vertices = new com.badlogic.gdx.math.Vector3[44];
        buildOutline(vertices, stadiumLength);

        float[] floatVertices = buildVertices(vertices, stadiumLength, stadiumHeight, 0.5f, shadow);

        // 3 position and 4 color components per vertex
        com.badlogic.gdx.graphics.Mesh mesh = new com.badlogic.gdx.graphics.Mesh(
            true, floatVertices.length / 7, indices.length,
            new com.badlogic.gdx.graphics.VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.Position, 3, "a_position"),
            new com.badlogic.gdx.graphics.VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.ColorUnpacked, 4, "a_color")
        );
        ((Buffer) mesh.getIndicesBuffer()).position(0);
        ((Buffer) mesh.getIndicesBuffer()).limit(indices.length);
        // The index buffer is rewound and limited to the index count (132, or 384 with shadow)
        // before copying; the vertex count passed above is 44 or 86.
        mesh.setIndices(indices);
        mesh.setVertices(floatVertices);

        return mesh;
    }

    /**
     * Works at unit height: 0 is the left centre at x = -stadiumLength/2, 1-21 sweep radius 0.5
     * from 90° to 270° in 9° steps, 43 is the right centre.
     */
    private com.badlogic.gdx.math.Vector3[] buildOutline(com.badlogic.gdx.math.Vector3[] vertices, float stadiumLength) {
        vertices[0] = new com.badlogic.gdx.math.Vector3();
        vertices[0].x = -.5f * stadiumLength;
        vertices[0].y = 0;

        for (int i = 0; i < 21; i++) {
            double current = 90 + i * 9;
            double rad = Math.toRadians(current);
            vertices[i + 1] = new com.badlogic.gdx.math.Vector3();
            vertices[i + 1].x = (float) (0.5 * Math.cos(rad) + vertices[0].x);
            vertices[i + 1].y = (float) (0.5f * Math.sin(rad));
        }

        vertices[43] = new com.badlogic.gdx.math.Vector3();
        vertices[43].x = .5f * stadiumLength;
        vertices[43].y = 0;

        // Starting at i 20 puts vertex 22 at 270° about the right centre, so 21 and 22 are the
        // bottom corners and 1 and 42 the top corners of the straight middle.
        for (int i = 20; i < 41; i++) {
            double current = 90 + i * 9;
            double rad = Math.toRadians(current);
            vertices[i + 2] = new com.badlogic.gdx.math.Vector3();
            vertices[i + 2].x = (float) (0.5 * Math.cos(rad) + vertices[43].x);
            vertices[i + 2].y = (float) (0.5 * Math.sin(rad));
        }
        return vertices;
    }

    /**
     * Fans 20 triangles from 0 over the left arc and 20 from 43 over the right, fills the middle
     * with four triangles, and with shadow adds 42 two-triangle quads to the ring.
     */
    private short[] buildIndices(boolean shadow) {
        List<Short> allIndices = new ArrayList<>();
        for (short i = 1; i < 21; i++) {
            allIndices.add((short) 0);
            allIndices.add(i);
            allIndices.add((short) (i + 1));
        }

        // 0-42-1 and 0-43-42 cover the top half of the middle rectangle; 21-22-43 and 21-43-0
        // cover the bottom half.
        allIndices.add((short) 0);
        allIndices.add((short) 42);
        allIndices.add((short) 1);

        allIndices.add((short) 0);
        allIndices.add((short) 43);
        allIndices.add((short) 42);

        allIndices.add((short) 21);
        allIndices.add((short) 22);
        allIndices.add((short) 43);

        allIndices.add((short) 21);
        allIndices.add((short) 43);
        allIndices.add((short) 0);

        for (short i = 22; i < 42; i++) {
            allIndices.add((short) 43);
            allIndices.add(i);
            allIndices.add((short) (i + 1));
        }

        if (shadow) { // indices for the shadow ring
            // Outline vertex k pairs with ring vertex k + 43, so k 1 joins edge 1-2 to ring 44-45;
            // the loop ends at edge 41-42.
            for (short i = 1; i < 42; i++) {
                short v1 = i;
                short v2 = (short) (v1 + 1);
                short v3 = (short) (v1 + 43);

                short v4 = (short) (v2 + 43);

                allIndices.add(v2);
                allIndices.add(v1);
                allIndices.add(v3);

                allIndices.add(v2);
                allIndices.add(v3);
                allIndices.add(v4);
            }
            // Closes the ring across the top of the middle, from outline 42 and 1 to ring 85 and
            // 44.
            allIndices.add((short) 1);
            allIndices.add((short) 42);
            allIndices.add((short) 85);

            allIndices.add((short) 1);
            allIndices.add((short) 85);
            allIndices.add((short) 44);
        }

        short[] indices = new short[allIndices.size()];
        int counter = 0;
        for (short i : allIndices) {
            indices[counter] = i;
            counter++;
        }

        return indices;
    }

    /**
     * Builds the ring in final units, with radius halfHeight + ringThickness about the scaled
     * outline centres. Slots 0-41 take the angles of outline vertices 1-42. With height 1 and
     * thickness 0.5, the radius is 1 around an outline of radius 0.5.
     */
    private com.badlogic.gdx.math.Vector3[] buildShadowRing(com.badlogic.gdx.math.Vector3[] vertices, float stadiumLength, float stadiumHeight, float ringThickness) {
        float halfHeight = stadiumHeight * .5f;
        float r = halfHeight + ringThickness;
        // Matches the scaled outline centres, which were at ±stadiumLength/2 before being
        // multiplied by stadiumHeight.
        float offset = halfHeight * stadiumLength;
        for (int i = 0; i < 21; i++) {
            double current = 90 + i * 9;
            double rad = Math.toRadians(current);
            vertices[i] = new com.badlogic.gdx.math.Vector3();
            vertices[i].x = (float) (r * Math.cos(rad) - offset);
            vertices[i].y = (float) (r * Math.sin(rad));
        }

        // As in buildOutline, i 20 repeats 270° about the right centre, so slots 20 and 21 are the
        // ring's bottom corners.
        for (int i = 20; i < 41; i++) {
            double current = 90 + i * 9;
            double rad = Math.toRadians(current);
            vertices[i + 1] = new com.badlogic.gdx.math.Vector3();
            vertices[i + 1].x = (float) (r * Math.cos(rad) + offset);
            vertices[i + 1].y = (float) (r * Math.sin(rad));
        }
        return vertices;
    }


    /**
     * Expects exactly 44 slots: buildOutline writes 0-43 and the scaling loop dereferences every
     * slot. z stays 0 from the Vector3 constructor.
     */
    public float[] buildVertices(com.badlogic.gdx.math.Vector3[] vertices, float stadiumLength, float stadiumHeight, float ringThickness, boolean shadow) {
        // stadium outline
        buildOutline(vertices, stadiumLength);

        for (int i = 0; i < vertices.length; i++) {
            vertices[i].x *= stadiumHeight;
            vertices[i].y *= stadiumHeight;
        }

        // additional vertices
        int ringVertexCount;
        com.badlogic.gdx.math.Vector3[] ringVertices;
        if (shadow) {
            ringVertexCount = 42;
            ringVertices = new com.badlogic.gdx.math.Vector3[ringVertexCount];
            ringVertices = buildShadowRing(ringVertices, stadiumLength, stadiumHeight, ringThickness);
        } else {
            ringVertices = new com.badlogic.gdx.math.Vector3[0];
        }

        // merge vertex arrays
        com.badlogic.gdx.math.Vector3[] mergedVertices = new com.badlogic.gdx.math.Vector3[vertices.length + ringVertices.length];
        System.arraycopy(vertices, 0, mergedVertices, 0, vertices.length);
        System.arraycopy(ringVertices, 0, mergedVertices, vertices.length, ringVertices.length);

        // convert to float array
        float[] floatVertices = new float[mergedVertices.length * 3 + mergedVertices.length * 4];
        int outlineVertexCount = 44; // the first 44 vertices are white, the rest transparent
        int counter = 0;
        int vertexIndex = 0;
        for (com.badlogic.gdx.math.Vector3 vertice : mergedVertices) {
            floatVertices[counter++] = vertice.x;
            floatVertices[counter++] = vertice.y;
            floatVertices[counter++] = vertice.z;

            // Opaque white at the outline and zero at the ring, so color and alpha interpolate
            // across each ring quad.
            if (vertexIndex < outlineVertexCount) {
                floatVertices[counter++] = 1;
                floatVertices[counter++] = 1;
                floatVertices[counter++] = 1;
                floatVertices[counter++] = 1;
            } else {
                floatVertices[counter++] = 0;
                floatVertices[counter++] = 0;
                floatVertices[counter++] = 0;
                floatVertices[counter++] = 0;
            }
            vertexIndex++;
        }

        return floatVertices;
    }
}
