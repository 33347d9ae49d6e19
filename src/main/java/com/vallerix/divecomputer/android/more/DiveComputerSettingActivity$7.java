package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.widget.CompoundButton;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

/**
 * Writes computer mode 0 (compass) when checked; onResume treats only 0 as compass.
 */
public class DiveComputerSettingActivity$7 implements CompoundButton.OnCheckedChangeListener {
    public DiveComputerSettingActivity$7(DiveComputerSettingActivity diveComputerSettingActivity) {
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "computerMode", 0);
            SessionHolder.getConfig().setComputerMode(0);
        }
    }
}
