package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;

public final class Sequence extends com.google.a.b {
  public Sequence init(int _i, ByteBuffer _bb) { a_4 = _i; b = _bb; return this; }

  /**
   * Any non-zero byte reads as true; an absent field reads as false.
   */
  public boolean isEnabled() { int o = c(4); return o != 0 ? 0!=b.get(o + a_4) : false; }
  public Scene getEntry(int j) { return getEntry(new Scene(), j); }
  /**
   * Entries sit four bytes apart, with entry j at j * 4 past the vector start. Callers keep j
   * below getEntryLength().
   */
  public Scene getEntry(Scene obj, int j) { int o = c(6); return o != 0 ? obj.init(d(g(o) + j * 4), b) : null; }
  public int getEntryLength() { int o = c(6); return o != 0 ? f(o) : 0; }
  public Keyframe getItem(int j) { return getItem(new Keyframe(), j); }
  public Keyframe getItem(Keyframe obj, int j) { int o = c(8); return o != 0 ? obj.init(d(g(o) + j * 4), b) : null; }
  public int getItemLength() { int o = c(8); return o != 0 ? f(o) : 0; }
  public boolean isRepeat() { int o = c(10); return o != 0 ? 0!=b.get(o + a_4) : false; }
  public String getTitle() { int o = c(12); return o != 0 ? e(o + a_4) : null; }

  /**
   * The count 5 matches slots 0 to 4. Slot n is read back at 4 + 2n; for example, repeat in slot 3
   * is read at 10.
   */
  public static void startSequence(com.google.a.a builder) { builder.f(5); }
  public static void addEnabled(com.google.a.a builder, boolean enabled) { builder.a(0, enabled, false); }
  public static void addEntries(com.google.a.a builder, int entriesOffset) { builder.c(1, entriesOffset, 0); }
  /**
   * Elements are pushed from last to first.
   */
  public static int createEntriesVector(com.google.a.a builder, int[] data) { builder.a(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.e(data[i]); return builder.b(); }
  public static void addItems(com.google.a.a builder, int itemsOffset) { builder.c(2, itemsOffset, 0); }
  public static int createItemsVector(com.google.a.a builder, int[] data) { builder.a(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.e(data[i]); return builder.b(); }
  public static void addRepeat(com.google.a.a builder, boolean repeat) { builder.a(3, repeat, false); }
  public static void addTitle(com.google.a.a builder, int titleOffset) { builder.c(4, titleOffset, 0); }
  public static int endSequence(com.google.a.a builder) {
    int o = builder.e();
    return o;
  }
}
