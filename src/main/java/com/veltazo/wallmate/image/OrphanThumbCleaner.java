/*
 * Deletes, on a background thread, each file with a jpg extension in the app's .thumbs folder on
 * external storage whose name equals no thumbName in the given records. The context supplies the
 * app name for the folder path, and with a null context nothing is deleted. ThumbSaver writes its
 * thumbnails to the same folder.
 */
package com.veltazo.wallmate.image;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.veltazo.wallmate.R;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.model2.Animation2;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes thumbnails that no listed wallpaper refers to, on a separate thread.
 */
public class OrphanThumbCleaner extends AsyncTask<Void, Void, Void> {

    private final Context context;
    /**
     * Must be non-null, and each thumbName must be non-null, since each jpg file is compared
     * against the records in turn.
     */
    private ArrayList<Animation2> items;

    public OrphanThumbCleaner(Context context, ArrayList<Animation2> items) {
        this.context = context;
        this.items = items;
    }

    protected Void doInBackground(Void... params) {
        deleteOrphans();
        return null;
    }

    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public void deleteOrphans() {

        String sdCard = Environment.getExternalStorageDirectory().toString();

        if (context != null) {

            File dir = new File(sdCard + "/" + context.getResources().getString(R.string.app_name) + "/.thumbs");

            if (dir.exists()) {
                for (File file : dir.listFiles()) {
                    // Only files for which getExtension returns "jpg" are considered. All other
                    // files are left alone.
                    if (FileNames.getExtension(file.getName()).equals("jpg")) {

                        boolean found = false;

                            // A linear search runs for each file, so 50 thumbnails against 20
                            // records cost at most 1000 comparisons. An empty list matches
                            // nothing, so each jpg is deleted.
                            for (Animation2 info : items) {
                                if (info.thumbName.equals(file.getName())) {
                                    found = true;
                                    break;
                                }
                            }

                        if (!found) file.delete();

                    }
                }

            }


        }


    }


}
