package com.veltazo.wallmate.curve;

/**
 * Easing equations for key frame interpolation. The type picks the curve (0 linear, 1 quad,
 * 2 cubic, 3 quart, 4 quint, 5 sine, 6 expo, 7 circ) and the function picks how it is applied
 * (0 in, 1 out, 2 in-out). The spinners list them in the order of the index tables.
 */
public class Easings {

    public static final int[] TWEEN_TYPES = {0, 1, 2, 3, 4, 5, 6, 7};
    public static final int[] TWEEN_FUNCTIONS = {0, 1, 2};

    /**
     * @param t elapsed time, from 0 to duration
     * @param start value at time 0
     * @param change value at duration minus start
     */
    public static float ease(float t, float start, float change, float duration, int type, int function) {
        if (duration <= 0) return start + change;
        float p = Math.max(0, Math.min(1, t / duration));
        float e;
        if (function == 1) {
            e = 1 - curve(1 - p, type);
        } else if (function == 2) {
            e = p < 0.5f ? curve(2 * p, type) / 2 : 1 - curve(2 - 2 * p, type) / 2;
        } else {
            e = curve(p, type);
        }
        return start + change * e;
    }

    /** The "in" form of each curve on 0..1. */
    private static float curve(float p, int type) {
        switch (type) {
            case 1: return p * p;
            case 2: return p * p * p;
            case 3: return p * p * p * p;
            case 4: return p * p * p * p * p;
            case 5: return 1 - (float) Math.cos(p * Math.PI / 2);
            case 6: return p == 0 ? 0 : (float) Math.pow(2, 10 * (p - 1));
            case 7: return 1 - (float) Math.sqrt(1 - p * p);
            default: return p;
        }
    }

    public static int findTypeIndex(int type) {
        return indexOf(TWEEN_TYPES, type);
    }

    public static int findFunctionIndex(int function) {
        return indexOf(TWEEN_FUNCTIONS, function);
    }

    /** Unknown values map to the first entry. */
    private static int indexOf(int[] table, int value) {
        for (int i = 0; i < table.length; i++) {
            if (table[i] == value) return i;
        }
        return 0;
    }
}
