package com.vallerix.divecomputer.android.main.logbooks;

import android.view.View;

/**
 * Click handler that puts the fragment into modify mode; fragment must be set before a click
 * arrives.
 */
public class TripListFragment$3 implements View.OnClickListener {
    public TripListFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.startModify();
    }
}
