/*
 * Runs a Bluetooth LE firmware update of one device through DfuService, with this screen showing
 * its progress. onCreate reads the device name and address, restores or sets up the file fields,
 * and registers mDfuProgressListener. A button press on onUploadClicked starts a connecting
 * counter and a poll that waits until no DfuService is running, then calls onUploadClicked(null),
 * which builds the service intent and starts it. Listener callbacks drive the step labels and
 * progress bar; errors go to onUploadFailed, which schedules another start. Results that arrive
 * while the screen is paused are kept in uploadCompleted and uploadError and replayed in onResume.
 */
package com.vallerix.divecomputer.hardwarefunctions.firmware;

import app.session.SessionHolder;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ble.BluetoothListener;
import app.ble.dialog.PermissionFragment;
import app.cloud.DbPaths;
import app.cloud.FirebaseHelper;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.popup.DiveroidPopup;
import com.vallerix.divecomputer.android.popup.SingleChoicePopup;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import java.io.File;
import java.util.Map;

/**
 * Implements PermissionFragment.Listener so that requestPermission can be called back with the
 * permission to request.
 */
public class DfuActivity extends AppCompatActivity implements PermissionFragment.Listener {
    /**
     * Shared by requestPermission and onRequestPermissionsResult; results that carry any other
     * code are ignored.
     */
    private static final int REQUEST_PERMISSION_REQ_CODE = 25;

    /**
     * Target device address and name, taken from the "Address" and "Name" extras or from saved
     * state, and passed unchanged to DfuService.
     */
    public String sDevice_Address;
    public String sDevice_Name;

    /**
     * Counts the 2 second ticks of the connecting timer. Being static, it is shared by all
     * instances of this screen; it is reset to 0 only when the timer is first started.
     */
    public static int retry_count = 0;

    public TextView time;
    public TextView step1_txt;
    public TextView step2_txt;
    public TextView step3_txt;
    public TextView step4_txt;

    public ProgressBar progress;
    public Button start_btn;
    public Button nx_btn;

    public ImageView warning_img;
    public TextView warning_txt;

    /**
     * Runs the connecting timer; onDestroy removes its pending callbacks.
     */
    public final Handler s_handler = new Handler();

    /**
     * Also selects the extension pattern in updateFileType and is sent as the service file type
     * unless a scope remaps it.
     */
    public int fileType; // 0 = ZIP, otherwise HEX or BIN
    /**
     * Only written to and read from the saved state.
     */
    public int fileTypeTmp;
    public String filePath;
    public Uri fileStreamUri;
    public String initFilePath;
    public Uri initFileStreamUri;
    /**
     * True when the file extension matches the pattern for fileType; onCreate also forces it true
     * when a DfuService is already running. It is saved under the key "status".
     */
    public boolean isZip;
    /**
     * Null means the whole ZIP is sent; onUploadClicked accepts only the application or
     * system-components scope and throws for any other value.
     */
    public Integer status; // DFU scope of a ZIP file

    public LinearLayout footerWeight;

    /**
     * Static wrapper so that the posted anonymous runnables can query the service through an
     * explicit activity reference.
     */
    public static boolean checkServiceRunning(DfuActivity activity) {
        // Check if the service is running
        return activity.isDfuServiceRunning();
    }

    /**
     * Called from the delayed runnable in onDfuCompleted.
     */
    public static void finishUpload(DfuActivity activity) {
        activity.onUploadComplete();
    }

    /**
     * hardware state
     * 1 = upload progress was reported or the connection attempts were given up
     */
    public int hw_state = 0;

    /**
     * Short toast shown on this activity.
     */
    public final void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These intent values are overwritten below when a saved state exists.
        sDevice_Name = getIntent().getStringExtra("Name");
        sDevice_Address = getIntent().getStringExtra("Address");

