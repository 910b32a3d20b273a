/*
 * Flattens a libGDX Pixmap into row-major ARGB ints by moving each pixel's alpha byte from the
 * bottom of the RGBA value to the top.
 */
package com.veltazo.wallmate.ads;

public class PixmapConverter {
    public static int[] toArgbPixels(com.badlogic.gdx.graphics.Pixmap pixmap, boolean useAlpha) {
        int width = pixmap.getWidth();
        int height = pixmap.getHeight();
        int numberOfPixels = width * height;
        int[] argbPixels = new int[numberOfPixels];
        int index = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixmap.getPixel(x, y);// RGBA
                if (!useAlpha) {
                    int argb =
                        (pixel >> 8) |// RGB
                            0xFF_000_000;// A
                    argbPixels[index++] = argb;
                } else {
                    int argb =
                        (pixel >>> 8) | // RGB
                            (pixel << 24);// A
                    argbPixels[index++] = argb;
                }
            }
        }

        return argbPixels;
    }

}
