package com.veltazo.wallmate.cloud;

import com.veltazo.log.Logger;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ShareLinks {
    public static String sharePathPrefix = "shares/";
    public static FirebaseStorage storage = FirebaseStorage.getInstance();

    /**
     * The path is logged locally, then the object at that path is deleted from storage.
     */
    public static void deleteFile(String path) {
        Logger.log("path", path);
        storage.getReference().child(path).delete();
    }

    /**
     * The root of the storage that shares and thumbnails are kept in.
     */
    public static class StorageRef {
        public static StorageReference getRoot() {
            return storage.getReference();
        }
    }
}
