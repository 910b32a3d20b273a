// Stand-in for Google Play services' PendingResult (the app never names the type), with the short member names the
// app's code calls: the result is ready; the callback runs on the main looper.
package com.google.android.gms.common.api;

import com.google.android.gms.tasks.TaskExecutors;

public class PendingResult<R> {
    final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** setResultCallback */
    public void a(final l<R> callback) {
        TaskExecutors.MAIN_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                callback.a(result);
            }
        });
    }
}
