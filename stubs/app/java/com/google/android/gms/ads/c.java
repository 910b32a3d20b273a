// Stand-in for Google Mobile Ads' AdRequest (c) and AdRequest.Builder (c.a), under the short names the app's code calls.
package com.google.android.gms.ads;

public final class c {
    public static final class a {
        /** build */
        public c a() {
            return new c();
        }
    }
}
