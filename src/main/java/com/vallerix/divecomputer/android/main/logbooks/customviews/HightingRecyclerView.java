/*
 * A RecyclerView that also holds a DiveGraphView reference through a getter and setter; nothing
 * else in the class reads it. smoothScrollToPosition only delegates to RecyclerView, and both
 * constructors forward unchanged.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import androidx.recyclerview.widget.RecyclerView;

public class HightingRecyclerView extends RecyclerView {
    public DiveGraphView diveGraphView;
    public DiveGraphView getDiveGraphView() {
        return diveGraphView;
    }
    public void setDiveGraphView(DiveGraphView diveGraphView) {
        this.diveGraphView = diveGraphView;
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
    }

    public HightingRecyclerView(Context context) {
        super(context);
    }

    public HightingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
