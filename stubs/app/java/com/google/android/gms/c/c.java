// Stand-in for Google Play services Tasks' OnSuccessListener, under the short names the app's code calls.
package com.google.android.gms.c;

public interface c<TResult> {
    /** onSuccess */
    void a(TResult result);
}
