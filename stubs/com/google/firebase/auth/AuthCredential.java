// Stands in for com.google.firebase.auth.AuthCredential (firebase-auth, not served here): a
// provider's proof of identity, handed to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

/**
 * Lacks firebase-auth's getSignInMethod().
 */
public abstract class AuthCredential {
    @NonNull
    public abstract String getProvider();
}
