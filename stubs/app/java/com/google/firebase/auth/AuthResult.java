// Stand-in for Firebase Auth's AuthResult (the result type of signInWithCredential).
package com.google.firebase.auth;

public interface AuthResult {
}
