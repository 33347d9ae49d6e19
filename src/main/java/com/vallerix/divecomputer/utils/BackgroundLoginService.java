/*
 * Restores a Facebook session into Firebase in the background and prepares app state once signed
 * in. onStartCommand goes foreground, then, if the network is up and the Facebook access token is
 * valid, signs in to Firebase through FirebaseLoginListener and records facebookLoggedIn.
 * loadConfig, loadDivingStatus and loadUser each fill one piece of state in DiveroidApplication
 * and raise their own flag. Each falls back to a default object when no user is signed in, the
 * read fails, or the read returns nothing. loginCheckTask polls those three flags and runs the
 * DBVersionManager migration once all are set.
 */
package com.vallerix.divecomputer.utils;

import app.session.SessionHolder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.cloud.DbPaths;
import app.cloud.FirebaseHelper;
import app.login.AppUtils;
import app.login.FirebaseLoginListener;

import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.untilogin.dbmove.DBVersionManager;
import com.facebook.AccessToken;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class BackgroundLoginService extends Service {

    public FirebaseUser firebaseUser;
    /**
     * Set as soon as Firebase sign-in with a Facebook token is requested, before it completes, and
     * passed to DBVersionManager; it stays false when no valid token is present.
     */
    public boolean facebookLoggedIn;
    // Waits until config, diving status and user are loaded, then runs the DB version migration
    public Runnable loginCheckTask = new Runnable() {
        @Override
        public void run() {
            // The three flags are fields declared below. They are read each time run executes, not
            // when the runnable is built, so their order in the class does not matter.
            if (configLoaded && divingStatusLoaded && userLoaded) {
                Context context = getApplicationContext();
                MediaFileControl.initialize(context);
                UserObject rootUser = SessionHolder.getCurrentUser();
                // The migration takes the user read back through SessionHolder and
                // facebookLoggedIn. Only after DBVersionManager reports done is the config's unit
                // system copied into shared preferences, and configLoaded being true guarantees a
                // config was set by then.
                new DBVersionManager(rootUser, context, facebookLoggedIn, new DBVersionManager.Callback() {
                    @Override
                    public void onDone() {
                        SharedPreferenceHelper.instance.putInt("unitSystem",
                                SessionHolder.getConfig().getUnitSystem());
                    }
                }).migrate();
            } else {
                // Polls every 250 ms, with no retry limit, until all three loads have reported.
                // new Handler() binds to the Looper of the thread running this, so that thread
                // needs a Looper, and each retry runs there again.
                new Handler().postDelayed(loginCheckTask, 250);
            }
        }
    };

    public boolean configLoaded = false;
    public boolean divingStatusLoaded = false;
    public boolean userLoaded = false;

    /**
     * Loads the config into DiveroidApplication.
     * A default ConfigObject is used when no user is signed in or the data can't be read.
     */
    public final void loadConfig() {
        // When signed out no read is possible, so a default config is set and the flag raised at
        // once, letting loginCheckTask proceed without waiting.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            ConfigObject root = new ConfigObject();
            DiveroidApplication.Companion.setConfig(root);
            configLoaded = true;
        } else {
            // The flag is cleared before the listener is registered, so loginCheckTask waits for
            // this read even if an earlier load had already set it.
            configLoaded = false;
            FirebaseHelper.getInstance().addValueListener(DbPaths.configPath, new FirebaseHelper.ValueCallback() {
                @Override
                public void onData(DataSnapshot dataSnapshot) {
                    try {
                        ConfigObject root = dataSnapshot.getValue(ConfigObject.class);
                        DiveroidApplication.Companion.setConfig(root);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A missing node makes getValue return null, and this fallback then installs a
                    // default. If getValue throws instead, whatever config SessionHolder already
                    // held is kept, and a default is set only when there was none.
                    if (SessionHolder.getConfig() == null) {
                        ConfigObject root = new ConfigObject();
                        DiveroidApplication.Companion.setConfig(root);
                    }
                    configLoaded = true;
                }

                @Override
                public void onError(DatabaseError databaseError) {
                    // A failed read still raises the flag with a default config, so a database
                    // error does not leave loginCheckTask polling.
                    Log.d("LoginService", "readLanguage:Failed", databaseError.toException());
                    ConfigObject root = new ConfigObject();
                    DiveroidApplication.Companion.setConfig(root);
                    configLoaded = true;
                }
            }, false);
        }
    }

    /**
     * Loads the diving status into DiveroidApplication.
     * A default DivingStatusObject is used when no user is signed in or the data can't be read.
     */
    public final void loadDivingStatus() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            DivingStatusObject root = new DivingStatusObject();
            DiveroidApplication.Companion.setDivingStatus(root);
            divingStatusLoaded = true;
        } else {
            divingStatusLoaded = false;
            // Follows the same pattern as loadConfig, except that this listener passes true as the
            // last argument to addValueListener where the other two loads pass false.
            FirebaseHelper.getInstance().addValueListener(DbPaths.diveStatusPath, new FirebaseHelper.ValueCallback() {
                @Override
                public void onData(DataSnapshot dataSnapshot) {
                    try {
                        DivingStatusObject div = dataSnapshot.getValue(DivingStatusObject.class);
                        DiveroidApplication.Companion.setDivingStatus(div);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (SessionHolder.getDivingStatus() == null) {
                        DivingStatusObject root = new DivingStatusObject();
                        DiveroidApplication.Companion.setDivingStatus(root);
                    }
                    divingStatusLoaded = true;
                }

                @Override
                public void onError(DatabaseError databaseError) {
                    Log.e("LoginService", databaseError.getMessage());
                    DivingStatusObject root = new DivingStatusObject();
                    DiveroidApplication.Companion.setDivingStatus(root);
                    divingStatusLoaded = true;
                }
            }, true);
        }
    }

    /**
     * Loads the user into DiveroidApplication.
     * A default UserObject is used when no user is signed in or the data can't be read.
     */
    public final void loadUser() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            UserObject root = new UserObject();
            DiveroidApplication.Companion.setUser(root);
            userLoaded = true;
        } else {
            userLoaded = false;
            FirebaseHelper.getInstance().addValueListener(DbPaths.userPath, new FirebaseHelper.ValueCallback() {
                @Override
                public void onData(DataSnapshot dataSnapshot) {
                    try {
                        UserObject user = dataSnapshot.getValue(UserObject.class);
                        DiveroidApplication.Companion.setUser(user);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The fallback checks SessionHolder, which loginCheckTask later reads to get
                    // the user it hands to the migration.
                    if (SessionHolder.getCurrentUser() == null) {
                        UserObject root = new UserObject();
                        DiveroidApplication.Companion.setUser(root);
                    }
                    userLoaded = true;
                }

                @Override
                public void onError(DatabaseError databaseError) {
                    UserObject root = new UserObject();
                    DiveroidApplication.Companion.setUser(root);
                    Log.e("LoginService", databaseError.getMessage());
                    userLoaded = true;
                }
            }, false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LoginService", "Start login service");
        // The receiver may start this service with startForegroundService on O and later, so it
        // shows its notification at once.
        startForeground(99385, new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.auto_login))
                .setSmallIcon(R.mipmap.ic_notification_notice).build());
        // Without a network or a valid, unexpired Facebook token nothing more happens here: the
        // service stays in the foreground and facebookLoggedIn stays false.
        if(AppUtils.isNetworkConnected(getApplicationContext())) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if(token != null && !token.isExpired()) {
                Log.d("LoginService", "handleFacebookAccessToken:" + token);
                AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
                FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(
                        new FirebaseLoginListener(this, token)
                );
                facebookLoggedIn = true;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
