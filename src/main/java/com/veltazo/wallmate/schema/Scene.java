package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;

/**
 * Slot n is read back at 4 + 2n; for example, name in slot 5 is read at 14. Absent fields read as
 * 0, false or null.
 */
public final class Scene extends com.google.a.b {
  public Scene init(int _i, ByteBuffer _bb) { a_4 = _i; b = _bb; return this; }

  public int version() { int o = c(4); return o != 0 ? b.getInt(o + a_4) : 0; }
  public Layout layers(int j) { return layers(new Layout(), j); }
  public Layout layers(Layout obj, int j) { int o = c(6); return o != 0 ? obj.init(d(g(o) + j * 4), b) : null; }
  public int layersLength() { int o = c(6); return o != 0 ? f(o) : 0; }
  /**
   * Weights are four-byte floats, with weight j at j * 4 past the vector start. Callers keep j
   * below weightsLength().
   */
  public float weights(int j) { int o = c(8); return o != 0 ? b.getFloat(g(o) + j * 4) : 0; }
  public int weightsLength() { int o = c(8); return o != 0 ? f(o) : 0; }
  public boolean visibility() { int o = c(10); return o != 0 ? 0!=b.get(o + a_4) : false; }
  public boolean locked() { int o = c(12); return o != 0 ? 0!=b.get(o + a_4) : false; }
  public String name() { int o = c(14); return o != 0 ? e(o + a_4) : null; }
  public String info() { int o = c(16); return o != 0 ? e(o + a_4) : null; }

  /**
   * The count 7 matches slots 0 to 6. The add methods are listed out of slot order, but each one's
   * slot still matches its getter.
   */
  public static void startScene(com.google.a.a builder) { builder.f(7); }
  public static void addVersion(com.google.a.a builder, int version) { builder.b(0, version, 0); }
  public static void addVisibility(com.google.a.a builder, boolean visibility) { builder.a(3, visibility, false); }
  /**
   * Elements are pushed from last to first.
   */
  public static int createWeightsVector(com.google.a.a builder, float[] data) { builder.a(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.b(data[i]); return builder.b(); }
  public static int createLayersVector(com.google.a.a builder, int[] data) { builder.a(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.e(data[i]); return builder.b(); }
  public static void addLocked(com.google.a.a builder, boolean locked) { builder.a(4, locked, false); }
  public static void addLayers(com.google.a.a builder, int layersOffset) { builder.c(1, layersOffset, 0); }
  public static void addWeights(com.google.a.a builder, int weightsOffset) { builder.c(2, weightsOffset, 0); }
  public static void addName(com.google.a.a builder, int nameOffset) { builder.c(5, nameOffset, 0); }
  public static void addInfo(com.google.a.a builder, int infoOffset) { builder.c(6, infoOffset, 0); }
  public static int endScene(com.google.a.a builder) {
    int o = builder.e();
    return o;
  }
}
