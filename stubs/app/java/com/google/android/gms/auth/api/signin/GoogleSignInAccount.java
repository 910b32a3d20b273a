// Stand-in for Google sign-in's GoogleSignInAccount, with the short member names the app's code calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    /** getId */
    public String a() {
        return email;
    }

    /** getIdToken */
    public String b() {
        return idToken;
    }

    /** getEmail */
    public String d() {
        return email;
    }
}
