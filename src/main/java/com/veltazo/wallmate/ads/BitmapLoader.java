/*
 * Decodes an image from a content URI at reduced resolution. A first pass reads only the image's
 * dimensions, a power-of-two sample factor is chosen from them, and a second pass on a freshly
 * opened stream decodes the pixels.
 */
package com.veltazo.wallmate.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    public static Bitmap loadSampledBitmap(Context context, Uri bitmapUri, int requiredSize) {
        Bitmap bitmap = null;
        try {
            // Decode image size only
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(bitmapUri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles while both sides still reach requiredSize after division, so a 1000x800
            // image with requiredSize 200 stops at scale 8.
            while (options.outWidth / scale >= requiredSize && options.outHeight / scale >= requiredSize) {
                scale *= 2;
            }

            // Decode with sampling
            BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            scaledOptions.inSampleSize = scale;
            in = context.getContentResolver().openInputStream(bitmapUri);
            bitmap = BitmapFactory.decodeStream(in, null, scaledOptions);
            in.close();
        } catch (IOException e) {
        }
        // Null if an IOException was raised.
        return bitmap;
    }
}
