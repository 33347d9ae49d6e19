/*
 * onCreate builds a toolbar whose only field goes back. onResume checks the radio button for the
 * session config's unit system with listeners detached. It then attaches listeners that save only
 * the button becoming checked. saveUnitSystem writes the value to the cloud config, the session
 * config and the preference, in that order.
 */
package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import app.cloud.DbPaths;
import app.cloud.FirebaseHelper;
import app.util.LifeControlActivity;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.ToolbarController;

import java.util.ArrayList;

/**
 * General settings: the unit system (0 metric, 1 imperial), written to the cloud config, the
 * session config and the "unitSystem" preference that the screens read.
 */
public class GeneralSettingActivity extends LifeControlActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ToolbarController controller = new ToolbarController(this, toolbar);
        ArrayList<ToolbarController.ToolbarField> toolbarFields = new ArrayList<>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        titles.add(getString(R.string.general_setting));
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbarFields.add(new ToolbarController.ToolbarField(11, listeners, titles, 9062));
        // The same field id, 9062, is given to the field and to setFields.
        controller.setFields(toolbarFields, 9062);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Looked up on each resume so the checked button follows the stored value after returning
        // to the screen.
        final RadioButton metric = (RadioButton) findViewById(R.id.unit_metric);
        final RadioButton imperial = (RadioButton) findViewById(R.id.unit_imperial);

        // The stored value is checked first, so restoring it writes nothing.
        metric.setOnCheckedChangeListener(null);
        imperial.setOnCheckedChangeListener(null);
        // Any value other than 0 checks the imperial button.
        if (SessionHolder.getConfig().getUnitSystem() == 0) {
            metric.setChecked(true);
        } else {
            imperial.setChecked(true);
        }

        metric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A button losing its check also reports, with false; ignoring that keeps one save
                // per change.
                if (isChecked) saveUnitSystem(0);
            }
        });
        imperial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) saveUnitSystem(1);
            }
        });
    }

    /**
     * Also callable directly; it does not touch the radio buttons, so a caller must update them
     * itself if the screen is showing.
     */
    public void saveUnitSystem(int unitSystem) {
        FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "unitSystem", unitSystem);
        SessionHolder.getConfig().setUnitSystem(unitSystem);
        SharedPreferenceHelper.instance.putInt("unitSystem", unitSystem);
    }
}
