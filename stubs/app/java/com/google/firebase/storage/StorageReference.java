// Stand-in for Firebase Storage's StorageReference: uploads, downloads, streams and deletes objects of the in-process
// bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = path + "/" + pathString;
        return new StorageReference(storage, joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public UploadTask putFile(Uri uri) {
        try {
            storage.objects.put(path, Files.readAllBytes(new File(uri.getPath()).toPath()));
            return new UploadTask(new UploadTask.TaskSnapshot(new Uri.Builder().scheme("gs").authority("local").path(path).build()), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    public FileDownloadTask getFile(Uri uri) {
        byte[] bytes = storage.objects.get(path);
        if (bytes == null) {
            return new FileDownloadTask(null, notFound());
        }
        try (OutputStream out = new FileOutputStream(uri.getPath())) {
            out.write(bytes);
            return new FileDownloadTask(new FileDownloadTask.TaskSnapshot(), null);
        } catch (IOException e) {
            return new FileDownloadTask(null, e);
        }
    }

    public StreamDownloadTask getStream() {
        byte[] bytes = storage.objects.get(path);
        if (bytes == null) {
            return new StreamDownloadTask(null, notFound());
        }
        return new StreamDownloadTask(new StreamDownloadTask.TaskSnapshot(new ByteArrayInputStream(bytes)), null);
    }

    public Task<Void> delete() {
        if (storage.objects.remove(path) == null) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(null);
    }

    /**
     * Missing objects fail with a FileNotFoundException here, while Firebase Storage fails such
     * tasks with a StorageException whose code is ERROR_OBJECT_NOT_FOUND.
     */
    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }
}
