/*
 * Runs one share action for a single Animation2 against Firebase storage and the realtime
 * database, and reports a STATUS_ code through ShareListener. doInBackground starts either
 * checkModified or an unshare, then polls until a callback writes status, the user goes offline or
 * the task is cancelled. checkModified does not upload directly: it stores the local file time in
 * modifiedTime and raises pendingRepack. The polling thread then runs uploadThumbnail, which
 * chains into uploadAnimation and the final database write. status, pendingRepack and modifiedTime
 * are volatile because callbacks write them while the background thread reads them.
 */
package com.veltazo.wallmate.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.veltazo.log.Logger;
import com.veltazo.wallmate.R;
import com.veltazo.wallmate.ads.FileNames;
import com.veltazo.wallmate.analytics.Analytics;
import com.veltazo.wallmate.schema.Document;
import com.veltazo.wallmate.assets.AnimationLoader;
import com.veltazo.wallmate.database.AnimationStore;
import com.veltazo.wallmate.model2.Animation2;
import com.veltazo.wallmate.cloud.AuthUtils;
import com.veltazo.wallmate.cloud.ShareLinks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.ValueEventListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ShareTask extends AsyncTask<Void,Void,Void>{


    /**
     * Outcomes reported through onShareResult; -1 in status means still running. The offline
     * branch may also store AuthUtils.offlineStatus.
     */
    public static int STATUS_OK = 0;
    public static int STATUS_RUNNING = 1;
    public static int STATUS_CANCELLED = 3;
    public static int STATUS_FAILED = 2;
    public static int STATUS_UNCHANGED = 4;
    public static int STATUS_UPLOAD_FAILED = 5;
    public static int STATUS_SAVED = 6;
    public static int STATUS_REMOVED = 7;

    /**
     * Action codes for the constructor. doInBackground starts work for ACTION_CHECK_MODIFIED,
     * ACTION_UNSHARE_OFFLINE and the literal 4, which unshares using the item's uid.
     */
    public static int ACTION_SYNC = 0;
    public static int ACTION_UPDATE = 2;
    public static int ACTION_CHECK_MODIFIED = 1;
    public static int ACTION_UNSHARE_OFFLINE = 3;

    private volatile int status = -1;
    private final Context context;
    private final Animation2 item;
    private final DatabaseReference database;
    /**
     * Set by the checkModified callback and consumed once by the poll loop, which clears it before
     * running the upload.
     */
    private volatile boolean pendingRepack = false;
    private String logTag = "STASK";
    private ShareListener listener;
    private final int action;
    /**
     * File time to record as the share's modified value. It is written before pendingRepack is
     * raised, so the loop reads the matching value.
     */
    private volatile long modifiedTime;

    public interface ShareListener {
        void onShareResult(int status);
    }

    public ShareTask(Context context, Animation2 item, int action) {
        this.context = context;
        this.item = item;
        this.action = action;
        database = FirebaseDatabase.getInstance().getReference();
    }

    public void setListener(ShareListener listener){
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // ACTION_UNSHARE_OFFLINE removes the share filed under the signed-in user's uid; action 4
        // uses item.uid instead.
        if(action == ACTION_CHECK_MODIFIED){
            checkModified();
        } else if(action == ACTION_UNSHARE_OFFLINE){
            unshare(false);
        } else if(action == 4){
            unshare(true);
        }
        // poll until one of the callbacks sets a status; the repack runs on this thread
        while(status == -1) {
            // The repack reads and rewrites files, so it runs here on the background thread rather
            // than in the database callback.
            if(pendingRepack){
                pendingRepack = false;
                uploadThumbnail(modifiedTime);
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The offline and cancelled checks come after the sleep. An offline flag overrides a
            // status that is still -1, and both exits disconnect the database.
            if(AuthUtils.offline){
                status = AuthUtils.offlineStatus;
                DatabaseReference.goOffline();
                break;
            }
            if(isCancelled()){
                DatabaseReference.goOffline();
                break;
            }

        }
        return null;

    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        if(listener != null) {
            listener.onShareResult(this.status);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Deletes the share from shares/list and from the owner's dates/shares in one multi-path
     * updateChildren, where writing null removes a node. checkRegistry selects whose record is
     * touched: item.uid when true, the signed-in uid when false. A signed-in user is required even
     * when item.uid is used.
     */
    private void unshare(final boolean checkRegistry){
        Logger.log("unShare", item.uid);
        if(context == null) return;

        final FirebaseUser user = AuthUtils.getCurrentUser();
        if(user == null){
            DatabaseReference.goOffline();
            status = STATUS_FAILED;
            return;
        }

        final String capturedId;
        if(checkRegistry){
            capturedId = item.uid;
        } else {
            capturedId = user.getUid();
        }

        DatabaseReference.goOnline();
        Map<String, Object> postValues = new HashMap();

        // Both paths use the same FileNames.toFolderName key that uploadAnimation writes under.
        postValues.put("shares/list/" + FileNames.toFolderName(item), null);
        postValues.put("users/" + capturedId + "/dates/shares/" + FileNames.toFolderName(item), null);

        database.updateChildren(postValues, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if(error != null){
                    FlurryAgent.onError("Error removeBytes", error.getMessage(), "ShareTask");


                    Bundle bundle = new Bundle();
                    bundle.putString("message", error.getMessage());
                    Analytics.logEvent(context, "firebase_error_remove_bytes", bundle);

                    status = STATUS_FAILED;
                    System.out.println("Data could not be removed. " + error.getMessage());

                } else {
                    // The remote files removed here are the ones that uploadThumbnail and
                    // uploadAnimation put at <uid>/<thumbName> and <uid>/share/<fileName>. Each
                    // deletion runs on its own thread, and STATUS_REMOVED is set without waiting
                    // for it.
                    String toUpdate = capturedId;
                    deleteLocalShare();
                    deleteRemoteFile(toUpdate + "/" + item.thumbName);
                    deleteRemoteFile(toUpdate + "/share/" + item.fileName);

                    System.out.println("Data removed successfully.");
                    item.shared = false;
                    status = STATUS_REMOVED;
                }

            }
        });
    }

    /**
     * Compares the local file's modification time with the modified string stored under the user's
     * dates/shares entry. Example: a local 1700 and a stored "1600" differ, so an upload is
     * queued; equal values give STATUS_UNCHANGED. A missing local file gives STATUS_UPLOAD_FAILED
     * without going online.
     */
    private void checkModified(){
        if(context == null) return;
        File file = new File(context.getFilesDir().getPath() + "/animations/" + item.fileName);
        if(file.exists()){
            final FirebaseUser user = AuthUtils.getCurrentUser();
            if(user == null){
                DatabaseReference.goOffline();
                status = STATUS_UPLOAD_FAILED;
                return;
            }
            DatabaseReference.goOnline();
            final long lastModified = new Date(file.lastModified()).getTime();
            database.child("users").child(user.getUid()).child("dates").child("shares").child(FileNames.toFolderName(item)).child("modified")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                // uploadAnimation stores the value as a string, so it is parsed
                                // before comparing.
                                long serverTimestamp = Long.valueOf(dataSnapshot.getValue(String.class));
                                if (serverTimestamp != lastModified) {
                                    //upload modified
                                    modifiedTime = lastModified;
                                    pendingRepack = true;
                                } else {
                                    //we're up to date. do nothing
                                    status = STATUS_UNCHANGED;
                                    DatabaseReference.goOffline();
                                }
                            } else {//there is no data yet
                                modifiedTime = lastModified;
                                pendingRepack = true;
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            System.out.println("The read failed: " + databaseError.getMessage());

                            DatabaseReference.goOffline();
                            status = STATUS_FAILED;
                        }
                    });


        } else {
            status = STATUS_UPLOAD_FAILED;
        }
    }

    /**
     * Exceptions are only printed and the caller is not told whether the deletion succeeded.
     * Nothing is deleted when no user is signed in.
     */
    private void deleteRemoteFile(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseUser user = AuthUtils.getCurrentUser();
                    if(user != null) {
                        ShareLinks.deleteFile(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }).start();
    }

    /**
     * First step of the upload chain: repacks the local animation with the user's display name,
     * sets the file time, uploads the thumbnail and, on success, continues with uploadAnimation.
     * An upload failure sets STATUS_UPLOAD_FAILED.
     */
    private void uploadThumbnail(final long time){
        final FirebaseUser user = AuthUtils.getCurrentUser();
        if(user == null){
            DatabaseReference.goOffline();
            status = STATUS_UPLOAD_FAILED;
            return;
        }
        String name = null;
        // Keeps the first non-null display name across all providers, or null if none has one.
        for (UserInfo info : user.getProviderData()) {
            name = (name == null && info.getDisplayName() != null) ? info.getDisplayName() : name;
        }
        final String userName = name;
        Log.i(toString(), "repackData start");
        File file = new File(context.getFilesDir().getPath() + "/animations/" + item.fileName);
        repackFile(file, userName);
        // Sets the file time to time, the same value uploadAnimation stores as modified, so a
        // later checkModified finds them equal unless the file changes again.
        file.setLastModified(time);

        // The thumbnail is read from <external storage>/<app_name>/.thumbs/<thumbName>, not from
        // app-private storage.
        String extStorage = Environment.getExternalStorageDirectory().toString();
        Uri thumbUri = Uri.fromFile(new File(extStorage
                + "/" + context.getResources().getString(R.string.app_name)
                + "/.thumbs/", item.thumbName));

        final String oldCreator = user.getUid();
        final String fileDestination = oldCreator + "/" + thumbUri.getLastPathSegment();
        ShareLinks.StorageRef.getRoot().child(fileDestination).putFile(thumbUri)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        DatabaseReference.goOffline();
                        status = STATUS_UPLOAD_FAILED;
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                uploadAnimation(time);
                Logger.log("taskSnapshot.getDownloadUrl()", taskSnapshot.getDownloadUrl());
            }
        });



    }

    /**
     * Uploads the animation file to <uid>/share/<fileName>, then writes the share in one
     * multi-path update. The update sets the public shares/list entry and the user's dates entry,
     * both with the server timestamp as priority, which is what OnlineShareScanner pages by.
     */
    private void uploadAnimation(final long time) {
        final FirebaseUser user = AuthUtils.getCurrentUser();
        if(user == null){
            DatabaseReference.goOffline();
            status = STATUS_UPLOAD_FAILED;
            return;
        }

        Uri animationUri = Uri.fromFile(new File(context.getFilesDir().getPath() + "/animations/", item.fileName));

        final String oldCreator = user.getUid();
        final String fileDestination = oldCreator + "/share";
        ShareLinks.StorageRef.getRoot().child(fileDestination + "/" + animationUri.getLastPathSegment()).putFile(animationUri)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        DatabaseReference.goOffline();
                        status = STATUS_UPLOAD_FAILED;
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                String name = null;
                for (UserInfo info : user.getProviderData())
                    name = (name == null && info.getDisplayName() != null) ? info.getDisplayName() : name;
                String userName = name;

                Log.i(toString(), "repackData end");
                Map<String, Object> dates = new HashMap();
                // modified is saved as a string of the local file time; checkModified parses it
                // back.
                dates.put("modified", String.valueOf(time));
                dates.put(".priority", ServerValue.TIMESTAMP);
                Map<String, Object> item_share = new HashMap();
                item_share.put("uid", user.getUid());
                item_share.put("un", userName);
                // r, v and a start at 0 on every upload, because the whole shares/list entry is
                // replaced at that path.
                item_share.put("r", 0);
                item_share.put("v", 0);
                item_share.put("a", 0);
                item_share.put(".priority", ServerValue.TIMESTAMP);

                Map<String, Object> postValues = new HashMap();
                postValues.put("shares/list/" + FileNames.toFolderName(item), item_share);
                postValues.put("users/" + user.getUid() + "/dates/shares/" + FileNames.toFolderName(item), dates);

                final String capturedName = userName;
                database.updateChildren(postValues, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                        if (error != null) {
                            FlurryAgent.onError("Error updateShare", error.getMessage(), "ShareTask");

                            Bundle bundle = new Bundle();
                            bundle.putString("message", error.getMessage());
                            Analytics.logEvent(context, "firebase_error_update_share", bundle);

                            status = STATUS_UPLOAD_FAILED;
                            System.out.println("Data could not be saved. " + error.getMessage());
                        } else {
                            System.out.println("Data saved successfully.");
                            // On success the item is marked shared and a copy is stored locally
                            // before STATUS_SAVED ends the poll.
                            item.shared = true;
                            saveShareLocally(capturedName, user.getUid());
                            status = STATUS_SAVED;
                            DatabaseReference.goOffline();
                        }
                    }
                });

            }
        });


    }

    /**
     * Stores a copy of the item in the share store, tagged with the uploader's name and uid. The
     * copy has shared false and the default category, the same category the scanner gives rows
     * read from the server.
     */
    private void saveShareLocally(String userName, String uid) {
        Animation2 saved = new Animation2();
        item.copyTo(saved);
        saved.shared = false;
        saved.category = Animation2.CATEGORY_DEFAULT;

        saved.uid = uid;
        saved.userId = userName;

        AnimationStore store = new AnimationStore(context, true);
        store.openWritable();
        store.insert(saved);
        store.close();
    }

    /**
     * Removes the item's row from the store opened with the same flag the scanner uses.
     */
    private void deleteLocalShare() {
        AnimationStore store = new AnimationStore(context, true);
        store.openWritable();
        store.delete(item);
        store.close();
    }

    /**
     * Decompresses the file, reads it as a Document, stamps the user name and a key taken from the
     * file name, and saves it through Animation2.save. Always returns null; any exception is
     * printed and the upload carries on with the file as it is.
     */
    private String repackFile(File file, String userName){
        try {
            byte[] bytes = AnimationLoader.decompress(new com.badlogic.gdx.files.FileHandle(file).readBytes());
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            com.veltazo.wallmate.timeline.Animation2 animation = new com.veltazo.wallmate.timeline.Animation2();
            Document document = Document.getRootAsDocument(byteBuffer);
            animation.readFrom(document, false);
            animation.name = userName;
            animation.animationKey = FileNames.extractSuffixId(item.fileName);
            Logger.log("===========================", userName);
            animation.save(FileNames.getHeadSegment(item), userName);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
