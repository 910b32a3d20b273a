package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;

public final class Tracks extends com.google.a.b {
  public Tracks init(int _i, ByteBuffer _bb) { a_4 = _i; b = _bb; return this; }

  public Sequence tracks(int j) { return tracks(new Sequence(), j); }
  /**
   * Reuses obj when one is given. Sequence j sits at j * 4 past the vector start, with j below
   * tracksLength().
   */
  public Sequence tracks(Sequence obj, int j) { int o = c(4); return o != 0 ? obj.init(d(g(o) + j * 4), b) : null; }
  public int tracksLength() { int o = c(4); return o != 0 ? f(o) : 0; }

  /**
   * There is a single slot, slot 0, which is read back at offset 4.
   */
  public static void startTracks(com.google.a.a builder) { builder.f(1); }
  public static void addTracks(com.google.a.a builder, int tracksOffset) { builder.c(0, tracksOffset, 0); }
  public static int createTracksVector(com.google.a.a builder, int[] data) { builder.a(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.e(data[i]); return builder.b(); }
  public static int endTracks(com.google.a.a builder) {
    int o = builder.e();
    return o;
  }
}
