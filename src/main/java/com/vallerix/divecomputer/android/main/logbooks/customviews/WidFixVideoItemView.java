package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.Nullable;

/**
 * VideoView whose height is forced to 0.5626 times the measured width, roughly 16:9.
 */
public class WidFixVideoItemView extends VideoView {

    public WidFixVideoItemView(Context context) {
        super(context);
    }

    public WidFixVideoItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WidFixVideoItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // This compares raw measure specs, mode bits included; the layout params are only
        // rewritten when the spec height is off from the ratio.
        if(params!=null && Math.abs(heightMeasureSpec - 0.5626f * widthMeasureSpec)>=1.0f) {
            params.width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 1080 gives height 607.
            params.height = (int) (0.5626f * MeasureSpec.getSize(widthMeasureSpec));
            setLayoutParams(params);
            setMeasuredDimension(params.width, params.height);
        } else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
