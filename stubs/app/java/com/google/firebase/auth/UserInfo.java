// Stand-in for Firebase Auth's UserInfo (one provider's data of a user).
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();

    String getDisplayName();

    String getEmail();
}
