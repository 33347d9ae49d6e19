// Stands in for com.google.firebase.auth.UserInfo (firebase-auth, not served here): one provider's
// view of a signed-in user.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface UserInfo {
    @NonNull
    String getUid();

    @NonNull
    String getProviderId();

    @Nullable
    String getDisplayName();

    @Nullable
    String getEmail();
}
