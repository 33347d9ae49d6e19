/*
 * A LinearLayoutManager whose vertical scrolling can be switched off. canScrollVertically answers
 * false while scrollEnabled is false and otherwise defers to the base class, so a horizontal
 * layout still reports false. Horizontal scrolling is not affected.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LockableLinearLayoutManager extends LinearLayoutManager {
    public boolean scrollEnabled = true;

    public LockableLinearLayoutManager(Context context) {
        super(context);
    }

    public LockableLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean enabled){
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
