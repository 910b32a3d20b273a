// Stand-in for Firebase Auth's UserInfo (one provider's data of a user), under the short names the app's code calls.
package com.google.firebase.auth;

public interface t {
    /** getUid */
    String a();

    /** getDisplayName */
    String c();

    /** getEmail */
    String d();
}
