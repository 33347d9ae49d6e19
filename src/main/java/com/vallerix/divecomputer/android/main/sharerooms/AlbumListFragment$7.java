package com.vallerix.divecomputer.android.main.sharerooms;

import android.content.Intent;

import app.cloud.AlbumAccessManager;

import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.vallerix.divecomputer.android.main.sharerooms.stepfragment.NewAlbumAlertDialog;
import com.vallerix.divecomputer.android.main.sharerooms.stepfragment.NewAlbumSliptActivity;

/**
 * Confirm on the new album dialog: opens the photo step as Mode 1 and saves the album data through
 * setAlbumData.
 */
public class AlbumListFragment$7 extends NewAlbumAlertDialog.Callback {
    public final AlbumListFragment fragment;

    public AlbumListFragment$7(AlbumListFragment albumListFragment) {
        this.fragment = albumListFragment;
    }

    @Override
    public void onConfirm(AlbumObject albumObject) {
        Intent new_intent = new Intent(this.fragment.getContext(), NewAlbumSliptActivity.class);
        new_intent.putExtra("AlbumObject", albumObject);
        new_intent.putExtra("Mode", 1);
        // The new album is only added to the list when 9036 returns RESULT_OK.
        this.fragment.startActivityForResult(new_intent, 9036);
        AlbumAccessManager.getInstance().setAlbumData(albumObject, null);
    }
}
