/*
 * Thin static access to the FirebaseAuth singleton: signOut signs the user out and getCurrentUser
 * returns the signed-in user, each checking getInstance for null first, in which case
 * getCurrentUser returns null.
 */
package com.veltazo.wallmate.cloud;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class AuthUtils {
    public static boolean connected;
    public static boolean offline = false;
    public static int offlineStatus = 10;

    static public void signOut() {
        if(FirebaseAuth.getInstance() != null){
            FirebaseAuth.getInstance().signOut();
        }
    }

    public static FirebaseUser getCurrentUser() {
        if(FirebaseAuth.getInstance() == null){
            return null;
        }
        return FirebaseAuth.getInstance().getCurrentUser();
    }
}
