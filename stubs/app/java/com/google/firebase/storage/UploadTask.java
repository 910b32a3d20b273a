// Stand-in for Firebase Storage's UploadTask and its TaskSnapshot (finished when returned).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask(TaskSnapshot snapshot, Exception e) {
        super(snapshot, e);
    }

    /**
     * Unlike Firebase's, holds only the download URL, no metadata.
     */
    public static class TaskSnapshot {
        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
