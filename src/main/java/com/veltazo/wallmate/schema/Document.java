/*
 * Reads and writes the root table of a FlatBuffers buffer: category, key and name strings, a
 * nested Tracks table, a nested Options table read through getTimeline, and an int version.
 * Reading starts at getRootAsDocument, and each getter then finds its field through the vtable,
 * returning null or 0 when the field is absent. Writing creates the strings and child tables
 * first, then calls startDocument, the add methods and endDocument on the same builder.
 */
package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Document extends com.google.flatbuffers.Table {
  public static Document getRootAsDocument(ByteBuffer _bb) { return getRootAsDocument(_bb, new Document()); }
  /**
   * Sets little-endian order on the passed buffer itself, then reads the int at the current
   * position as an offset from that position; for example, position 0 holding 12 puts the table at
   * 12.
   */
  public static Document getRootAsDocument(ByteBuffer _bb, Document obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public Document init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String getCategory() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String getKey() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String getName() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public Tracks getTracks() { return getTracks(new Tracks()); }
  public Tracks getTracks(Tracks obj) { int o = __offset(10); return o != 0 ? obj.init(__indirect(o + bb_pos), bb) : null; }
  public Options getTimeline() { return getTimeline(new Options()); }
  public Options getTimeline(Options obj) { int o = __offset(12); return o != 0 ? obj.init(__indirect(o + bb_pos), bb) : null; }
  /**
   * Slot 5 is read at 4 + 2 * 5 = 14. Because addVersion passes 0 as the default, a version of 0
   * is left unwritten and reads back as 0 through the absent branch.
   */
  public int version() { int o = __offset(14); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static void startDocument(com.google.flatbuffers.FlatBufferBuilder builder) { builder.startObject(6); }
  public static void addCategory(com.google.flatbuffers.FlatBufferBuilder builder, int category) { builder.addOffset(0, category, 0); }
  public static void addKey(com.google.flatbuffers.FlatBufferBuilder builder, int key) { builder.addOffset(1, key, 0); }
  public static void addName(com.google.flatbuffers.FlatBufferBuilder builder, int name) { builder.addOffset(2, name, 0); }
  public static void addTracks(com.google.flatbuffers.FlatBufferBuilder builder, int tracks) { builder.addOffset(3, tracks, 0); }
  public static void addTimeline(com.google.flatbuffers.FlatBufferBuilder builder, int timeline) { builder.addOffset(4, timeline, 0); }
  public static void addVersion(com.google.flatbuffers.FlatBufferBuilder builder, int version) { builder.addInt(5, version, 0); }
  public static int endDocument(com.google.flatbuffers.FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
