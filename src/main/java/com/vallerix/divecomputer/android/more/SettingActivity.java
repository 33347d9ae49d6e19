/*
 * Runs the settings screen: its buttons open the sub-settings, cloud, dive computer, tutorial and
 * mini-pairing screens, and it handles logout. Logout goes through onLogout, which asks for
 * confirmation in a popup. It then either posts the user id and device id to the logout endpoint
 * and waits for an "OK" reply, or skips the request when no device id can be read. Both paths end
 * in logout(), which signs out, resets app-wide state and returns RESULT_OK with an isLogout extra
 * before finishing. onCreate also builds a toolbar with a back action and a blank caption whose
 * taps are counted.
 */
package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.cache.SyncDatabase;
import app.cloud.FirebaseHelper;
import app.net.PostRequestTask;
import app.util.LifeControlActivity;

import app.util.StringUtil;

import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.appGuide.CheckDeviceActivity;
import com.vallerix.divecomputer.android.appGuide.miniParingTutorial.MiniPairActivity;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.popup.DiveroidPopup;
import com.vallerix.divecomputer.android.untilogin.InitialActivity;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class SettingActivity extends LifeControlActivity {

    /**
     * Mini-pairing row, shown in onCreate only when the current session user's device type is 1
     * and hidden for any other value.
     */
    public View miniRegisterView;

    /**
     * Static entry point used by the popup and network callbacks to run logout() on the given
     * activity instance.
     */
    public static void runLogout(final SettingActivity self) {
        self.logout();
    }

    /**
     * Signs out of FirebaseHelper, the Facebook LoginManager and FirebaseAuth, in that order,
     * before any local state is reset.
     */
    public final void logout() {
        FirebaseHelper.getInstance().signOut();

        LoginManager.getInstance().logOut();

        FirebaseAuth.getInstance().signOut();

        // Fresh config and diving status objects replace the app-wide ones, so the next session
        // starts from their defaults rather than the signed-out user's values.
        com.vallerix.divecomputer.android.Objects.ConfigObject config = new com.vallerix.divecomputer.android.Objects.ConfigObject();
        DiveroidApplication.Companion.setConfig(config);

        DivingStatusObject divingStatus = new DivingStatusObject();
        DiveroidApplication.Companion.setDivingStatus(divingStatus);

        // Clears the static look-around flag on InitialActivity so it does not carry over into the
        // next session.
        InitialActivity.lookAroundMode = false;

        // The sync database is backed up before the shared preferences are wiped.
        SyncDatabase.getInstance(getApplicationContext()).backupDatabase(getApplicationContext());
        SharedPreferenceHelper.instance.clear();
        // Dropping the media flag forces re-initialisation on the next login instead of reusing
        // the previous user's directories.
        MediaFileControl.initialized = false;

        // The caller sees the logout through the isLogout extra on the result; the activity's own
        // launch intent is reused, so its original extras go back with it.
        getIntent().putExtra("isLogout", true);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onCameraSetting(View view) {
        // Camera settings have no screen yet; tapping only shows the "preparing" toast.
        Toast.makeText(this, getString(R.string.preparing), Toast.LENGTH_LONG).show();
    }

    public void onCloudService(View view) {
        startActivity(new Intent(this, CloudServiceActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        miniRegisterView = findViewById(R.id.mini_register);

        if(SessionHolder.getCurrentUser().getDeviceType() == 1)
            miniRegisterView.setVisibility(View.VISIBLE);
        else
            miniRegisterView.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ToolbarController controller = new ToolbarController(this, toolbar);
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();

        ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        ArrayList<String> captions = new ArrayList<>();
        // Captions and listeners are added in matching order: the title first with the back
        // listener, then a blank caption with the tap counter.
        captions.add(getString(R.string.action_settings));
        captions.add("        ");

        listeners.add(new ToolbarBackListener(this));
        listeners.add(new BlankCaptionTapCounter(this));

        fields.add(new ToolbarController.ToolbarField(5, listeners, captions, 9061));

        controller.setFields(fields, 9061);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onDiveComputer(View view) {
        startActivity(new Intent(this, DiveComputerSettingActivity.class));
    }

    public void onGeneralSet(View view) {

        startActivity(new Intent(this, GeneralSettingActivity.class));
    }

    public void onLogout(View view) {

        // The left popup button does nothing, so cancelling leaves the user logged in.
        new DiveroidPopup(this).setPopupType(5).setListener(new DiveroidPopup.Listener() {
            @Override
            public void onLeftBtn(View view) { }
            @Override
            public void onRightBtn(View view) {
                // The progress bar is shown before the request and hidden in the response callback
                // on both the success and failure branches.
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

                // The task is built before the device id is known, but it only executes when an id
                // was read.
                AsyncTask<String, String, String> task = new PostRequestTask(getApplicationContext(), "https://functions.example/log_out", new PostRequestTask.PostCallback() {
                    @Override
                    public void onResponse(String ret) {
                        // Only a reply of exactly "OK" logs out; any other reply keeps the session
                        // and shows a network error toast.
                        if (ret.equals("OK")) {
                            runLogout(SettingActivity.this);
                        } else {
                            Toast.makeText(SettingActivity.this, getString(R.string.network_error_logout_failed), Toast.LENGTH_LONG).show();
                        }

                        findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                    }
                });

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId needs the phone-state permission (from Android 10 it throws for this
                // app even so) and may return null on devices without telephony.
                String deviceUUID = null;
                try {
                    deviceUUID = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    Log.w("SettingActivity", "getDeviceId", e);
                }

                // Without a device id the server cannot be told, so log out locally only
                if ( deviceUUID == null ) {
                    runLogout(SettingActivity.this);
                } else {
                    // Parameters are passed as alternating names and values: userID with the
                    // current uid, then deviceUUID with the device id.
                    task.execute("userID", StringUtil.currentUid(), "deviceUUID", deviceUUID);
                }
            }
        }).show();
    }

    public void onMiniRegister(View view) {

        startActivityForResult(new Intent(this, MiniPairActivity.class), 853);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onTutorial(View view) {
        startActivityForResult(new Intent(this, CheckDeviceActivity.class), 850);
    }

    public void onAccount(View view) {
    }

    public void onApplication(View view) {
    }

    /**
     * Sends toolbar back taps to the activity's onBackPressed.
     */
    private static class ToolbarBackListener implements View.OnClickListener {
        public final SettingActivity activity;

        public ToolbarBackListener(final SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            activity.onBackPressed();
        }
    }

    /**
     * Counts taps on the blank second toolbar caption; clickCount starts at zero and onClick only
     * increments it.
     */
    private static class BlankCaptionTapCounter implements View.OnClickListener {
        public int clickCount;
        public final SettingActivity activity;

        public BlankCaptionTapCounter(final SettingActivity that) {
            activity = that;
            this.clickCount = 0;
        }

        @Override
        public void onClick(final View view) {
            ++clickCount;
        }
    }
}
