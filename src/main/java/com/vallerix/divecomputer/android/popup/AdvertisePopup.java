/*
 * showAdList builds the whole dialog in code. A vertical LinearLayout holds one image view per
 * non-blank URL, loaded with Glide, followed by a Close text. The layout is wrapped in a
 * ScrollView that becomes the dialog content. Every view and the dialog itself are created from
 * the activity.
 */
package com.vallerix.divecomputer.android.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vallerix.divecomputer.R;

/**
 * Shows the advertisement images of a push message (extra "adlist": image URLs separated by
 * commas) in a dialog; tapping Close dismisses it.
 */
public class AdvertisePopup {
    public final Context context;
    public final Activity activity;

    public AdvertisePopup(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void showAdList(String adList) {
        // Null, blank input or a finishing activity shows nothing.
        if (adList == null || adList.trim().isEmpty() || activity.isFinishing()) return;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // For "a.png, ,b.png" two images are added; entries that are blank after trimming are
        // skipped.
        for (String url : adList.split(",")) {
            url = url.trim();
            if (url.isEmpty()) continue;
            ImageView imageView = new ImageView(activity);
            // Full width with wrapped height plus adjusted bounds keeps each image's aspect ratio.
            imageView.setAdjustViewBounds(true);
            container.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(activity).load(url).into(imageView);
        }
        TextView close = new TextView(activity);
        close.setText(R.string.advertise_close);
        // Padding is in raw pixels, not scaled by density.
        close.setPadding(32, 32, 32, 32);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        container.addView(close);
        // The scroll view keeps the Close text reachable when the images are taller than the
        // screen.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(container);
        dialog.setContentView(scrollView);
        dialog.show();
    }
}