        Log.d("DfuActivity", "create");
        setContentView(R.layout.activity_hw_dfu);

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.non_diveroid_user, Toast.LENGTH_SHORT).show();
            finish();
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Asks to enable Bluetooth when it is missing or turned off.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives later under request code 0; setup carries on without
            // waiting for it.
            startActivityForResult(enableBtIntent, 0);
        }

        time = (TextView) findViewById(R.id.left_time);
        step1_txt = (TextView) findViewById(R.id.first_step);
        step2_txt = (TextView) findViewById(R.id.second_step);
        step3_txt = (TextView) findViewById(R.id.third_step);
        step4_txt = (TextView) findViewById(R.id.fourth_step);

        progress = (ProgressBar) findViewById(R.id.progress);
        start_btn = findViewById(R.id.start_button);
        nx_btn = findViewById(R.id.next_button);

        warning_img = (ImageView) findViewById(R.id.warning_img);
        warning_txt = (TextView) findViewById(R.id.warning_txt);
        footerWeight = (LinearLayout) findViewById(R.id.footer_weight);

        progress.setVisibility(View.VISIBLE);

        PreferenceManager.getDefaultSharedPreferences(this);

        // A DfuService that is still running, for example after the screen was recreated, is shown
        // as an upload in progress straight away.
        if (isDfuServiceRunning()) {
            isZip = true;
            showUploadingState();
        }

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored version defaults to 0 when absent, so a first run always enters the branch
        // below.
        final int oldVersion = pref.getInt("no.nordicsemi.android.nrftoolbox.dfu.PREFS_SAMPLES_VERSION", 0);


        if (oldVersion < 4) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                FirmwareSamples.createSamples(this);
            else {
                // Without storage permission, the fragment is shown instead; the request goes
                // through requestPermission, and onRequestPermissionsResult creates the samples if
                // it is granted.
                final PermissionFragment fragment = new PermissionFragment();
                final Bundle args = new Bundle();
                args.putInt("ARG_TEXT", R.string.permission_for_homekey);
                args.putString("ARG_PERMISSION", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), null);
            }
        }


        // Initialize file type
        fileType = 0; // default file type (ZIP)

        // restore saved state
        if (savedInstanceState != null) {
            sDevice_Name = savedInstanceState.getString("deviceName");
            sDevice_Address = savedInstanceState.getString("address");

            fileType = savedInstanceState.getInt("file_type");
            fileTypeTmp = savedInstanceState.getInt("file_type_tmp");
            filePath = savedInstanceState.getString("file_path");
            fileStreamUri = savedInstanceState.getParcelable("file_stream");
            initFilePath = savedInstanceState.getString("init_file_path");
            initFileStreamUri = savedInstanceState.getParcelable("init_file_stream");
            // The OR keeps a true set by the running-service check above from being cleared by the
            // saved value.
            isZip = isZip || savedInstanceState.getBoolean("status");

            // onSaveInstanceState writes "scope" only for a non-null status, so a missing key
            // restores null.
            if (savedInstanceState.containsKey("scope")) {
                status = savedInstanceState.getInt("scope");
            } else
                status = null;

            // Pending results are restored so that onResume can replay them.
            uploadCompleted = savedInstanceState.getBoolean("dfu_completed");
            uploadError = savedInstanceState.getString("dfu_error");
        } else {
            // Without saved state, a default ZIP path on external storage is used, and
            // fileStreamUri stays null. With fileType 0, updateFileType matches "zip" against
            // "(?i)ZIP", which sets isZip to true and clears status.
            final File defaultFile = new File(new File(Environment.getExternalStorageDirectory(), "Nordic Semiconductor"), "firm_v2_181116.zip");
            filePath = defaultFile.getPath();
            String fileName = defaultFile.getName();
            defaultFile.length();
            updateFileType(fileName);
        }

        // Must exist before the listener is registered, because onError calls onUploadFailed,
        // which posts to this handler.
        mHandler = new Handler();

        registerReceiver();
        // A device name containing "AO-DFU" starts the service at once through the null-view path,
        // which skips the connecting timer and the wait.
        if (sDevice_Name.contains("AO-DFU")) onUploadClicked(null);
    }

    public Handler mHandler;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops progress callbacks from reaching a destroyed screen, and clearing
        // s_handler stops the connecting timer.
        unregisterReceiver();
        s_handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While this is false, onDfuCompleted and onError store their result instead of updating
        // the UI.
        isActivityResumed = false;
    }

    public void onNextClicked(final View view) {

        // The caller receives RESULT_OK whether or not an upload finished.
        setResult(Activity.RESULT_OK);
        finish();
    }

    public final void updateFileType(final String fileName) {
        // The pattern is case-insensitive. For example, "fw.HEX" matches only when fileType is
        // non-zero, and "fw.zip" matches only when it is 0.
        final String pattern = fileType == 0 ? "(?i)ZIP" : "(?i)HEX|BIN";
        isZip = MimeTypeMap.getFileExtensionFromUrl(fileName).matches(pattern);
        // Clears the scope so that a scope chosen for an earlier file is not applied to the new
        // one.
        status = null;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_REQ_CODE) {
            // Only the first result is checked, because requestPermission asks for a single
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                FirmwareSamples.createSamples(this);
            else
                Toast.makeText(this, R.string.permission_for_homekey, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void requestPermission(final String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_REQ_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DfuActivity", "resume");
        isActivityResumed = true;
        // If both a completion and an error are pending, both handlers run, completion first.
        if (uploadCompleted)
            onUploadComplete();
        if (uploadError != null)
            onUploadFailed(uploadError);
        if (uploadCompleted || uploadError != null) {
            // Cancels the service notification, which uses the same id as the listener callbacks,
            // and clears the flags so that the next resume does not replay them.
            final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(283);
            uploadCompleted = false;
            uploadError = null;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back. The device name and address are
        // saved so that a recreated screen keeps its target even without intent extras.
        outState.putInt("file_type", fileType);
        outState.putInt("file_type_tmp", fileTypeTmp);
        outState.putString("file_path", filePath);
        outState.putParcelable("file_stream", fileStreamUri);
        outState.putString("init_file_path", initFilePath);
        outState.putParcelable("init_file_stream", initFileStreamUri);
        outState.putString("deviceName", sDevice_Name);
        outState.putString("address", sDevice_Address);
        outState.putBoolean("status", isZip);
        if (status != null)
            outState.putInt("scope", status);
        outState.putBoolean("dfu_completed", uploadCompleted);
        outState.putString("dfu_error", uploadError);
    }

    public void onUploadClicked(final View view) {
        // Nothing is started while a DfuService is running; the polls that call this with null
        // check this themselves before calling.
        final boolean isRunning = isDfuServiceRunning();
        if (isRunning) {
            showToast("dfu service is running");
            return;
        }

        // hide the next button
        nx_btn.setVisibility(View.GONE);
        // Hides the next button and gives it layout weight 2 in the footer.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nx_btn.getLayoutParams();
        layoutParams.weight = 2;
        nx_btn.setLayoutParams(layoutParams);

        // remember the device name
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();
        // Stores the target name in the default preferences.
        editor.putString("no.nordicsemi.android.nrftoolbox.dfu.PREFS_DEVICE_NAME", sDevice_Name);
        editor.apply();

        showUploadingState();

        // Closes the app's own GATT connection, held by the session's BluetoothListener, only when
        // it is marked connected, so the device is free for the DFU service.
        if (SessionHolder.getBluetoothListener() != null) {
            BluetoothListener l = SessionHolder.getBluetoothListener();
            if (l.connected) {
                l.connected = false;
                if (l.gatt != null) {
                    l.gatt.disconnect();
                    l.gatt.close();
                    l.gatt = null;
                }
            }
        }

        // A button press only starts the timers and returns; the service itself is started later
        // by the poll's null-view call. mDfuStarted keeps repeated presses from adding more
        // timers.
        if (view != null) {
            if (!mDfuStarted) {
                mDfuStarted = true;
                retry_count = 0;
                progress.setIndeterminate(true);
                // count connection attempts every 2 seconds until the upload reports progress or the limit is reached
                s_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick runs 2 s after the press and shows "(0/100)". Each tick
                        // increments the count until a tick finds 100, about 202 s after the
                        // press, and shows the abort popup. The timer stops rescheduling once
                        // hw_state is 1.
                        if (retry_count >= 100) {
                            time.setText(getString(R.string.firmwareupdate_abort_msg));
                            showAbortPopup();
                            hw_state = 1;
                        } else if (hw_state != 1) {
                            time.setText(getString(R.string.firmware_progress_connecting) + " (" + retry_count + "/100)");
                            retry_count++;
                            s_handler.postDelayed(this, 2000);
                        }
                    }
                }, 2000);

                // start the upload once no DFU service is running any more
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The first check runs after 5 s; while the service is still running, the
                        // check repeats every 1 s.
                        final boolean isRunning = checkServiceRunning(DfuActivity.this);
                        if (isRunning) {
                            mHandler.postDelayed(this, 1000);
                        } else {
                            onUploadClicked(null);
                        }
                    }
                }, 5000);
            }
            return;
        }

        // The preference holds the count as a string. For example, "20" gives 20, while "abc" or
        // "0" fall back to 12.
        int numberOfPackets = 12;
        try {
            numberOfPackets = Integer.parseInt(preferences.getString("settings_number_of_packets", String.valueOf(12)));
        } catch (NumberFormatException e) {
            // keep the default value
        }
        if (numberOfPackets <= 0)
            numberOfPackets = 12;

        // Packet receipt notifications are always requested, so the null check below always
        // passes.
        final Boolean packetReceiptNotificationEnabled = true;

        final String deviceAddress = sDevice_Address;
        final String deviceName = sDevice_Name;

        int type = fileType;
        String mimeType = "application/zip";
        final Uri fileUri = fileStreamUri;
        final String path = filePath;
        Uri initUri = null;
        String initPath = null;

        // Only the ZIP type uses a scope. SCOPE_APPLICATION becomes type 4 and
        // SCOPE_SYSTEM_COMPONENTS becomes type 3, and that value is sent as the file type extra.
        if (type == 0) {
            // a scope limits which parts of the ZIP are sent
            if (status != null) {
                if (status == DfuServiceInitiator.SCOPE_APPLICATION) {
                    type = 4;
                } else if (status == DfuServiceInitiator.SCOPE_SYSTEM_COMPONENTS) {
                    type = 3;
                } else {
                    throw new UnsupportedOperationException("Unknown scope");
                }
            }
        } else {
            // Non-ZIP files also send an init file and are given a generic binary MIME type.
            initUri = initFileStreamUri;
            initPath = initFilePath;
            mimeType = "application/octet-stream";
        }
        if (type == -1)
            throw new UnsupportedOperationException("You must specify the firmware file before starting the service");

        // Extras use the DFU library's key strings. Notification and foreground mode are on, bonds
        // are neither kept nor restored, resume stays allowed, and an MTU of 517 is requested from
        // a current 23.
        final Intent intent = new Intent(this, DfuService.class);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", deviceName);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DISABLE_NOTIFICATION", false);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FOREGROUND_SERVICE", true);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", mimeType);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", type);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", fileUri);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", path);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_RES_ID", 0);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_URI", initUri);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH", initPath);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_RES_ID", 0);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", false);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_RESTORE_BOND", false);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FORCE_DFU", false);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DISABLE_RESUME", false);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MTU", 517);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_CURRENT_MTU", 23);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU", true);
        if (packetReceiptNotificationEnabled != null) {
            intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_PRN_ENABLED", packetReceiptNotificationEnabled);
            intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_PRN_VALUE", numberOfPackets);
        }
        // From API 26, a service started from the background must be started with
        // startForegroundService; the foreground extra above has the service go foreground.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        LocalBroadcastManager.getInstance(this);
    }

    public void onDebugTest(View v) {
    }

    // shows the error and retries the upload once the DFU service has stopped
    public final void onUploadFailed(String error) {
        // Each failure schedules one new start, checking every 10 s until no DfuService runs; that
        // start uses the null-view path, without the connecting timer. This method keeps no count
        // of attempts.
        showToast("Upload failed: " + error);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final boolean isRunning = checkServiceRunning(DfuActivity.this);
                if (isRunning) {
                    mHandler.postDelayed(this, 10000);
                } else {
                    onUploadClicked(null);
                }
            }
        }, 10000);
    }

    // only called on success
    public final void onUploadComplete() {
        start_btn.setEnabled(false);
        start_btn.setText(getString(R.string.firmware_button_finish));
        progress.setIndeterminate(false);
        // 80 is the top of the scale onProgressChanged uses (percent × 0.8), so completion fills
        // the bar to that level.
        progress.setProgress(80);
        start_btn.setTextColor(Color.BLACK);
        start_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_round_white));
        warning_txt.setText(getString(R.string.firmware_bottom_warning_finish));
        warning_img.setVisibility(View.GONE);

        showToast("upload complete");

        // Yes returns RESULT_OK, records miniVersion 1 both in the session config and in Firebase
        // under DbPaths.configPath, and closes the screen; No leaves the screen open.
        final DiveroidPopup popup = new DiveroidPopup(this);
        popup.setContent(this.getString(R.string.dfu_finish_title),
                this.getString(R.string.dfu_finish_message),
                this.getString(R.string.popup_no),
                this.getString(R.string.popup_yes)).setListener(new DiveroidPopup.Listener() {
            @Override
            public void onRightBtn(View v) {
                setResult(Activity.RESULT_OK);
                SessionHolder.getConfig().setMiniVersion(1);
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "miniVersion", 1);
                finish();
            }

            @Override
            public void onLeftBtn(View v) {

            }
        });
        popup.show();
    }

    public final void showUploadingState() {
        // The start button stays disabled until onUploadComplete replaces its text; that method
        // does not enable it again.
        start_btn.setEnabled(false);

        warning_img.setVisibility(View.VISIBLE);
        // Zero height with weight 1.6 makes the footer's height follow its weight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.6f);
        footerWeight.setLayoutParams(params);
        warning_txt.setText(getString(R.string.firmware_bottom_warning_ing));

        start_btn.setText(getString(R.string.firmware_button_ing));
    }

    public void onUploadAborted() {
        // Toast only; the notification is cancelled by the caller in onDfuAborted.
        showToast("upload abert");
    }

    public void showAbortPopup() {
        // The popup handles only its right button, which closes this screen.
        new SingleChoicePopup(this).setType(
                4
        ).setListener(
                new SingleChoicePopup.Listener() {
                    @Override
                    public void onRightBtn(View v) {
                        finish();
                    }
                }
        ).show();
    }

    /**
     * Set once per instance on the first button press, and not saved across recreation.
     */
    public boolean mDfuStarted = false;

    /**
     * Tells the listener whether it may update the UI directly; otherwise it stores results in the
     * two fields below for onResume.
     */
    public boolean isActivityResumed = false;
    public boolean uploadCompleted = false;
    public String uploadError = null;

    /**
     * Registered in onCreate and unregistered in onDestroy through DfuServiceListenerHelper.
     */
    public final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            progress.setIndeterminate(true);
            progress.setProgress(10);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            progress.setIndeterminate(true);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            progress.setIndeterminate(false);
            // The scaled value is overwritten below by fixed steps. For example, at percent 60 the
            // bar first gets 48, then 40, and the third label is highlighted. During the upload
            // the bar therefore shows only 20, 40 or 60.
            progress.setProgress((int) (percent * 0.8));
            if (percent > 75) {
                progress.setProgress(60);
                step1_txt.setTextColor(Color.BLACK);
                step2_txt.setTextColor(Color.BLACK);
                step3_txt.setTextColor(Color.BLACK);
                step4_txt.setTextColor(Color.parseColor("#0084ff"));
            } else if (percent > 50) {
                step1_txt.setTextColor(Color.BLACK);
                step2_txt.setTextColor(Color.BLACK);
                step4_txt.setTextColor(Color.BLACK);
                step3_txt.setTextColor(Color.parseColor("#0084ff"));
                progress.setProgress(40);
            } else if (percent > 25) {
                step1_txt.setTextColor(Color.BLACK);
                step4_txt.setTextColor(Color.BLACK);
                step3_txt.setTextColor(Color.BLACK);
                step2_txt.setTextColor(Color.parseColor("#0084ff"));
                progress.setProgress(20);
            } else {
                step4_txt.setTextColor(Color.BLACK);
                step2_txt.setTextColor(Color.BLACK);
                step3_txt.setTextColor(Color.BLACK);
                step1_txt.setTextColor(Color.parseColor("#0084ff"));
                time.setText(getString(R.string.firmware_progress_1));
                // Only the lowest band, at 25 percent or below, sets hw_state to 1, which stops
                // the connecting timer.
                hw_state = 1;
                progress.setProgress(20);
            }
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // Only the status text changes here; the toast and the notification cancel follow
            // after the delay.
            time.setText(R.string.dfu_status_aborted);
            // let's wait a bit until we cancel the notification. When canceled immediately it will be recreated by service again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onUploadAborted();

                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(283);
                }
            }, 200);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            progress.setIndeterminate(true);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            progress.setIndeterminate(true);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // let's wait a bit until we cancel the notification. When canceled immediately it will be recreated by service again.
            time.setText(getString(R.string.firmware_progress_2));
            // When the screen is resumed, completion is shown after 200 ms; otherwise it is
            // flagged for onResume to replay.
            if (isActivityResumed) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishUpload(DfuActivity.this);

                        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);
            } else {
                uploadCompleted = true;
            }
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            progress.setIndeterminate(true);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // A resumed screen shows the error and schedules a new start at once; a paused one
            // keeps only the message, and onResume passes it to onUploadFailed.
            if (isActivityResumed) {
                onUploadFailed(message);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);
            } else {
                uploadError = message;
            }
        }
    };

    private void registerReceiver() {
        // Starts routing the service's progress callbacks to mDfuProgressListener.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    private void unregisterReceiver() {
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    /**
     * Returns <code>true</code> if DFU Service is running.
     */
    public final boolean isDfuServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Matches by class name, so any running DfuService counts; the limit of Integer.MAX_VALUE
        // asks for every running service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
