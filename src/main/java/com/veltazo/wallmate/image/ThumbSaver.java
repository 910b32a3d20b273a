/*
 * Saves a wallpaper thumbnail and its record on a background thread, then hands info.fileName to
 * the listener on the main thread. doInBackground writes the JPEG first and updates the record in
 * AnimationStore second. Because saveThumb catches its own errors, the record is updated even when
 * the image could not be written. The file is named info.thumbName, which OrphanThumbCleaner later
 * matches against.
 */
package com.veltazo.wallmate.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.database.AnimationStore;
import com.veltazo.wallmate.model2.Animation2;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a wallpaper thumbnail as JPEG and stores its record on a separate thread,
 * then passes the file name to the listener on the main thread.
 */
public class ThumbSaver extends AsyncTask<Void, Void, Void> {

    private ThumbSaveListener listener;
    /**
     * Must hold at least AppState.thumbSize squared values. With a size of 256, that would be
     * 65536 values.
     */
    private final int[] pixels;

    private final Context context;
    private final Animation2 info;

    public interface ThumbSaveListener {
        void onThumbSaved(String fileName);
    }

    public void setListener(ThumbSaveListener listener) {
        this.listener = listener;
    }

    public ThumbSaver(Context context, int[] pixels, Animation2 info) {
        this.context = context;
        this.pixels = pixels;
        this.info = info;
    }

    protected Void doInBackground(Void... params) {
        saveThumb();
        saveRecord(info);
        return null;
    }

    private void saveRecord(Animation2 info) {

        Logger.log("++++++++++-------- object", this.info.fileName);

        // A store is opened for writing for each save and closed right after the single update.
        AnimationStore store = new AnimationStore(context);
        store.openWritable();
        store.update(info);
        store.close();
    }



    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(Void result) {
        if (listener != null) listener.onThumbSaved(info.fileName);
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public void saveThumb() {

            Logger.log("Saving thumb: " + info.thumbName);
            String sdCard = Environment.getExternalStorageDirectory().toString();
            new File(sdCard + "/" + context.getResources().getString(R.string.app_name) + "/.thumbs").mkdirs();
            File file = new File(sdCard + "/" + context.getResources().getString(R.string.app_name) + "/.thumbs/" + info.thumbName);
            // Any earlier thumbnail with this name is removed before writing.
            if (file.exists()) file.delete();

            try {

                Bitmap thumbBitmap = Bitmap.createBitmap(pixels, AppState.thumbSize, AppState.thumbSize, Bitmap.Config.ARGB_8888);
                try (FileOutputStream out = new FileOutputStream(file)) {

                    // JPEG has no alpha channel, so any transparency in the pixels is not kept.
                    // Quality 80 trades file size against detail.
                    thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

                    out.flush();
                }

            } catch(Exception e) {e.printStackTrace();}

    }

}
