/*
 * Writes a square pixel array as a PNG icon named ic_<name>.png in the .thumbs/.icons folder on
 * external storage, on a background thread, then calls the listener on the main thread. Errors
 * while building or writing the image are printed and swallowed, so onIconSaved fires whether or
 * not the file was written.
 */
package com.veltazo.wallmate.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a shape icon as PNG on a separate thread and notifies the listener when done.
 */
public class ShapeIconSaver extends AsyncTask<Void, Void, Void> {

    private IconSaveListener listener;
    private final int[] pixels;
    private final Context context;
    private final String name;

    public interface IconSaveListener {
        void onIconSaved();
    }

    public void setListener(IconSaveListener listener) {
        this.listener = listener;
    }

    public ShapeIconSaver(Context context, int[] pixels, String name) {
        this.context = context;
        this.pixels = pixels;
        this.name = name;
    }

    protected Void doInBackground(Void... params) {
        saveIcon();
        return null;
    }

    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(Void result) {
        if (listener != null) listener.onIconSaved();
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public void saveIcon() {

            Logger.log("Saving shape icon: " + name);
            String sdCard = Environment.getExternalStorageDirectory().toString();
            // mkdirs creates .thumbs and .icons if either is missing, and its result is not
            // checked.
            new File(sdCard + "/" + context.getResources().getString(R.string.app_name) + "/.thumbs/.icons").mkdirs();
            File file = new File(sdCard + "/" + context.getResources().getString(R.string.app_name) + "/.thumbs/.icons/ic_" + name + ".png");
            if (file.exists()) file.delete();

            try {

                // The array is taken as square with side floor(sqrt(length)). For example, 4096
                // values give 64 x 64, while 4000 values give 63 x 63 and only the first 3969
                // values are used.
                int dimension = (int) Math.sqrt(pixels.length);
                Bitmap iconBitmap = Bitmap.createBitmap(pixels, dimension, dimension, Bitmap.Config.ARGB_8888);

                int d = context.getResources().getDimensionPixelSize(R.dimen.shape_icon_size);
                // d comes from the shape_icon_size resource in pixels, so the icon's size depends
                // on screen density.
                iconBitmap = Bitmap.createScaledBitmap(iconBitmap, d, d, true);

                try (FileOutputStream out = new FileOutputStream(file)) {

                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                    out.flush();
                }

            } catch(Exception e) {e.printStackTrace();}

    }

}
