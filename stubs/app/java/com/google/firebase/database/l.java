// Stand-in for Firebase Realtime Database's ServerValue, under the short names the app's code calls: a (TIMESTAMP)
// becomes the write time in ms.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class l {
    /** TIMESTAMP */
    public static final Map<String, String> a = Collections.singletonMap(".sv", "timestamp");
}
