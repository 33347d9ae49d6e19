package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.widget.CompoundButton;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

/**
 * Writes health condition 1 when the normal button becomes checked; unchecking writes nothing.
 */
public class DiveComputerSettingActivity$2 implements CompoundButton.OnCheckedChangeListener {
    public DiveComputerSettingActivity$2(DiveComputerSettingActivity diveComputerSettingActivity) {
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "healthCondition", 1);
            SessionHolder.getConfig().setHealthCondition(1);
        }
    }
}
