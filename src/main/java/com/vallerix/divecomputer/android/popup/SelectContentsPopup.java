/*
 * Shows a dialog with a title, subtitle, cancel button and one tappable row per string in items,
 * and reports the chosen row's index or a cancel to a SelectListener. Callers configure it through
 * the chained setters before show(), because onCreate reads mode and items once to build the rows.
 * mode picks preset texts; with mode -1 the public titleText, subtitleText and cancelText fields
 * are used instead. Each row carries its string as a tag, and onClick maps that tag back to an
 * index; with mode 8 a second DiveroidPopup asks for confirmation before the listener is called.
 */
package com.vallerix.divecomputer.android.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;

public class SelectContentsPopup extends Dialog implements View.OnClickListener {

    /**
     * Gets the index into items of the row the user confirmed, or onCancel when the cancel button
     * is pressed.
     */
    public static interface SelectListener {
        public void onItemSelected(int i);
        public void onCancel();
    }

    public Context                     context;
    public SelectListener              listener;

    /**
     * Self-reference assigned in onCreate so the anonymous confirmation listener can dismiss this
     * popup; rows are created only in onCreate, so it is set before any row click can arrive.
     */
    public SelectContentsPopup          dialog;

    /**
     * -1 means no preset, so onCreate applies titleText, subtitleText and cancelText. 8, 9 and 10
     * select preset texts; any other value keeps the layout's own texts and ignores the custom
     * fields.
     */
    public int                  mode = -1;


    public TextView titleView, subtitleView, cancelButton;
    public LinearLayout itemContainer;

    public String[]                    items;
    public String               titleText, subtitleText, cancelText;

    /**
     * Kept in a field rather than a local so the confirmation listener built in onClick can still
     * read the matched index when its right button is pressed later.
     */
    public int                         selectedIndex = -1;

    public SelectContentsPopup(@NonNull Context context) {
        super(context);

        this.context = context;
    }

    public SelectContentsPopup setListener(SelectListener listener) {
        this.listener = listener;

        return this;
    }

    public SelectContentsPopup setMode(int mode) {
        this.mode = mode;

        return this;
    }

    /**
     * Must be called before the dialog is first shown, since rows are built only in onCreate; mode
     * 9 overwrites this array there with its own two entries.
     */
    public SelectContentsPopup setItems(String[] items) {
        this.items = items;

        return this;
    }


    @Override
    public void onClick(View v) {

        // The tag is the row's text, set in onCreate; views without a String tag are ignored.
        String prvUserName = (String)v.getTag();

        if (prvUserName != null) {
            // Matches by string equality and returns at the first hit, so duplicate texts resolve
            // to the earliest index: with items {"A","B","A"}, tapping the third row reports 0.
            for (int i=0 ; i < items.length ; i++) {
                if (items[i].equals(prvUserName)) {
                    selectedIndex = i;

                    // selecting a previous user asks for confirmation before restoring
                    if (mode == 8) {
                        // The confirmation's subtitle is the tapped text followed by the warning
                        // string. Its left button closes only the confirmation, leaving this list
                        // open for another choice.
                        final DiveroidPopup diveroidPopup = new DiveroidPopup(context);

                        diveroidPopup.setListener(new DiveroidPopup.Listener() {
                            @Override
                            public void onLeftBtn(View v) {
                                diveroidPopup.dismiss();
                            }

                            @Override
                            public void onRightBtn(View v) {
                                listener.onItemSelected(selectedIndex);
                                dialog.dismiss();

                                diveroidPopup.dismiss();
                            }
                        })
                                .setTitleText(context.getString(R.string.v1_restore_warning_title))
                                .setSubtitleText(StringUtil.newBuilder(prvUserName).append(context.getString(R.string.v1_restore_warning_subtitle)).toString())
                                .show();
                    }
                    else {
                        listener.onItemSelected(selectedIndex);
                        dialog.dismiss();
                    }

                    return;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // title always GONE
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog = this;
        // Content is set after the no-title request because Android rejects window feature
        // requests once content has been added.
        setContentView(R.layout.popup_vertical_select);


        titleView = (TextView) findViewById(R.id.tx_title);
        subtitleView = (TextView) findViewById(R.id.tx_subtitle);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        itemContainer = (LinearLayout) findViewById(R.id.container_items);

        // Cancel notifies the listener only if one is set, then always dismisses.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel();

                dismiss();
            }
        });

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches do not close the popup, so it ends through the cancel button, a
        // confirmed row, or the back key, which does not call onCancel.
        setCanceledOnTouchOutside(false);

        if (this.mode != -1) {
            if (mode == 8) {
                titleView.setText(context.getString(R.string.popup_guide_prvuser_title));
                subtitleView.setText(context.getString(R.string.popup_guide_prvuser_subtitle));
                cancelButton.setText(context.getString(R.string.popup_confirm));
            }
            else if (mode == 9) {
                titleView.setText(context.getString(R.string.popup_mypage_profile_title));
                subtitleView.setVisibility(View.GONE);
                // Replaces any array given through setItems before the rows are built below.
                setItems(new String[]{context.getString(R.string.popup_mypage_profile_item1), context.getString(R.string.popup_mypage_profile_item2)});
                cancelButton.setText(context.getString(R.string.popup_cancel));
            }
            else if (mode == 10) {
                titleView.setText(context.getString(R.string.developer_animation_announce_title));
                subtitleView.setText(context.getString(R.string.developer_animation_announce_subtitle));
                cancelButton.setText(context.getString(R.string.popup_ok));
            }
        }
        else {
            if (this.titleText != null)
                titleView.setText(this.titleText);

            if (this.subtitleText != null)
                subtitleView.setText(this.subtitleText);

            if (this.cancelText != null)
                cancelButton.setText(this.cancelText);
        }

        // items 가 할당되면...
        if (items != null && items.length != 0) {
            for (String item : items) {
                // Each row is inflated without a parent and tagged with its text so onClick can
                // find its index; all rows share this dialog as their click listener.
                LinearLayout slot = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_vertical_item, null);
                slot.setTag(item);

                ((TextView) slot.findViewById(R.id.name)).setText(item);
                slot.setOnClickListener(this);

                itemContainer.addView(slot);
                Log.d("SelectContentsPopup", "items");
            }
        }
    }

}
