/*
 * Brings the adapter's list in line with a fresh items list on a background thread in three steps.
 * First it updates entries whose lastModified changed, then it removes entries whose file name is
 * gone, and last it inserts items the adapter lacks. Each step writes its changes to
 * AnimationStore and deletes stale thumbnails. Changes reach the UI through publishProgress, where
 * onProgressUpdate dispatches them to the SyncListener by step code. Cancellation is checked
 * between steps and inside the loops, and onFinished is called after a run that was not cancelled.
 */
package com.veltazo.wallmate.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.badlogic.gdx.utils.Array;
import com.flurry.android.FlurryAgent;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.adapter.model.AnimationList;
import com.veltazo.wallmate.database.AnimationStore;
import com.veltazo.wallmate.model2.Animation2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SyncTask extends AsyncTask<Void, Object, Void> {
    private final Context context;
    private final int mode;
    /**
     * The step last started. Each progress call carries its own step as the last value, because
     * onProgressUpdate runs after later steps may have started.
     */
    private int action;
    private int actionStart = 1;
    private int actionInsert = 2;
    private int actionUpdate = 3;
    private int actionRemove = 4;
    private final AnimationList adapter;
    private ArrayList<Animation2> items;
    private SyncListener listener;
    /**
     * Adapter positions of entries missing from items, in ascending order. The adapter is not
     * changed while they are collected, so each index refers to the list before any removal.
     */
    private Array<Integer> removedIndexes;
    /**
     * Counts inserts delivered on the UI thread. Each one receives the count before it is
     * increased, starting at 0.
     */
    private int addedCount;

    public interface SyncListener {
        void onItemRemoved(int index);
        void onRemovedBatch(Array<Integer> removedIndexes);
        void onItemAdded(Animation2 item, int addedCount);
        void onFinished();
    }

    public SyncTask(Context context, ArrayList<Animation2> items, AnimationList adapter, int mode) {
        this.context = context;
        this.mode = mode;
        this.items = items;
        this.adapter = adapter;
        addedCount = 0;
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // An exception in any step skips the remaining steps without a report, and onPostExecute
        // still calls onFinished.
        try {
            updateRecords();
            if (!isCancelled()) removeStale();
            if (!isCancelled()) insertMissing();
        } catch(Exception e){
        }

        return null;
    }

    /**
     * Finds updated records and updates them in dataProvider
     */
    private void updateRecords() {
        Logger.log("updateRecords", isCancelled(), this);
        // For each incoming item, only the first adapter entry with the same file name but a
        // different lastModified is handled, then the inner loop breaks.
        for(Animation2 item : items) {
            for (int i = 0; i < adapter.getSize(); i++) {
                if(adapter.getAnimation(i).fileName.equals(item.fileName) && adapter.getAnimation(i).lastModified != item.lastModified) {
                    Logger.log("updateRecord", item.fileName, adapter.getAnimation(i).fileName, item.lastModified, adapter.getAnimation(i).lastModified, item.appName, adapter.getAnimation(i).appName);
                    // The row is updated with the incoming values before the UI copy happens in
                    // onProgressUpdate.
                    updateRecord(item);
                    action = actionUpdate;
                    Logger.log("deleteThumb", adapter.getAnimation(i).lastModified, item.lastModified);
                    deleteThumbFile(adapter.getAnimation(i).thumbName);
                    // Progress carries (adapter entry, incoming item, index, step). On the UI thread,
                    // the adapter entry copies the incoming item, and the
                    // index is passed to onItemRemoved.
                    publishProgress(adapter.getAnimation(i), item, i, action);
                    Logger.log("continue after", action);
                    break;
                }
                if(isCancelled()) return;
            }
            if(isCancelled()) return;
        }
    }

    private void deleteThumbFile(String name) {
        // The thumbnail path is external storage, then the app_name string, then ".thumbs", then
        // the name. A failed delete is ignored.
        String path = Environment.getExternalStorageDirectory().toString();
        String folderName = context.getResources().getString(R.string.app_name);
        File file = new File(path + "/" + folderName + "/.thumbs/" + name);
        file.delete();
    }

    /**
     * Finds items which are not in the adapter yet, and adds them
     */
    private void insertMissing() {
        for (Animation2 item : items) {
            boolean exist = false;
            for (int i = 0; i < adapter.getSize(); i++) {
                // The inner loop does not stop at the first match. exist only records whether any
                // entry matched.
                if(adapter.getAnimation(i).fileName.equals(item.fileName)) exist = true;
            }
            // Items flagged deleted are never added, even when the adapter lacks them.
            if(!exist && !item.deleted) {
                action = actionInsert;
                Logger.log("!exist", item.animationId, item.fileName, item.appName, item.fileLocation, item.lastModified);
                insertOrUpdate(item);
                // The item itself is sent. The 0 in the index slot is not read for inserts.
                publishProgress(item, null, 0, action);
                Logger.log("continue after", action);
            }
            if(isCancelled()) break;
        }
    }

    /**
     * Finds records in the adapter which are missing from items, and removes them
     */
    private void removeStale() {
        // For example, an adapter of [a, b, c] and items of [a, c] delete b's thumbnail and row
        // and give removedIndexes [1], sent as one batch. If cancelled mid-loop, the rows and
        // thumbnails deleted so far stay deleted and no batch is sent.
        removedIndexes = new Array<>();
        for (int i = 0; i < adapter.getSize(); i++) {
            boolean found = false;
            for (Animation2 item : items) {
                if(adapter.getAnimation(i).fileName.equals(item.fileName)) found = true;
            }
            if(!found) {
                Logger.log("Remove record", adapter.getAnimation(i).animationId, adapter.getAnimation(i).fileName);

                deleteThumbFile(adapter.getAnimation(i).thumbName);
                deleteRecord(adapter.getAnimation(i));
                Logger.log("continue after", action);
                removedIndexes.add(i);
            }
            if(isCancelled()) return;
        }
        if(removedIndexes.size > 0) {
            action = actionRemove;
            publishProgress(null, null, 0, action);
        }
    }

    private void deleteRecord(Animation2 item) {
        AnimationStore store = new AnimationStore(context);
        store.openWritable();
        store.delete(item);
        store.close();
    }

    /**
     * Writes the item as an update when the store already has it, and as an insert otherwise.
     */
    private void insertOrUpdate(Animation2 item) {
        AnimationStore store = new AnimationStore(context);
        store.openWritable();
        if(store.exists(item)) {
            store.update(item);
        } else {
            store.insert(item);
        }
        store.close();
    }

    private void updateRecord(Animation2 item) {
        AnimationStore store = new AnimationStore(context);
        store.openWritable();
        store.update(item);
        store.close();
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        // The step is read from the payload, not from the action field, which may already hold a
        // later step.
        int action = (int) progress[3];
        Logger.log("onProgressUpdate action",action, isCancelled());
        try {
            if (listener != null && !isCancelled()) {
                if (action == actionUpdate) {
                    ((Animation2) progress[0]).copyFrom((Animation2) progress[1]);
                    listener.onItemRemoved((int) progress[2]);
                } else if (action == actionRemove) {
                    listener.onRemovedBatch(removedIndexes);
                } else if (action == actionInsert) {
                    // addedCount++ passes the old value, so the first insert gets 0.
                    listener.onItemAdded((Animation2) progress[0], addedCount++);
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the listener, is reported to Flurry with its
            // message, and later progress calls still run.
            Map<String, String> params = new HashMap<String, String>();
            params.put("File", e.getMessage());
            FlurryAgent.logEvent("onProgressUpdate Error", params);
        }
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Void result) {
        if(listener != null) {
            listener.onFinished();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
