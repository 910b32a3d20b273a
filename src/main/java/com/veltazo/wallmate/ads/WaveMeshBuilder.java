/*
 * Builds a flat libGDX mesh shaped like a block with a sine-wave top edge: 28 wave points span x
 * from -0.5 to 0.5, and a flat bottom edge sits at y -0.5. buildMesh fills a 31-entry point array
 * through generateWavePoints and pairs it with a fixed triangle list from buildIndices.
 * packVertices then turns the points into vertex data for upload. Passing the returned mesh back
 * with a new phase reuses it, so later calls only replace its data and the wave shifts sideways.
 */
package com.veltazo.wallmate.ads;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class WaveMeshBuilder {

    public WaveMeshBuilder() {
    }

    /**
     * Pass null on the first call to allocate the mesh. Later calls should pass the mesh this
     * method returned, because a supplied mesh's layout and capacity are not checked before its
     * data is overwritten.
     */
    public Mesh buildMesh(Mesh mesh, float phase) {

        // wave points followed by three bottom points
        Vector3[] vertices = new Vector3[31];
        // Entries 0 to 27 are wave points and 28 to 30 are the bottom points. buildIndices
        // hard-codes these positions, so resizing the array needs matching index changes.
        vertices = generateWavePoints(vertices, phase);

        short[] indices = buildIndices();

        if (mesh == null) {
            // usage 1 = position, usage 2 = unpacked color
            mesh = new Mesh(true, vertices.length, 93,
                    new VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.Position, 3, "a_position"),
                    new VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.ColorUnpacked, 4, "a_color")
            );
            mesh.getIndicesBuffer().position(0);
            mesh.getIndicesBuffer().limit(93);
            mesh.getVerticesBuffer().limit(vertices.length);
        }

        mesh.setIndices(indices);
        mesh.setVertices(packVertices(vertices));

        return mesh;
    }

    private Vector3[] generateWavePoints(Vector3[] vertices, float phase) {

        float amplitude = 0.3f / 2;

        //width
        float width = 1;

        // The width is split into 27 intervals, so point i sits at x = i/27 - 0.5. For example, i
        // = 0 gives -0.5 and i = 27 gives 0.5.
        float step = width / (vertices.length - 4);

        for (int i = 0; i <= vertices.length - 4; i++) {
            Vector3 point = new Vector3();
            //set x
            point.x = i * step - 0.5f;
            // set y
            float wave = sineWave(i, amplitude, vertices.length - 4, phase);
            // sineWave returns values from 0 to 0.3, so subtracting the amplitude centres the wave
            // between -0.15 and 0.15. With phase 0, i = 0 gives sin 0, so the wave value is 0.15
            // and y is 0.
            point.y = wave - amplitude;
            vertices[i] = point;
        }


        vertices[vertices.length - 3] = new Vector3(0.5f, -0.5f, 0);

        vertices[vertices.length - 2] = new Vector3(0, -0.5f, 0);

        vertices[vertices.length - 1] = new Vector3(-0.5f, -0.5f, 0);

        return vertices;
    }

    /**
     * @param t         x value
     * @param amplitude maximum amplitude
     * @param period    equation cycle
     * @param phase     horizontal shift in degrees (> 0 going right, < 0 going left)
     * @return sine value
     */
    static float sineWave(float t, float amplitude, float period, float phase) {
        // Adding the amplitude lifts the result from the range -amplitude..amplitude to
        // 0..2·amplitude.
        return (float) (amplitude * Math.sin(2 * Math.PI / period * t - Math.toRadians(phase)) + amplitude);
    }

    /**
     * Fills the area under the wave with three triangle fans: segments 0–7 fan to point 30, 7–20
     * to point 29, and 20–27 to point 28. The bridge triangles (30, 7, 29) and (28, 20, 29) close
     * the gaps between the fans.
     */
    private short[] buildIndices() {

        List<Short> values = new ArrayList<Short>();

        for (short i = 1; i < 27; i++) {
            if (i < 7) {
                values.add((short) (i - 1));
                values.add(i);
                values.add((short) 30);
            } else if (i == 7) {
                values.add((short) (i - 1));
                values.add(i);
                values.add((short) 30);
                values.add((short) 30);
                values.add(i);
                values.add((short) 29);
            } else if (i < 20) {
                values.add((short) (i - 1));
                values.add(i);
                values.add((short) 29);
            } else if (i == 20) {
                values.add((short) (i - 1));
                values.add(i);
                values.add((short) 29);

                values.add((short) 28);
                values.add(i);
                values.add((short) 29);

                values.add(i);
                values.add((short) (i + 1));
                values.add((short) 28);
            } else {
                values.add(i);
                values.add((short) (i + 1));
                values.add((short) 28);
            }
        }

        short[] indices = new short[values.size()];

        int counter = 0;
        for (Short value : values) {
            indices[counter] = value;
            counter++;
        }
        return indices;
    }

    private float[] packVertices(Vector3[] vertices) {
        // Each vertex takes seven floats, in the same order as the position and unpacked-color
        // attributes, so 31 vertices give 217 floats. RGBA is always 1, which makes every vertex
        // opaque white.
        float[] values = new float[vertices.length * 3 + vertices.length * 4];
        int counter = 0;

        for (Vector3 vertice : vertices) {
            values[counter++] = vertice.x;
            values[counter++] = vertice.y;
            values[counter++] = vertice.z;
            values[counter++] = 1;
            values[counter++] = 1;
            values[counter++] = 1;
            values[counter++] = 1;
        }
        return values;
    }
}
