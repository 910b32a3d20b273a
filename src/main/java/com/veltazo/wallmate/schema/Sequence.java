package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;

public final class Sequence extends com.google.flatbuffers.Table {
  public Sequence init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Any non-zero byte reads as true; an absent field reads as false.
   */
  public boolean isEnabled() { int o = __offset(4); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public Scene getEntry(int j) { return getEntry(new Scene(), j); }
  /**
   * Entries sit four bytes apart, with entry j at j * 4 past the vector start. Callers keep j
   * below getEntryLength().
   */
  public Scene getEntry(Scene obj, int j) { int o = __offset(6); return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int getEntryLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
  public Keyframe getItem(int j) { return getItem(new Keyframe(), j); }
  public Keyframe getItem(Keyframe obj, int j) { int o = __offset(8); return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int getItemLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }
  public boolean isRepeat() { int o = __offset(10); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public String getTitle() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }

  /**
   * The count 5 matches slots 0 to 4. Slot n is read back at 4 + 2n; for example, repeat in slot 3
   * is read at 10.
   */
  public static void startSequence(com.google.flatbuffers.FlatBufferBuilder builder) { builder.startObject(5); }
  public static void addEnabled(com.google.flatbuffers.FlatBufferBuilder builder, boolean enabled) { builder.addBoolean(0, enabled, false); }
  public static void addEntries(com.google.flatbuffers.FlatBufferBuilder builder, int entriesOffset) { builder.addOffset(1, entriesOffset, 0); }
  /**
   * Elements are pushed from last to first.
   */
  public static int createEntriesVector(com.google.flatbuffers.FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addItems(com.google.flatbuffers.FlatBufferBuilder builder, int itemsOffset) { builder.addOffset(2, itemsOffset, 0); }
  public static int createItemsVector(com.google.flatbuffers.FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addRepeat(com.google.flatbuffers.FlatBufferBuilder builder, boolean repeat) { builder.addBoolean(3, repeat, false); }
  public static void addTitle(com.google.flatbuffers.FlatBufferBuilder builder, int titleOffset) { builder.addOffset(4, titleOffset, 0); }
  public static int endSequence(com.google.flatbuffers.FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
