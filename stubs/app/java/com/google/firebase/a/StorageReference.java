// Stand-in for Firebase Storage's StorageReference (the app never names the type), with the short member names the
// app's code calls: uploads, downloads, streams and deletes objects of the in-process bucket.
package com.google.firebase.a;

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
    private final d storage;
    private final String path;

    StorageReference(d storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** child */
    public StorageReference a(String pathString) {
        String joined = path + "/" + pathString;
        return new StorageReference(storage, joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** putFile */
    public l a(Uri uri) {
        try {
            storage.objects.put(path, Files.readAllBytes(new File(uri.getPath()).toPath()));
            return new l(new l.a(new Uri.Builder().scheme("gs").authority("local").path(path).build()), null);
        } catch (IOException e) {
            return new l(null, e);
        }
    }

    /** getFile */
    public c b(Uri uri) {
        byte[] bytes = storage.objects.get(path);
        if (bytes == null) {
            return new c(null, notFound());
        }
        try (OutputStream out = new FileOutputStream(uri.getPath())) {
            out.write(bytes);
            return new c(new c.a(), null);
        } catch (IOException e) {
            return new c(null, e);
        }
    }

    /** getStream */
    public k d() {
        byte[] bytes = storage.objects.get(path);
        if (bytes == null) {
            return new k(null, notFound());
        }
        return new k(new k.a(new ByteArrayInputStream(bytes)), null);
    }

    /** delete */
    public Task<Void> e() {
        if (storage.objects.remove(path) == null) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(null);
    }

    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }
}
