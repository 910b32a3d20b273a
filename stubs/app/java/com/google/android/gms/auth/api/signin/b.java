// Stand-in for Google sign-in's GoogleSignInResult, under the short names the app's code calls: successful when it
// holds an account.
package com.google.android.gms.auth.api.signin;

public class b {
    private final GoogleSignInAccount account;

    b(GoogleSignInAccount account) {
        this.account = account;
    }

    /** isSuccess */
    public boolean c() {
        return account != null;
    }

    /** getSignInAccount */
    public GoogleSignInAccount a() {
        return account;
    }
}
