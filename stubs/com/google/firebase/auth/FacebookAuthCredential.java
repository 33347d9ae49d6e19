// Stands in for com.google.firebase.auth.FacebookAuthCredential (firebase-auth, not served here):
// a credential that carries a Facebook access token.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FacebookAuthCredential extends AuthCredential {
    final String accessToken;

    FacebookAuthCredential(String accessToken) {
        this.accessToken = accessToken;
    }

    @NonNull
    @Override
    public String getProvider() {
        return FacebookAuthProvider.PROVIDER_ID;
    }
}
