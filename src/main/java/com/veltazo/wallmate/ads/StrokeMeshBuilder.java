/*
 * Builds a libGDX mesh for an arc of lengthAngle degrees that starts at the top. It is either a
 * band between radius 0.5 and the thickness radius or, when thickness is 0, a fan around the
 * centre. buildStroke clamps the step and sizes the array, then placeVertices places points on
 * step multiples and pulls any past the arc's end back onto it. computeIndices makes triangles,
 * and the points may be sheared before packing and upload.
 */
package com.veltazo.wallmate.ads;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;

import java.nio.Buffer;
import java.util.ArrayList;

public class StrokeMeshBuilder {

	/**
	 * Written by buildStroke before placeVertices reads it, so placement uses the clamped step.
	 */
	private float angleStep;

	public Mesh buildStroke(
		Mesh mesh,
		float lengthAngle,
		float angleStep,
		float thickness,
		float stretchX,
		float stretchY,
		float shearX,
		float shearY,
		boolean drawWithOff       //unused
	) {
		angleStep = Math.min(Math.max(angleStep, 9f), 120f);

		this.angleStep = angleStep;
		boolean full = lengthAngle >= 360;
		boolean hasTail = (lengthAngle % angleStep != 0);
		// abs gives negative arcs the same count; placeVertices applies the sign.
		int segs2Draw = (int) (Math.floor(Math.abs(lengthAngle / angleStep))) * 2;
		int tailAdd = 2;
		if(thickness == 0) {   //without thickness only a single row of vertices is needed
			// One row plus the centre: length 90 at step 30 gives 4 rim points and a centre, so 5
			// vertices.
			segs2Draw = (int) (Math.floor(Math.abs(lengthAngle / angleStep) + 1));
			tailAdd = 1;
		}
		// With thickness 0.4 and step 30: length 90 gives 6 plus an end pair, 8; length 100 adds a
		// tail pair, 10; a full 360 needs no end pair, 24.
		Vector3[] vertices = new Vector3[segs2Draw + (hasTail ? tailAdd : 0) + (full ? 0 : tailAdd)];
		placeVertices(vertices, thickness, lengthAngle, stretchX, stretchY);

		short[] indices = computeIndices(vertices, thickness, lengthAngle);

		if (shearX !=0 || shearY !=0)
			vertices = shearVertices(vertices, shearX, shearY);

		float[] packedVertices = packVertices(vertices, vertices.length);

		if (mesh == null) {
			// A 360-degree band at the minimum step 9 uses 80 of these vertices and all 246
			// indices: 40 quads plus the closing quad.
			mesh = new Mesh(
				true,
				82,
				246,
				new VertexAttribute(Usage.Position, 3,
					ShaderProgram.POSITION_ATTRIBUTE),
				new VertexAttribute(Usage.ColorUnpacked, 4,
					ShaderProgram.COLOR_ATTRIBUTE)
			);
			((Buffer) mesh.getIndicesBuffer()).position(0);
			((Buffer) mesh.getIndicesBuffer()).limit(246);
			((Buffer) mesh.getVerticesBuffer()).limit(82);
		}

		mesh.setIndices(indices);
		mesh.setVertices(packedVertices);

		return mesh;
	}

	/**
	 * Shears: x gains y*x, y gains x*y and z becomes 0. A new array is
	 * returned and the input vectors are left unchanged.
	 */
	public Vector3[] shearVertices(Vector3[] vertices, float shearX, float shearY) {
		Vector3[] newVert = new Vector3[vertices.length];
		System.arraycopy(vertices,0,newVert,0,vertices.length);
		for (int i=0; i<vertices.length;i++){
			newVert[i] = new Vector3(vertices[i].x+vertices[i].y*shearX,vertices[i].y*1+vertices[i].x*shearY,0);
		}
		return newVert;
	}

	private Vector3[] placeVertices (Vector3[] vertices, float thickness, float angle, float stretchX, float stretchY) {
		float sign =  (angle>0?1:-1);
		angle*=sign;
		for (int i = 0; i < vertices.length; i++) {
			// The first half is the outer row, walking forward in angle. The second half is the
			// thickness row walking back, so vertex length-1-i shares vertex i's angle.
			float moveAngle = (i < (vertices.length / 2) ? i * angleStep : (vertices.length - i - 1) * angleStep);
			// With thickness 0, all vertices but the last lie on radius 0.5. The last gets angle 0
			// and radius 0, which makes it the centre.
			if (thickness==0) moveAngle = (i < (vertices.length-1) ? i * angleStep : 0);

			Vector3 pos = new Vector3();

			float l = (i< (vertices.length / 2) ? 0.5f : thickness);
			if (thickness==0) l = (i < (vertices.length-1) ? 0.5f : thickness);
			// A negative length flips the angle and both coordinates. This mirrors the arc across
			// the vertical axis, so it sweeps the other way from the top.
			double radians = Math.toRadians(moveAngle*sign + (90*sign));
			pos.x = (float) -(l * Math.cos(radians)) * stretchX * sign;
			pos.y = (float) (Math.sin(radians) * l) * stretchY * sign;

			// Residues such as the cosine at 90 degrees become exactly 0.
			if (Math.abs(pos.x) < 0.0001f) pos.x = 0;
			if (Math.abs(pos.y) < 0.0001f) pos.y = 0;

			vertices[i] = pos;
		}

		for (int i = 0; i < vertices.length; i++) {
			float moveAngle = (i < (vertices.length / 2) ? i * angleStep : (vertices.length - i - 1) * angleStep);
			if (thickness==0) moveAngle = (i < (vertices.length-1) ? i * angleStep : 0);
			float l = (i< (vertices.length / 2) ? 0.5f : thickness);
			if (thickness==0) l = (i < (vertices.length-1) ? 0.5f : thickness);

			// Points beyond the arc's end are moved onto it. With length 100 and step 30, outer
			// vertex 4 at 120 degrees becomes the point where the chord from vertex 3 meets the
			// line from the 100-degree point to the origin.
			if (moveAngle > angle) {
				double radians = Math.toRadians(angle*sign + (90*sign));

				Vector3 pos = new Vector3();
				pos.x = (float) -(l * Math.cos(radians)) * stretchX * sign;
				pos.y = (float) (Math.sin(radians) * l) * stretchY * sign;
				if (thickness==0)
					vertices[i] = intersectLines(vertices[vertices.length-2], vertices[vertices.length-3], pos, new Vector3());
				else if (i < (vertices.length / 2)) {
					vertices[i] = intersectLines(vertices[i - 1], vertices[i], pos, new Vector3());
				}
				else
					vertices[i] = intersectLines(vertices[i + 1], vertices[i], pos, new Vector3());
			}
		}
		return vertices;
	}

