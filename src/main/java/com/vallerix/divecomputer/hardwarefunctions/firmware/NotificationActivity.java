package com.vallerix.divecomputer.hardwarefunctions.firmware;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallerix.divecomputer.android.more.SettingActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Target of the DFU notification. It only forwards to the DFU screen and then closes.
 */
public class NotificationActivity extends Activity {


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // when started as the root of a task, rebuild the stack: settings screen first, then the DFU progress screen
        if (isTaskRoot()) {
            final Intent main = new Intent(this, SettingActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Intent progress = new Intent(this, DfuActivity.class);
            progress.putExtras(getIntent().getExtras()); // copy all extras
            // the DFU screen reads the device under its own names
            progress.putExtra("Name", getIntent().getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
            progress.putExtra("Address", getIntent().getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
            startActivities(new Intent[]{main, progress});
        }
        // When other screens already exist in the task, nothing is started and they stay as they
        // are.
        finish();
    }
}
