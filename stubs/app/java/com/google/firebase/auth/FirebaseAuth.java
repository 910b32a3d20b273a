// Stand-in for Firebase Auth's FirebaseAuth: signs in the account named by a Google credential, keeps the current
// user in process, signs out, and tells state listeners (on the main looper).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private volatile FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<AuthStateListener>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public synchronized void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        TaskExecutors.MAIN_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The Google id token carries the account's email and name; the uid is derived from the
     * email. The task's result is the signed-in user.
     */
    public Task<Object> signInWithCredential(AuthCredential credential) {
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
        for (final AuthStateListener listener : new ArrayList<AuthStateListener>(listeners)) {
            TaskExecutors.MAIN_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            });
        }
    }
}
