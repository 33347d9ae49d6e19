package com.vallerix.divecomputer.android.more;

import shared.core.base.state.session.SessionHolder;

import android.widget.CompoundButton;

import app.cloud.FirebaseHelper;
import app.common.core.cloud.DbPaths;

/**
 * Writes sea type 1 (fresh water) when checked; onResume shows any non-zero value as fresh.
 */
public class DiveComputerSettingActivity$5 implements CompoundButton.OnCheckedChangeListener {
    public DiveComputerSettingActivity$5(DiveComputerSettingActivity diveComputerSettingActivity) {
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            FirebaseHelper.getInstance().setChildValue(DbPaths.config, "seaType", 1);
            SessionHolder.getConfig().setSeaType(1);
        }
    }
}
