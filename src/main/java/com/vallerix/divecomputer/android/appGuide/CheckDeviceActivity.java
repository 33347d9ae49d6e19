package com.vallerix.divecomputer.android.appGuide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.main.NewMainActivity;

/**
 * Device guide shown after the first login (InitialActivity.goToCheckDevice stores loginStatus 1)
 * and from the settings' tutorial entry. Finishing it stores loginStatus 2, so later starts go
 * straight to the main screen; opened for a result it only returns, otherwise it opens the main
 * screen with the launch action and extras it was given.
 */
public class CheckDeviceActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_device);
    }

    public void onCheckDone(View v) {
        SharedPreferenceHelper.instance.putInt("loginStatus", 2);

        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
        }
        else {
            Intent intent = new Intent(this, NewMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setAction(getIntent().getAction());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
        finish();
    }
}
