/*
 * An image view that shows a check-mark drawable when checked and a transparent image otherwise.
 * It stores no state, so the caller keeps track of whether it is checked.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.vallerix.divecomputer.R;

public class TripCheckBox extends AppCompatImageView {


    /**
     * The view must already have LayoutParams, whether from a parent or set directly;
     * setLayoutParams then requests a new layout.
     */
    public void setSize(int width, int height){
        ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = width;
            lp.height = height;
        setLayoutParams(lp);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCheckState(boolean isChecked){
        if (isChecked) {
            setImageResource(R.drawable.checkbox_chk);
        } else {
            setImageResource(android.R.color.transparent);
        }
    }

    public TripCheckBox(Context context) {
        super(context);
    }

    public TripCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
