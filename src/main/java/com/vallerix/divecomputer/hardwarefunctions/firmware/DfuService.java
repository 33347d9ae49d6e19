/*
 * DFU service whose progress notification opens NotificationActivity; isDebug always returns true.
 */
package com.vallerix.divecomputer.hardwarefunctions.firmware;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    public Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }

    @Override
    public boolean isDebug() {
        return true;
    }
}
