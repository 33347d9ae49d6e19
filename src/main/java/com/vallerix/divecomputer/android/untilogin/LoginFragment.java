/*
 * Signs the user in with Facebook, exchanges the Facebook access token for a Firebase user, writes
 * the user's profile fields to the database and then hands control to
 * InitialActivity.prepareAndMigrate. A sign-in starts from tryAutoLogin with a stored unexpired
 * token, from the overlay tap, or from the Facebook callback after the login flow. All three
 * routes end in firebaseSignIn, which needs the fragment to be attached to an InitialActivity for
 * the loading dialog and the follow-up calls.
 */
package com.vallerix.divecomputer.android.untilogin;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.cloud.FirebaseHelper;
import app.cloud.UserSync;

import com.vallerix.divecomputer.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;
import java.util.HashMap;

public class LoginFragment extends Fragment {

    /**
     * Static, so the signed-in Firebase user is reachable from other classes; it is assigned only
     * here, when a sign-in task succeeds.
     */
    public static FirebaseUser currentUser;

    /**
     * Set only by tryAutoLogin and passed to prepareAndMigrate, letting the activity tell an
     * automatic sign-in from one the user started.
     */
    public boolean autoLogin = false;

    /**
     * Taken from the activity; the Facebook SDK delivers the login button's result to the
     * registered callback through this manager.
     */
    public CallbackManager callbackManager;

    /**
     * Does nothing when no token is stored; an expired token only shows a toast, leaving the user
     * to log in by hand.
     */
    public void tryAutoLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null) {
            if(accessToken.isExpired()) {
                // Login token expired
                Toast.makeText(getActivity(), "Token Expired!! Please login again", Toast.LENGTH_SHORT).show();
            } else {
                autoLogin = true;
                firebaseSignIn(accessToken);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_login, null);

        callbackManager = ((InitialActivity) getActivity()).getCallbackManager();
        final LoginButton loginButton = rootView.findViewById(R.id.facebook_login);
        // The email permission feeds the email field written later, with the Facebook user id as
        // fallback when Firebase returns none.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("LoginActivity", "Login finished !!!" );
                final AccessToken accessToken = loginResult.getAccessToken();
                firebaseSignIn(accessToken);
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), "Login Failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                Toast.makeText(getActivity(), "Login Failed", Toast.LENGTH_SHORT).show();
            }
        });
        // The overlay decides the route: a current unexpired token skips the Facebook dialog and
        // goes straight to Firebase, otherwise the button's click starts the Facebook flow, whose
        // result arrives in onSuccess above.
        RelativeLayout overlay = rootView.findViewById(R.id.facebook_login_overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null && !token.isExpired()) {
                    firebaseSignIn(token);
                } else {
                    loginButton.performClick();
                }
            }
        });
        return rootView;
    }

    public void onLookAroundMode(View v) {
        ((InitialActivity) getActivity()).onLookAroundMode(v);
    }

    /**
     * Facebook 의 AccessToken 을 이용해서 Firebase 의 User 데이타를 받아옴.
     *
     * @param accessToken
     */
    public final void firebaseSignIn(final AccessToken accessToken) {

        ((InitialActivity) getActivity()).setLoadingDialogVisible(true);

        // The Facebook token string becomes a Firebase credential. The loading dialog shown above
        // stays up on success, since prepareAndMigrate takes over from there.
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The listener is tied to the activity and dropped when it stops. A failed task reaches
        // both this listener and the failure listener below, so a failure gets the log and toast
        // here and the loading dialog is hidden there.
        auth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    currentUser = task.getResult().getUser();

                    String email = currentUser.getEmail();
                    if (email == null || email.equals("")) {
                        email = accessToken.getUserId();
                    }
                    // All fields are gathered in one map and written with a single updateChildren
                    // call once the optional device entry has been added.
                    HashMap<String, Object> updates = new HashMap<>();
                    UserSync.getInstance().setUserField("uid", currentUser.getUid(), updates);
                    UserSync.getInstance().setUserField("email", email, updates);
                    UserSync.getInstance().setUserField("name", currentUser.getDisplayName(), updates);
                    UserSync.getInstance().setUserField("facebookID", accessToken.getUserId(), updates);

                    String token = FirebaseInstanceId.getInstance().getToken();

                    if (token != null && !token.equals("")) {
                        // The device entry is keyed by the device id with the push token as value;
                        // it is added only when a non-empty token exists and the id can be read,
                        // and a SecurityException from a missing phone permission just skips it.
                        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceID = null;
                        try {
                            deviceID = telephonyManager.getDeviceId();
                        } catch (SecurityException e) {
                            Log.w("LoginActivity", "getDeviceId", e);
                        }
                        if (deviceID != null) {
                            UserSync.getInstance().setUserText(deviceID, token, updates);
                        }
                    }

                    // The helper is initialized before rootRef is used; while overrideActive is
                    // set the map is built but never written.
                    FirebaseHelper.getInstance().init();
                    if (!FirebaseHelper.overrideActive) {
                        FirebaseHelper.rootRef.updateChildren(updates);
                    }

                    ((InitialActivity) getActivity()).prepareAndMigrate(autoLogin);
                }
                else {
                    // If sign in fails, display a message to the user.
                    Log.w("LoginActivity", "signInWithCredential", task.getException());
                    Toast.makeText(getActivity(), "Authentication failed.", Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hides the loading dialog shown at the start of firebaseSignIn so the user can
                // try again.
                Toast.makeText(getContext(), getString(R.string.problem_occurs_please_try_later), Toast.LENGTH_SHORT).show();

                ((InitialActivity) getActivity()).setLoadingDialogVisible(false);
            }
        });
    }
}
