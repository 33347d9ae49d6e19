package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.widget.CompoundButton;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

/**
 * Writes sea type 0 (sea water) when checked; onResume treats only 0 as sea.
 */
public class DiveComputerSettingActivity$4 implements CompoundButton.OnCheckedChangeListener {
    public DiveComputerSettingActivity$4(DiveComputerSettingActivity diveComputerSettingActivity) {
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "seaType", 0);
            SessionHolder.getConfig().setSeaType(0);
        }
    }
}
