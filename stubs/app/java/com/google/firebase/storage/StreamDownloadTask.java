// Stand-in for Firebase Storage's StreamDownloadTask and its TaskSnapshot (finished when returned).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.InputStream;

public class StreamDownloadTask extends Task<StreamDownloadTask.TaskSnapshot> {
    StreamDownloadTask(TaskSnapshot snapshot, Exception e) {
        super(snapshot, e);
    }

    /**
     * Unlike Firebase's, holds only the stream, without byte counts.
     */
    public static class TaskSnapshot {
        private final InputStream stream;

        TaskSnapshot(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getStream() {
            return stream;
        }
    }
}
