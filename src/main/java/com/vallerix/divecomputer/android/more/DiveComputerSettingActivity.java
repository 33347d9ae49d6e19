/*
 * Shows and edits the dive computer settings: health condition, water type, nitrox mix, display
 * mode and housing. On every resume, onResume reads the shared session config from SessionHolder,
 * checks the matching radio buttons, sets the seek bar and housing picture, then attaches one
 * listener per control. When its control becomes selected or moves, each listener writes the new
 * value to the cloud config path through FirebaseHelper and into the session config, so the next
 * resume shows it. Housing listeners also store the value in shared preferences and swap the
 * housing picture. The toolbar's one field routes back through onBackPressed.
 */
package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import app.util.LifeControlActivity;
import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Settings screen built on LifeControlActivity; it keeps no fields of its own, and every value it
 * shows or changes lives in the session config.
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
        // The toolbar becomes the support action bar before ToolbarController is given it.
        setSupportActionBar(toolbar);

        ToolbarController controller = new ToolbarController(this, toolbar);
        // The titles and listeners lists are passed side by side inside one ToolbarField: a single
        // title, the dive computer label, with a single click listener that goes back.
        ArrayList<ToolbarController.ToolbarField> toolbarFields = new ArrayList<>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        ArrayList<String> _titles = new ArrayList<>();

        _titles.add(getString(R.string.dive_computer));
        listeners.add(new ToolbarBackListener(this));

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

        // Views are looked up again and every control is reset from the session config on each
        // resume, so values changed while the screen was paused show when it returns.
        final RadioButton conditionIsGreat = (RadioButton) findViewById(R.id.condition_great);
        final RadioButton conditionIsNormal = (RadioButton) findViewById(R.id.condition_normal);
        final RadioButton conditionIsPoor = (RadioButton) findViewById(R.id.condition_poor);

        final RadioButton seaWater = (RadioButton) findViewById(R.id.sea_water);
        final RadioButton freshWater = (RadioButton) findViewById(R.id.fresh_water);

        final SeekBar nitroxSeekBar = (SeekBar) findViewById(R.id.nitrox_seek_bar);
        final TextView nitroxText = (TextView) findViewById(R.id.nitrox_text);
        final TextView nitroxTypeText = (TextView) findViewById(R.id.text3);

        final RadioButton compassMode = (RadioButton) findViewById(R.id.compass_mode);
        final RadioButton graphMode = (RadioButton) findViewById(R.id.graph_mode);

        final RadioButton mpac = (RadioButton) findViewById(R.id.mpac_mode);
        final RadioButton patima  = (RadioButton) findViewById(R.id.patima_mode);
        final RadioButton universal  = (RadioButton) findViewById(R.id.universial_mode);
        final RadioButton xpoovv  = (RadioButton) findViewById(R.id.xpoovv_mode);


        // The listeners attached below update this same session object, so it and the controls
        // stay in step.
        final ConfigObject configObject = SessionHolder.getConfig();

        long conditionValue = configObject.getHealthCondition();
        // Health condition 0 checks great and 1 checks normal; any other value, including
        // out-of-range ones, checks poor.
        if(conditionValue == 0) {
            conditionIsGreat.setChecked(true);
        } else if(conditionValue == 1) {
            conditionIsNormal.setChecked(true);
        } else {
            conditionIsPoor.setChecked(true);
        }

        // Sea type 0 checks sea water; any other value checks fresh water.
        if(configObject.getSeaType() == 0) {
            seaWater.setChecked(true);
        } else {
            freshWater.setChecked(true);
        }

        long nitroxValue = configObject.getNitrox();
        // A stored 0 is shown as 21, the air mix; only the local copy changes, and the session
        // config keeps its 0.
        if(nitroxValue == 0) nitroxValue = 21;
        if(nitroxValue == 21) {
            nitroxTypeText.setText(getString(R.string.air));
        } else {
            nitroxTypeText.setText(getString(R.string.nitrox));
        }
        // Seek bar progress is the mix minus 21: a stored 32 gives progress 11 and 21 gives
        // progress 0, and NitroxSeekBarListener adds the 21 back.
        nitroxSeekBar.setProgress((int)(nitroxValue-21));
        // Locale.ENGLISH keeps the digits in ASCII whatever the device locale is.
        nitroxText.setText(String.format(Locale.ENGLISH, "%d", nitroxValue));

        // Computer mode 0 checks compass mode; any other value checks graph mode.
        if(configObject.getComputerMode() == 0) {
            compassMode.setChecked(true);
        } else {
            graphMode.setChecked(true);
        }

        // Housing 8 is patima, 12 is xpoovv and 11 is universal; any other value, including the 2
        // that MpacHousingListener writes, falls through to mpac. Each branch sets the picture and
        // the radio button together.
        if(configObject.getHousingMode() == 8) {
            ((ImageView)findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_patima);
            // RadioButton.toggle only checks a button that is unchecked and never unchecks it, so
            // here it acts like setChecked(true).
            patima.toggle();
        } else if(configObject.getHousingMode() == 12) {
            // Fewer than three cameras reported by the Camera API picks the nowide picture, and
            // three or more picks the wide one; XpoovvHousingListener repeats the same test.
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
        conditionIsGreat.setOnCheckedChangeListener(new GreatConditionListener(this));
        conditionIsNormal.setOnCheckedChangeListener(new NormalConditionListener(this));
        conditionIsPoor.setOnCheckedChangeListener(new PoorConditionListener(this));
        seaWater.setOnCheckedChangeListener(new SeaWaterListener(this));
        freshWater.setOnCheckedChangeListener(new FreshWaterListener(this));
        nitroxSeekBar.setOnSeekBarChangeListener(new NitroxSeekBarListener(this, nitroxText, nitroxTypeText));
        compassMode.setOnCheckedChangeListener(new CompassModeListener(this));
        graphMode.setOnCheckedChangeListener(new GraphModeListener(this));
        mpac.setOnCheckedChangeListener(new MpacHousingListener(this));
        patima.setOnCheckedChangeListener(new PatimaHousingListener(this));
        universal.setOnCheckedChangeListener(new UniversalHousingListener(this));
        xpoovv.setOnCheckedChangeListener(new XpoovvHousingListener(this));
    }

    /**
     * Holds no state; it only reacts to the great button's checked changes.
     */
    private static class GreatConditionListener implements CompoundButton.OnCheckedChangeListener {
        public GreatConditionListener(DiveComputerSettingActivity diveComputerSettingActivity) {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // A checked change fires for the button losing selection as well as the one gaining
            // it, so this test lets only the newly selected button write.
            if (isChecked) {
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "healthCondition", 0);
                // The session copy is set directly as well, because onResume reads from
                // SessionHolder and not from the cloud.
                SessionHolder.getConfig().setHealthCondition(0);
            }
        }
    }

    /**
     * Same steps as GreatConditionListener, writing health condition 1.
     */
    private static class NormalConditionListener implements CompoundButton.OnCheckedChangeListener {
        public NormalConditionListener(DiveComputerSettingActivity diveComputerSettingActivity) {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "healthCondition", 1);
                SessionHolder.getConfig().setHealthCondition(1);
            }
        }
    }

    /**
     * Same steps as GreatConditionListener, writing health condition 2, the value onResume also
     * shows for any unknown number.
     */
    private static class PoorConditionListener implements CompoundButton.OnCheckedChangeListener {
        public PoorConditionListener(DiveComputerSettingActivity diveComputerSettingActivity) {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "healthCondition", 2);
                SessionHolder.getConfig().setHealthCondition(2);
            }
        }
    }

    /**
     * Writes sea type 0 when sea water becomes selected.
     */
    private static class SeaWaterListener implements CompoundButton.OnCheckedChangeListener {
        public SeaWaterListener(DiveComputerSettingActivity diveComputerSettingActivity) {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "seaType", 0);
                SessionHolder.getConfig().setSeaType(0);
            }
        }
    }

    /**
     * Writes sea type 1 when fresh water becomes selected; onResume shows any non-zero value as
     * fresh.
     */
    private static class FreshWaterListener implements CompoundButton.OnCheckedChangeListener {
        public FreshWaterListener(DiveComputerSettingActivity diveComputerSettingActivity) {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "seaType", 1);
                SessionHolder.getConfig().setSeaType(1);
            }
        }
    }

    /**
     * Keeps the two text views found in onResume so it can update them on each move, and the
     * activity for string lookup.
     */
    private static class NitroxSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public final DiveComputerSettingActivity activity;
        public final TextView nitroxValueText;
        public final TextView nitroxTypeText;

        public NitroxSeekBarListener(DiveComputerSettingActivity diveComputerSettingActivity, TextView nitroxValueText, TextView nitroxTypeText) {
            this.activity = diveComputerSettingActivity;
            this.nitroxValueText = nitroxValueText;
            this.nitroxTypeText = nitroxTypeText;
        }

        /**
         * Every change writes to the cloud, also while dragging. For example, progress 11 writes 32.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The shown number is progress plus 21, undoing the offset onResume applied.
            this.nitroxValueText.setText(String.format(Locale.ENGLISH, "%d", new Object[]{Integer.valueOf(progress + 21)}));
            // Progress 0 is 21 and is labelled air, the same rule onResume uses for the stored
            // value.
            if (progress == 0) {
                this.nitroxTypeText.setText(this.activity.getString(R.string.air));
            } else {
                this.nitroxTypeText.setText(this.activity.getString(R.string.nitrox));
            }
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "nitrox", Integer.valueOf(progress + 21));
            // The session copy takes the same value as the cloud field, so a resume puts the bar
            // back where it was left.
            SessionHolder.getConfig().setNitrox(progress + 21);
        }

        /**
         * Touch start and stop need no work, since each progress change has already been written.
         */
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Writes computer mode 0 when compass mode becomes selected.
     */
    private static class CompassModeListener implements CompoundButton.OnCheckedChangeListener {
        public CompassModeListener(DiveComputerSettingActivity diveComputerSettingActivity) {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "computerMode", 0);
                SessionHolder.getConfig().setComputerMode(0);
            }
        }
    }

    /**
     * Writes computer mode 1 when graph mode becomes selected; onResume shows any non-zero value
     * as graph.
     */
    private static class GraphModeListener implements CompoundButton.OnCheckedChangeListener {
        public GraphModeListener(DiveComputerSettingActivity diveComputerSettingActivity) {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "computerMode", 1);
                SessionHolder.getConfig().setComputerMode(1);
            }
        }
    }

    /**
     * Housing listeners keep the activity so they can reach the controller image after onResume
     * has returned.
     */
    private static class MpacHousingListener implements CompoundButton.OnCheckedChangeListener {
        public final DiveComputerSettingActivity activity;

        public MpacHousingListener(DiveComputerSettingActivity diveComputerSettingActivity) {
            this.activity = diveComputerSettingActivity;
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                // Mpac is stored as 2, which onResume reaches only through its fallback branch.
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "housingMode", Integer.valueOf(2));
                SessionHolder.getConfig().setHousingMode(2);
                // Housing is the only setting on this screen also saved to shared preferences,
                // under the same key name as the cloud field.
                SharedPreferenceHelper.instance.putInt("housingMode", 2);
                ((ImageView) this.activity.findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_mpac);
            }
        }
    }

    /**
     * Writes housing 8 and shows the patima picture, matching the first branch in onResume.
     */
    private static class PatimaHousingListener implements CompoundButton.OnCheckedChangeListener {
        public final DiveComputerSettingActivity activity;

        public PatimaHousingListener(DiveComputerSettingActivity diveComputerSettingActivity) {
            this.activity = diveComputerSettingActivity;
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "housingMode", Integer.valueOf(8));
                SessionHolder.getConfig().setHousingMode(8);
                SharedPreferenceHelper.instance.putInt("housingMode", 8);
                ((ImageView) this.activity.findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_patima);
            }
        }
    }

    /**
     * Writes housing 11 and shows the universal picture.
     */
    private static class UniversalHousingListener implements CompoundButton.OnCheckedChangeListener {
        public final DiveComputerSettingActivity activity;

        public UniversalHousingListener(DiveComputerSettingActivity diveComputerSettingActivity) {
            this.activity = diveComputerSettingActivity;
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "housingMode", Integer.valueOf(11));
                SessionHolder.getConfig().setHousingMode(11);
                SharedPreferenceHelper.instance.putInt("housingMode", 11);
                ((ImageView) this.activity.findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_universal);
            }
        }
    }

    /**
     * Writes housing 12; the picture depends on the device's camera count, as in onResume.
     */
    private static class XpoovvHousingListener implements CompoundButton.OnCheckedChangeListener {
        public final DiveComputerSettingActivity activity;

        public XpoovvHousingListener(DiveComputerSettingActivity diveComputerSettingActivity) {
            this.activity = diveComputerSettingActivity;
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "housingMode", Integer.valueOf(12));
                SessionHolder.getConfig().setHousingMode(12);
                SharedPreferenceHelper.instance.putInt("housingMode", 12);
                // Camera count is read again on each selection rather than kept from onResume.
                if (Camera.getNumberOfCameras() < 3) {
                    ((ImageView) this.activity.findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_xpoovv_nowide);
                } else {
                    ((ImageView) this.activity.findViewById(R.id.controller)).setImageResource(R.drawable.img_housing_xpoovv_wide);
                }
            }
        }
    }

    /**
     * Lets the toolbar field's click reuse the activity's own back handling.
     */
    private static class ToolbarBackListener implements View.OnClickListener {
        public final DiveComputerSettingActivity activity;

        public ToolbarBackListener(DiveComputerSettingActivity diveComputerSettingActivity) {
            this.activity = diveComputerSettingActivity;
        }

        public void onClick(View view) {
            this.activity.onBackPressed();
        }
    }
}
