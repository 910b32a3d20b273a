// Stand-in for Google sign-in's GoogleSignInApi. The sign-in screen is whatever answers the intent action
// "com.google.android.gms.auth.GOOGLE_SIGN_IN": a result Intent with String extras "email" (and optional "displayName")
// signs that account in. The signed-in account is kept in process for silentSignIn until signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {
    private volatile GoogleSignInAccount account;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return new GoogleSignInResult(null);
        }
        String name = data.getStringExtra("displayName");
        Uri.Builder token = new Uri.Builder().appendQueryParameter("email", email);
        if (name != null) token.appendQueryParameter("name", name);
        account = new GoogleSignInAccount(email, token.build().getEncodedQuery());
        return new GoogleSignInResult(account);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(account));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        account = null;
        return new PendingResult<Status>(new Status(0));
    }
}
