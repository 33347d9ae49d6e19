package com.vallerix.divecomputer.android.more;

import shared.core.base.state.session.SessionHolder;

import android.widget.CompoundButton;

import app.cloud.FirebaseHelper;
import app.common.core.cloud.DbPaths;

/**
 * Writes sea type 0 (sea water) when checked; onResume treats only 0 as sea.
 */
public class DiveComputerSettingActivity$4 implements CompoundButton.OnCheckedChangeListener {
    public DiveComputerSettingActivity$4(DiveComputerSettingActivity diveComputerSettingActivity) {
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            FirebaseHelper.getInstance().setChildValue(DbPaths.config, "seaType", 0);
            SessionHolder.getConfig().setSeaType(0);
        }
    }
}
