/*
 * The chained setters only store types, texts and the listener, and all of it is read in onCreate.
 * It must therefore be set before the dialog is first shown. onCreate applies texts in three
 * layers: defaults chosen by buttonType, then a preset chosen by popupType, then any non-null
 * given text. Either button calls the matching listener method and then dismisses.
 */
package com.vallerix.divecomputer.android.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vallerix.divecomputer.R;

/**
 * Two-button dialog. A popup type loads preset texts (5 logout, 8 album delete, 12 buddy
 * disconnect, 14 share error, 15 photo upload choice, 19 permission request); type 0 uses the
 * texts given with setContent, setTitleText and setSubtitleText, or a plain confirmation. The
 * button type picks the button texts when none are given (3: cancel and delete).
 */
public class DiveroidPopup extends Dialog implements View.OnClickListener {

    /**
     * Values other than the listed presets keep the default title, subtitle and button texts.
     */
    public int popupType = 0; // default
    /**
     * Only 3 differs from the yes/no default, and a preset popupType overrides both choices.
     */
    public int buttonType = 0;

    public Context context;

    public TextView titleView, subtitleView, leftButton, rightButton;
    /**
     * Null means not given, so onCreate keeps the default or preset text for that slot.
     */
    public String titleText, subtitleText, leftButtonText, rightButtonText;

    public interface Listener {
        void onRightBtn(View v);
        void onLeftBtn(View v);
    }

    public Listener listener;

    public DiveroidPopup(@NonNull Context context) {
        super(context);

        this.context = context;
    }

    public DiveroidPopup setPopupType(int popupType) {
        this.popupType = popupType;

        return this;
    }

    public DiveroidPopup setButtonType(int buttonType) {
        this.buttonType = buttonType;

        return this;
    }

    /**
     * Each argument may be null: setContent(null, "x", null, null) replaces only the subtitle.
     */
    public DiveroidPopup setContent(String title, String subtitle, String leftButton, String rightButton) {
        this.titleText = title;
        this.subtitleText = subtitle;
        this.leftButtonText = leftButton;
        this.rightButtonText = rightButton;

        return this;
    }

    public DiveroidPopup setTitleText(String title) {
        this.titleText = title;

        return this;
    }

    public DiveroidPopup setSubtitleText(String subtitle) {
        this.subtitleText = subtitle;

        return this;
    }

    public DiveroidPopup setListener(Listener listener) {
        this.listener = listener;

        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.popup_diveroid);
        // An outside tap does not close it; the back key still cancels it, and then neither
        // listener method runs.
        setCanceledOnTouchOutside(false);

        titleView = (TextView) findViewById(R.id.tx_title);
        subtitleView = (TextView) findViewById(R.id.tx_subtitle);
        leftButton = (TextView) findViewById(R.id.btn_left);
        rightButton = (TextView) findViewById(R.id.btn_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // button texts by button type, replaced below by a preset type or by given texts
        if (buttonType == 3) {
            leftButton.setText(context.getString(R.string.popup_cancel));
            rightButton.setText(context.getString(R.string.popup_delete));
        }
        else {
            leftButton.setText(context.getString(R.string.popup_no));
            rightButton.setText(context.getString(R.string.popup_yes));
        }
        titleView.setText(context.getString(R.string.popup_default_title));
        subtitleView.setText(context.getString(R.string.popup_default_subtitle));

        // For example, type 8 with button type 3 ends with the preset cancel and delete texts,
        // which replace the button-type defaults.
        if (popupType == 5) {
            setTexts(R.string.popup_logout_title, R.string.popup_logout_subtitle, R.string.popup_cancel, R.string.popup_logout);
        }
        else if (popupType == 8) {
            setTexts(R.string.popup_album_delete_title, R.string.popup_album_delete_subtitle, R.string.popup_cancel, R.string.popup_delete);
        }
        else if (popupType == 12) {
            setTexts(R.string.popup_buddy_disconnect_title, R.string.popup_buddy_disconnect_subtitle, R.string.popup_cancel, R.string.popup_disconnect);
        }
        else if (popupType == 14) {
            setTexts(R.string.popup_share_error_title, R.string.popup_share_error_subtitle, R.string.popup_cancel, R.string.popup_ok);
        }
        else if (popupType == 15) {
            setTexts(R.string.popup_upload_choice_title, R.string.popup_upload_choice_subtitle, R.string.popup_upload_choice_no, R.string.popup_upload_choice_yes);
        }
        else if (popupType == 19) {
            setTexts(R.string.popup_permission_title, R.string.popup_permission_subtitle, R.string.popup_cancel, R.string.popup_permission_allow);
        }

        // Given texts win last: type 5 with setTitleText("Bye") shows "Bye" with the logout
        // subtitle and buttons.
        if (this.titleText != null)
            titleView.setText(this.titleText);

        if (this.subtitleText != null)
            subtitleView.setText(this.subtitleText);

        if (this.leftButtonText != null)
            leftButton.setText(this.leftButtonText);

        if (this.rightButtonText != null)
            rightButton.setText(this.rightButtonText);
    }

    /**
     * Needs the views bound in onCreate, so it only works once the dialog has been created.
     */
    public final void setTexts(int title, int subtitle, int left, int right) {
        titleView.setText(context.getString(title));
        subtitleView.setText(context.getString(subtitle));
        leftButton.setText(context.getString(left));
        rightButton.setText(context.getString(right));
    }

    @Override
    public void onClick(View v) {
        // The listener runs first, then the popup closes.
        if (v.getId() == R.id.btn_right) {
            if (listener != null)
                listener.onRightBtn(v);

            // Dismissal happens even when no listener is set.
            dismiss();
        }
        else if (v.getId() == R.id.btn_left) {
            if (listener != null)
                listener.onLeftBtn(v);

            dismiss();
        }
    }
}
