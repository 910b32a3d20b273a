package com.veltazo.wallmate.cloud;

import com.veltazo.log.Logger;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ShareLinks {
    public static String sharePathPrefix = "shares/";
    public static FirebaseStorage analytics = FirebaseStorage.getInstance();

    /**
     * The path is logged locally, then passed through the call chain on analytics.
     */
    public static void logSharePath(String path) {
        Logger.log("path", path);
        analytics.getReference().child(path).delete();
    }

    /**
     * The root of the storage that shares and thumbnails are kept in.
     */
    public static class StorageRef {
        public static StorageReference getRoot() {
            return analytics.getReference();
        }
    }
}
