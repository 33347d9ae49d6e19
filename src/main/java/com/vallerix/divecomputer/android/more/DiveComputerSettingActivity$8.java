package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.widget.CompoundButton;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

/**
 * Writes computer mode 1 (graph) when checked; onResume shows any non-zero value as graph.
 */
public class DiveComputerSettingActivity$8 implements CompoundButton.OnCheckedChangeListener {
    public DiveComputerSettingActivity$8(DiveComputerSettingActivity diveComputerSettingActivity) {
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "computerMode", 1);
            SessionHolder.getConfig().setComputerMode(1);
        }
    }
}
