// Stand-in for Google Play services' Auth entry points for Google sign-in, under the short names the app's code calls.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class a_2 {
    /** GOOGLE_SIGN_IN_API */
    public static final Api<GoogleSignInOptions> e_3 = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");
    /** GoogleSignInApi */
    public static final GoogleSignInApi h = new GoogleSignInApi();
}
