/*
 * Builds a libGDX mesh for a disc or ring whose rim points alternate between radius 0.5 and the
 * thickness value, so a thickness of 0.5 gives a plain polygon and other values a zigzag edge.
 * buildCircleScaled clamps the resolution and sizes the vertex array. placeVertices lays out the
 * points, buildCircleIndices joins them into triangles, and the points are optionally sheared,
 * then packed as position plus colour and uploaded into the given or a new mesh. placeVertices
 * reads the angleStep field, so buildCircleScaled must set it first.
 */
package com.veltazo.wallmate.ads;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;

import java.nio.Buffer;
import java.util.ArrayList;

public class CircleMeshBuilder {

	/**
	 * Degrees between neighbouring rim vertices. It is half the clamped resolution because each
	 * resolution-wide sector holds one point at radius 0.5 and one at the thickness radius.
	 */
	private float angleStep;

	public Mesh buildCircle(Mesh mesh, float resolution, float thickness, float innerRadius) {
		return buildCircleScaled(mesh, resolution, thickness, innerRadius, 1, 1, 0, 0);
	}

	public Mesh buildCircleScaled(
		Mesh mesh,
		float resolution,
		float thickness,
		float innerRadius,
		float stretchX,
		float stretchY,
		float shearX,
		float shearY
	) {
		resolution = Math.min(Math.max(resolution, 20), 180);
		angleStep = resolution / 2;
		// Two rim vertices per whole sector, plus two more when 360 is not a multiple. Resolution
		// 50 gives floor(7.2)=7 sectors and 14 vertices, plus 2 for 16, and with the centre 17.
		// Resolution 20 gives 36 plus the centre, 37.
		int segs2Draw = (int) (Math.floor(360f / resolution)) * 2;
		if (360f % resolution != 0)
			segs2Draw = segs2Draw % 2 == 0 ? segs2Draw + 2 : segs2Draw + 1;
		int verticesNum = segs2Draw + 1;
		// A nonzero innerRadius adds an inner ring of the same size as the outer one.
		if (innerRadius != 0) {
			// Both rings together get four vertices per whole sector and no centre: resolution 20
			// gives 72, and resolution 50 gives 28 plus 4, so 32.
			verticesNum = (int) (Math.floor(360f / resolution)) * 4;
			if (360f % resolution != 0)
				verticesNum = verticesNum % 2 == 0 ? verticesNum + 4 : verticesNum + 1;
		}
		Vector3[] vertices = new Vector3[verticesNum];
		placeVertices(vertices, innerRadius, thickness, stretchX, stretchY);

		short[] indices = buildCircleIndices(vertices, innerRadius);

		if (shearX !=0 || shearY !=0)
			vertices = shearVertices(vertices, shearX, shearY);

		float[] packedVertices = packCircleVertices(vertices, vertices.length);

		if (mesh == null) {
			// These capacities are exactly what resolution 20 with an inner ring needs: 72
			// vertices, and 36 steps of six indices, 216.
			mesh = new Mesh(
				true,
				72,
				216,
				new VertexAttribute(Usage.Position, 3,
					ShaderProgram.POSITION_ATTRIBUTE),
				new VertexAttribute(Usage.ColorUnpacked, 4,
					ShaderProgram.COLOR_ATTRIBUTE)
			);
			((Buffer) mesh.getIndicesBuffer()).position(0);
			((Buffer) mesh.getIndicesBuffer()).limit(216);
			((Buffer) mesh.getVerticesBuffer()).limit(72);
		}

		mesh.setIndices(indices);
		mesh.setVertices(packedVertices);

		return mesh;
	}

	/**
	 * Shears: x gains y*x and y gains x*y, and z becomes 0. A new array is returned.
	 */
	public Vector3[] shearVertices(Vector3[] vertices, float shearX, float shearY) {
		Vector3[] newVert = new Vector3[vertices.length];
		System.arraycopy(vertices,0,newVert,0,vertices.length);
		for (int i=0; i<vertices.length;i++){
			newVert[i] = new Vector3(vertices[i].x+vertices[i].y*shearX,vertices[i].y*1+vertices[i].x*shearY,0);
		}
		return newVert;
	}

