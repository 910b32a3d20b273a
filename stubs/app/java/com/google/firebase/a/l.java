// Stand-in for Firebase Storage's UploadTask (l) and its TaskSnapshot (l.a), under the short names the app's code
// calls (finished when returned).
package com.google.firebase.a;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class l extends Task<l.a> {
    l(a snapshot, Exception e) {
        super(snapshot, e);
    }

    public static class a {
        private final Uri downloadUrl;

        a(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /** getDownloadUrl */
        public Uri c() {
            return downloadUrl;
        }
    }
}
