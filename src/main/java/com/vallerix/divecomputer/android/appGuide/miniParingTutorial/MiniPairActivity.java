package com.vallerix.divecomputer.android.appGuide.miniParingTutorial;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.ble.BluetoothListener;
import app.ble.WeakHandler;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.BleDeviceObject;

/**
 * Guide to pairing the DIVEROID mini. Opened from the settings to register a mini (the default):
 * the guide then scans for the mini itself, pairs it as the main screen does and shows it
 * registered. The main screen opens it with "isRegisterMode" false while its own scan runs.
 * Closing the guide returns RESULT_OK.
 */
public class MiniPairActivity extends AppCompatActivity implements WeakHandler.Listener {

    public boolean isRegisterMode = true;

    // The guide's own scan in register mode; null while the main screen scans.
    private BluetoothListener bleListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_pair);

        // A missing extra counts as register mode, so only the main screen's explicit false turns
        // the guide's own scan off.
        isRegisterMode = getIntent().getBooleanExtra("isRegisterMode", true);
        ((TextView) findViewById(R.id.tx_mini_pair_title)).setText(isRegisterMode ? R.string.mini_pair_register_title : R.string.mini_pair_search_title);
        if (isRegisterMode) {
            // The handler is created only here, so messages reach onMessage only in register mode,
            // where bleListener is set.
            bleListener = new BluetoothListener(this, false, new WeakHandler(this));
            bleListener.startBleScan(this);
        }
    }

    @Override
    public void onMessage(Message message) {
        if (message.what == 1) { /* a mini not paired yet: it becomes the paired one */
            bleListener.pair((BleDeviceObject) message.getData().getParcelable("BleDeviceObject"));
        } else if (message.what == 0) { /* the paired mini connected */
            ((TextView) findViewById(R.id.tx_mini_pair_title)).setText(R.string.mini_pair_registered_title);
        }
    }

    /**
     * Returns RESULT_OK whether or not a mini was registered.
     */
    public void onMiniPairDone(View v) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        // The registered mini is connected again when a dive starts from the main screen.
        if (bleListener != null) {
            bleListener.close();
        }
        super.onDestroy();
    }
}
