// Stands in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served here): the
// signed-in user, with the abstract members the app reads or overrides (app.cloud.UidOverrideUser).
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public abstract class FirebaseUser implements UserInfo {
    @NonNull
    public abstract String getUid();

    @NonNull
    public abstract String getProviderId();

    public abstract boolean isAnonymous();

    @NonNull
    public abstract List<? extends UserInfo> getProviderData();

    @Nullable
    public abstract String getDisplayName();

    @Nullable
    public abstract String getEmail();
}
