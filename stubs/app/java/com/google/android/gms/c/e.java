// Stand-in for Google Play services Tasks' Task, under the short names the app's code calls: an already finished
// result or failure; listeners run on the main looper.
package com.google.android.gms.c;

import android.app.Activity;

public class e<TResult> {
    final TResult result;
    private final Exception exception;

    protected e(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** isSuccessful */
    public boolean b() {
        return exception == null;
    }

    /** getException */
    public Exception d() {
        return exception;
    }

    /** addOnSuccessListener */
    public e<TResult> a(final c<? super TResult> listener) {
        if (b()) {
            TaskExecutors.MAIN_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    listener.a(result);
                }
            });
        }
        return this;
    }

    /** addOnFailureListener */
    public e<TResult> a(final b listener) {
        if (!b()) {
            TaskExecutors.MAIN_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    listener.a(exception);
                }
            });
        }
        return this;
    }

    /** addOnCompleteListener */
    public e<TResult> a(Activity activity, final a<TResult> listener) {
        TaskExecutors.MAIN_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(e.this);
            }
        });
        return this;
    }
}
