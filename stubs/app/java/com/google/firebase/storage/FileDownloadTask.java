// Stand-in for Firebase Storage's FileDownloadTask and its TaskSnapshot (finished when returned).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(TaskSnapshot snapshot, Exception e) {
        super(snapshot, e);
    }

    public static class TaskSnapshot {
    }
}
