package com.vallerix.divecomputer.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/*
    Linear layout manager that scales each item by its distance from the list's centre:
    the item in the centre is shown full size, items towards the edges shrink down to minScale.
*/
public class ZoomCenterCardLayoutManager extends LinearLayoutManager {

    // Scale of an item at one half of the list's extent (or further) from the centre
    public float minScale = 0.7f;

    public ZoomCenterCardLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Layout places children without scrolling, so the scales are set here as well as in the
        // scroll calls.
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        // Only a scroll along the orientation moves the children, so the scales are recomputed
        // only then.
        if (getOrientation() == HORIZONTAL) {
            scaleChildren();
        }
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (getOrientation() == VERTICAL) {
            scaleChildren();
        }
        return scrolled;
    }

    public void scaleChildren() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        float center = horizontal ? getWidth() / 2.0f : getHeight() / 2.0f;
        // Half the extent is used as the limit: an item at the edge of the list, or beyond it, is
        // shown at minScale.
        float limit = center;
        // The size is zero before the first measure. This also keeps the division below from
        // dividing by zero.
        if (limit <= 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            float childCenter = horizontal
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.0f;
            float distance = Math.min(limit, Math.abs(center - childCenter));
            // Example: width 1000 gives centre 500. A child centred at 750 is 250 away, so 1 − 0.3
            // × 250 / 500 = 0.85. At 0 or 1000 the scale is 0.7.
            float scale = 1.0f - (1.0f - minScale) * distance / limit;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
