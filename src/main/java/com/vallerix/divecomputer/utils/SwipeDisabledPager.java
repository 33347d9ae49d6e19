package com.vallerix.divecomputer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager the user cannot swipe: touches are neither intercepted nor handled, so pages change
 * only through setCurrentItem.
 */
public class SwipeDisabledPager extends ViewPager {

    public SwipeDisabledPager(Context context) {
        super(context);
    }

    public SwipeDisabledPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting lets child views of the pages still get their touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming the event means a swipe never moves the pager.
        return false;
    }
}
