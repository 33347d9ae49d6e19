package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.widget.CompoundButton;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

/**
 * Writes sea type 1 (fresh water) when checked; onResume shows any non-zero value as fresh.
 */
public class DiveComputerSettingActivity$5 implements CompoundButton.OnCheckedChangeListener {
    public DiveComputerSettingActivity$5(DiveComputerSettingActivity diveComputerSettingActivity) {
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "seaType", 1);
            SessionHolder.getConfig().setSeaType(1);
        }
    }
}
