package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Every accessor returns null or 0 when its lookup gives 0, so a missing field reads as empty
 * rather than failing.
 */
public final class Document extends com.google.a.b {
  public static Document getRootAsDocument(ByteBuffer _bb) { return getRootAsDocument(_bb, new Document()); }
  /**
   * Leaves the caller's buffer set to little-endian. The root is the int stored at the current
   * position plus that position; for example, position 8 holding 16 gives 24.
   */
  public static Document getRootAsDocument(ByteBuffer _bb, Document obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public Document init(int _i, ByteBuffer _bb) { a_4 = _i; b = _bb; return this; }

  public String getName() { int o = c(4); return o != 0 ? e(o + a_4) : null; }
  public String getLabel() { int o = c(6); return o != 0 ? e(o + a_4) : null; }
  public String getNote() { int o = c(8); return o != 0 ? e(o + a_4) : null; }
  public Tracks getHeader() { return getHeader(new Tracks()); }
  /**
   * Passing an existing object reinitializes and returns it, so repeated reads can reuse one
   * instance.
   */
  public Tracks getHeader(Tracks obj) { int o = c(10); return o != 0 ? obj.init(d(o + a_4), b) : null; }
  public Options getBounds() { return getBounds(new Options()); }
  public Options getBounds(Options obj) { int o = c(12); return o != 0 ? obj.init(d(o + a_4), b) : null; }
  public int revision() { int o = c(14); return o != 0 ? b.getInt(o + a_4) : 0; }

  /**
   * The count 6 matches the six slots, 0 to 5, used by the add methods.
   */
  public static void startDocument(com.google.a.a builder) { builder.f(6); }
  public static void addVersion(com.google.a.a builder, int version) { builder.c(0, version, 0); }
  public static void addCount(com.google.a.a builder, int count) { builder.c(1, count, 0); }
  public static void addFlags(com.google.a.a builder, int flags) { builder.c(2, flags, 0); }
  public static void addMode(com.google.a.a builder, int mode) { builder.c(3, mode, 0); }
  public static void addLevel(com.google.a.a builder, int level) { builder.c(4, level, 0); }
  public static void addScale(com.google.a.a builder, int scale) { builder.b(5, scale, 0); }
  public static int endDocument(com.google.a.a builder) {
    int o = builder.e();
    return o;
  }
}
