package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.hardware.Camera;
import android.widget.CompoundButton;
import android.widget.ImageView;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;

/**
 * Selects housing 12 and stores it in the cloud, the session and shared preferences.
 */
public class DiveComputerSettingActivity$12 implements CompoundButton.OnCheckedChangeListener {
    public final DiveComputerSettingActivity activity;

    public DiveComputerSettingActivity$12(DiveComputerSettingActivity diveComputerSettingActivity) {
        this.activity = diveComputerSettingActivity;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "housingMode", Integer.valueOf(12));
            SessionHolder.getConfig().setHousingMode(12);
            SharedPreferenceHelper.instance.putInt("housingMode", 12);
            // The image depends on the device's camera count: fewer than three shows the image
            // without the wide lens. This must agree with the same check in onResume.
            if (Camera.getNumberOfCameras() < 3) {
                ((ImageView) this.activity.findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_xpoovv_nowide);
            } else {
                ((ImageView) this.activity.findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_xpoovv_wide);
            }
        }
    }
}
