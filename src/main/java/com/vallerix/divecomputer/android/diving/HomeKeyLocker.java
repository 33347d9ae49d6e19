/*
 * Puts up a non-cancelable, zero-sized, transparent overlay dialog that consumes every touch it
 * receives, and removes it again on request. show and hide are synchronized on the locker and hold
 * at most one overlay at a time, so repeated show calls do nothing until hide clears the field.
 */
package com.vallerix.divecomputer.android.diving;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vallerix.divecomputer.R;

public class HomeKeyLocker {

    //Inner class for fake lock over key pad
    public OverlayDialog overlay;

    /**
     * Builds and shows an overlay only when none is held; the given activity becomes the dialog's
     * owner.
     */
    public synchronized void show(Activity activity){ //fake lock >>> 페이크 잠금
        if ( overlay == null ){
            overlay = new OverlayDialog(activity);
            overlay.show();
        }
    }

    //잠금을 해제할때
    public synchronized void hide(){
        if( overlay != null ){
            overlay.dismiss();
            overlay = null;
        }
    }

    public static class OverlayDialog extends AlertDialog
    {
        public OverlayDialog(Activity activity) {
            super(activity, R.style.OverlayDialog);
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY, so older
            // releases fall back to TYPE_SYSTEM_ERROR.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            // No dimming behind the dialog, and a zero width and height anchored to the bottom of
            // the screen.
            params.dimAmount = 0f;
            params.width = 0;
            params.height = 0;
            params.gravity = Gravity.BOTTOM;

            this.getWindow().setAttributes(params);

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xFFFFFF);
            setOwnerActivity(activity);

            setCancelable(false);
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout layout = new FrameLayout(getContext());
            layout.setBackgroundColor(Color.TRANSPARENT);
            setContentView(layout);
        }

        /**
         * Returning true marks each touch as handled without passing it on, so nothing inside this
         * dialog reacts to it.
         */
        @Override
        public final boolean dispatchTouchEvent(MotionEvent ev) {
            return true;
        }
    }

}
