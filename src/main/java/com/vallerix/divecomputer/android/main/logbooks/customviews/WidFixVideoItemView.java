/*
 * Makes a VideoView 0.5626 times as tall as the width in its width measure spec. When the spec
 * height is 1 px or more off that ratio, onMeasure writes the spec width and derived height into
 * the layout params and reports them as the measured size itself, skipping VideoView's own
 * measuring; otherwise VideoView measures as usual.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.Nullable;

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
        // This compares the sizes in the measure specs; the layout params are only
        // rewritten when the spec height is off from the ratio.
        if(params!=null && Math.abs(MeasureSpec.getSize(heightMeasureSpec) - 0.5626f * MeasureSpec.getSize(widthMeasureSpec))>=1.0f) {
            int oldWidth = params.width;
            int oldHeight = params.height;
            params.width = MeasureSpec.getSize(widthMeasureSpec);
            // e.g. spec width 1080 gives (int)607.608 = 607; on the next pass a spec height of 607
            // is within 1 px of 607.608, so the else branch runs and the resizing stops.
            params.height = (int) (0.5626f * MeasureSpec.getSize(widthMeasureSpec));
            // setLayoutParams asks for another layout, so it is only called on a real change.
            if (oldWidth != params.width || oldHeight != params.height) {
                setLayoutParams(params);
            }
            setMeasuredDimension(params.width, params.height);
        } else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
