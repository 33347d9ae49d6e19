/*
 * Shows message as a long toast on the session's activity; both fields must be set before run.
 */
package com.vallerix.divecomputer.android.diving;

import android.widget.Toast;

public class ToastRunnable implements Runnable {
    public String message;
    public SharedDivingSession session;

    @Override
    public void run() {
        Toast t = Toast.makeText(session.mDivingActivity, message, Toast.LENGTH_LONG);
        t.show();
    }
}
