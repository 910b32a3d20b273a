package com.veltazo.wallmate.cloud;

import com.veltazo.log.Logger;
import com.google.firebase.a.d;
import com.google.firebase.a.StorageReference;

public class ShareLinks {
    public static String sharePathPrefix = "shares/";
    public static d analytics = d.a();

    /**
     * The path is logged locally, then passed through the call chain on analytics.
     */
    public static void logSharePath(String path) {
        Logger.log("path", path);
        analytics.e().a(path).e();
    }

    /**
     * The root of the storage that shares and thumbnails are kept in.
     */
    public static class StorageRef {
        public static StorageReference getRoot() {
            return analytics.e();
        }
    }
}
