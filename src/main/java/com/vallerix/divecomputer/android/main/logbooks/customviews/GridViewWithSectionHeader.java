/*
 * A subclass of StickyGridHeadersGridView that adds no behavior of its own. It forwards the three
 * standard view constructors, and its getHeaderView override only delegates to the parent. It can
 * be declared in XML layouts through the two- and three-argument constructors.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vallerix.divecomputer.android.main.sharerooms.view.StickyGridHeadersGridView;

public class GridViewWithSectionHeader extends StickyGridHeadersGridView {

    public GridViewWithSectionHeader(Context context) {
        super(context);
    }

    public GridViewWithSectionHeader(Context context,
                                    AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithSectionHeader(Context context,
                                       AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View getHeaderView(int position)
    {
        return super.getHeaderView(position);
    }
}
