// Stand-in for Firebase Realtime Database's DatabaseReference, under the short names the app's code calls: child
// paths, multi-path updateChildren with completion, and goOnline/goOffline (reported at ".info/connected").
package com.google.firebase.database;

import com.google.android.gms.c.TaskExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class e extends k {

    /** CompletionListener */
    public interface a {
        /** onComplete */
        void a(c error, e ref);
    }

    e(g db, List<String> path) {
        super(db, path, false, null, 0);
    }

    /** child */
    public e a(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) childPath.add(segment);
        }
        return new e(db, childPath);
    }

    /** updateChildren: each key is a path below this reference; its value replaces that node, and null deletes it. */
    public void a(Map<String, Object> update, final a listener) {
        synchronized (db) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                db.write(a(entry.getKey()).path, entry.getValue(), now);
            }
            db.dispatch();
        }
        if (listener != null) {
            TaskExecutors.MAIN_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    listener.a(null, e.this);
                }
            });
        }
    }

    /** goOffline */
    public static void a() {
        g.a().setConnected(false);
    }

    /** goOnline */
    public static void b() {
        g.a().setConnected(true);
    }
}
