/*
 * Runs after a Firebase sign-in that used a Facebook token. On failure it only logs the error. On
 * success it stores the Firebase user on the service, builds a user record and writes it to the
 * database root unless an override is active, then has the service load diving status, config and
 * user, and runs the service's login check 250 ms later.
 */
package app.login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.cloud.FirebaseHelper;
import app.cloud.UserSync;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.session.SessionHolder;

import com.vallerix.divecomputer.utils.BackgroundLoginService;
import com.facebook.AccessToken;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

public class FirebaseLoginListener implements OnCompleteListener<AuthResult> {
    public final AccessToken token;
    public final BackgroundLoginService service;
    public FirebaseLoginListener(BackgroundLoginService service, AccessToken token) {
        this.service = service;
        this.token = token;
    }

    @Override

    public void onComplete(@NonNull Task<AuthResult> task) {

        if (!task.isSuccessful()) {
            Log.w("LoginService", "signInWithCredential", task.getException());
            return;
        }
        service.firebaseUser = task.getResult().getUser();

        String email = service.firebaseUser.getEmail();
        // When Firebase has no email for the account, the Facebook user ID is used in its place.
        if (email == null || email.equals("")) email = token.getUserId(); // use Facebook's

        // The session email is set before the user record is built, so both hold the same value.
        // A process started only for the power broadcast has no session user yet: loadUser below
        // reads it from the record written here.
        if (SessionHolder.getCurrentUser() != null) SessionHolder.getCurrentUser().setEmail(email);

        final HashMap<String, Object> userData = new HashMap<>();
        UserSync.getInstance().setUserField("uid", service.firebaseUser.getUid(), userData);
        UserSync.getInstance().setUserField("email", email, userData);
        UserSync.getInstance().setUserField("name", service.firebaseUser.getDisplayName(), userData);
        UserSync.getInstance().setUserField("facebookID", token.getUserId(), userData);

        // deviceID
        if (ContextCompat.checkSelfPermission(service.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // This local token hides the Facebook token field, so the device entry below stores
            // the Firebase instance token.
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null && !token.equals("")) {
                final TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceID = null;
                try {
                    deviceID = tm.getDeviceId();
                } catch (SecurityException e) {
                    Log.w("LoginService", "getDeviceId", e);
                }
                if (deviceID != null) {
                    UserSync.getInstance().setUserText(deviceID, token, userData);
                }
            }
        }

        FirebaseHelper.getInstance().init();
        if (!FirebaseHelper.overrideActive) FirebaseHelper.rootRef.updateChildren(userData);
        // Listeners are removed after the write and before the loads below.
        FirebaseHelper.getInstance().removeAllListeners();

        service.loadDivingStatus();
        service.loadConfig();
        service.loadUser();
        // new Handler() uses the looper of the thread running this callback.
        new Handler().postDelayed(service.loginCheckTask, 250);
    }
}
