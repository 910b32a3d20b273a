// Stand-in for Google Play services' ResultCallback, under the short names the app's code calls.
package com.google.android.gms.common.api;

public interface l<R> {
    /** onResult */
    void a(R result);
}
