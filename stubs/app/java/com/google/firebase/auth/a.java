// Stand-in for Firebase Auth's AuthCredential, under the short name the app's code uses: holds the Google id token.
package com.google.firebase.auth;

public class a {
    final String idToken;

    a(String idToken) {
        this.idToken = idToken;
    }
}
