/*
 * Rebuilds the list of animations by reading two folders under the app's files directory and the
 * "animations" asset folder, then sorts the result newest first by lastModified. doInBackground
 * fills the shared items list in the order online folder, local folder, assets, and onPostExecute
 * hands that same list object to the listener on the UI thread. Cancelling stops a scan after the
 * current entry, but doInBackground still runs the later scans and the sort.
 */
package com.veltazo.wallmate.download;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.model2.Animation2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AnimationScanTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final boolean fromOnline;
    private final int sourceIndex;
    /**
     * Filled by doInBackground and passed to the listener as the same object, so the listener
     * receives this task's list, not a copy.
     */
    private ArrayList<Animation2> items = new ArrayList<>();
    private ScanResultListener listener;

    public interface ScanResultListener {
        void onScanned(ArrayList<Animation2> items);
    }

    public AnimationScanTask(Context context, boolean fromOnline, int sourceIndex) {
        this.sourceIndex = sourceIndex;
        this.context = context;
        this.fromOnline = fromOnline;
    }

    public void setListener(ScanResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // listFiles on a folder that does not exist returns null, which scanFiles treats as an
        // empty folder.
        File onlineDir = new File(context.getFilesDir().getPath() + "/onlineanimations");
        File localDir = new File(context.getFilesDir().getPath() + "/animations");

        // Scan order matters only for ties, because Collections.sort is stable and keeps entries
        // with equal lastModified in the order they were added.
        scanFiles(items, onlineDir.listFiles(), true);
        scanFiles(items, localDir.listFiles(), false);
        AssetManager assets = context.getAssets();
        scanAssets(items, assets);

        sortByTime();

        return null;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Void result) {
        if(listener != null) {
            listener.onScanned(items);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * For each name that ends in "bin", builds one item: the file's own modification time, an id
     * taken from the name suffix, and a thumbnail name ending in ".jpg". Only online files set
     * fileLocation, so local files keep the Animation2 default. A null array adds nothing.
     */
    public void scanFiles(ArrayList<Animation2> items, File[] files, boolean online) {
        if (files == null) return;

        for (int i = 0; i < files.length; i++) {
            String type = FileNames.getExtension(files[i].getName());
            // Only names whose getExtension result is "bin" are kept.
            if (type.equals("bin")) {
                Animation2 item = new Animation2();
                item.fileName = files[i].getName();
                // Wrapping in Date and calling getTime returns the same millisecond value that
                // lastModified gave.
                item.lastModified = new Date(files[i].lastModified()).getTime();
                item.animationId = FileNames.extractSuffixId(item.fileName);
                if(online) item.fileLocation = Animation2.SOURCE_ONLINE;

                Logger.log("obj.name", item.fileName, item.fileLocation, item.lastModified);

                item.thumbName = FileNames.stripExtension(item.fileName) + ".jpg";
                items.add(item);
            }
            // Checked after every entry, so a cancelled scan leaves the items already added in the
            // list.
            if(isCancelled()) return;
        }
    }

    /**
     * Asset files carry no timestamp, so lastModified is set to the entry's position in the
     * listing. For entries at positions 0, 1 and 2, the values are 0, 1 and 2. These sort below
     * any real file time, and among assets a later listing position comes first. An IOException
     * from the listing is printed, and the items added so far are kept.
     */
    private void scanAssets(ArrayList<Animation2> items, AssetManager assets) {
        Logger.log("scanBINsInAssets start");
        try {
            String[] list = assets.list("animations");
            for (int i = 0; i < list.length; i++) {
                String type = FileNames.getExtension(list[i]);
                if (type.equals("bin")) {
                    Animation2 item = new Animation2();
                    item.fileName = list[i];
                    if (isValidName(item.fileName)) {
                        item.fileLocation = Animation2.SOURCE_ASSET;
                        item.animationId = FileNames.extractSuffixId(item.fileName);
                        // i counts every listed entry, including ones that are not "bin" files or
                        // fail isValidName, so the values can have gaps.
                        item.lastModified = i;
                        item.thumbName = FileNames.stripExtension(item.fileName) + ".jpg";
                        item.appName = context.getResources().getString(R.string.app_name);
                        items.add(item);
                    }
                }
                if(isCancelled()) return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.log("scanBINsInAssets end");
    }

    // expects a '.' twelve characters before the end of the name
    private boolean isValidName(String string) {
        // For example, "a.1234567.bin" has length 13 and a '.' at index 1, so it passes, while
        // "anim.bin" is too short.
        return string.length() >= 13 && string.charAt(string.length() - 12) == '.';
    }

    /**
     * Sorts items in place, newest first. The comparator returns -1 when the first item has the
     * larger lastModified and 0 on a tie, so ties keep their scan order.
     */
    public void sortByTime() {
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTime((Animation2) o1, (Animation2) o2);
            }

            public int compareByTime(Animation2 item, Animation2 anotherItem) {
                int mostRecent = 0;
                if (item.lastModified > anotherItem.lastModified) {
                    mostRecent = -1;
                } else if (item.lastModified < anotherItem.lastModified) {
                    mostRecent = 1;
                }
                return mostRecent;
            }
        });
    }
}