	private Vector3[] placeVertices (
		Vector3[] vertices,
		float innerRadius,
		float thickness,
		float stretchX,
		float stretchY
	) {
		int angleSegs = vertices.length - 1;
		if (innerRadius!=0) angleSegs = vertices.length / 2;
		int endoffset = 0;
		if (innerRadius!=0) endoffset = vertices.length / 2;
		for (int i = 0; i < angleSegs; i++) {
			float moveAngle = (i * angleStep);
			// The final vertex sits halfway between the previous one and 360 degrees, which closes
			// the circle when 360 is not a multiple. At resolution 50 (step 25, 16 rim vertices),
			// i=15 lands at 350+5=355 instead of 375.
			if (i == angleSegs - 1) moveAngle = ((i - 1) * angleStep +
				((360 - (i - 1) * angleStep) / 2));

			Vector3 pos = new Vector3();
			float l = i % 2 == 0 ? 0.5f : thickness;
			// Adding 90 degrees and negating x puts vertex 0 at the top, (0, 0.5) before
			// stretching. A moveAngle of 90 then lands at (0.5, 0).
			double radians = Math.toRadians(moveAngle + 90);
			pos.x = (float) -(l * Math.cos(radians)) * stretchX;
			pos.y = (float) (l * Math.sin(radians)) * stretchY;

			vertices[i] = pos;

		}

		Vector3 pos = new Vector3();
		pos.x = 0;
		pos.y = 0;
		// This is the fan centre. With an inner ring this slot is vertices.length/2, and the first
		// inner vertex overwrites it.
		vertices[angleSegs] = pos;

		//placing inner points
		for (int i = 0; i < endoffset; i++) {
			float moveAngle = (i * angleStep);
			if (i == endoffset - 1) moveAngle = ((i - 1) * angleStep +
				((360 - (i - 1) * angleStep) / 2));

			pos = new Vector3();
			// The inner ring repeats the outer pattern scaled by 2*innerRadius: 0.5 becomes innerRadius and
			// thickness becomes 2*innerRadius*thickness.
			float l = i % 2 == 0 ? innerRadius : ((innerRadius / 0.5f) * thickness);
			double radians = Math.toRadians(moveAngle + 90);
			pos.x = (float) -(l * Math.cos(radians)) * stretchX;
			pos.y = (float) (l * Math.sin(radians)) * stretchY;

			vertices[i + endoffset] = pos;
		}

		return vertices;
	}

	/**
	 * With innerRadius 0, every triangle fans from the last (centre) vertex and the final one wraps back
	 * to vertex 0. Otherwise each step joins rim vertex i to inner vertex length/2+i, and the last
	 * step closes back to 0.
	 */
	private short[] buildCircleIndices (Vector3[] vertices, float innerRadius) {
		ArrayList<Short> indices = new ArrayList<>();
		int tail = vertices.length - 2;
		if (innerRadius==0)
			for (short i = 0; i <= tail; i ++) {
				indices.add((short)(vertices.length - 1));
				indices.add(i);
				indices.add(i == vertices.length - 2 ? 0 : (short)(i + 1));
			}
		else
			for (short i = 0; i <= tail / 2; i ++) {
				indices.add(i);
				indices.add((short)(i + 1));
				indices.add((short)(vertices.length / 2 + i));
				if (!(i == tail / 2)) {
					indices.add((short)(i + 1));
					indices.add((short)(vertices.length / 2 + i));
					indices.add((short)(vertices.length / 2 + i + 1));
				}
				else {
					indices.add((short)(i + 1));
					indices.add((short)0);
					indices.add(i);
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

	private float[] packCircleVertices (Vector3[] vertices, int rimLength) {
		int offset = 0;
		float[] packedVertices = new float[vertices.length * 3 + vertices.length * 4];
		int i = 0;
		for (Vector3 vertex : vertices) {
			packedVertices[offset++] = vertex.x;
			packedVertices[offset++] = vertex.y;
			packedVertices[offset++] = vertex.z; //z
			// buildCircleScaled passes the full vertex count as rimLength, so each vertex gets
			// colour (1, 1, 1, 1).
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
