package com.vallerix.divecomputer.android.appGuide.miniParingTutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vallerix.divecomputer.R;

/**
 * Guide to pairing the DIVEROID mini. Opened from the settings to register a mini (the default),
 * or from the main screen with "isRegisterMode" false while its scan for the mini is still
 * running. The pairing itself is done by the caller; closing the guide returns RESULT_OK.
 */
public class MiniPairActivity extends AppCompatActivity {

    public boolean isRegisterMode = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_pair);

        isRegisterMode = getIntent().getBooleanExtra("isRegisterMode", true);
        ((TextView) findViewById(R.id.tx_mini_pair_title)).setText(isRegisterMode ? R.string.mini_pair_register_title : R.string.mini_pair_search_title);
    }

    public void onMiniPairDone(View v) {
        setResult(RESULT_OK);
        finish();
    }
}
