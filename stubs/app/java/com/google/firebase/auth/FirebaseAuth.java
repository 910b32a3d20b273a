// Stand-in for Firebase Auth's FirebaseAuth, under the names the app's code calls (AuthUtils uses getCurrentUser()
// and signOut(), the rest a() and c()): signs in the account named by a Google credential, keeps the current user in
// process, signs out, and tells state listeners (on the main looper).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    /** AuthStateListener */
    public interface a {
        /** onAuthStateChanged */
        void a(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private volatile FirebaseUser currentUser;
    private final List<a> listeners = new ArrayList<a>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** getCurrentUser */
    public l a() {
        return getCurrentUser();
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /** signOut */
    public void c() {
        signOut();
    }

    /** addAuthStateListener */
    public synchronized void a(final a listener) {
        listeners.add(listener);
        TaskExecutors.MAIN_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(FirebaseAuth.this);
            }
        });
    }

    /** removeAuthStateListener */
    public synchronized void b(a listener) {
        listeners.remove(listener);
    }

    /**
     * signInWithCredential: the Google id token carries the account's email and name; the uid is derived from the
     * email. The task's result is the signed-in user.
     */
    public Task<Object> a(com.google.firebase.auth.a credential) {
        Uri token = Uri.parse("?" + credential.idToken);
        String email = credential.idToken == null ? null : token.getQueryParameter("email");
        if (email == null) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed."));
        }
        String uid = UUID.nameUUIDFromBytes(email.getBytes()).toString().replace("-", "");
        currentUser = new FirebaseUser(uid, token.getQueryParameter("name"), email);
        notifyListeners();
        return Tasks.<Object>forResult(currentUser);
    }

    private synchronized void notifyListeners() {
        for (final a listener : new ArrayList<a>(listeners)) {
            TaskExecutors.MAIN_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    listener.a(FirebaseAuth.this);
                }
            });
        }
    }
}
