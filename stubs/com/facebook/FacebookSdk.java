// Stands in for com.facebook.FacebookSdk (Facebook SDK; it only talks to Facebook's servers, so
// sign-in gets a local stand-in): keeps the application context and loads the saved access token.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        AccessToken.loadCurrentAccessToken(applicationContext);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
