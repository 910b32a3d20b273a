/*
 * Reads and writes one FlatBuffers table of nineteen fields: sixteen floats, two ints and a string
 * offset for the color. Readers call init with a table position and buffer. Each getter then asks
 * __offset for its vtable slot and falls back to 0, or null for the color, when the field was not
 * stored. Writers either call createLayout, which opens a 19-field object, adds every field and
 * closes it, or call the add methods themselves between builder.startObject(19) and endLayout. The
 * getters and add methods share the field ids, so a getter's slot and an add method's id must
 * always describe the same field.
 */
package com.veltazo.wallmate.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;

public final class Layout extends Table {
  /**
   * Must run before any getter, because it fixes where the table sits inside _bb. Returning this
   * lets one instance be pointed at tables in other positions and reused.
   */
  public Layout init(int _pos, ByteBuffer _bb) {
    this.bb_pos = _pos;
    this.bb = _bb;
    return this;
  }

  public float getScaleX() {
    // The vtable slot is 4 + 2 × field id. scaleX is id 0, so its slot is 4; offsetY is id 18, so
    // getOffsetY uses 4 + 36 = 40.
    int offset = __offset(4);
    // __offset gives 0 when the vtable has no entry for this slot. Otherwise the value is relative
    // to the table start, so bb_pos is added to reach the absolute byte in bb.
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0.0f;
  }

