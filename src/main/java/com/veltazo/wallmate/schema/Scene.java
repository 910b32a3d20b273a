package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;

/**
 * Slot n is read back at 4 + 2n; for example, name in slot 5 is read at 14. Absent fields read as
 * 0, false or null.
 */
public final class Scene extends com.google.flatbuffers.Table {
  public Scene init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public int version() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public Layout layers(int j) { return layers(new Layout(), j); }
  public Layout layers(Layout obj, int j) { int o = __offset(6); return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int layersLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Weights are four-byte floats, with weight j at j * 4 past the vector start. Callers keep j
   * below weightsLength().
   */
  public float weights(int j) { int o = __offset(8); return o != 0 ? bb.getFloat(__vector(o) + j * 4) : 0; }
  public int weightsLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }
  public boolean visibility() { int o = __offset(10); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean locked() { int o = __offset(12); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public String name() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }
  public String info() { int o = __offset(16); return o != 0 ? __string(o + bb_pos) : null; }

  /**
   * The count 7 matches slots 0 to 6. The add methods are listed out of slot order, but each one's
   * slot still matches its getter.
   */
  public static void startScene(com.google.flatbuffers.FlatBufferBuilder builder) { builder.startObject(7); }
  public static void addVersion(com.google.flatbuffers.FlatBufferBuilder builder, int version) { builder.addInt(0, version, 0); }
  public static void addVisibility(com.google.flatbuffers.FlatBufferBuilder builder, boolean visibility) { builder.addBoolean(3, visibility, false); }
  /**
   * Elements are pushed from last to first.
   */
  public static int createWeightsVector(com.google.flatbuffers.FlatBufferBuilder builder, float[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addFloat(data[i]); return builder.endVector(); }
  public static int createLayersVector(com.google.flatbuffers.FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addLocked(com.google.flatbuffers.FlatBufferBuilder builder, boolean locked) { builder.addBoolean(4, locked, false); }
  public static void addLayers(com.google.flatbuffers.FlatBufferBuilder builder, int layersOffset) { builder.addOffset(1, layersOffset, 0); }
  public static void addWeights(com.google.flatbuffers.FlatBufferBuilder builder, int weightsOffset) { builder.addOffset(2, weightsOffset, 0); }
  public static void addName(com.google.flatbuffers.FlatBufferBuilder builder, int nameOffset) { builder.addOffset(5, nameOffset, 0); }
  public static void addInfo(com.google.flatbuffers.FlatBufferBuilder builder, int infoOffset) { builder.addOffset(6, infoOffset, 0); }
  public static int endScene(com.google.flatbuffers.FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
