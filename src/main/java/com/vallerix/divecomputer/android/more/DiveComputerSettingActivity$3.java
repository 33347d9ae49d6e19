package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.widget.CompoundButton;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

/**
 * Writes health condition 2 when the poor button becomes checked; onResume also shows any unknown
 * value as poor.
 */
public class DiveComputerSettingActivity$3 implements CompoundButton.OnCheckedChangeListener {
    public DiveComputerSettingActivity$3(DiveComputerSettingActivity diveComputerSettingActivity) {
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "healthCondition", 2);
            SessionHolder.getConfig().setHealthCondition(2);
        }
    }
}
