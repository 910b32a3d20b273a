// Stand-in for Firebase Auth's FirebaseUser: uid plus one Google provider entry.
package com.google.firebase.auth;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private final String displayName;
    private final String email;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The single entry is the user itself, so its uid is the Firebase uid, not Google's account
     * id.
     */
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }
}
