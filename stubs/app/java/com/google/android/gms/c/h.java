// Stand-in for Google Play services Tasks' Tasks, under the short names the app's code calls: finished tasks and await.
package com.google.android.gms.c;

import java.util.concurrent.ExecutionException;

public final class h {
    public static <T> e<T> forResult(T result) {
        return new e<T>(result, null);
    }

    public static <T> e<T> forException(Exception e) {
        return new e<T>(null, e);
    }

    /** await: the stand-in's tasks are finished when returned, so this never blocks. */
    public static <T> T a(e<T> task) throws ExecutionException, InterruptedException {
        if (!task.b()) {
            throw new ExecutionException(task.d());
        }
        return task.result;
    }
}
