// Stand-in for Firebase Auth's FirebaseUser under its full name, as AuthUtils names it; the members are l's.
package com.google.firebase.auth;

public class FirebaseUser extends l {
    FirebaseUser(String uid, String displayName, String email) {
        super(uid, displayName, email);
    }
}
