// Stand-in for Google Play services' PendingResult: the result is ready; the callback runs on the main looper.
package com.google.android.gms.common.api;

import com.google.android.gms.tasks.TaskExecutors;

public class PendingResult<R> {
    final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        TaskExecutors.MAIN_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
