package com.vallerix.divecomputer.android.main.sharerooms.stepfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.cloud.AlbumAccessManager;
import app.session.SessionHolder;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;

/**
 * A layer laid over the given root view that asks for an album title. Mode 0 creates a new album
 * (a new id, the title and the current user as creator and first participant); mode 1 renames
 * one and gives back only the new title. The callback gets the album when the user confirms a
 * non-empty title.
 */
public class NewAlbumAlertDialog {

    public static final int MODE_NEW = 0;
    public static final int MODE_RENAME = 1;

    public abstract static class Callback {
        public abstract void onConfirm(AlbumObject albumObject);
    }

    /**
     * Replaced by the context passed to each show call.
     */
    public Context context;
    public View layer;

    public NewAlbumAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Call dismiss before showing again. layer holds only the newest layer, so dismiss removes
     * just that one.
     */
    public void show(Context context, final ViewGroup root, final int mode, final Callback callback) {
        this.context = context;
        // Inflated against root for its layout params, but attached only at the end, once the
        // listeners are set.
        layer = LayoutInflater.from(context).inflate(R.layout.layer_new_album_dialog, root, false);
        final EditText titleEdit = layer.findViewById(R.id.et_album_title);
        TextView headText = layer.findViewById(R.id.tv_dialog_title);
        headText.setText(mode == MODE_RENAME ? R.string.new_album_dialog_rename : R.string.new_album_dialog_new);

        layer.findViewById(R.id.bt_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(root);
            }
        });
        layer.findViewById(R.id.bt_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a title of only spaces counts as empty.
                String title = titleEdit.getText().toString().trim();
                if (title.isEmpty()) {
                    Toast.makeText(v.getContext(), R.string.newshareroom_step1_title_warning, Toast.LENGTH_SHORT).show();
                    return;
                }
                AlbumObject album = new AlbumObject();
                album.setTitle(title);
                // Only a new album gets an id, creator and participant count; a rename fills in
                // just the title.
                if (mode == MODE_NEW) {
                    album.setId(AlbumAccessManager.getInstance().getUserRoot());
                    UserObject user = SessionHolder.getCurrentUser();
                    // With no signed-in user the creator fields stay unset.
                    if (user != null) {
                        album.setCreatorUid(user.getUid());
                        album.setCreatorName(user.getName());
                    }
                    // the creator is the album's first participant
                    album.setNumOfParti(1);
                }
                // Dismissed before the callback, so the callback may open another layer on the
                // same root.
                dismiss(root);
                callback.onConfirm(album);
            }
        });
        // taps on the dimmed background must not reach the screen below
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        root.addView(layer);
    }

    public void dismiss(ViewGroup root) {
        if (layer != null) {
            // root must be the same view group that was passed to show.
            root.removeView(layer);
            layer = null;
        }
    }
}
