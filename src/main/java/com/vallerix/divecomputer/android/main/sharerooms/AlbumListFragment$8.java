package com.vallerix.divecomputer.android.main.sharerooms;

import android.content.Intent;

import app.cloud.AlbumAccessManager;

import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.vallerix.divecomputer.android.main.sharerooms.stepfragment.NewAlbumAlertDialog;
import com.vallerix.divecomputer.android.main.sharerooms.stepfragment.NewAlbumSliptActivity;

/**
 * Same as AlbumListFragment$7, but fragment has to be assigned before use or onConfirm throws.
 */
public class AlbumListFragment$8 extends NewAlbumAlertDialog.Callback {
    public AlbumListFragment fragment;

    @Override
    public void onConfirm(AlbumObject albumObject) {
        Intent new_intent = new Intent(this.fragment.getContext(), NewAlbumSliptActivity.class);
        new_intent.putExtra("AlbumObject", albumObject);
        new_intent.putExtra("Mode", 1);
        this.fragment.startActivityForResult(new_intent, 9036);
        AlbumAccessManager.getInstance().setAlbumData(albumObject, null);
    }
}
