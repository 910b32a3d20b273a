// Stand-in for Google Play services' OptionalPendingResult, under the short names the app's code calls (always done
// in process).
package com.google.android.gms.common.api;

public class f<R> extends PendingResult<R> {
    public f(R result) {
        super(result);
    }

    /** isDone */
    public boolean a() {
        return true;
    }

    /** get */
    public R b() {
        return result;
    }
}
