package com.vallerix.divecomputer.hardwarefunctions.firmware;

import android.app.Activity;

import g.a.a.a.g_2;

public class DfuService extends g_2 {

    @Override
    public Class<? extends Activity> b() {
        return NotificationActivity.class;
    }

    @Override
    public boolean c() {
        return true;
    }
}
