// Stand-in for Firebase Storage's FirebaseStorage, under the short names the app's code calls: one in-process bucket,
// objects kept in memory by path.
package com.google.firebase.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class d {
    private static d instance;
    final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();

    /** getInstance */
    public static synchronized d a() {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /** getReference */
    public StorageReference e() {
        return new StorageReference(this, "");
    }
}
