// Stand-in for Google Play services Tasks' OnFailureListener, under the short names the app's code calls.
package com.google.android.gms.c;

public interface b {
    /** onFailure */
    void a(Exception e);
}
