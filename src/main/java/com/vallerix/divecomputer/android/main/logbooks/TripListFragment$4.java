package com.vallerix.divecomputer.android.main.logbooks;

import android.view.View;

/**
 * Click handler that clears the trip selection; fragment must be set before a click arrives.
 */
public class TripListFragment$4 implements View.OnClickListener {
    public TripListFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.clearSelection();
    }
}
