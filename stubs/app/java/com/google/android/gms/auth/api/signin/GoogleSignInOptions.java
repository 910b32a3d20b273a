// Stand-in for Google sign-in's GoogleSignInOptions, with the short member names the app's code calls (the
// stand-in's sign-in always yields email and id token).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions d_3 = new GoogleSignInOptions();

    /** Builder */
    public static final class a {
        public a(GoogleSignInOptions options) {
        }

        /** requestIdToken */
        public a a(String serverClientId) {
            return this;
        }

        /** requestEmail */
        public a b() {
            return this;
        }

        /** build */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
