/*
 * Converts between color forms: hex strings to a libGDX Color or a packed ARGB int, separate
 * channels to one int, and a channel-wise blend of two packed colors.
 */
package com.veltazo.wallmate.ads;

public class ColorUtils {
    public static com.badlogic.gdx.graphics.Color parseHexColor(String hex) {
        // Needs at least six hex digits; "FF8000" gives r 1, g 128/255 and b 0.
        float r = Integer.parseInt(hex.substring(0, 2), 16) / 255f;
        float g = Integer.parseInt(hex.substring(2, 4), 16) / 255f;
        float b = Integer.parseInt(hex.substring(4, 6), 16) / 255f;
        float a = 1f;
        // Only an exact eight-digit string supplies alpha; any other length stays opaque.
        if (hex.length() == 8) {
            a = Integer.parseInt(hex.substring(6, 8), 16) / 255f;
        }
        com.veltazo.log.Logger.log("hex", hex, a);
        return new com.badlogic.gdx.graphics.Color(r, g, b, a);
    }

    public static int packArgb(int a, int r, int g, int b) {
        // Each channel must be 0-255 or its bits spill into the next byte; packArgb(255, 16, 32,
        // 48) is 0xFF102030.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static int parseArgb(String s) {
        long l = Long.parseLong(s, 16);
        // Six digits get opaque alpha; text that is not hex fails in parseLong before this length
        // check.
        if (s.length() == 6) {
            l |= 0xFF000000;
        } else if (s.length() != 8) {
            throw new IllegalArgumentException("Unknown color");
        }
        return (int) l;
    }

    public static com.badlogic.gdx.graphics.Color lerp(int color1, int color2, float t) {
        int mask = 0xFF;
        int c1_r = color1 & mask;
        int c2_r = color2 & mask;
        int c1_g = color1 >> 8 & mask;
        int c2_g = color2 >> 8 & mask;
        int c1_b = color1 >> 16 & mask;
        int c2_b = color2 >> 16 & mask;
        int c1_a = 255;

        // t 0 keeps color1 and t 1 gives color2; channels 0 and 255 at t 0.5 truncate to 127. Bits
        // 24-31 are ignored and alpha is always 1.
        c1_r = (int) (c1_r * (1 - t) + c2_r * t);
        c1_g = (int) (c1_g * (1 - t) + c2_g * t);
        c1_b = (int) (c1_b * (1 - t) + c2_b * t);

        return new com.badlogic.gdx.graphics.Color(c1_r / 255f, c1_g / 255f, c1_b / 255f, c1_a / 255f);
    }
}
