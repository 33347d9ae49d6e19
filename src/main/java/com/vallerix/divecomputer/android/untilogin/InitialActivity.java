/*
 * Runs the launch screen: it checks Google Play services, fetches remote config, and asks for
 * special and runtime permissions. It then loads the config, diving status and user records from
 * the Firebase database and sends the user to the diving screen, the main screen, the device-check
 * screen or the login page. Loading is asynchronous. loadConfig, loadDivingStatus and loadUser
 * each set a flag when their listener answers, and startupCheckTask or the prepareAndMigrate task
 * re-polls every 250 ms until all three flags are true. Results are stored through
 * DiveroidApplication.Companion and read back through SessionHolder. setupPager, called from
 * onCreate, must run before showLoginPage or onActivityResult touch pager and fragments.
 */
package com.vallerix.divecomputer.android.untilogin;

import app.session.SessionHolder;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.crash.CrashInfoBuilder;
import app.database.DatabaseManager;
import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;
import app.cloud.LogSync;
import app.cloud.UserSync;
import app.cache.SyncDatabase;
import app.ble.BluetoothListener;
import app.login.FixedDurationScroller;
import app.login.LoginTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.vallerix.divecomputer.DiveroidActivity;
import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.appGuide.CheckDeviceActivity;
import com.vallerix.divecomputer.android.diving.DivingActivity;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.NewMainActivity;
import com.vallerix.divecomputer.android.popup.DiveroidPopup;
import com.vallerix.divecomputer.android.untilogin.dbmove.DBVersionManager;
import com.vallerix.divecomputer.utils.SwipeDisabledPager;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class InitialActivity extends DiveroidActivity implements ViewPager.PageTransformer{

    /**
     * The ordinals are what matter: VPRV is 0 and V2018_FEB_MINI_UPDATE is 1. checkVersionUpgrade
     * compares the user's stored versionNum against ordinal 1, so reordering or inserting
     * constants changes which users see the upgrade popup.
     */
    public enum  VERSION_NAME {
        VPRV,V2018_FEB_MINI_UPDATE
    }

    /**
     * Filled in onCreate by splitting versionName on dots; for example "2.5.1" gives 2, 5 and 1.
     */
    public int versionMajor; // "."을 기준으로 문자열 파싱해서 숫자로 변환 필요
    public int versionMinor;
    public int versionPatch;
    public String versionName;

    ///////////////////// dialog//////////////
    public AlertDialog writeSettingsDialog; // Write Settings Permission 획득 요청용 Dialog
    /**
     * Kept in a field so checkOverlayPermission can skip building a second dialog while this one
     * is still showing.
     */
    public AlertDialog overlayDialog; // Overlay Permission 획득 요청용 Dialog

    ///////////////////// firebase ///////////////
    public FirebaseRemoteConfig mRemoteConfig;

    /**
     * Set to this in onCreate; both popups (types 15 and 19) are built on it, so they need
     * onCreate to have run first.
     */
    public InitialActivity activityInstance;

    /**
     * Created in setupPager and fed results in onActivityResult while the login page is showing.
     */
    public CallbackManager callbackManager;

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * sample mode & look around mode
     */
    public boolean sampleDataRequested;
    /**
     * Static, so once onLookAroundMode sets it, it stays true for later instances of this activity
     * in the same process; no code in this class resets it.
     */
    public static boolean lookAroundMode;

    /**
     * reserved code for expand function
     */
    public int reservedCounter1, reservedCounter2, reservedCounter3;

    public boolean flowStarted = false;

    /**
     * Decides where the app goes once the three loaders have finished. It is first posted by
     * startLoadingFlow and re-posts itself every 250 ms until configLoaded, statusLoaded and
     * userLoaded are all true, so it runs its branch exactly once per flow.
     */
    public final Runnable startupCheckTask = new Runnable() {
        @Override
        public void run() {

            // The shared helpers below are initialised only after session data exists, because the
            // routing branches and the screens they open read from them.
            if(InitialActivity.this.configLoaded && InitialActivity.this.statusLoaded && InitialActivity.this.userLoaded) {

                MediaLoader.context = getApplicationContext();
                Glide.get(InitialActivity.this.getApplicationContext()).setMemoryCategory(MemoryCategory.LOW);
                //init Database
                DatabaseManager.init(getApplicationContext(), false);
                SharedPreferenceHelper.init(getApplicationContext());
                // init MediaFileControl
                MediaFileControl.initialize(getApplicationContext());
                // 로컬 데이터 초기화
                SyncDatabase.getInstance(getApplicationContext());

                // A USB attach launch takes priority over every other branch and skips the login
                // and version checks entirely; the diving screen is opened with connection type 0.
                if (getIntent().getAction() != null && getIntent().getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED"))
                {
                    UserObject uO = SessionHolder.getCurrentUser();
                    // An offline session is given a placeholder email, so setCrashlyticsUser
                    // reports something other than the loaded value.
                    if(uO.getUid().equals("OFFLINE_NOUID")){
                        uO.setEmail("OFFLINE_FIRST_DIVEROID_USER");
                    }
                    setCrashlyticsUser();
                    InitialActivity.this.openDivingActivity(0);
                }
                else if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                    // A restart after a crash carries the extras "Crash", "CrashInDiving" and
                    // "CrashDivingConnectionType". The crash is logged first, and then the dive is
                    // resumed when possible.
                    if(getIntent().getBooleanExtra("Crash", false)) {
                        Crashlytics.log("Complete restart App in Crash");
                        boolean CrashInDiving = getIntent().getBooleanExtra("CrashInDiving",false);
                        // Defaults to -1 when the extra is missing, which matches neither 0 nor 1
                        // and so falls through to checkVersionUpgrade.
                        int ConnectionType = getIntent().getIntExtra("CrashDivingConnectionType",-1);
                        if(CrashInDiving) {Crashlytics.log("isInDivingCrash"); } // 크래시 재시작 로그
                        if(ConnectionType == 0) {Crashlytics.log("UART_CONNECTION");} // 크래시 재시작 로그
                        if(ConnectionType == 1) {Crashlytics.log("BLUETOOTH_CONNECTION"); } // 크래시 재시작 로그

                        CrashInfoBuilder b = new CrashInfoBuilder();
                        Crashlytics.logException(b.captureException());

                        if(CrashInDiving){
                            if(ConnectionType == 0) {
                                InitialActivity.this.startDivingActivity(0);
                            }
                            else if(ConnectionType == 1) {
                                // For a Bluetooth dive, a new listener is stored in the session
                                // and scanning starts before the diving screen opens, so that
                                // screen can pick up the connection. With Bluetooth off, the app
                                // continues with the normal flow instead.
                                if(BluetoothListener.isBluetoothEnabled(InitialActivity.this)) { // 블루투스가 켜져있으면 다이빙 연결하고
                                    BluetoothListener btListener = new BluetoothListener(InitialActivity.this,false,null);
                                    DiveroidApplication.Companion.setSessionData(btListener);
                                    Crashlytics.log("InitialActivity/flowControl/setBluetoothListener/object");
                                    SessionHolder.getBluetoothListener().startBleScan(InitialActivity.this);
                                    InitialActivity.this.startDivingActivity(1);
                                } else { // 블루투스가 꺼져있으면
                                    checkVersionUpgrade();
                                }
                            }else {
                                checkVersionUpgrade();
                            }
                        } else { // 다이빙 중이라는 정보가 없으니 그냥 앱 이용
                            checkVersionUpgrade();
                        }
                    } else {
                        checkVersionUpgrade();
                    }
                }
                else if(lookAroundMode) {
                    String st = "none";

                    ArrayList<String> uidOrder = new ArrayList<>(Arrays.asList(
                            "none",
                            "y4FWUMdo4lgczNzQWkE9aIL1vRm1",
                            "um7Kva970DboolCV1jUKe2uzbK93",
                            "0000SampleID",
                            "0000SampleID2"
                    ));
                    // With five entries, index 4 is in range, so the fallback to index 1 is not
                    // taken and the fifth entry is passed to setOverrideUser.
                    int uidIndex = 4;

                    if(uidIndex >= uidOrder.size()) {
                        uidIndex = 1;
                    }
                    st = uidOrder.get(uidIndex);

                    FirebaseHelper.setOverrideUser(st);
                    InitialActivity.this.goToMain();
                }
                else {
                    InitialActivity.this.showLoginPage();
                }

            }
            else {
                // The check re-posts itself on a new main-thread Handler until all three load
                // flags are set; nothing in this class stops it if a loader never answers.
                Handler h = new Handler();
                h.postDelayed(this, 250);
            }

        }
    };

    public boolean permissionDenied = false;

    /**
     * Each flag is cleared when its loader attaches a database listener and set again by the
     * listener's data or error callback. It is set immediately when nobody is signed in.
     */
    public boolean configLoaded = false, statusLoaded = false, userLoaded = false;

    /**
     * Synchronized because it is called both from button handlers and from the migration callback.
     * INVISIBLE hides the loading overlay but keeps its layout space.
     */
    public synchronized void setLoadingDialogVisible(boolean visibility) {
        if(visibility) {
            findViewById(R.id.loading_dialog).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.loading_dialog).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Guards the migration in prepareAndMigrate so that it starts only once, even if the polling
     * task is run more than once.
     */
    public boolean migrationStarted;
    /**
     * Reloads the session data and then runs the database migration. Listeners from earlier loads
     * are removed first so that old callbacks cannot flip the flags. The polling task carries
     * mergeOldData in its args and re-posts every 250 ms until the three flags are true.
     */
    public void prepareAndMigrate(final boolean mergeOldData) {
        FirebaseHelper.getInstance().removeAllListeners();

        loadDivingStatus();
        loadConfig();
        loadUser();

        Handler h = new Handler();
        h.postDelayed(new LoginTask(new Object[]{mergeOldData}) {
            @Override
            public void run() {

                if(configLoaded && statusLoaded && userLoaded) {
                    if(migrationStarted) {
                        return;
                    }
                    migrationStarted = true;
                    final Context appContext = getApplicationContext();
                    MediaFileControl.initialize(appContext);
                    // The migration receives the loaded user and the mergeOldData argument. Its
                    // onDone callback stores the unit system, restores the local sync backup and,
                    // if requested, writes a sample log before moving on.
                    DBVersionManager dbVersionManager = new DBVersionManager(SessionHolder.getCurrentUser(), InitialActivity.this, (Boolean) args[0], new DBVersionManager.Callback() {
                        @Override
                        public void onDone() {

                            SharedPreferenceHelper.instance.putInt("unitSystem", SessionHolder.getConfig().getUnitSystem());
                            SyncDatabase.getInstance(appContext).restoreBackup(appContext);
                            // Sample data is four log sections collected into one writeMap by
                            // LogSync, plus a local trip entry with id -1 matching
                            // setLogTripId(-1). The map is sent to the database in a single
                            // updateChildren call, but only when no override user is active.
                            if(sampleDataRequested) {
                                LogObject sampleLogObject = new LogObject();
                                sampleLogObject.setLogTripId(-1);
                                sampleLogObject.setLogID(1506553222264L);
                                sampleLogObject.setLogLocation("Bali, Indonesia");
                                sampleLogObject.setLogDivingType("#Deep");
                                sampleLogObject.setLogAirMix(1);
                                sampleLogObject.setLogExposureProtection(3);
                                sampleLogObject.setLogNitroxLevel(2.0f);
                                sampleLogObject.setLogThickness(3);
                                sampleLogObject.setLogWeights(6);
                                sampleLogObject.setLogDivingNote("Finally encountered dolphines! It was AWESOME. Lovely dolphine schools were playing in front of us. \n" +
                                        "Temperature was hot even in under 15m. Will take short suit in next day. \n" +
                                        "I dove within a no decompression limit time and it was safe too.");
                                HashMap<String, Object> writeMap = new HashMap<>();
                                LogSync.getInstance().saveLocation(sampleLogObject, writeMap);
                                LogSync.getInstance().saveDivingType(sampleLogObject, writeMap);
                                LogSync.getInstance().saveLogConditions(sampleLogObject, writeMap);
                                LogSync.getInstance().saveDivingNote(sampleLogObject, writeMap);

                                FirebaseHelper helper = FirebaseHelper.getInstance();
                                helper.init();
                                if(!FirebaseHelper.overrideActive) {
                                    FirebaseHelper.rootRef.updateChildren(writeMap);
                                }
                                SyncDatabase.getInstance(appContext).addTripEntry("SAMPLE_TRIP_COVER.jpg", -1);
                            }

                            // The remaining work hides the loading overlay, which touches views,
                            // so it is posted to the UI thread before the version check routes
                            // onward.
                            InitialActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    InitialActivity.this.setLoadingDialogVisible(false);
                                    checkVersionUpgrade();
                                }
                            });
                        }
                    });
                    // Assigned after construction, so the value migrate() uses is
                    // sampleDataRequested rather than the mergeOldData argument.
                    dbVersionManager.mergeOldData = sampleDataRequested;
                    dbVersionManager.migrate();
                }
                else {
                    Handler h = new Handler();
                    h.postDelayed(this, 250);
                }

            }
        }, 250);
    }

    /**
     * Users whose versionNum is below 1 (the ordinal of V2018_FEB_MINI_UPDATE) see popup 15. Both
     * buttons record versionNum 1 in the database and the session and store the image-upload
     * choice in three places: the database config, shared preferences and the session config. The
     * left button stores false and the right button stores true, and both then open the device
     * check. Everyone else goes to goToMain.
     */
    public final void checkVersionUpgrade() {
            if(SessionHolder.getCurrentUser().getVersionNum()<VERSION_NAME.V2018_FEB_MINI_UPDATE.ordinal()){
                new DiveroidPopup(activityInstance).setPopupType(15)
                        .setListener(new DiveroidPopup.Listener() {
                            @Override
                            public void onLeftBtn(View view) {
                                UserSync.getInstance().setUserField("versionNum",VERSION_NAME.V2018_FEB_MINI_UPDATE.ordinal(), null);
                                SessionHolder.getCurrentUser().setVersionNum(VERSION_NAME.V2018_FEB_MINI_UPDATE.ordinal());
                                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath,"availableImgUpload",false);
                                SharedPreferenceHelper.instance.putBoolean("availableImgUpload",false);
                                SessionHolder.getConfig().setAvailableImgUpload(false);
                                goToCheckDevice();
                            }

                            @Override
                            public void onRightBtn(View view) {
                                UserSync.getInstance().setUserField("versionNum",VERSION_NAME.V2018_FEB_MINI_UPDATE.ordinal(), null);
                                SessionHolder.getCurrentUser().setVersionNum(VERSION_NAME.V2018_FEB_MINI_UPDATE.ordinal());
                                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath,"availableImgUpload",true);
                                SharedPreferenceHelper.instance.putBoolean("availableImgUpload",true);
                                SessionHolder.getConfig().setAvailableImgUpload(true);
                                goToCheckDevice();
                            }
                        }).show();
            }
            else {
                goToMain();
            }
    }

    /**
     * Android 6.0 이상에서 OverlayPermission 획득 여부를 확인합니다.
     *
     * @return Permission 획득 여부
     */
    public boolean checkOverlayPermission() {
        // Before API 23, overlay permission is granted at install, so the method returns true.
        // Otherwise it returns false and shows the settings prompt until the user has granted the
        // permission on the system settings screen.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                // Prevents stacking a second prompt when onResume triggers the check again while
                // the first one is still open.
                if (overlayDialog == null || !overlayDialog.isShowing()) {
                    String title = getResources().getString(R.string.permission_setting);
                    String message = getResources().getString(R.string.permission_for_homekey);

                    overlayDialog = new AlertDialog.Builder(this)
                            .setTitle(title).setMessage(message)
                            .setIcon(R.drawable.icon_diveroid_shadow)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                return false;
            } else {

                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns only the permissions from the fixed list that are not yet granted. The result is an
     * empty array, not null, when everything is granted.
     */
    public String[] getMissingPermissions() {

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.REORDER_TASKS, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.READ_PHONE_STATE, Manifest.permission.VIBRATE};
        ArrayList<String> missingPermissions = new ArrayList<>();
        // check all required dynamic permissions
        for (String perm : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, perm);
            if (!(permissionCheck == PackageManager.PERMISSION_GRANTED)) {
                missingPermissions.add(perm);
            }
        }
        return missingPermissions.toArray(new String[missingPermissions.size()]);
    }

    /**
     * Works like checkOverlayPermission but for the system write-settings permission. After the
     * user returns from the settings screen, onResume runs the whole check chain again.
     */
    public boolean checkWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                if (writeSettingsDialog == null || !writeSettingsDialog.isShowing()) {
                    String title = getResources().getString(R.string.permission_setting);
                    String message = getResources().getString(R.string.permission_for_write_setting);

                    writeSettingsDialog = new AlertDialog.Builder(this)
                            .setTitle(title).setMessage(message)
                            .setIcon(R.drawable.icon_diveroid_shadow)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                return false;
            } else {

                return true;
            }
        } else {
            return true;
        }
    }


    public MovingBackgroundView backgroundView;


    /**
     * Runs on every resume, including the return from a settings or permission screen, which is
     * how the permission chain gets re-checked. Without usable Play services, the user is sent to
     * the store and the flow stops here. Otherwise the remote config fetch starts the permission
     * check.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Firebase remote config Init
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();
        mRemoteConfig.setConfigSettings(configSettings);
        mRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Firebase remote config Init

        // MediaLoader 변수 초기화 코드
        mediaAvailable = MediaLoader.isNetworkAvailable(getApplicationContext());

        boolean doUpdate = false;
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (errorCode != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0);
            if (dialog != null) {
                dialog.show();
            }
            Toast.makeText(this, getString(R.string.gsm_update_guide),Toast.LENGTH_LONG).show();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.google.android.gms"));
                startActivityForResult(intent, 0);
            }
            catch (Exception e) {
                Crashlytics.log("Track_GooglePlay_Service");
                Crashlytics.logException(e);
                Toast.makeText(this, getString(R.string.gsm_update_guide_not_available),Toast.LENGTH_LONG).show();
            }
        }
        else {
           doUpdate = true;
        }

        if(doUpdate) {
            // A cache expiration of 0 forces a fresh fetch each time. The permission check runs
            // whether or not the fetch succeeded; on failure, the defaults set above remain in
            // effect.
            mRemoteConfig.fetch(0L).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        mRemoteConfig.activateFetched();
                        Log.d("Firebase", "Fetch Succeeded");
                    } else {
                        Log.d("Firebase", "Fetch Failed");
                    }
                    Log.d("RemoteConfig Check","Maintenance Mode:"+mRemoteConfig.getString("maintenance_mode")+" Sleep Time:"+mRemoteConfig.getString("sleep_time"));
                    checkAndRequestPermissions();
                }
            });
        }
    }

    /**
     * Needs setupPager to have created fragments. Index 1 is the LoginFragment built by
     * ScreenSlidePagerAdapter.
     */
    public void showLoginPage() {
        Log.d("InitialActivity", "start login");
        pager.setCurrentItem(1);
        ((LoginFragment) fragments[1]).tryAutoLogin();

    }

    /**
     * config init
     */
    public final void loadConfig() {
        // With no signed-in user, a default config is used and the flag is set synchronously, so
        // the polling task sees it on its first run.
        if(FirebaseAuth.getInstance().getCurrentUser()==null){
            ConfigObject co = new ConfigObject();
            DiveroidApplication.Companion.setConfig(co);
            configLoaded = true;
        }
        else {
                configLoaded = false;
                FirebaseHelper.getInstance().addValueListener(DbPaths.configPath, new FirebaseHelper.ValueCallback() {
                    @Override
                    public void onData(DataSnapshot dS) {
                        // A snapshot that fails to convert is only printed; the null check below
                        // then replaces the missing config with a default one.
                        try {
                            ConfigObject co = dS.getValue(ConfigObject.class);
                            DiveroidApplication.Companion.setConfig(co);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(SessionHolder.getConfig()==null){
                            ConfigObject co = new ConfigObject();
                            DiveroidApplication.Companion.setConfig(co);
                        }

                        Context context = InitialActivity.this.getBaseContext();
                        // Mode 0 only picks a mode from the device language and does not change
                        // the locale; for example, language "ja" becomes mode 3. Modes 1 to 4
                        // switch the base context's locale when the device display language does
                        // not match.
                        switch(SessionHolder.getConfig().getLanguageMode()){
                            case 0: // auto
                                String nowLanguage = Locale.getDefault().getLanguage();
                                if (nowLanguage.contains("ko") || nowLanguage.equals("한국어")) {
                                    SessionHolder.getConfig().setLanguageMode(1);
                                } else if (nowLanguage.contains("ja")){
                                    SessionHolder.getConfig().setLanguageMode(3);
                                } else if (nowLanguage.contains("zh")) {
                                    SessionHolder.getConfig().setLanguageMode(4);
                                } else {
                                    SessionHolder.getConfig().setLanguageMode(2);
                                }
                                break;

                            case 1: // Korean
                                nowLanguage = Locale.getDefault().getDisplayLanguage();
                                if (!nowLanguage.contains("ko") && !nowLanguage.equals("한국어")) {
                                    SessionHolder.setLocale(context, Locale.KOREAN);
                                }
                                break;
                            case 2: // English
                                nowLanguage = Locale.getDefault().getDisplayLanguage();
                                if (!nowLanguage.equals("en_US")) {
                                    SessionHolder.setLocale(context, Locale.ENGLISH);
                                }
                                break;
                            case 3: // Japanese
                                nowLanguage = Locale.getDefault().getDisplayLanguage();
                                if (!nowLanguage.equals("ja")) {
                                    SessionHolder.setLocale(context, Locale.JAPANESE);
                                }
                                break;
                            case 4: // Chinese
                                nowLanguage = Locale.getDefault().getDisplayLanguage();
                                if (!nowLanguage.equals("zh")) {
                                    SessionHolder.setLocale(context, Locale.CHINESE);
                                }
                                break;
                        }
                        // Set only after the language handling, so the routing task never runs
                        // with a half-prepared config.
                        configLoaded = true;
                    }

                    @Override
                    public void onError(DatabaseError dbError) {
                        Log.d("InitialActivity", "readLanguage:Failed", dbError.toException());
                        ConfigObject co = new ConfigObject();
                        DiveroidApplication.Companion.setConfig(co);
                        configLoaded = true;
                    }
                }, false);
        }
    }

    /**
     * divingStatus init
     */

    public final void loadDivingStatus() {
        // Same pattern as loadConfig: default object and immediate flag with no user; otherwise a
        // database listener fills the session and sets statusLoaded on data or error.
        if(FirebaseAuth.getInstance().getCurrentUser()==null){
            DivingStatusObject dO = new DivingStatusObject();
            DiveroidApplication.Companion.setDivingStatus(dO);
            statusLoaded = true;
        }
        else {
                statusLoaded = false;
                FirebaseHelper.getInstance().addValueListener(DbPaths.diveStatusPath, new FirebaseHelper.ValueCallback() {
                    @Override
                    public void onData(DataSnapshot dS) {
                        try {
                            DivingStatusObject dO = dS.getValue(DivingStatusObject.class);
                            DiveroidApplication.Companion.setDivingStatus(dO);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(SessionHolder.getDivingStatus()==null){
                            DivingStatusObject dO = new DivingStatusObject();
                            DiveroidApplication.Companion.setDivingStatus(dO);
                        }
                        statusLoaded = true;
                    }

                    @Override
                    public void onError(DatabaseError dbError) {
                        Log.e("InitialActivity", dbError.getMessage());
                        DivingStatusObject dO = new DivingStatusObject();
                        DiveroidApplication.Companion.setDivingStatus(dO);
                        statusLoaded = true;
                    }
                }, false);
        }
    }

    /**
     * user init
     */

    public final void loadUser() {
        // Besides loading the user, the data callback refreshes the stored push token, copies the
        // Facebook id when one is missing, and names the user for crash reports.
        if(FirebaseAuth.getInstance().getCurrentUser()==null){
            UserObject uO = new UserObject();
            DiveroidApplication.Companion.setUser(uO);
            userLoaded = true;
        }
        else {

                userLoaded = false;
                FirebaseHelper.getInstance().addValueListener(DbPaths.userPath, new FirebaseHelper.ValueCallback() {
                    @Override
                    public void onData(DataSnapshot dS) {
                        try {
                            UserObject uO = dS.getValue(UserObject.class);
                            DiveroidApplication.Companion.setUser(uO);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(SessionHolder.getCurrentUser()==null){
                            UserObject uO = new UserObject();
                            DiveroidApplication.Companion.setUser(uO);
                        }

                        // Set before the token work, so a failure or early return below does not
                        // delay startup.
                        userLoaded = true;

                        // Get New FCM Token
                        if(dS.exists()
                                && ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED) {
                            String token = FirebaseInstanceId.getInstance().getToken();
                            if (token != null && !token.equals("")) {
                                TelephonyManager telephonyManager = ((TelephonyManager) InitialActivity.this.getSystemService(Context.TELEPHONY_SERVICE));
                                String key = null;
                                try {
                                    key = telephonyManager.getDeviceId();
                                } catch (SecurityException e) {
                                    Log.w("InitialActivity", "getDeviceId", e);
                                }
                                // Without a device id, this returns before the Facebook ID copy
                                // and the setCrashlyticsUser() call below. userLoaded is already true at that
                                // point.
                                if(key==null) {
                                    return;
                                }
                                DataSnapshot fcmD = dS.child("fcmID/" + key);
                                // The token is rewritten only when an entry for this device id
                                // already exists and holds a different value; a device with no
                                // entry gets nothing written here.
                                if(fcmD.exists()) {
                                    String before = (String) fcmD.getValue();
                                    if (!token.equals(before)) {
                                        UserSync.getInstance().setUserText(key, token, null);
                                    }
                                }
                            }
                        }

                        // Copies the signed-in Facebook user id into the user record when the
                        // record has none.
                        if(SessionHolder.getCurrentUser().getFacebookID() == null && AccessToken.getCurrentAccessToken() != null) {
                            UserSync.getInstance().setUserField("facebookID", AccessToken.getCurrentAccessToken().getUserId(), null);
                        }

                        setCrashlyticsUser();
                    }

                    @Override
                    public void onError(DatabaseError dbError) {
                        UserObject uO = new UserObject();
                        DiveroidApplication.Companion.setUser(uO);
                        Log.e("InitialActivity", dbError.getMessage());
                        userLoaded = true;
                    }
                }, false);

        }
    }


    @Override
    public void onNewIntent(Intent i) {
        super.onNewIntent(i);
        if(i != null) {
            if (i.getAction()!= null && i.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED))
            {
                Intent intent = new Intent(InitialActivity.this, DivingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ConnectionType", 0);
                startActivity(intent);
            }
        }

    }

    /**
     * login part
     */
    public boolean mediaAvailable;

    /**
     * The pager has exactly two pages: 0 is the splash and 1 is the login.
     */
    private static final int ViewNumber = 2;
    public PagerAdapter pagerAdapter;
    public SwipeDisabledPager pager;

    public Fragment[] fragments;
    /**
     * Builds the Facebook callback manager and the two-page pager, and applies this activity's
     * page transform. The fragments array is filled by the adapter's constructor.
     */
    public void setupPager() {
        callbackManager = new CallbackManagerImpl();

        pager = findViewById(R.id.frame_pager);
        pager.setPageTransformer(true, this);
        pagerAdapter = new ScreenSlidePagerAdapter(
                getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(1); //현재 페이지 왼쪽, 오른쪽으로 하나씩 가진다.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        try {
            // replace the pager's scroller with one of fixed duration
            Field mScroller;
            // Reflection swaps the pager's private scroller for one with a fixed duration of 1500,
            // so page changes animate at a set speed. If the field lookup fails, the exception is
            // printed and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(pager.getContext());
            scroller.duration = 1500;
            mScroller.set(pager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /// 이미지만 사용하길 원할 경우 사용
        backgroundView = findViewById(R.id.moving_background);
        backgroundView.setBackgroundResource(R.drawable.login_background);

    }


    @Override
    public void onPause() {
        super.onPause();

        if(backgroundView != null) {
            Log.d("InitialActivity", "@@stopAnimation");
            backgroundView.stopScrolling();
        }
    }

    /**
     * Fills the outer fragments array as it is constructed, so fragments exists only after
     * setupPager has created this adapter.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new Fragment[ViewNumber];
            fragments[0] = new SplashFragment();
            fragments[1] = new LoginFragment();
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo keeps the index within the two-element array; for example, position 3
            // maps to 1.
            return fragments[position % ViewNumber];
        }

        @Override
        public int getCount() {
            return ViewNumber;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login results, such as the Facebook sign-in, are forwarded only while the login page is
        // showing.
        if (pager.getCurrentItem() == 1) {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("InitialActivity", "onDestroy and recycle Img");
        // backgroundView is assigned in setupPager, which onCreate calls, so it is set by the time
        // the activity is destroyed.
        backgroundView.recycleBackground();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // versionName must have at least three numeric parts separated by dots; only
            // NameNotFoundException is caught here.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;

            String[] parseVerson =versionName.split("\\.");

            versionMajor = Integer.parseInt(parseVerson[0]);
            versionMinor = Integer.parseInt(parseVerson[1]);
            versionPatch = Integer.parseInt(parseVerson[2]);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
        activityInstance = this;

        Log.d("InitialActivity", "@@@onCreate");
        // 블루투스 연결에 저장된 IDIVERDEVICE가 존재하면 DivingActivity로 보낸다.
        if(SessionHolder.getDivingSession() != null){
            Intent intent =  new Intent(InitialActivity.this, DivingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ConnectionType",1);
            startActivity(intent);
            finish();
        }

        setupPager();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for(int grantResult : grantResults) {
            if(!(grantResult == PackageManager.PERMISSION_GRANTED)) {
                permissionDenied = true;
                break;
            }
        }
    }
    /**
     * Once the loading flow has started, later calls from onResume do nothing. The special
     * permissions are checked first; runtime permissions are requested only when both special ones
     * are granted. The flow starts only when nothing is missing or the device is below API 23.
     */
    public final void checkAndRequestPermissions() {
        if(flowStarted) {
            return;
        }
        if(checkWriteSettingsPermission() && checkOverlayPermission()) {
            String[] permissionList = getMissingPermissions();
            if (Build.VERSION.SDK_INT >= 23 && permissionList != null && permissionList.length>0) {
                if(permissionDenied) {
                    // After an earlier denial, popup 19 is shown instead of asking right away. Its
                    // right button asks again for the permissions still missing at that moment,
                    // and its left button does nothing.
                    new DiveroidPopup(activityInstance).setPopupType(19).setListener(new DiveroidPopup.Listener() {
                        @Override
                        public void onRightBtn(View view) {
                            String[] permissionList = getMissingPermissions();
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(permissionList, 457834);
                            }
                        }

                        @Override
                        public void onLeftBtn(View view) {
                        }
                    }).show();
                }
                else {
                    requestPermissions(permissionList, 457834);
                }
            }
            else {
                startLoadingFlow();
            }
        }

        // Background scrolling resumes on every call, even when the flow has already started or
        // permissions are still pending; onPause stops it again.
        if(backgroundView != null) {
            backgroundView.startScrolling();
        }
    }


    @Override
    public void transformPage(View page, float position) {
        float pageWidth = page.getWidth();
        float pageHeight = page.getHeight();
        if (position < -1) { // [-Infinity,-1)

            //여기 좌측을 담당, (left page out of screen)
            page.setAlpha(0);

        } else if (position <= 1) { // [-1,1]
            page.setAlpha(1);
            page.setTranslationX(pageWidth * -position);
            page.setTranslationY(position * pageHeight);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            //여기 오른쪽을 담당. (Right page of out screen)
            page.setAlpha(0);
        }
    }

    /**
     * Browsing without an account: the static flag makes startupCheckTask take the override-user
     * branch when nobody is signed in.
     */
    public void onLookAroundMode(View v) {
        lookAroundMode = true;
        setLoadingDialogVisible(true);
        startLoadingFlow();
    }

    public void onSampleMode(View v){
    }

    /**
     * Names the current user in crash reports; called whenever the user object was loaded or
     * changed.
     */
    public void setCrashlyticsUser() {
        // Does nothing until a user object has been stored in the session.
        UserObject user = SessionHolder.getCurrentUser();
        if (user != null) {
            Crashlytics.setUserEmail(user.getEmail());
            Crashlytics.setString("UserEmail", user.getEmail());
            Crashlytics.setString("UserID", user.getUid());
        }
    }

    // 다이빙 재시작
    public void openDivingActivity(int ConnectionType) {
        startDivingActivity(ConnectionType);
    }

    /**
     * Reuses the launching intent and only changes its target class, so its extras (for example
     * the crash flags) and its action reach the diving screen along with ConnectionType.
     */
    public void startDivingActivity(int connectionType) {
        getIntent().setClass(InitialActivity.this, DivingActivity.class);
        getIntent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getIntent().putExtra("ConnectionType",connectionType); // 재연결 시도하는 경우
        startActivity(getIntent());
        finish();
    }

    /**
     * flowStarted is set first so that checkAndRequestPermissions cannot start a second flow. Old
     * listeners are removed before the three loaders attach new ones, and the routing check first
     * runs after 1000 ms.
     */
    public void startLoadingFlow() {
        flowStarted = true;
        FirebaseHelper.getInstance().removeAllListeners();
        loadConfig();
        loadDivingStatus();
        loadUser();
        Handler h = new Handler();
        h.postDelayed(startupCheckTask, 1000);
    }

    public void goToMain() {

        // loginStatus 1 is written by goToCheckDevice, so after the device-check screen has been
        // opened once, goToMain keeps routing there instead of the main screen.
        if(SharedPreferenceHelper.instance.getInt("loginStatus")==1) {
            goToCheckDevice();
        }
        else {
            Intent intent = new Intent(this, NewMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The launching action and extras are copied forward so the next screen sees the same
            // launch reason.
            intent.setAction(getIntent().getAction());
            if(getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        }
    }

    public void goToCheckDevice() {
        // Stored before the screen opens, so later calls to goToMain also route to the device
        // check.
        SharedPreferenceHelper.instance.putInt("loginStatus",1);

        Intent intent =  new Intent(this, CheckDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction(getIntent().getAction());
        if(getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