  public float getScaleY() {
    int offset = __offset(6);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getPositionX() {
    int offset = __offset(8);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getPositionY() {
    int offset = __offset(10);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getRotation() {
    int offset = __offset(12);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getSoftness() {
    int offset = __offset(14);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getOpacity() {
    int offset = __offset(16);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  /**
   * An absent color yields null, not an empty string, so callers must check for it.
   */
  public String getColor() {
    int offset = __offset(18);
    // __string follows the stored offset to a length-prefixed string and decodes its bytes into a
    // Java String.
    return offset != 0 ? __string(offset + bb_pos) : null;
  }

  /**
   * tweenType and tweenFunction are 32-bit ints among otherwise float fields. Both are 4 bytes wide, so slot
   * spacing is unchanged.
   */
  public int getTweenType() {
    int offset = __offset(20);
    // Reads four bytes as a signed int; an absent field gives 0, which is the same value
    // addTweenType declines to write.
    return offset != 0 ? bb.getInt(offset + bb_pos) : 0;
  }

  public int getTweenFunction() {
    int offset = __offset(22);
    return offset != 0 ? bb.getInt(offset + bb_pos) : 0;
  }

  public float getDelayStart() {
    int offset = __offset(24);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getDelayEnd() {
    int offset = __offset(26);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getSkewX() {
    int offset = __offset(28);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getSkewY() {
    int offset = __offset(30);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getBlur() {
    int offset = __offset(32);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getSpread() {
    int offset = __offset(34);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getElevation() {
    int offset = __offset(36);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getOffsetX() {
    int offset = __offset(38);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  public float getOffsetY() {
    int offset = __offset(40);
    return offset != 0 ? bb.getFloat(offset + bb_pos) : 0;
  }

  /**
   * colorOffset must refer to a string already finished in this builder, since nested objects
   * cannot be built while this table is open. Pass 0 for no color.
   */
  public static int createLayout(FlatBufferBuilder builder,
      float scaleX,
      float scaleY,
      float positionX,
      float positionY,
      float rotation,
      float softness,
      float opacity,
      int colorOffset,
      int tweenType,
      int tweenFunction,
      float delayStart,
      float delayEnd,
      float skewX,
      float skewY,
      float blur,
      float spread,
      float elevation,
      float offsetX,
      float offsetY) {
    // The 19 must be one more than the highest field id added below, which is 18. An add with a
    // larger id would fall outside the vtable being built.
    builder.startObject(19);
    // Fields are added from id 18 down to id 0. Every field, including the color offset, is 4
    // bytes wide, so this order leaves no alignment padding between them.
    Layout.addOffsetY(builder, offsetY);
    Layout.addOffsetX(builder, offsetX);
    Layout.addElevation(builder, elevation);
    Layout.addSpread(builder, spread);
    Layout.addBlur(builder, blur);
    Layout.addSkewY(builder, skewY);
    Layout.addSkewX(builder, skewX);
    Layout.addDelayEnd(builder, delayEnd);
    Layout.addDelayStart(builder, delayStart);
    Layout.addTweenFunction(builder, tweenFunction);
    Layout.addTweenType(builder, tweenType);
    Layout.addColorOffset(builder, colorOffset);
    Layout.addOpacity(builder, opacity);
    Layout.addSoftness(builder, softness);
    Layout.addRotation(builder, rotation);
    Layout.addPositionY(builder, positionY);
    Layout.addPositionX(builder, positionX);
    Layout.addScaleY(builder, scaleY);
    Layout.addScaleX(builder, scaleX);
    // Closes the object and returns its offset, which a parent table or builder.finish needs in
    // order to locate this Layout.
    return Layout.endLayout(builder);
  }

  /**
   * Each add passes a default of 0, so a value of exactly 0 is not written and its getter returns
   * 0 through the absent branch. For example, a scaleX of 0 takes no bytes while 1.5 is stored.
   * The getter default and the add default must stay equal, or omitted fields would read back as a
   * different number.
   */
  public static void addScaleX(FlatBufferBuilder builder, float scaleX) { builder.addFloat(0, scaleX, 0.0f); }
  public static void addScaleY(FlatBufferBuilder builder, float scaleY) { builder.addFloat(1, scaleY, 0.0f); }
  public static void addPositionX(FlatBufferBuilder builder, float positionX) { builder.addFloat(2, positionX, 0.0f); }
  public static void addPositionY(FlatBufferBuilder builder, float positionY) { builder.addFloat(3, positionY, 0.0f); }
  public static void addRotation(FlatBufferBuilder builder, float rotation) { builder.addFloat(4, rotation, 0.0f); }
  public static void addSoftness(FlatBufferBuilder builder, float softness) { builder.addFloat(5, softness, 0.0f); }
  public static void addOpacity(FlatBufferBuilder builder, float opacity) { builder.addFloat(6, opacity, 0.0f); }
  /**
   * An offset of 0 equals the default, so no color field is stored and getColor returns null.
   */
  public static void addColorOffset(FlatBufferBuilder builder, int colorOffset) { builder.addOffset(7, colorOffset, 0); }
  /**
   * Written with addInt rather than addFloat, so these bytes must be read with getInt as
   * getTweenType does; reading them as a float would give a different number.
   */
  public static void addTweenType(FlatBufferBuilder builder, int tweenType) { builder.addInt(8, tweenType, 0); }
  public static void addTweenFunction(FlatBufferBuilder builder, int tweenFunction) { builder.addInt(9, tweenFunction, 0); }
  public static void addDelayStart(FlatBufferBuilder builder, float delayStart) { builder.addFloat(10, delayStart, 0.0f); }
  public static void addDelayEnd(FlatBufferBuilder builder, float delayEnd) { builder.addFloat(11, delayEnd, 0.0f); }
  public static void addSkewX(FlatBufferBuilder builder, float skewX) { builder.addFloat(12, skewX, 0.0f); }
  public static void addSkewY(FlatBufferBuilder builder, float skewY) { builder.addFloat(13, skewY, 0.0f); }
  public static void addBlur(FlatBufferBuilder builder, float blur) { builder.addFloat(14, blur, 0.0f); }
  public static void addSpread(FlatBufferBuilder builder, float spread) { builder.addFloat(15, spread, 0.0f); }
  public static void addElevation(FlatBufferBuilder builder, float elevation) { builder.addFloat(16, elevation, 0.0f); }
  public static void addOffsetX(FlatBufferBuilder builder, float offsetX) { builder.addFloat(17, offsetX, 0.0f); }
  public static void addOffsetY(FlatBufferBuilder builder, float offsetY) { builder.addFloat(18, offsetY, 0.0f); }
  public static int endLayout(FlatBufferBuilder builder) {
    // endObject writes this table's vtable and returns the table's offset. It must pair with the
    // startObject(19) that opened the table.
    int o = builder.endObject();
    return o;
  }
}
