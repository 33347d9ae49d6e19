package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.widget.SeekBar;
import android.widget.TextView;

import app.cloud.FirebaseHelper;
import app.cloud.DbPaths;

import com.vallerix.divecomputer.R;

import java.util.Locale;

/**
 * Maps seek bar progress to an oxygen percentage by adding 21; progress 0 is air.
 */
public class DiveComputerSettingActivity$6 implements SeekBar.OnSeekBarChangeListener {
    public final DiveComputerSettingActivity activity;
    public final TextView nitroxValueText;
    public final TextView nitroxTypeText;

    public DiveComputerSettingActivity$6(DiveComputerSettingActivity diveComputerSettingActivity, TextView textView, TextView textView2) {
        this.activity = diveComputerSettingActivity;
        this.nitroxValueText = textView;
        this.nitroxTypeText = textView2;
    }

    /**
     * Every change writes to the cloud, also while dragging. For example, progress 11 writes 32.
     */
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        this.nitroxValueText.setText(String.format(Locale.ENGLISH, "%d", new Object[]{Integer.valueOf(i + 21)}));
        if (i == 0) {
            this.nitroxTypeText.setText(this.activity.getString(R.string.air));
        } else {
            this.nitroxTypeText.setText(this.activity.getString(R.string.nitrox));
        }
        FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "nitrox", Integer.valueOf(i + 21));
        SessionHolder.getConfig().setNitrox(i + 21);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
