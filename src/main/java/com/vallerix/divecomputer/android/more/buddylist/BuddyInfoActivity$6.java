package com.vallerix.divecomputer.android.more.buddylist;

import android.view.View;

public class BuddyInfoActivity$6 implements View.OnClickListener {
    public final BuddyInfoActivity activity;

    public BuddyInfoActivity$6(final BuddyInfoActivity that) {
        activity = that;
    }

    @Override
    public void onClick(final View view) {
        // Toolbar back button behaves the same as the system back key.
        activity.onBackPressed();
    }
}
