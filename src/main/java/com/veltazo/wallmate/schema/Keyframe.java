package com.veltazo.wallmate.schema;

import java.nio.ByteBuffer;

/**
 * Slot n of an add method is read back at 4 + 2n; for example, rotation in slot 7 is read at 18.
 * Every absent field reads as 0.
 */
public final class Keyframe extends com.google.a.b {
  public Keyframe init(int _i, ByteBuffer _bb) { a_4 = _i; b = _bb; return this; }

  public float time() { int o = c(4); return o != 0 ? b.getFloat(o + a_4) : 0; }
  public float x() { int o = c(6); return o != 0 ? b.getFloat(o + a_4) : 0; }
  public float y() { int o = c(8); return o != 0 ? b.getFloat(o + a_4) : 0; }
  public float scale() { int o = c(10); return o != 0 ? b.getFloat(o + a_4) : 0; }
  public int easing() { int o = c(12); return o != 0 ? b.getInt(o + a_4) : 0; }
  public int color() { int o = c(14); return o != 0 ? b.getInt(o + a_4) : 0; }
  public float alpha() { int o = c(16); return o != 0 ? b.getFloat(o + a_4) : 0; }
  public float rotation() { int o = c(18); return o != 0 ? b.getFloat(o + a_4) : 0; }

  /**
   * The count 8 matches slots 0 to 7.
   */
  public static void startKeyframe(com.google.a.a builder) { builder.f(8); }
  /**
   * The fallback 0.0 matches the 0 the getter returns for an absent field.
   */
  public static void addTime(com.google.a.a builder, float time) { builder.a(0, time, 0.0); }
  public static void addX(com.google.a.a builder, float x) { builder.a(1, x, 0.0); }
  public static void addY(com.google.a.a builder, float y) { builder.a(2, y, 0.0); }
  public static void addScale(com.google.a.a builder, float scale) { builder.a(3, scale, 0.0); }
  public static void addEasing(com.google.a.a builder, int easing) { builder.b(4, easing, 0); }
  public static void addColor(com.google.a.a builder, int color) { builder.b(5, color, 0); }
  public static void addAlpha(com.google.a.a builder, float alpha) { builder.a(6, alpha, 0.0); }
  public static void addRotation(com.google.a.a builder, float rotation) { builder.a(7, rotation, 0.0); }
  public static int endKeyframe(com.google.a.a builder) {
    int o = builder.e();
    return o;
  }
}
