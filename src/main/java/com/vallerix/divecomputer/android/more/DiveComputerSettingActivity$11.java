package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.widget.CompoundButton;
import android.widget.ImageView;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;

/**
 * Selects housing 11: stores it in the cloud, the session and shared preferences, then shows the
 * universal image.
 */
public class DiveComputerSettingActivity$11 implements CompoundButton.OnCheckedChangeListener {
    public final DiveComputerSettingActivity activity;

    public DiveComputerSettingActivity$11(DiveComputerSettingActivity diveComputerSettingActivity) {
        this.activity = diveComputerSettingActivity;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            // Value 11 must match the check in onResume, or the selection would load as mpac.
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "housingMode", Integer.valueOf(11));
            SessionHolder.getConfig().setHousingMode(11);
            SharedPreferenceHelper.instance.putInt("housingMode", 11);
            ((ImageView) this.activity.findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_universal);
        }
    }
}
