// Stands in for com.facebook.AccessToken (Facebook SDK, see FacebookSdk): the token of the signed-in
// Facebook user. The current token is null until the login stand-in (LoginManager) signs in the
// local account; it is saved in the app's SharedPreferences, loaded again by
// FacebookSdk.sdkInitialize, and removed by LoginManager.logOut().
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String accessToken, String userId, Collection<String> permissions, Date expirationTime) {
        this.token = accessToken;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expirationTime;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * The token is only stored and saved; the SDK also tells its AccessTokenTracker instances of
     * the change, which this stub does not do.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (accessToken == null) {
            editor.clear();
        } else {
            editor.putString("token", accessToken.token)
                    .putString("userId", accessToken.userId)
                    .putStringSet("permissions", accessToken.permissions)
                    .putLong("expires", accessToken.expires.getTime());
        }
        editor.apply();
    }

    static void loadCurrentAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        currentAccessToken = token == null ? null : new AccessToken(token, prefs.getString("userId", null),
                prefs.getStringSet("permissions", Collections.<String>emptySet()), new Date(prefs.getLong("expires", 0L)));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
