package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Every accessor returns null or 0 when its lookup gives 0, so a missing field reads as empty
 * rather than failing.
 */
public final class Document extends com.google.flatbuffers.Table {
  public static Document getRootAsDocument(ByteBuffer _bb) { return getRootAsDocument(_bb, new Document()); }
  /**
   * Leaves the caller's buffer set to little-endian. The root is the int stored at the current
   * position plus that position; for example, position 8 holding 16 gives 24.
   */
  public static Document getRootAsDocument(ByteBuffer _bb, Document obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public Document init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String getName() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String getLabel() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String getNote() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public Tracks getHeader() { return getHeader(new Tracks()); }
  /**
   * Passing an existing object reinitializes and returns it, so repeated reads can reuse one
   * instance.
   */
  public Tracks getHeader(Tracks obj) { int o = __offset(10); return o != 0 ? obj.init(__indirect(o + bb_pos), bb) : null; }
  public Options getBounds() { return getBounds(new Options()); }
  public Options getBounds(Options obj) { int o = __offset(12); return o != 0 ? obj.init(__indirect(o + bb_pos), bb) : null; }
  public int revision() { int o = __offset(14); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  /**
   * The count 6 matches the six slots, 0 to 5, used by the add methods.
   */
  public static void startDocument(com.google.flatbuffers.FlatBufferBuilder builder) { builder.startObject(6); }
  public static void addVersion(com.google.flatbuffers.FlatBufferBuilder builder, int version) { builder.addOffset(0, version, 0); }
  public static void addCount(com.google.flatbuffers.FlatBufferBuilder builder, int count) { builder.addOffset(1, count, 0); }
  public static void addFlags(com.google.flatbuffers.FlatBufferBuilder builder, int flags) { builder.addOffset(2, flags, 0); }
  public static void addMode(com.google.flatbuffers.FlatBufferBuilder builder, int mode) { builder.addOffset(3, mode, 0); }
  public static void addLevel(com.google.flatbuffers.FlatBufferBuilder builder, int level) { builder.addOffset(4, level, 0); }
  public static void addScale(com.google.flatbuffers.FlatBufferBuilder builder, int scale) { builder.addInt(5, scale, 0); }
  public static int endDocument(com.google.flatbuffers.FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
