// Stand-in for Firebase Storage's FirebaseStorage: one in-process bucket, objects kept in memory by path.
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
