/*
 * Wraps a Sequence table with looped and linked flags, a vector of Scene tables read through
 * getShape, a vector of Keyframe tables and a label string. Tracks resolves each Sequence, and
 * getShape and getKeyframe resolve their children from the same buffer, so a whole Document can be
 * walked without unpacking it. Building creates the shape and keyframe vectors from ended Scene
 * and Keyframe offsets, then runs startSequence, the add calls and endSequence.
 */
package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;

public final class Sequence extends com.google.flatbuffers.Table {
  public Sequence init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public boolean isLooped() { int o = __offset(4); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * Allocates a new Scene on every call, while the two-argument form lets a loop reuse one.
   */
  public Scene getShape(int j) { return getShape(new Scene(), j); }
  /**
   * Entries sit four bytes apart, with entry j at j * 4 past the vector start. Callers keep j
   * below getShapeLength().
   */
  public Scene getShape(Scene obj, int j) { int o = __offset(6); return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int getShapeLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
  public Keyframe getKeyframe(int j) { return getKeyframe(new Keyframe(), j); }
  /**
   * Uses the same layout as getShape: entry j sits at j * 4 and holds an offset to a Keyframe
   * table.
   */
  public Keyframe getKeyframe(Keyframe obj, int j) { int o = __offset(8); return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int getKeyframeLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Any nonzero byte reads true, and an absent field reads false.
   */
  public boolean isLinked() { int o = __offset(10); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public String getLabel() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }

  /**
   * The count 5 matches slots 0 to 4. Slot n is read back at 4 + 2n; for example, linked in slot 3
   * is read at 10.
   */
  public static void startSequence(com.google.flatbuffers.FlatBufferBuilder builder) { builder.startObject(5); }
  public static void addLooped(com.google.flatbuffers.FlatBufferBuilder builder, boolean looped) { builder.addBoolean(0, looped, false); }
  public static void addShapes(com.google.flatbuffers.FlatBufferBuilder builder, int shapesOffset) { builder.addOffset(1, shapesOffset, 0); }
  /**
   * Pushes offsets from last to first, so the shape at index 0 reads back as data[0].
   */
  public static int createShapesVector(com.google.flatbuffers.FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addKeyframes(com.google.flatbuffers.FlatBufferBuilder builder, int keyframesOffset) { builder.addOffset(2, keyframesOffset, 0); }
  public static int createKeyframesVector(com.google.flatbuffers.FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addLinked(com.google.flatbuffers.FlatBufferBuilder builder, boolean linked) { builder.addBoolean(3, linked, false); }
  public static void addLabel(com.google.flatbuffers.FlatBufferBuilder builder, int labelOffset) { builder.addOffset(4, labelOffset, 0); }
  /**
   * Returns the offset that Tracks.createTracksVector takes in its array.
   */
  public static int endSequence(com.google.flatbuffers.FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
