// Stand-in for Firebase Auth's FirebaseUser, under the short names the app's code calls: uid plus one Google provider
// entry. (AuthUtils names the same user FirebaseUser, the subclass it hands out.)
package com.google.firebase.auth;

import java.util.Collections;
import java.util.List;

public class l implements t {
    private final String uid;
    private final String displayName;
    private final String email;

    l(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    /** getUid */
    public String a() {
        return uid;
    }

    /** getDisplayName */
    public String c() {
        return displayName;
    }

    /** getEmail */
    public String d() {
        return email;
    }

    /** getProviderData */
    public List<? extends t> h() {
        return Collections.singletonList(this);
    }
}
