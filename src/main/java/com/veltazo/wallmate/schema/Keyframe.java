/*
 * Wraps a Keyframe table that holds scale, x, y, rotation and the two delays as floats, and the
 * tween type and function as ints. init points the wrapper at a table position that Sequence
 * resolves, and the getters then read straight from the buffer. Building happens between
 * startKeyframe and endKeyframe on one FlatBufferBuilder.
 */
package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;

/**
 * Slot n of an add method is read back at 4 + 2n; for example, delayEnd in slot 7 is read at 18.
 * Every absent field reads as 0.
 */
public final class Keyframe extends com.google.flatbuffers.Table {
  /**
   * Lets one instance be pointed at each keyframe in turn. _i must be a table start inside _bb,
   * because nothing here checks it.
   */
  public Keyframe init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public float scale() { int o = __offset(4); return o != 0 ? bb.getFloat(o + bb_pos) : 0; }
  public float x() { int o = __offset(6); return o != 0 ? bb.getFloat(o + bb_pos) : 0; }
  public float y() { int o = __offset(8); return o != 0 ? bb.getFloat(o + bb_pos) : 0; }
  public float rotation() { int o = __offset(10); return o != 0 ? bb.getFloat(o + bb_pos) : 0; }
  public int tweenType() { int o = __offset(12); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int tweenFunction() { int o = __offset(14); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public float delayStart() { int o = __offset(16); return o != 0 ? bb.getFloat(o + bb_pos) : 0; }
  public float delayEnd() { int o = __offset(18); return o != 0 ? bb.getFloat(o + bb_pos) : 0; }

  /**
   * 8 reserves slots 0 to 7, from scale at 0 to delayEnd at 7.
   */
  public static void startKeyframe(com.google.flatbuffers.FlatBufferBuilder builder) { builder.startObject(8); }
  /**
   * A value equal to the default 0.0 is not written, so it reads back through the absent branch,
   * still as 0.
   */
  public static void addScale(com.google.flatbuffers.FlatBufferBuilder builder, float scale) { builder.addFloat(0, scale, 0.0); }
  public static void addX(com.google.flatbuffers.FlatBufferBuilder builder, float x) { builder.addFloat(1, x, 0.0); }
  public static void addY(com.google.flatbuffers.FlatBufferBuilder builder, float y) { builder.addFloat(2, y, 0.0); }
  public static void addRotation(com.google.flatbuffers.FlatBufferBuilder builder, float rotation) { builder.addFloat(3, rotation, 0.0); }
  public static void addTweenType(com.google.flatbuffers.FlatBufferBuilder builder, int tweenType) { builder.addInt(4, tweenType, 0); }
  public static void addTweenFunction(com.google.flatbuffers.FlatBufferBuilder builder, int tweenFunction) { builder.addInt(5, tweenFunction, 0); }
  public static void addDelayStart(com.google.flatbuffers.FlatBufferBuilder builder, float delayStart) { builder.addFloat(6, delayStart, 0.0); }
  /**
   * An absent or zero delayEnd reads back as 0, not the 1 that Frame starts with.
   */
  public static void addDelayEnd(com.google.flatbuffers.FlatBufferBuilder builder, float delayEnd) { builder.addFloat(7, delayEnd, 0.0); }
  /**
   * Returns the offset that Sequence.createKeyframesVector takes in its array.
   */
  public static int endKeyframe(com.google.flatbuffers.FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
