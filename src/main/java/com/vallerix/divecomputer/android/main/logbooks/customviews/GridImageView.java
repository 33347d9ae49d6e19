package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image cell of the media grids: the adapters size it to one column's width.
 */
public class GridImageView extends AppCompatImageView {

    public GridImageView(Context context) {
        super(context);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * w and h go straight into the layout params, so LayoutParams constants such as MATCH_PARENT
     * work as well as pixel sizes.
     */
    public void setSize(int w, int h) {
        // Needs layout params to exist already, so call only after the view has been inflated
        // into a parent.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = w;
        params.height = h;
        // Setting the params again is what makes the view lay itself out with the new size.
        this.setLayoutParams(params);
    }
}
