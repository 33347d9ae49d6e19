package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.LifeControlActivity;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.vallerix.divecomputer.android.ToolbarController;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Settings screen for health condition, water type, nitrox mix, display mode and housing; each
 * choice is written to the cloud config and the session config as soon as it changes.
 */
public class DiveComputerSettingActivity extends LifeControlActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dive_computer_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ToolbarController controller = new ToolbarController(this, toolbar);
        ArrayList<ToolbarController.ToolbarField> toolbarFields = new ArrayList<>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        ArrayList<String> _titles = new ArrayList<>();

        _titles.add(getString(R.string.dive_computer));
        // The only toolbar action returns through onBackPressed, so the toolbar back and the
        // system back behave the same.
        listeners.add(new DiveComputerSettingActivity$13(this));

        // The same 4727 is passed here and to setFields below; keep the two in step if one
        // changes.
        toolbarFields.add(new ToolbarController.ToolbarField(11, listeners, _titles, 4727));

        controller.setFields(toolbarFields, 4727);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        final RadioButton conditionIsGreat = (RadioButton) findViewById(R.id.condition_great);
        final RadioButton conditionIsNormal = (RadioButton) findViewById(R.id.condition_normal);
        final RadioButton conditionIsPoor = (RadioButton) findViewById(R.id.condition_poor);

        final RadioButton seaWater = (RadioButton) findViewById(R.id.sea_water);
        final RadioButton freshWater = (RadioButton) findViewById(R.id.fresh_water);

        final SeekBar nitroxSeekBar = (SeekBar) findViewById(R.id.nitrox_seek_bar);
        final TextView nitroxText = (TextView) findViewById(R.id.nitrox_text);
        final TextView nitroxText3 = (TextView) findViewById(R.id.text3);

        final RadioButton compassMode = (RadioButton) findViewById(R.id.compass_mode);
        final RadioButton graphMode = (RadioButton) findViewById(R.id.graph_mode);

        final RadioButton mpac = (RadioButton) findViewById(R.id.mpac_mode);
        final RadioButton patima  = (RadioButton) findViewById(R.id.patima_mode);
        final RadioButton universal  = (RadioButton) findViewById(R.id.universial_mode);
        final RadioButton xpoovv  = (RadioButton) findViewById(R.id.xpoovv_mode);


        // Radio buttons that share a group uncheck each other, so only the checked one's listener
        // writes a value.
        final ConfigObject configObject = SessionHolder.getConfig();

        long conditionValue = configObject.getHealthCondition();
        // Any value other than 0 or 1 shows as poor, so an unknown stored value is read as the
        // worst condition.
        if(conditionValue == 0) {
            conditionIsGreat.setChecked(true);
        } else if(conditionValue == 1) {
            conditionIsNormal.setChecked(true);
        } else {
            conditionIsPoor.setChecked(true);
        }

        // Only 0 means sea water; every other value shows fresh water.
        if(configObject.getSeaType() == 0) {
            seaWater.setChecked(true);
        } else {
            freshWater.setChecked(true);
        }

        long nitroxValue = configObject.getNitrox();
        // A stored 0 is treated as unset and shown as 21, the air mix. For example, 32 gives
        // progress 11 and the label "nitrox".
        if(nitroxValue == 0) nitroxValue = 21;
        if(nitroxValue == 21) {
            nitroxText3.setText(getString(R.string.air));
        } else {
            nitroxText3.setText(getString(R.string.nitrox));
        }
        // Progress is the percentage minus 21, so a value below 21 would give a negative progress.
        nitroxSeekBar.setProgress((int)(nitroxValue-21));
        nitroxText.setText(String.format(Locale.ENGLISH, "%d", nitroxValue));

        if(configObject.getComputerMode() == 0) {
            compassMode.setChecked(true);
        } else {
            graphMode.setChecked(true);
        }

        // Any housing value other than 8, 12 or 11, including 2, shows the mpac image and button.
        if(configObject.getHousingMode() == 8) {
            ((ImageView)findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_patima);
            patima.toggle();
        } else if(configObject.getHousingMode() == 12) {
            // Fewer than three cameras selects the image without the wide lens, matching the check
            // in the housing listener for 12.
            if(Camera.getNumberOfCameras() < 3) {
                ((ImageView)findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_xpoovv_nowide);
            } else {
                ((ImageView)findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_xpoovv_wide);
            }
            xpoovv.toggle();
        } else if(configObject.getHousingMode() == 11) {
            ((ImageView)findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_universal);
            universal.toggle();
        } else {
            ((ImageView)findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_mpac);
            mpac.toggle();
        }

        // The listeners are attached only once the saved values are shown, so opening the screen
        // writes nothing; each later change writes its value.
        conditionIsGreat.setOnCheckedChangeListener(new DiveComputerSettingActivity$1(this));
        conditionIsNormal.setOnCheckedChangeListener(new DiveComputerSettingActivity$2(this));
        conditionIsPoor.setOnCheckedChangeListener(new DiveComputerSettingActivity$3(this));
        seaWater.setOnCheckedChangeListener(new DiveComputerSettingActivity$4(this));
        freshWater.setOnCheckedChangeListener(new DiveComputerSettingActivity$5(this));
        nitroxSeekBar.setOnSeekBarChangeListener(new DiveComputerSettingActivity$6(this, nitroxText, nitroxText3));
        compassMode.setOnCheckedChangeListener(new DiveComputerSettingActivity$7(this));
        graphMode.setOnCheckedChangeListener(new DiveComputerSettingActivity$8(this));
        mpac.setOnCheckedChangeListener(new DiveComputerSettingActivity$9(this));
        patima.setOnCheckedChangeListener(new DiveComputerSettingActivity$10(this));
        universal.setOnCheckedChangeListener(new DiveComputerSettingActivity$11(this));
        xpoovv.setOnCheckedChangeListener(new DiveComputerSettingActivity$12(this));
    }
}
