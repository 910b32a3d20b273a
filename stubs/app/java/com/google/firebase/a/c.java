// Stand-in for Firebase Storage's FileDownloadTask (c) and its TaskSnapshot (c.a), under the short names the app's
// code calls (finished when returned).
package com.google.firebase.a;

import com.google.android.gms.tasks.Task;

public class c extends Task<c.a> {
    c(a snapshot, Exception e) {
        super(snapshot, e);
    }

    public static class a {
    }
}
