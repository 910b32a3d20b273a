package com.veltazo.wallmate.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;

/**
 * Read view over one Layout table in a FlatBuffers buffer. A getter returns 0, or null for the
 * label, when its field was not written. A stored zero and an absent field therefore read back the
 * same.
 */
public final class Layout extends Table {
  /**
   * Rebinds this object to another table position, so one instance can be reused across many
   * tables without allocating.
   */
  public Layout init(int _pos, ByteBuffer _bb) {
    this.bb_pos = _pos;
    this.bb = _bb;
    return this;
  }

  public float getX() {
    // The vtable slot is 4 + 2 × field id. x is id 0, so its slot is 4; weight is id 18, so
    // getWeight uses 4 + 36 = 40.
    int offset = __offset(4);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0.0f;
  }

  public float getY() {
    int offset = __offset(6);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getZ() {
    int offset = __offset(8);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getWidth() {
    int offset = __offset(10);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getHeight() {
    int offset = __offset(12);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getDepth() {
    int offset = __offset(14);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getScale() {
    int offset = __offset(16);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  /**
   * An absent label yields null, not an empty string, so callers must check for it.
   */
  public String getLabel() {
    int offset = __offset(18);
    return offset != 0 ? __string(offset + bb_pos) : null;
  }

  /**
   * count and index are 32-bit ints among otherwise float fields. Both are 4 bytes wide, so slot
   * spacing is unchanged.
   */
  public int getCount() {
    int offset = __offset(20);
    return offset != 0 ? bb.getInt(offset + bb_pos) : 0;
  }

  public int getIndex() {
    int offset = __offset(22);
    return offset != 0 ? bb.getInt(offset + bb_pos) : 0;
  }

  public float getAlpha() {
    int offset = __offset(24);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getSpeed() {
    int offset = __offset(26);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getDelay() {
    int offset = __offset(28);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getRotation() {
    int offset = __offset(30);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getPivotX() {
    int offset = __offset(32);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getPivotY() {
    int offset = __offset(34);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getPadding() {
    int offset = __offset(36);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getOpacity() {
    int offset = __offset(38);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getWeight() {
    int offset = __offset(40);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  /**
   * labelOffset must refer to a string already finished in this builder, since nested objects
   * cannot be built while this table is open. Pass 0 for no label.
   */
  public static int createLayout(FlatBufferBuilder builder,
      float x,
      float y,
      float z,
      float width,
      float height,
      float depth,
      float scale,
      int labelOffset,
      int count,
      int index,
      float alpha,
      float speed,
      float delay,
      float rotation,
      float pivotX,
      float pivotY,
      float padding,
      float opacity,
      float weight) {
    // 19 matches the field ids 0 through 18 used by the add calls below.
    builder.startObject(19);
    Layout.addWeight(builder, weight);
    Layout.addOpacity(builder, opacity);
    Layout.addPadding(builder, padding);
    Layout.addPivotY(builder, pivotY);
    Layout.addPivotX(builder, pivotX);
    Layout.addRotation(builder, rotation);
    Layout.addDelay(builder, delay);
    Layout.addSpeed(builder, speed);
    Layout.addAlpha(builder, alpha);
    Layout.addIndex(builder, index);
    Layout.addCount(builder, count);
    Layout.addLabelOffset(builder, labelOffset);
    Layout.addScale(builder, scale);
    Layout.addDepth(builder, depth);
    Layout.addHeight(builder, height);
    Layout.addWidth(builder, width);
    Layout.addZ(builder, z);
    Layout.addY(builder, y);
    Layout.addX(builder, x);
    return Layout.endLayout(builder);
  }

  /**
   * Each id here must match its getter's slot (4 + 2 × id). Unless the builder forces defaults, a
   * value equal to the default 0 is not written; the getter returns 0 for it anyway.
   */
  public static void addX(FlatBufferBuilder builder, float x) { builder.addFloat(0, x, 0.0f); }
  public static void addY(FlatBufferBuilder builder, float y) { builder.addFloat(1, y, 0.0f); }
  public static void addZ(FlatBufferBuilder builder, float z) { builder.addFloat(2, z, 0.0f); }
  public static void addWidth(FlatBufferBuilder builder, float width) { builder.addFloat(3, width, 0.0f); }
  public static void addHeight(FlatBufferBuilder builder, float height) { builder.addFloat(4, height, 0.0f); }
  public static void addDepth(FlatBufferBuilder builder, float depth) { builder.addFloat(5, depth, 0.0f); }
  public static void addScale(FlatBufferBuilder builder, float scale) { builder.addFloat(6, scale, 0.0f); }
  /**
   * An offset of 0 equals the default, so no label field is stored and getLabel returns null.
   */
  public static void addLabelOffset(FlatBufferBuilder builder, int labelOffset) { builder.addOffset(7, labelOffset, 0); }
  public static void addCount(FlatBufferBuilder builder, int count) { builder.addInt(8, count, 0); }
  public static void addIndex(FlatBufferBuilder builder, int index) { builder.addInt(9, index, 0); }
  public static void addAlpha(FlatBufferBuilder builder, float alpha) { builder.addFloat(10, alpha, 0.0f); }
  public static void addSpeed(FlatBufferBuilder builder, float speed) { builder.addFloat(11, speed, 0.0f); }
  public static void addDelay(FlatBufferBuilder builder, float delay) { builder.addFloat(12, delay, 0.0f); }
  public static void addRotation(FlatBufferBuilder builder, float rotation) { builder.addFloat(13, rotation, 0.0f); }
  public static void addPivotX(FlatBufferBuilder builder, float pivotX) { builder.addFloat(14, pivotX, 0.0f); }
  public static void addPivotY(FlatBufferBuilder builder, float pivotY) { builder.addFloat(15, pivotY, 0.0f); }
  public static void addPadding(FlatBufferBuilder builder, float padding) { builder.addFloat(16, padding, 0.0f); }
  public static void addOpacity(FlatBufferBuilder builder, float opacity) { builder.addFloat(17, opacity, 0.0f); }
  public static void addWeight(FlatBufferBuilder builder, float weight) { builder.addFloat(18, weight, 0.0f); }
  public static int endLayout(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
