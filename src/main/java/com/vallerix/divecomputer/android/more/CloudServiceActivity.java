/*
 * onCreate builds a toolbar whose only field goes back. onResume finds the upload switch on each
 * visit and shows the stored value. It then attaches a listener that writes every toggle to the
 * cloud config, the session config when one exists, and the preference, in that order.
 */
package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.cloud.DbPaths;
import app.cloud.FirebaseHelper;
import app.util.LifeControlActivity;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.ToolbarController;

import java.util.ArrayList;

/**
 * Cloud service settings, also opened from the upload notification: whether photos are uploaded
 * to the cloud ("availableImgUpload"), stored in the cloud config, the session config and the
 * preference MediaUploadService reads.
 */
public class CloudServiceActivity extends LifeControlActivity {

    /**
     * The toolbar's back field calls this too, so both paths end the screen the same way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ToolbarController controller = new ToolbarController(this, toolbar);
        ArrayList<ToolbarController.ToolbarField> toolbarFields = new ArrayList<>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        titles.add(getString(R.string.cloud_service));
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The same field id, 9063, is given to the field and to setFields.
        toolbarFields.add(new ToolbarController.ToolbarField(11, listeners, titles, 9063));
        controller.setFields(toolbarFields, 9063);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding happens in onResume so the switch reflects the value again each time the screen
        // returns.
        final SwitchCompat uploadSwitch = (SwitchCompat) findViewById(R.id.sw_img_upload);
        final ConfigObject config = SessionHolder.getConfig();

        // The stored value is shown first, so restoring it writes nothing.
        uploadSwitch.setOnCheckedChangeListener(null);
        // Without a session config, the preference value is shown, defaulting to off.
        uploadSwitch.setChecked(config == null ? SharedPreferenceHelper.instance.getBoolean("availableImgUpload", false) : config.isAvailableImgUpload());
        uploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "availableImgUpload", isChecked);
                // The config is fetched again here rather than using the one captured above, so a
                // config that appeared after binding is updated too.
                if (SessionHolder.getConfig() != null) SessionHolder.getConfig().setAvailableImgUpload(isChecked);
                SharedPreferenceHelper.instance.putBoolean("availableImgUpload", isChecked);
            }
        });
    }
}
