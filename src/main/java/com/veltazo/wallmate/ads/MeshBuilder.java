/*
 * Turns a CurvePath into a static libGDX mesh: every curve's points except its last become opaque
 * white vertices, and ear-clipping triangulation of the same points in the same order supplies the
 * indices. buildMesh must store the path before calling triangulate, which reads it from the
 * field. A null mesh argument creates a new mesh sized to this data; otherwise the given mesh is
 * refilled.
 */
package com.veltazo.wallmate.ads;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.utils.ShortArray;
import com.veltazo.wallmate.curve.Geometry;
import com.veltazo.wallmate.timeline.CurvePath;

import java.nio.Buffer;

public class MeshBuilder {
	private CurvePath path;
	public Mesh buildMesh(Mesh mesh, CurvePath path) {
		// Must be set first, because triangulate reads this.path.
		this.path = path;
		// Each curve contributes all its points but the last; for example, curves of 5 and 4
		// points give 4 + 3 = 7 vertices.
		int length = 0;
		for (int i = 0; i < path.getCurves().size(); i++) {
			length += path.getCurves().get(i).size() - 1;
		}
		Vector3[] lineVertices = new Vector3[length];
		fillVertices(lineVertices, path);

		// Seven floats per vertex, so 7 vertices give 49 floats, and floatSize / 7 below gets back
		// the vertex count.
		float[] floatArray = packVertices(lineVertices, lineVertices.length);
		int floatSize = floatArray.length;

		// Indices point into the same point order that fillVertices used, three per triangle.
		ShortArray indices = triangulate();
		short[] shortArray = indices.toArray();
		int shortSize = shortArray.length; 

		if (mesh == null) {
			mesh = new Mesh(
					true, // static mesh 
					floatSize / 7, // vertices count 
					shortSize, // indexes count
					new VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.Position, 3, "a_position"),
					new VertexAttribute(com.badlogic.gdx.graphics.VertexAttributes.Usage.ColorUnpacked, 4, "a_color")
					);
			((Buffer) mesh.getIndicesBuffer()).position(0);
			((Buffer) mesh.getIndicesBuffer()).limit(shortSize);
			((Buffer) mesh.getVerticesBuffer()).limit(floatSize / 7);
		}
		mesh.setVertices(floatArray);
		mesh.setIndices(shortArray);

		return mesh;
	}
	private void fillVertices(Vector3[] vertices, CurvePath path) {
		int k = 0;
		for (int c = 0; c < path.getCurves().size(); c++) {
			for (int i = 0; i < path.getCurves().get(c).size() - 1; i++) {
				// z stays 0, so the mesh lies in the z = 0 plane.
				vertices[k] = new Vector3();
				vertices[k].x = path.getCurves().get(c).get(i).x;
				vertices[k].y = path.getCurves().get(c).get(i).y;
				k++;
			}
		}
	}
	public ShortArray triangulate() {
		EarClippingTriangulator triangulator = new EarClippingTriangulator();

		int length = 0;
		for (int i = 0; i < path.getCurves().size(); i++) {
			length += path.getCurves().get(i).size() - 1;
		}
		
		float[] nodes = new float[length * 2]; // x,y

		int k = 0;
		for (int c = 0; c < path.getCurves().size(); c++) {
			for (int i = 0; i < path.getCurves().get(c).size() - 1; i++) {
				nodes[k++] = path.getCurves().get(c).get(i).x;
				nodes[k++] = path.getCurves().get(c).get(i).y;
			}
		}

		Geometry.isClockwise(nodes);
		ShortArray triangles = triangulator.computeTriangles(nodes);
		return triangles;
	}
	private float[] packVertices(Vector3[] vertices, int s) {
		float[] tempVertices = new float[vertices.length * 3 + vertices.length * 4];

		int k = 0;
		for (Vector3 vertice : vertices) {
			tempVertices[k++] = vertice.x;
			tempVertices[k++] = vertice.y;
			tempVertices[k++] = vertice.z;

			// The four colour components are all 1, which is opaque white for a_color.
			tempVertices[k++] = 1f;

			tempVertices[k++] = 1f;

			tempVertices[k++] = 1f;
			tempVertices[k++] = 1f;
		}
		return tempVertices;
	}
}
