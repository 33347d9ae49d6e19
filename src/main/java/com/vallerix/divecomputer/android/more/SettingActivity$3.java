package com.vallerix.divecomputer.android.more;

import android.view.View;

public class SettingActivity$3 implements View.OnClickListener {
    public int clickCount;
    public final SettingActivity activity;

    public SettingActivity$3(final SettingActivity that) {
        activity = that;
        this.clickCount = 0;
    }

    @Override
    public void onClick(final View view) {
        // Counts toolbar taps but triggers no action from the count.
        ++clickCount;
    }
}
