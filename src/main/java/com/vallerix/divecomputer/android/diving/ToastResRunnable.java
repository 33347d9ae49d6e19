/*
 * Shows the string resource resId as a long toast on the session's activity; both fields must be
 * set before run.
 */
package com.vallerix.divecomputer.android.diving;

import android.widget.Toast;

public class ToastResRunnable implements Runnable {
    public int resId;
    public SharedDivingSession session;

    @Override
    public void run() {
        Toast t = Toast.makeText(session.mDivingActivity, session.mDivingActivity.getString(resId), Toast.LENGTH_LONG);
        t.show();
    }
}
