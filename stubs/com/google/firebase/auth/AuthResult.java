// Stands in for com.google.firebase.auth.AuthResult (firebase-auth, not served here): the result
// of a successful sign-in.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

/**
 * Only getUser(); firebase-auth's also has getAdditionalUserInfo() and getCredential().
 */
public interface AuthResult {
    @Nullable
    FirebaseUser getUser();
}
