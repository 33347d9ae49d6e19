package com.vallerix.divecomputer.android.main.sharerooms;

import android.view.View;

/**
 * Goes back to horizontal mode (toolbar state 0) and shows the main layout again.
 */
public class AlbumListFragment$9 implements View.OnClickListener {
    /**
     * Must be set before a click, because it is not assigned in this class.
     */
    public AlbumListFragment fragment;

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.fragment.viewMode = 0;
        this.fragment.toolbarController.showField(AlbumListFragment.toolbarStateFor(0));
        this.fragment.horizonAdapter.notifyDataSetChanged();
        this.fragment.mainLayout.setVisibility(View.VISIBLE);
    }
}
