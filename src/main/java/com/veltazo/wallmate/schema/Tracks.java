/*
 * Wraps a table whose only field, slot 0 read at 4, is a vector of Sequence tables, and Document
 * reaches it through getTracks. tracksLength returns 0 when the vector is absent, so a loop
 * bounded by it reads nothing.
 */
package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;

public final class Tracks extends com.google.flatbuffers.Table {
  public Tracks init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public Sequence tracks(int j) { return tracks(new Sequence(), j); }
  public Sequence tracks(Sequence obj, int j) { int o = __offset(4); return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int tracksLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

  public static void startTracks(com.google.flatbuffers.FlatBufferBuilder builder) { builder.startObject(1); }
  public static void addTracks(com.google.flatbuffers.FlatBufferBuilder builder, int tracksOffset) { builder.addOffset(0, tracksOffset, 0); }
  /**
   * Offsets are pushed from last to first, so index 0 reads back as data[0].
   */
  public static int createTracksVector(com.google.flatbuffers.FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endTracks(com.google.flatbuffers.FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
