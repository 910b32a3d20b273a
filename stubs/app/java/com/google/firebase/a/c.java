// Stand-in for Firebase Storage's FileDownloadTask (c) and its TaskSnapshot (c.a), under the short names the app's
// code calls (finished when returned).
package com.google.firebase.a;

import com.google.android.gms.c.e;

public class c extends e<c.a> {
    c(a snapshot, Exception e) {
        super(snapshot, e);
    }

    public static class a {
    }
}
