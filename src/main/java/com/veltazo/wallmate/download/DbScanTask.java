/*
 * Loads every animation record from AnimationStore on a background thread and adds each one, with
 * a thumbnail name built from its file name, to the AnimationList adapter. It then removes
 * neighbouring entries that share a file name and deletes their rows. The listener's
 * onScanFinished runs on the UI thread once the work ends. A null context skips the scan, but the
 * listener is still called.
 */
package com.veltazo.wallmate.download;

import android.content.Context;
import android.os.AsyncTask;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.adapter.model.AnimationList;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.database.AnimationStore;
import com.veltazo.wallmate.model2.Animation2;

import java.util.ArrayList;

public class DbScanTask extends AsyncTask<Void, Void, Void> {
    private final AnimationList adapter;
    private final int flags;
    private Context context;
    private ScanListener listener;

    public interface ScanListener {
        void onScanFinished();
    }

    public DbScanTask(Context context, AnimationList adapter, int flags) {
        this.flags = flags;
        this.context = context;
        this.adapter = adapter;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Logger.log("doInBackground");
        scanDatabase();
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Void result) {
         if(listener != null) {
            listener.onScanFinished();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * The store is opened readable, fully read into a temporary list and closed before the adapter
     * is touched. Cancelling during the loop returns before removeDuplicates, leaving every record
     * added so far in the adapter.
     */
    public void scanDatabase() {
        Logger.log("scanDBsdgf");
        if (context != null) {
            ArrayList<Animation2> dbDataProvider = new ArrayList<>();
            AnimationStore store = new AnimationStore(context);
            store.openReadable();
            store.readAll(dbDataProvider);
            store.close();

            for (Animation2 item : dbDataProvider) {
                // The thumbnail name is derived here, not read from the store:
                // FileNames.stripExtension of the file name plus ".jpg".
                item.thumbName = FileNames.stripExtension(item.fileName) + ".jpg";
                Logger.log("scanDB", item.fileName, item.lastModified, item.appName, item.isLocal);
                adapter.addAnimation(item);

                if(isCancelled()) return;
            }

            dbDataProvider.clear();
            Logger.log("dbDataProvider size", adapter.getSize());

            removeDuplicates();
        }
    }

    /**
     * Finds the first index i whose entry has the same file name as entry i+1, deletes that
     * entry's row and removes it from the adapter, then starts over by recursing. The recursion
     * ends after a pass finds no match. Only neighbours are compared, so equal names are caught
     * only when the adapter holds them next to each other. For example, [a, a, a, b] loses index 0
     * twice and ends as [a, b] after three passes, and the recursion depth equals the number of
     * removals.
     */
    public void removeDuplicates() {
        Logger.log("=-=-=-=-=-=- removeDuplicates", adapter.getSize());
        boolean found = false;
        for(int i=0; i< adapter.getSize(); i++) {
            // The first condition keeps i+1 inside the list. For example, with size 3 only i = 0
            // and i = 1 are compared with a following entry.
            if(i<adapter.getSize()-1 && adapter.getSize() > 1) {
                // neighbouring entries with the same file name are duplicates
                if(adapter.getAnimation(i).fileName.equals(adapter.getAnimation(i + 1).fileName)) {
                    deleteRecord(adapter.getAnimation(i));
                    adapter.removeAnimation(i);
                    found = true;
                    break;
                }
            }
        }
        if(found) removeDuplicates();
    }

    /**
     * Opens a new writable store for each deletion and closes it straight away.
     */
    private void deleteRecord(Animation2 item) {
        AnimationStore store = new AnimationStore(context);
        store.openWritable();
        store.delete(item);
        store.close();
    }
}
