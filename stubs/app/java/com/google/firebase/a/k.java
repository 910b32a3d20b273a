// Stand-in for Firebase Storage's StreamDownloadTask (k) and its TaskSnapshot (k.a), under the short names the app's
// code calls (finished when returned).
package com.google.firebase.a;

import com.google.android.gms.tasks.Task;

import java.io.InputStream;

public class k extends Task<k.a> {
    k(a snapshot, Exception e) {
        super(snapshot, e);
    }

    public static class a {
        private final InputStream stream;

        a(InputStream stream) {
            this.stream = stream;
        }

        /** getStream */
        public InputStream b() {
            return stream;
        }
    }
}
