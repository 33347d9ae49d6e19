/*
 * An image view drawn as a radio button, where setCheckState swaps between the on and off
 * drawables. The view keeps no state, so callers decide which button in a group is on.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vallerix.divecomputer.R;

public class TripRadioBt extends ImageView {
    public TripRadioBt(Context context) {
        super(context);
    }

    public TripRadioBt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TripRadioBt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCheckState(boolean isChecked){
        if (isChecked) {
            setImageResource(R.drawable.radiobtn_on);
        } else {
            setImageResource(R.drawable.radiobtn_off);
        }
    }

}
