package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.widget.CompoundButton;
import android.widget.ImageView;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;

/**
 * Selects housing 2 and shows the mpac image; onResume also falls back to mpac for any unmatched
 * value.
 */
public class DiveComputerSettingActivity$9 implements CompoundButton.OnCheckedChangeListener {
    public final DiveComputerSettingActivity activity;

    public DiveComputerSettingActivity$9(DiveComputerSettingActivity diveComputerSettingActivity) {
        this.activity = diveComputerSettingActivity;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            // Value 2 has no branch of its own in onResume and loads through the default case.
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "housingMode", Integer.valueOf(2));
            SessionHolder.getConfig().setHousingMode(2);
            SharedPreferenceHelper.instance.putInt("housingMode", 2);
            ((ImageView) this.activity.findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_mpac);
        }
    }
}
