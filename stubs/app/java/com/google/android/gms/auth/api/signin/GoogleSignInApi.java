// Stand-in for Google sign-in's GoogleSignInApi (the app never names the type), with the short member names the app's
// code calls. The sign-in screen is whatever answers the intent action "com.google.android.gms.auth.GOOGLE_SIGN_IN":
// a result Intent with String extras "email" (and optional "displayName") signs that account in. The signed-in
// account is kept in process for silentSignIn until signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.f;

public class GoogleSignInApi {
    private volatile GoogleSignInAccount account;

    /** getSignInIntent */
    public Intent a(e client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** getSignInResultFromIntent */
    public b a(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return new b(null);
        }
        String name = data.getStringExtra("displayName");
        Uri.Builder token = new Uri.Builder().appendQueryParameter("email", email);
        if (name != null) token.appendQueryParameter("name", name);
        account = new GoogleSignInAccount(email, token.build().getEncodedQuery());
        return new b(account);
    }

    /** silentSignIn */
    public f<b> b(e client) {
        return new f<b>(new b(account));
    }

    /** signOut */
    public PendingResult<Status> c(e client) {
        account = null;
        return new PendingResult<Status>(new Status(0));
    }
}
