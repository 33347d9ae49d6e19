/*
 * Gives every RecyclerView item the same fixed pixel offsets on all four sides, taken from the
 * public fields, which default to 0.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {
    public int top, bottom, left, right;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = bottom;
        outRect.left = left;
        outRect.right = right;
        outRect.top = top;
    }
}
