// Stands in for com.facebook.login.LoginManager (Facebook SDK, see com.facebook.FacebookSdk).
// There is no Facebook login screen: logInWithReadPermissions signs in the one local account of
// stubs/local-account.properties (see local.LocalAccount) with a token valid for 60 days, and
// hands the result, as an activity result with the login request code, to the CallbackManager that
// registerCallback was given; that manager passes it to the registered FacebookCallback, as after
// the real login activity. logOut() clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import local.LocalAccount;

public class LoginManager {
    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_EXPIRES = "expires";

    private static LoginManager instance;

    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        // A manager that is not a CallbackManagerImpl fails with ClassCastException here; the SDK
        // throws FacebookException.
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        LocalAccount account = LocalAccount.read();
        final Intent data = new Intent()
                .putExtra(EXTRA_TOKEN, account.facebookToken)
                .putExtra(EXTRA_USER_ID, account.facebookId)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions))
                .putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
        final CallbackManager target = callbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, data);
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        // An OK result without a token reports a cancel here; the SDK reports an error.
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            if (callback != null) callback.onCancel();
            return true;
        }
        AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID),
                data.getStringArrayListExtra(EXTRA_PERMISSIONS), new Date(data.getLongExtra(EXTRA_EXPIRES, 0L)));
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) callback.onSuccess(new LoginResult(token));
        return true;
    }
}
