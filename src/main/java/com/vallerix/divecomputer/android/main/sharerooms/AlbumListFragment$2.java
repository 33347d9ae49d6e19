package com.vallerix.divecomputer.android.main.sharerooms;

import app.cloud.FirebaseHelper;

import com.vallerix.divecomputer.android.main.sharerooms.object.MyTagAlbumObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

/**
 * Maps tag keys to the four fixed tag entries, in the same way as the inline switch in
 * onCreateView.
 */
public class AlbumListFragment$2 extends FirebaseHelper.ValueCallback {
    public final AlbumListFragment fragment;

    public AlbumListFragment$2(AlbumListFragment albumListFragment) {
        this.fragment = albumListFragment;
    }

    @Override
    public void onData(DataSnapshot dataSnapshot) {
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            try {
                MyTagAlbumObject tag = snapshot.getValue(MyTagAlbumObject.class);
                tag.setTagKey(snapshot.getKey());
                String key = snapshot.getKey();
                // 65535 marks "no key matched". The hashCode cases are checked with equals, so a
                // hash collision cannot pick the wrong tag.
                char c = 65535;
                int position = 0;
                switch (key.hashCode()) {
                    case -1785238953:
                        if (key.equals("favorites")) {
                            c = 2;
                            break;
                        }
                        break;
                    case -989034367:
                        if (key.equals("photos")) {
                            c = 0;
                            break;
                        }
                        break;
                    case -985774004:
                        if (key.equals("places")) {
                            c = 3;
                            break;
                        }
                        break;
                    case -816678056:
                        if (key.equals("videos")) {
                            c = 1;
                            break;
                        }
                        break;
                }
                if (c == 0) {
                    position = 0;
                } else if (c == 1) {
                    position = 1;
                } else if (c == 2) {
                    position = 2;
                } else if (c == 3) {
                    position = 3;
                }
                // An unmatched key keeps position 0 and overwrites the photos entry. Exceptions
                // for a child are swallowed.
                this.fragment.myTagAlbums.get(position).setCoverImgFileName(tag.getCoverImgFileName());
                this.fragment.myTagAlbums.get(position).setMediaNum(tag.getMediaNum());
            } catch (Exception e) {
            }
        }
        this.fragment.myTagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(DatabaseError databaseError) {
    }
}
