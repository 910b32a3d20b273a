/*
 * Resets a drawable to an empty state set, which drops any pressed, focused or selected look. A
 * null drawable is ignored.
 */
package com.veltazo.wallmate.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableStates {
    private static final int[] EMPTY_STATE;

    static {
        EMPTY_STATE = new int[0];
    }

    public static void clearState(final Drawable drawable) {
        if (drawable != null) {
            drawable.setState(DrawableStates.EMPTY_STATE);
        }
    }
}
