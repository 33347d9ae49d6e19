package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.widget.CompoundButton;
import android.widget.ImageView;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;

/**
 * Selects housing 8: stores it in the cloud, the session and shared preferences, then shows the
 * patima image.
 */
public class DiveComputerSettingActivity$10 implements CompoundButton.OnCheckedChangeListener {
    public final DiveComputerSettingActivity activity;

    public DiveComputerSettingActivity$10(DiveComputerSettingActivity diveComputerSettingActivity) {
        this.activity = diveComputerSettingActivity;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            // Value 8 must match the check in onResume, or the selection would load as mpac.
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "housingMode", Integer.valueOf(8));
            SessionHolder.getConfig().setHousingMode(8);
            SharedPreferenceHelper.instance.putInt("housingMode", 8);
            ((ImageView) this.activity.findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_patima);
        }
    }
}
