// Stand-in for Firebase Realtime Database's ValueEventListener, under the short names the app's code calls.
package com.google.firebase.database;

public interface o {
    /** onDataChange */
    void a(b snapshot);

    /** onCancelled */
    void a(c error);
}
