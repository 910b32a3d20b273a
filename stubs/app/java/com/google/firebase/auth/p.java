// Stand-in for Firebase Auth's GoogleAuthProvider, under the short names the app's code calls.
package com.google.firebase.auth;

public class p {
    /** getCredential */
    public static a a(String idToken, String accessToken) {
        return new a(idToken);
    }
}
