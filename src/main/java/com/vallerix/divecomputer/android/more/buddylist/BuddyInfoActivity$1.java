package com.vallerix.divecomputer.android.more.buddylist;

import android.content.Intent;
import android.view.View;

import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.main.PhotoDetailActivity;

public class BuddyInfoActivity$1 implements View.OnClickListener {
    public final BuddyInfoActivity activity;

    public BuddyInfoActivity$1(final BuddyInfoActivity that) {
        activity = that;
    }

    @Override
    public void onClick(final View view) {
        // Opens the full photo read-only only when a cover image exists; an empty id means no
        // photo.
        if (!activity.user.getCoverImg().equals("")) {
            Intent intent = new Intent(activity.self, PhotoDetailActivity.class);
            intent.putExtra("isReadOnly", true);
            intent.putExtra("toolbarTitle", activity.user.getName());
            // The 3 is a media kind passed through to MediaObject as is.
            intent.putExtra("mediaObject", new MediaObject(activity.user.getUid(), activity.user.getCoverImg(), 3));
            activity.self.startActivity(intent);
        }
    }
}
