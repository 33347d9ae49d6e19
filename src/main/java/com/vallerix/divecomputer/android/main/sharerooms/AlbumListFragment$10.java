package com.vallerix.divecomputer.android.main.sharerooms;

import android.view.View;

/**
 * Click listener that does nothing.
 */
public class AlbumListFragment$10 implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
    }
}
