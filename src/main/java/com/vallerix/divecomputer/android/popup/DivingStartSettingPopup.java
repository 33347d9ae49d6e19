/*
 * Reads the computer mode and nitrox value from the session config and shows whether an oxygen
 * percentage is still needed, disabling Start while it is. Callers can use needsSetting(), which
 * reloads the config, to check before showing the dialog. loadSettings and onCreate both end in
 * updateViews, which does nothing until the views exist, so settings may be loaded before or after
 * the dialog is created. Settings starts the settings screen for a result on the owner activity,
 * and Start runs onConfirmed, which by default only dismisses.
 */
package com.vallerix.divecomputer.android.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.session.SessionHolder;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.vallerix.divecomputer.android.more.DiveComputerSettingActivity;

/**
 * Shown before the mini pairing starts when a dive setting is missing (Nitrox mode with no
 * oxygen percentage chosen). "Settings" opens DiveComputerSettingActivity with request code 1000
 * on the host activity; "Start" calls onConfirmed(), which the host overrides.
 */
public class DivingStartSettingPopup extends Dialog implements View.OnClickListener {
    /**
     * The host activity receives this code in its activity result once the settings screen closes.
     */
    public static final int REQUEST_DIVE_SETTING = 1000;

    /**
     * Copies taken by loadSettings; updateViews reads these, so they go stale until loadSettings
     * runs again.
     */
    public int computerMode;
    public int nitrox;

    public TextView messageView, settingButton, startButton;

    public DivingStartSettingPopup(@NonNull Activity activity) {
        super(activity);
        // startActivityForResult needs an Activity, so the owner is kept for onClick to launch the
        // settings screen from.
        setOwnerActivity(activity);
    }

    public Activity getHostActivity() {
        return getOwnerActivity();
    }

    /**
     * An override that does not call super leaves the dialog open.
     */
    public void onConfirmed() {
        dismiss();
    }

    // 현재 설정을 읽는다
    public void loadSettings() {
        ConfigObject config = SessionHolder.getConfig();
        if (config == null) {
            // A fresh ConfigObject supplies defaults when the session has no config, so the reads
            // below never see null.
            config = new ConfigObject();
        }
        computerMode = config.getComputerMode();
        nitrox = config.getNitrox();
        updateViews();
    }

    // 나이트록스 모드인데 산소 농도가 선택되지 않았으면(0) 설정이 필요하다
    public boolean needsSetting() {
        // Each call reloads and refreshes the views, so the answer follows the latest config, for
        // example after coming back from the settings screen.
        loadSettings();
        return computerMode == 1 && nitrox == 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_diving_start_setting);
        messageView = findViewById(R.id.diving_start_message);
        settingButton = findViewById(R.id.diving_start_setting_btn);
        startButton = findViewById(R.id.diving_start_confirm_btn);
        settingButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        // Applies values that were loaded before the dialog was first shown.
        updateViews();
    }

    public void updateViews() {
        // All three views are set in the same onCreate step, so checking one covers startButton
        // too.
        if (messageView == null) return;
        boolean missing = computerMode == 1 && nitrox == 0;
        messageView.setText(missing ? R.string.diving_start_nitrox_needed : R.string.diving_start_ready);
        // For example, mode 1 with nitrox 0 disables Start, while mode 1 with nitrox 32 or mode 0
        // with nitrox 0 enables it.
        startButton.setEnabled(!missing);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.diving_start_setting_btn) {
            Activity host = getHostActivity();
            // The result goes to the host activity, not to this dialog, which stays open.
            host.startActivityForResult(new Intent(host, DiveComputerSettingActivity.class), REQUEST_DIVE_SETTING);
        } else if (v.getId() == R.id.diving_start_confirm_btn) {
            onConfirmed();
        }
    }
}
