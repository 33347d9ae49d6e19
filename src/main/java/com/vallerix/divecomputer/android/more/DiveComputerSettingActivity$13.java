package com.vallerix.divecomputer.android.more;

import android.view.View;

/**
 * Toolbar click handler that leaves the screen the same way the system back button does.
 */
public class DiveComputerSettingActivity$13 implements View.OnClickListener {
    public final DiveComputerSettingActivity activity;

    public DiveComputerSettingActivity$13(DiveComputerSettingActivity diveComputerSettingActivity) {
        this.activity = diveComputerSettingActivity;
    }

    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
