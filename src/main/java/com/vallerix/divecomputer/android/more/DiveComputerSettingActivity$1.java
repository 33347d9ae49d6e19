package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.widget.CompoundButton;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

/**
 * Writes health condition 0 when the great button becomes checked; unchecking writes nothing.
 */
public class DiveComputerSettingActivity$1 implements CompoundButton.OnCheckedChangeListener {
    public DiveComputerSettingActivity$1(DiveComputerSettingActivity diveComputerSettingActivity) {
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Only the newly checked button writes, so switching buttons in the group writes once.
        if (z) {
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "healthCondition", 0);
            SessionHolder.getConfig().setHealthCondition(0);
        }
    }
}
