package com.vallerix.divecomputer.android.more;

import android.view.View;

public class SettingActivity$2 implements View.OnClickListener {
    public final SettingActivity activity;

    public SettingActivity$2(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // Toolbar back button behaves the same as the system back key.
        activity.onBackPressed();
    }
}
