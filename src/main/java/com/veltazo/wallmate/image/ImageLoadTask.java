package com.veltazo.wallmate.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

/**
 * Builds a bitmap from ARGB pixels on a separate thread and passes it to the listener on the main thread.
 * <p>Bitmaps wider or taller than 400 pixels are scaled so that they cover a 400 x 400 area.</p>
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

    private BitmapListener listener;
    private final int[] pixels;
    private final int width, height;
    private Bitmap bitmap;

    public interface BitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    public void setListener(BitmapListener listener) {
        this.listener = listener;
    }

    private final Context context;

    public ImageLoadTask(Context context, int[] pixels,int width,int height) {
        this.context = context;
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    protected Void doInBackground(Void... params) {
        decodeBitmap();
        return null;
    }

    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(Void result) {
        if (listener != null) listener.onBitmap(bitmap);
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public void decodeBitmap() {

            try {

                // pixels must hold at least width * height values. Otherwise createBitmap throws,
                // the exception is only printed, and the listener receives null.
                Bitmap decodedBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

                // Only images larger than 400 in either dimension are scaled. Smaller ones are
                // passed on unchanged.
                if (width > 400 || height > 400) {
                     scaleBitmap(decodedBitmap, 400, 400);
                } else bitmap = decodedBitmap;

            } catch(Exception e) {e.printStackTrace();}

    }

    /**
     * Scales a bitmap keeping the aspect ratio
     * @param decodedBitmap the decoded bitmap to scale
     */

    public void scaleBitmap(Bitmap decodedBitmap, int boundWidth, int boundHeight) {

            int width = decodedBitmap.getWidth();
            int height = decodedBitmap.getHeight();

            float scaleWidth = ((float) boundWidth) / width;
            float scaleHeight = ((float) boundHeight) / height;

            // the larger factor makes the result cover both bounds
            float scalingFactor = (scaleWidth >= scaleHeight) ? scaleWidth : scaleHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(scalingFactor, scalingFactor);

            // The filter flag set to true smooths the scaled pixels.
            this.bitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, width, height, matrix, true);

    }

}
