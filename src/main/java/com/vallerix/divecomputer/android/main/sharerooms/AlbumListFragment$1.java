package com.vallerix.divecomputer.android.main.sharerooms;

import android.util.Log;

import app.cloud.FirebaseHelper;

import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Same album-loading logic as the inline query callback in onCreateView: skip empty ids, collect
 * log ids, sort newest end date first, then append.
 */
public class AlbumListFragment$1 extends FirebaseHelper.ValueCallback {
    public final AlbumListFragment fragment;

    public AlbumListFragment$1(AlbumListFragment albumListFragment) {
        this.fragment = albumListFragment;
    }

    @Override
    public void onData(DataSnapshot dataSnapshot) {
        ArrayList<AlbumObject> array = new ArrayList<AlbumObject>();
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            AlbumObject album = snapshot.getValue(AlbumObject.class);
            if (album.getId().equals("")) {
                continue;
            }
            array.add(album);
            for (DataSnapshot snap : snapshot.child("log").getChildren()) {
                Log.d("AlbumListFragment", "album logid=" + snap);
                album.getLogIds().add(snap.getKey());
            }
        }
        Collections.sort(array, new Comparator<AlbumObject>() {
            @Override
            public int compare(AlbumObject o1, AlbumObject o2) {
                return o2.getEndDate().compareTo(o1.getEndDate());
            }
        });
        // Appends without clearing, so running this twice would add every album twice.
        this.fragment.albums.addAll(array);
        if (this.fragment.viewMode == 0) {
            this.fragment.horizonAdapter.notifyDataSetChanged();
        } else {
            this.fragment.verticalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(DatabaseError databaseError) {
    }
}
