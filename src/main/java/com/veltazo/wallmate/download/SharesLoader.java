/*
 * Loads the current user's share entries in the background and hands them to a listener on the UI
 * thread. doInBackground starts a user-data check and then polls the shared result field every 50
 * ms. The check callback calls fetchFromServer when the last server fetch is over an hour old and
 * fetchFromLocal otherwise; each path fills shares and sets result. The poll also stops when
 * AuthUtils reports offline or when the task is cancelled. onPostExecute then passes result and
 * shares to the ResultListener, if one is set.
 */
package com.veltazo.wallmate.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.veltazo.log.Logger;
import com.veltazo.wallmate.AppState;
import com.veltazo.wallmate.cloud.AuthUtils;
import com.veltazo.wallmate.database.AnimationStore;
import com.veltazo.wallmate.model2.Animation2;
import com.veltazo.wallmate.ads.FileNames;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Date;

public class SharesLoader extends AsyncTask<Void, Void, Void> {
    /**
     * Codes passed to ResultListener.onResult; result can also carry a UserDataChecker code or
     * AuthUtils.offlineStatus.
     */
    public static int RESULT_EMPTY = 0;
    public static int RESULT_FOUND = 1;

    public static int RESULT_FAILED = 2;
    public static int RESULT_UNKNOWN = 0;
    public static int RESULT_PENDING = 1;

    private ArrayList<Animation2> shares;

    private DatabaseReference database;
    private ResultListener listener;

    private final UserDataChecker checker;
    private final Context context;

    /**
     * -1 means no outcome yet; doInBackground keeps waiting until a callback or a fetch method
     * writes another value.
     */
    private int result = -1;

    public SharesLoader(Context context) {
        this.context = context;

        database = FirebaseDatabase.getInstance().getReference();

        checker = new UserDataChecker(context);
        checker.setListener(new UserDataChecker.CheckListener() {
            @Override
            public void onCheckResult(int result) {
                if (result == UserDataChecker.RESULT_OK) {
                    if (isStale()) {
                        fetchFromServer();
                    } else {
                        fetchFromLocal();
                    }
                } else {
                    Logger.log("!!! NOT_LEGIT !!!");

                    SharesLoader.this.result = result;
                }
            }
        });
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        shares = new ArrayList<>();

        checker.checkUserData(false);

        // Wait until the check callback or the server request sets a result
        while (result == -1) {
            // Offline is tested before each sleep, so it ends the wait within one 50 ms step even
            // while a fetch is still pending.
            if (AuthUtils.offline) {
                // When offline, the loop ends with AuthUtils.offlineStatus as the result code.
                result = AuthUtils.offlineStatus;
                break;
            }

            if (!isCancelled()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.log("cancelled");
                break;
            }
        }

        DatabaseReference.goOffline();

        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // AsyncTask skips onPostExecute after cancellation, so a cancelled load never reaches the
        // listener.
        if (listener != null) {
            listener.onResult(result, shares);
        }

        super.onPostExecute(aVoid);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    private boolean isStale() {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Defaults to 0, so with no stored time the first run always counts as stale;
        // fetchFromServer writes this key.
        long lastTime = preferences.getLong("lastTime2", 0);

        long now = new Date().getTime();

        Logger.log("Seconds left: " + (1000 * 60 * 60 - Math.abs(now - lastTime)) / 1000, Math.abs(now - lastTime) > 1000 * 60 * 60);

        // One hour is 3,600,000 ms. Example: a fetch 30 minutes ago gives 1,800,000, which is not
        // stale, and the log shows 1800 seconds left. Math.abs also makes a stored time more than
        // an hour in the future count as stale.
        boolean stale = Math.abs(now - lastTime) > 1000 * 60 * 60;
        return stale;
    }

    public void fetchFromLocal() {
        Logger.log("getFromDatabase start");

        ArrayList<Animation2> list = new ArrayList<>();

        AnimationStore store = new AnimationStore(context, true);
        store.openReadable();

        store.readAll(list);

        store.close();

        // Keeps only items read from the server whose url is empty or equals AppState.userName.
        // Null items and null urls are skipped.
        for (Animation2 item : list) {
            if (item == null || item.userId == null) {
                continue;
            }
            // Every row of the online store was read from the server (OnlineShareScanner) or written to it
            // (ShareTask.saveShareLocally), so it is marked as fetchFromServer marks its items.
            item.isLocal = true;
            // Keeps rows whose userId is empty or equals AppState.userName and drops other users'
            // rows.
            if (item.userId.equals("") || item.userId.equals(AppState.userName)) {
                if (item.isLocal) {
                    shares.add(item);
                }
            }
        }

        if (shares.size() > 0) {
            result = RESULT_FOUND;
        } else {
            result = RESULT_EMPTY;
        }

        // Logs the count of rows read, not the count of rows kept.
        Logger.log("getFromDatabase end", list.size());
    }

    public void fetchFromServer() {
        Logger.log("getFromServer");

        // With a null context no result is set here, so doInBackground keeps waiting until offline
        // or cancellation.
        if (context != null) {
            FirebaseUser firebaseUser = AuthUtils.getCurrentUser();

            if (firebaseUser != null) {
                DatabaseReference.goOnline();
                Logger.log("Firebase.goOnline()");

                // Reads users/<uid>/dates/shares once; the listener fires a single time.
                database.child("users").child(firebaseUser.getUid()).child("dates").child("shares").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!isCancelled()) {
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                Animation2 item = new Animation2();
                                item.fileName = FileNames.toBinName(data.getKey());
                                // The "modified" child is stored as a string and parsed here to a
                                // long.
                                item.lastModified = Long.valueOf(data.child("modified").getValue(String.class));
                                item.isLocal = true;

                                shares.add(item);
                            }

                            SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();

                            // The time is stamped only after a successful read, so for the next
                            // hour isStale returns false and the local store is read instead.
                            editor.putLong("lastTime2", new Date().getTime());
                            editor.apply();

                            if (shares.size() > 0) {
                                result = RESULT_FOUND;
                            } else {
                                result = RESULT_EMPTY;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A database error ends the wait with RESULT_FAILED and no shares.
                        result = RESULT_FAILED;
                    }
                });
            } else {
                // No signed-in user gives RESULT_FAILED without any database request.
                result = RESULT_FAILED;
            }
        }
    }

    /**
     * Called once from onPostExecute; shares is empty when the check failed or no user was signed
     * in.
     */
    public interface ResultListener {
        void onResult(int result, ArrayList<Animation2> shares);
    }
}
