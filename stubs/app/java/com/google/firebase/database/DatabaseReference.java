// Stand-in for Firebase Realtime Database's DatabaseReference: child paths, multi-path updateChildren with completion,
// and goOnline/goOffline (reported at ".info/connected").
package com.google.firebase.database;

import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, false, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        // Firebase throws DatabaseException on path characters such as '.', '#' or '$'; this stub
        // accepts any.
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) childPath.add(segment);
        }
        return new DatabaseReference(db, childPath);
    }

    /** Each key is a path below this reference; its value replaces that node, and null deletes it. */
    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        synchronized (db) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                db.write(child(entry.getKey()).path, entry.getValue(), now);
            }
            db.dispatch();
        }
        if (listener != null) {
            TaskExecutors.MAIN_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    // Always a null error here; Firebase passes one when a write fails.
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    public static void goOffline() {
        FirebaseDatabase.getInstance().setConnected(false);
    }

    public static void goOnline() {
        FirebaseDatabase.getInstance().setConnected(true);
    }
}
