/*
 * Copies the log's values from the extras into two spinners and four text fields, then reads them
 * back on Save and returns RESULT_OK. The up arrow goes through onBackPressed. Only Save sets a
 * result in this class.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.util.LifeControlActivity;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;

/**
 * Edits a log's equipment and conditions. Started by the log detail screen (request 909) with
 * "dbLogAirMix" (index into LogObject.AIR_KINDS), "dbLogExposureProtection" (index into
 * LogObject.PROTECT_KIND), "dbLogThickness" (mm), "dbLogWeights" (kg), "dbLogNitrox" (%) as ints and
 * "dbLogVisibility" (m) as a float; Save returns the edited values under the same extras.
 */
public class DetailInfoActivity extends LifeControlActivity {

    public Toolbar toolbar;
    public Spinner airMixSpinner;
    public Spinner exposureProtectionSpinner;
    public EditText thicknessEdit;
    public EditText weightsEdit;
    public EditText nitroxEdit;
    public EditText visibilityEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_info);
        toolbar = findViewById(R.id.toolbar);
        airMixSpinner = findViewById(R.id.sp_air_mix);
        exposureProtectionSpinner = findViewById(R.id.sp_exposure_protection);
        thicknessEdit = findViewById(R.id.et_thickness);
        weightsEdit = findViewById(R.id.et_weights);
        nitroxEdit = findViewById(R.id.et_nitrox);
        visibilityEdit = findViewById(R.id.et_visibility);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        airMixSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, LogObject.AIR_KINDS));
        exposureProtectionSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, LogObject.PROTECT_KIND));

        Intent intent = getIntent();
        // The spinner selection is the index passed in, so these extras must be positions within
        // AIR_KINDS and PROTECT_KIND.
        airMixSpinner.setSelection(intent.getIntExtra("dbLogAirMix", 0));
        exposureProtectionSpinner.setSelection(intent.getIntExtra("dbLogExposureProtection", 0));
        // The numbers are shown as their plain decimal text, for example 7 becomes "7". The float
        // visibility shows a decimal part, so 0 appears as "0.0" and 12.5 as "12.5".
        thicknessEdit.setText("" + intent.getIntExtra("dbLogThickness", 0));
        weightsEdit.setText("" + intent.getIntExtra("dbLogWeights", 0));
        nitroxEdit.setText("" + intent.getIntExtra("dbLogNitrox", 0));
        visibilityEdit.setText("" + intent.getFloatExtra("dbLogVisibility", 0f));
    }

    /**
     * The text is trimmed and read as a whole number. Any text Integer.parseInt rejects gives 0,
     * so the result is 0 for "", for "12.5" and for values beyond the int range. " 12 " gives 12.
     */
    public static int parseInt(EditText edit) {
        try {
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The same rule holds for decimals. "12.5" gives 12.5, while "12,5" and "" give 0.
     * Float.parseFloat also accepts forms such as "1e3", which gives 1000.
     */
    public static float parseFloat(EditText edit) {
        try {
            return Float.parseFloat(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_save provides the action_save item handled below.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save) {
            // The result uses the same extra names as the input, so the caller can read them with
            // the keys it sent. Empty or invalid numbers come back as 0 rather than keeping their
            // old values.
            Intent intent = new Intent();
            intent.putExtra("dbLogAirMix", airMixSpinner.getSelectedItemPosition());
            intent.putExtra("dbLogExposureProtection", exposureProtectionSpinner.getSelectedItemPosition());
            intent.putExtra("dbLogThickness", parseInt(thicknessEdit));
            intent.putExtra("dbLogWeights", parseInt(weightsEdit));
            intent.putExtra("dbLogNitrox", parseInt(nitroxEdit));
            intent.putExtra("dbLogVisibility", parseFloat(visibilityEdit));
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
