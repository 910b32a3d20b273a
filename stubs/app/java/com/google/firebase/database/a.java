// Stand-in for Firebase Realtime Database's ChildEventListener, under the short names the app's code calls.
package com.google.firebase.database;

public interface a {
    /** onChildAdded */
    void a(b snapshot, String previousChildName);

    /** onChildChanged */
    void b(b snapshot, String previousChildName);

    /** onChildRemoved */
    void a(b snapshot);

    /** onChildMoved */
    void c(b snapshot, String previousChildName);

    /** onCancelled */
    void a(c error);
}
