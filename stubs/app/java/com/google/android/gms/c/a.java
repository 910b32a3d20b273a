// Stand-in for Google Play services Tasks' OnCompleteListener, under the short names the app's code calls.
package com.google.android.gms.c;

public interface a<TResult> {
    /** onComplete */
    void a(e<TResult> task);
}
