package com.vallerix.divecomputer.android.more.buddylist;

import android.view.View;

import app.cloud.FirebaseHelper;

import com.vallerix.divecomputer.android.popup.DiveroidPopup;

public class BuddyInfoActivity$3$1 implements DiveroidPopup.Listener {
    public BuddyInfoActivity$3 host;

    public BuddyInfoActivity$3$1() {
    }

    @Override
    public void onLeftBtn(final View view) {
    }

    @Override
    public void onRightBtn(final View view) {
        // Overrides the Firebase user with this buddy's uid. host must be assigned before the
        // popup fires, or this throws.
        FirebaseHelper.setOverrideUser(host.activity.user.getUid());
    }
}