	/*
	Line one is between l0 and l1. Line two between l2 and l3
	 */
	private static Vector3 intersectLines (Vector3 l0, Vector3 l1, Vector3 l2, Vector3 l3) {
		float x1 = l0.x, y1 = l0.y, x2 = l1.x, y2 = l1.y, x3 = l2.x, y3 = l2.y, x4 = l3.x, y4 = l3.y;

		float dx1 = x2 - x1, dy1 = y2 - y1;
		float dx2 = x4 - x3, dy2 = y4 - y3;
		float delta = dx1 * dy2 - dx2 * dy1;

		// If the segments are near-parallel, or miss each other as checked below, the result is
		// the average of the four points.
		if (Math.abs(delta)<1.e-15)
			return new Vector3((x1+x2+x3+x4)/4f,(y1+y2+y3+y4)/4f,0);

		// lineFactor2 is the position along the first segment and lineFactor1 the position along
		// the second, running 0 to 1.
		float lineFactor1 = (dx1 * (y1 - y3) - dy1 * (x1 - x3)) / delta;
		float lineFactor2 = (dx2 * (y1 - y3) - dy2 * (x1 - x3)) / delta;

		if (!(lineFactor1 >= 0 && lineFactor1 <= 1 && lineFactor2 >= 0 && lineFactor2 <= 1))
			return new Vector3((x1+x2+x3+x4)/4f,(y1+y2+y3+y4)/4f,0);

		return new Vector3(x1 + lineFactor2 * dx1, y1 + lineFactor2 * dy1,0);
	}

	private short[] computeIndices (Vector3[] vertices, float thickness, float angle) {
		ArrayList<Short> indices = new ArrayList<>();
		short tail = (short)(vertices.length-1);
		int last = (vertices.length / 2);
		if (thickness==0) last = (vertices.length -1);
		// tail starts at length-1 and drops by one per step, so it keeps vertex i's angle on the
		// reversed inner row. With thickness 0 it stays on the centre.
		for (short i = 0; i < last; i++) {
			indices.add((short)(i + 1));
			indices.add((tail));
			indices.add((i));
			if (thickness!=0) {
				indices.add((short)(i + 1));
				indices.add((short)(tail - 1));
				indices.add((tail));
				tail--;
			}
		}
		if (angle>= 360) {
			if (thickness!=0) {
				// A full turn closes the gap between the last outer vertex and vertex 0, using
				// their inner partners or the centre.
				short fin = (short)(vertices.length / 2 - 1);
				indices.add((short) 0);
				indices.add((short)(vertices.length / 2));
				indices.add((fin));
				indices.add((short) 0);
				indices.add((short)(vertices.length - 1));
				indices.add((short)(vertices.length / 2));
			} else {
				indices.add((short) 0);
				indices.add((short)(vertices.length - 1));
				indices.add((short)(vertices.length - 2));
			}
		}
		short[] arrayIndices = new short[indices.size()];
		int c = 0;
		for (Short index : indices) {
			arrayIndices[c] = index;
			c++;
		}
		return arrayIndices;
	}

	private float[] packVertices (Vector3[] vertices, int rimLength) {
		int offset = 0;
		float[] packedVertices = new float[vertices.length * 3 + vertices.length * 4];
		int i = 0;
		for (Vector3 vertex : vertices) {
			packedVertices[offset++] = vertex.x;
			packedVertices[offset++] = vertex.y;
			packedVertices[offset++] = vertex.z;
			if (i < rimLength) {
				packedVertices[offset++] = 1f;
				packedVertices[offset++] = 1f;
				packedVertices[offset++] = 1f;
				packedVertices[offset++] = 1f;
			} else {
				packedVertices[offset++] = 0f;
				packedVertices[offset++] = 0f;
				packedVertices[offset++] = 0f;
				packedVertices[offset++] = 0f;
			}
			i++;
		}
		return packedVertices;
	}

}
