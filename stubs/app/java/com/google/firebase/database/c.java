// Stand-in for Firebase Realtime Database's DatabaseError, under the short names the app's code calls (the
// in-process tree has no access rules, so none is raised).
package com.google.firebase.database;

public class c {
    private final String message;

    private c(String message) {
        this.message = message;
    }

    /** getMessage */
    public String b() {
        return message;
    }
}
