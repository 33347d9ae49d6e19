/*
 * Connects the log screen's filter button to AllinFilterApplier. start keeps the activity and
 * passes its mediaList to the base start. Each progress report shows a toast and increments the
 * activity's processedCount. finishAll rebinds the adapter and plays the filter animation once.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.widget.Toast;

import com.vallerix.divecomputer.android.imgapi.AllinFilterApplier;

public class LogInfoFilterApplier extends AllinFilterApplier {

    /**
     * Set by start before the base start runs; every callback dereferences it.
     */
    public LogInfoActivity activity2;

    /** The log screen's filter button: filters the log's photos and videos as new media. */
    public void start(LogInfoActivity activity) {
        activity2 = activity;
        start(activity, activity.mediaList);
    }

    @Override
    public void finishAll() {
        Toast.makeText(activity2,"End All Filter",Toast.LENGTH_SHORT).show();
        activity2.logInfoAdapter.notifyDataSetChanged();
        activity2.filterAnimationView.setAnimation("img_filter_click.json");
        activity2.filterAnimationView.loop(false);
        activity2.filterAnimationView.playAnimation();
    }

    @Override
    public void reportProgressAt(int prog, float finalProgress, int pos) {
        // prog 0 reports an image with a 1-based position. Otherwise a video percentage is shown
        // as finalProgress × 100 truncated; for example, 0.456 becomes 45.
        if(prog == 0){


            Toast.makeText(activity2.getApplicationContext(), String.format("Process IMG (%d,%d)",
                    pos+1,activity2.mediaList.size()),Toast.LENGTH_SHORT).show();

        }else{
            Toast.makeText(activity2.getApplicationContext(), String.format("(%d Process Video (%d,%d)",
                    (int)(finalProgress*100),pos+1,activity2.mediaList.size()),Toast.LENGTH_SHORT).show();

        }
        activity2.processedCount++;
    }
}
