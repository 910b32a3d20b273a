/*
 * Wraps a Scene table: an int type, a vector of nested Layout tables, a float points vector, the
 * masked and linked booleans and the two optional name strings. frames resolves each four-byte
 * entry as an offset to its Layout table, while points reads floats directly. To build one, create
 * the vectors and strings first, then call startScene, the add methods and endScene. Each add
 * method names its slot, so the add calls may come in any order.
 */
package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;

/**
 * Slot n is read back at 4 + 2n; for example, maskName in slot 5 is read at 14. Absent fields read as
 * 0, false or null.
 */
public final class Scene extends com.google.flatbuffers.Table {
  public Scene init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public int type() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public Layout frames(int j) { return frames(new Layout(), j); }
  /**
   * __vector gives the first entry's position. Entry j, at j * 4, holds a relative offset that
   * __indirect turns into the Layout table position. j is not checked against framesLength().
   */
  public Layout frames(Layout obj, int j) { int o = __offset(6); return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int framesLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Points are four-byte floats, with value j at j * 4 past the vector start. Callers keep j
   * below pointsLength().
   */
  public float points(int j) { int o = __offset(8); return o != 0 ? bb.getFloat(__vector(o) + j * 4) : 0; }
  public int pointsLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Each boolean takes one byte, and any nonzero byte reads true.
   */
  public boolean masked() { int o = __offset(10); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean linked() { int o = __offset(12); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public String maskName() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
  public String overlayName() { int o = __offset(16); return o != 0 ? __string(o + bb_pos) : null; }

  /**
   * 7 reserves slots 0 to 6, from type at 0 through overlayName at 6.
   */
  public static void startScene(com.google.flatbuffers.FlatBufferBuilder builder) { builder.startObject(7); }
  public static void addType(com.google.flatbuffers.FlatBufferBuilder builder, int type) { builder.addInt(0, type, 0); }
  public static void addMasked(com.google.flatbuffers.FlatBufferBuilder builder, boolean masked) { builder.addBoolean(3, masked, false); }
  /**
   * Elements are pushed from last to first because the builder writes backwards, so the finished
   * vector reads back in array order.
   */
  public static int createPointsVector(com.google.flatbuffers.FlatBufferBuilder builder, float[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addFloat(data[i]); return builder.endVector(); }
  /**
   * data holds offsets of tables already ended on this same builder, pushed in reverse so that
   * index 0 reads back as data[0].
   */
  public static int createFramesVector(com.google.flatbuffers.FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addLinked(com.google.flatbuffers.FlatBufferBuilder builder, boolean linked) { builder.addBoolean(4, linked, false); }
  public static void addFrames(com.google.flatbuffers.FlatBufferBuilder builder, int framesOffset) { builder.addOffset(1, framesOffset, 0); }
  public static void addPoints(com.google.flatbuffers.FlatBufferBuilder builder, int pointsOffset) { builder.addOffset(2, pointsOffset, 0); }
  public static void addMaskName(com.google.flatbuffers.FlatBufferBuilder builder, int maskNameOffset) { builder.addOffset(5, maskNameOffset, 0); }
  public static void addOverlayName(com.google.flatbuffers.FlatBufferBuilder builder, int overlayNameOffset) { builder.addOffset(6, overlayNameOffset, 0); }
  public static int endScene(com.google.flatbuffers.FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
