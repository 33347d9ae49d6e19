/*
 * An Animation that changes a view's layout width and height from start values to end values over
 * 150 ms. On each frame it writes new sizes into the LayoutParams and requests a layout.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.util.StringUtil;

public class ResizeAnimation extends Animation {
    public View view;
    public float heightTo;
    public float heightFrom;
    public float widthTo;
    public float widthFrom;

    /**
     * Target sizes come first in the arguments, start sizes second.
     */
    public ResizeAnimation(View v, float toWidth, float toHeight, float fromWidth, float fromHeight) {
        heightFrom = fromHeight;
        widthFrom = fromWidth;

        heightTo = toHeight;
        widthTo = toWidth;
        view = v;
        setDuration(150);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Width and height use the same fraction, so they move in step.
        float height = StringUtil.interpolate(heightFrom, heightTo, interpolatedTime);
        float width = StringUtil.interpolate(widthFrom, widthTo, interpolatedTime);

        ViewGroup.LayoutParams p = view.getLayoutParams();
        // Truncated to whole pixels and written into the view's existing LayoutParams object.
        p.height = (int) height;
        p.width = (int) width;
        view.requestLayout();
    }
}
