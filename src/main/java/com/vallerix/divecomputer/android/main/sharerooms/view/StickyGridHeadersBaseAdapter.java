package com.vallerix.divecomputer.android.main.sharerooms.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An interface describing the methods exposed by an Adapter
 * compatible with {@link StickyGridHeadersGridView}.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    /**
     * Get the number of headers in this data set.
     *
     * @return the count of headers
     */
    public int getHeaderCount();

    /**
     * Return the number of items at {@code headerPosition}.
     */
    public int getCountForHeader(int headerPosition);

    /**
     * Return a view for the header at {@code headerPosition}.
     */
    public View getHeaderView(int headerPosition, View convertView, ViewGroup parent);

}
