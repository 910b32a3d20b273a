/*
 * Downloads queued shared animations from Firebase Storage into app-private folders one at a time,
 * then reads each share's "modified" value from the Realtime Database and saves a record in
 * AnimationStore. addItem queues items, ignoring a file name that is already queued, and
 * startDownload runs a SingleDownloader. The downloader can first check whether the first queued
 * item's remote version matches the given lastModified. It then hands queue items to
 * downloadAnimation one by one, polling the volatile ready and status fields that the Firebase
 * callbacks set from other threads. The final status reaches the listener in onPostExecute, and
 * each database read is wrapped in goOnline and goOffline calls.
 */
package com.veltazo.wallmate.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.analytics.Analytics;
import com.veltazo.wallmate.assets.AnimationLoader;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.database.AnimationStore;
import com.veltazo.wallmate.model2.Animation2;
import com.veltazo.wallmate.cloud.AuthUtils;
import com.veltazo.wallmate.cloud.ShareLinks;
import com.veltazo.wallmate.schema.Document;
import com.google.firebase.database.ValueEventListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FileDownloadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    /**
     * Result codes passed to onDownloadFinished. The value -1 in status means no result has
     * arrived yet.
     */
    public static int STATE_NONE = 0;
    public static int STATE_DONE = 1;
    public static int STATE_ERROR = 2;
    public static int STATE_SKIPPED = 3;
    public static int STATE_NOT_FOUND = 4;
    public static int STATE_VERSION_EXISTS = 5;

    private DownloadListener listener;
    private final Context context;
    /**
     * Created by the first addItem call. pendingCount and runInBackground call size on it
     * directly, so an item must be added before either runs.
     */
    private ArrayList<Animation2> queue;
    private SingleDownloader worker;
    /**
     * Written by Firebase callbacks and by the worker thread, and polled by the worker, which is
     * why it is volatile.
     */
    private volatile int status = -1;
    /**
     * A non-zero value makes the worker run checkNewVersion first. The check's callbacks set it
     * back to 0, which releases the worker.
     */
    private volatile long lastModified = 0;
    private DatabaseReference database;

    public interface DownloadListener {
        void onDownloadFinished(int status);
    }

    public DownloadManager(Context context, long lastModified) {
        this.context = context;
        this.lastModified = lastModified;
        this.database = FirebaseDatabase.getInstance().getReference();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * A second item with a fileName already in the queue is dropped, so each name is downloaded at
     * most once per queue.
     */
    public void addItem(Animation2 item) {
        Logger.log("DownloadManager addItem", item.fileName);
        if(queue == null) queue = new ArrayList<Animation2>();
        if(!containsItem(item)) {
            queue.add(item);
        }
    }

    private boolean containsItem(Animation2 item) {
        boolean exist = false;
        for(Animation2 i : queue)  {
            if(i.fileName.equals(item.fileName)) {
                exist = true;
                Logger.log("DownloadManager: item "+i.fileName+" already exist", item.isLocal);
                break;
            }
        }
        return exist;
    }

    /**
     * Only one worker runs at a time. A worker still in its queue loop also picks up items added
     * later, but an item added after that loop has ended stays queued until the next
     * startDownload.
     */
    public void startDownload() {
        if(worker != null && worker.getStatus() != AsyncTask.Status.FINISHED) {
            Logger.log("Added to existing SingleDownloader");
        } else {
            worker = new SingleDownloader();
            worker.execute();
            Logger.log("Started new SingleDownloader");
        }
    }

    /**
     * cancel(true) interrupts the worker. The loops then see isCancelled and return. AsyncTask
     * calls onCancelled instead of onPostExecute for a cancelled task, so the listener is not
     * notified.
     */
    public void cancelDownload() {
        if(worker != null && worker.getStatus() != AsyncTask.Status.FINISHED) {
            worker.cancel(true);
        }
    }

    public int pendingCount() {
        return queue.size();
    }

    private class SingleDownloader extends AsyncTask<Void, Void, Void> {
        /**
         * Gates the next download: set false before an item starts, and set true again by
         * whichever callback finishes that item.
         */
        private volatile boolean ready = true;
        private boolean finished = false;

        @Override
        protected Void doInBackground(Void... voids) {
            return runInBackground(voids);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            reportProgress(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleResult(result);
        }

        /**
         * Runs in up to three phases: an optional wait for the version check, a loop that hands
         * out queue items as ready allows, and a wait until the last item sets status. Every exit
         * calls DatabaseReference.goOffline.
         */
        protected Void runInBackground(Void... voids) {
            if (context == null) {
                DatabaseReference.goOffline();
                return null;
            }

            if(lastModified != 0) {
                // This needs a non-empty queue, because the check is made against the first queued
                // item.
                checkNewVersion(queue.get(0));
                // the version check resets lastModified when its answer arrives
                while (lastModified != 0) {
                    if(AuthUtils.offline) {
                        // When offline the listener receives AuthUtils.offlineStatus as the status.
                        status = AuthUtils.offlineStatus;
                        DatabaseReference.goOffline();
                        return null;
                    }
                    if(isCancelled()) {
                        DatabaseReference.goOffline();
                        return null;
                    }
                    try {
                        // An interrupt from cancel(true) lands here. The loop keeps going and
                        // leaves through the isCancelled check on its next pass.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reset so the first queued item starts at once, whatever an earlier run left behind.
            ready = true;

            // items are handled one at a time; callbacks set ready again
            while (queue.size() > 0) {
                if(AuthUtils.offline){
                    status = AuthUtils.offlineStatus;
                    DatabaseReference.goOffline();
                    return null;
                }
                if(isCancelled()){
                    DatabaseReference.goOffline();
                    return null;
                }
                if(ready) {
                    // Clearing status before each item means the final wait reports only the last
                    // item. For example, if the first of two items sets STATE_ERROR and the second
                    // then succeeds, the listener receives STATE_DONE.
                    status = -1;
                    ready = false;
                    downloadAnimation(queue.remove(0));
                }
            }
            // Skipped when the version check already set STATE_VERSION_EXISTS, or when the last
            // callback has already set status. STATE_NOT_FOUND ends the wait as well, because any
            // value other than -1 does.
            while (status == -1) {
                if(AuthUtils.offline){
                    status = AuthUtils.offlineStatus;
                    DatabaseReference.goOffline();
                    return null;
                }
                if(isCancelled()) {
                    DatabaseReference.goOffline();
                    return null;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(status == STATE_ERROR) {
                    DatabaseReference.goOffline();
                    return null;
                }
            }
            DatabaseReference.goOffline();
            return null;
        }

        protected void reportProgress(Void... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Runs on the UI thread with a STATE_* code or AuthUtils.offlineStatus.
         */
        protected void handleResult(Void result) {
            Logger.log("DownloadManager finished", listener);
            if(listener != null) {
                listener.onDownloadFinished(status);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * For a local animation with a signed-in user, the remote name uses user.getUid() and the file
         * is read from files/animations. Otherwise it uses ownerId and files/onlineanimations. For
         * example, "<prefix>/share/x.bin".
         */
        public void downloadAnimation(final Animation2 animation) {
            Logger.log("download");
            final FirebaseUser user = AuthUtils.getCurrentUser();

            ready = false;

            File tempFolder;
            final DatabaseReference databaseRef;
            String tempPath;
            if (animation.isLocal && user != null) {
                tempPath = user.getUid() + "/share";
                tempFolder = new File(context.getFilesDir().getPath() + "/animations/");
                databaseRef = database.child("users").child(user.getUid()).child("dates").child("shares").child(FileNames.toFolderName(animation));
            } else {
                Logger.log("object.uid", animation.uid);
                tempPath = animation.uid + "/share";
                tempFolder = new File(context.getFilesDir().getPath() + "/onlineanimations/");
                databaseRef = database.child("users").child(animation.uid).child("dates").child("shares").child(FileNames.toFolderName(animation));
            }
            final File localFolder = tempFolder;
            // Creates the target folder if it is missing, so the Storage download has somewhere to
            // write.
            localFolder.mkdirs();

            // getLastPathSegment of this Uri is animation.fileName, so the remote path is
            // tempPath, then "/", then fileName.
            Uri file = Uri.fromFile(new File(localFolder.getPath() + "/", animation.fileName));
            Logger.log("uploadFile", file, tempPath);
            ShareLinks.StorageRef.getRoot().child(tempPath + "/" + file.getLastPathSegment()).getFile(file)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            final File localFile = new File(localFolder.getPath() + "/" + animation.fileName);
                            Logger.log("----------------------", localFile.lastModified(), animation.lastModified, ready);
                            // Only downloads that are not the user's own local shares are marked
                            // as online copies.
                            if (!animation.isLocal) animation.fileLocation = Animation2.SOURCE_ONLINE;
                            DatabaseReference.goOnline();
                            // The share entry must exist before the download is recorded. Its
                            // "modified" value becomes the item's lastModified and the file's
                            // timestamp.
                            databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.getValue() != null) {
                                        // The remote "modified" value is stored as a string and
                                        // parsed into a long.
                                        if(dataSnapshot.child("modified").getValue() != null) animation.lastModified =  Long.valueOf(dataSnapshot.child("modified").getValue(String.class));

                                        saveRecord(animation);

                                        // Only the user's own local files are rewritten by
                                        // repackData.
                                        if(animation.isLocal) repackData(animation, localFile);
                                        // setLastModified runs as an argument of this log call, so
                                        // the file's time is set only while this line stays in
                                        // place.
                                        Logger.log("----------------------", localFile.setLastModified(animation.lastModified), localFile.lastModified(), animation.lastModified);

                                        ready = true;
                                        // STATE_DONE is set only when nothing is left in the
                                        // queue. Otherwise status stays -1 and the worker starts
                                        // the next item.
                                        if(queue.size() == 0) status = STATE_DONE;
                                    } else {
                                        // With no share entry, the downloaded file stays on disk
                                        // but no record is saved, and the run ends as STATE_ERROR.
                                        ready = true;
                                        status = STATE_ERROR;
                                    }
                                    DatabaseReference.goOffline();
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    System.out.println("The read failed: " + databaseError.getMessage());
                                    FlurryAgent.onError("Firebase backup error countChildren", databaseError.getMessage(), "UserOnlineScanner");
                                    Bundle params = new Bundle();
                                    params.putString("message", databaseError.getMessage());
                                    Analytics.logEvent(context, "firebase_backup_error_count_children", params);

                                    DatabaseReference.goOffline();
                                    status = STATE_ERROR;
                                    ready = true;
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // Any other failure, such as a timeout, keeps the files, rows and entries.
                    if (!(exception instanceof FileNotFoundException)) {
                        status = STATE_ERROR;
                        ready = true;
                        return;
                    }
                    // The remote file is gone: drop the local copy and, for own shares, the share entries
                    boolean fileRemoved = new File(localFolder.getPath() + "/" + animation.fileName).delete();
                    Logger.log("              404            ", animation.status, animation.isLocal, fileRemoved);

                    // Ends the item as STATE_NOT_FOUND when both share entries were removed, or as
                    // STATE_ERROR when the update failed.
                    DatabaseReference.CompletionListener onComplete = new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference firebase) {
                            DatabaseReference.goOffline();

                            if (databaseError != null) {
                                ready = true;
                                status = STATE_ERROR;
                            } else {
                                ready = true;
                                status = STATE_NOT_FOUND;
                            }
                        }
                    };

                    // Only a missing copy of the signed-in user's own local share clears the local
                    // rows and both share entries. Putting null at a path in updateChildren
                    // deletes it, and both paths are removed in one call. A missing file from
                    // another user only ends as STATE_ERROR.
                    if (animation.isLocal && user != null) {
                        resetRows();
                        DatabaseReference.goOnline();
                        Map<String, Object> updates = new HashMap<String, Object>();
                        updates.put("shares/list/" + FileNames.toFolderName(animation), null);
                        updates.put("users/" + user.getUid() + "/dates/shares/" + FileNames.toFolderName(animation), null);
                        database.updateChildren(updates, onComplete);
                    } else {
                        ready = true;
                        status = STATE_ERROR;
                    }
                }
            });
        }

        /**
         * Sets the "endOfRows" preference to false and empties the store built with the extra true
         * argument.
         */
        public void resetRows() {
            SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("endOfRows", false);
            editor.apply();

            AnimationStore store = new AnimationStore(context, true);
            store.openWritable();
            store.clearAll();
            store.close();
        }


        /**
         * Any answer sets STATE_DONE first. If the remote modified value equals lastModified, the
         * first queued item is dropped and status becomes STATE_VERSION_EXISTS. lastModified is
         * zeroed last, which ends the wait in runInBackground. The error path zeroes it too, so the
         * queue is then handled as if no version were found.
         */
        public void checkNewVersion(Animation2 item) {
            Logger.log("checkNew", item.uid);
            DatabaseReference.goOnline();
            // Reads the same users, uid, dates, shares path that downloadAnimation reads for
            // another user's share.
            DatabaseReference databaseRef = database.child("users").child(item.uid).child("dates").child("shares").child(FileNames.toFolderName(item));
            Logger.log("cont");
            databaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    status = STATE_DONE;
                    if (dataSnapshot.getValue() != null) {
                        if (dataSnapshot.child("modified").getValue() != null) {
                            Logger.log("onDataChange", dataSnapshot.child("modified").getValue(), lastModified);
                            // This compares the two times as numbers. On a match, the first queued
                            // item is dropped and never downloaded.
                            if (lastModified == Long.valueOf(dataSnapshot.child("modified").getValue(String.class))) {
                                Logger.log("Version already exist");
                                queue.remove(0);
                                status = STATE_VERSION_EXISTS;
                            }
                        }
                    }
                    DatabaseReference.goOffline();
                    lastModified = 0;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The read failed: " + databaseError.getMessage());
                    lastModified = 0;
                }
            });
        }

        /**
         * Writes the item as an update when the store already has it, and as an insert otherwise,
         * so saving a file a second time does not add a second row.
         */
        private void saveRecord(Animation2 item) {
            AnimationStore store = new AnimationStore(context);
            store.openWritable();
            if(store.exists(item)) {
                store.update(item);
            } else {
                store.insert(item);
            }
            store.close();
        }

        /**
         * Decompresses the file, reads it as a Document into a timeline animation, clears its
         * name, sets its key from the file-name suffix and saves it under
         * FileNames.getHeadSegment. Any exception is printed and ignored, and the method always
         * returns null.
         */
        private String repackData(Animation2 item, File file) {
            Logger.log("repackData", item.fileName, item.appName);
            try {
                byte[] blob = AnimationLoader.decompress(new com.badlogic.gdx.files.FileHandle(file).readBytes());

                ByteBuffer buf = ByteBuffer.wrap(blob);
                Document settings = Document.getRootAsDocument(buf);
                com.veltazo.wallmate.timeline.Animation2 animation = new com.veltazo.wallmate.timeline.Animation2();
                animation.readFrom(settings, false);
                animation.name = "";
                animation.animationKey = FileNames.extractSuffixId(item.fileName);

                animation.save(FileNames.getHeadSegment(item), "");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
