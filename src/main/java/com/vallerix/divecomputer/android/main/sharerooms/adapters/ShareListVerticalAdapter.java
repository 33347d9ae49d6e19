/*
 * Feeds a vertical RecyclerView of album rows that swipe open to reveal edit buttons, followed by
 * one invisible trailing slot, so positions 0..size-1 map directly to albums. ViewBinderHelper
 * tracks each row's open state by position and keeps at most one row open. Tapping a closed row
 * passes its album to onAlbumClicked, while the cover, text, photos and share buttons act only on
 * an open row and report through onAlbumEdit. Delete asks for confirmation in a popup, then
 * removes the album through AlbumAccessManager and from the local list and rebinds.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;
import app.cloud.AlbumAccessManager;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.vallerix.divecomputer.android.popup.DiveroidPopup;

import java.util.ArrayList;

public class ShareListVerticalAdapter extends RecyclerView.Adapter {

    /**
     * Tells onAlbumEdit which edit button was pressed; DELETE is handled inside the adapter and is
     * never sent by it.
     */
    public enum EditAlbum {
        COVER,
        TEXT,
        PHOTOS,
        SHARE,
        DELETE
    }

    public interface CallAlbum {
        void onAlbumClicked(AlbumObject albumObject);
        void onAlbumEdit(AlbumObject album, EditAlbum type);
    }

    /**
     * Remembers which swipe layouts are open, keyed by the position string passed to bind.
     */
    public final ViewBinderHelper viewBinder;
    public AlbumObject dummyAlbum;
    public ArrayList<AlbumObject> albums;
    public CallAlbum callback;

    public String unitCountText;

    public ShareListVerticalAdapter(CallAlbum callback, ArrayList<AlbumObject> albums) {
        super();
        this.albums = albums;
        this.callback = callback;
        dummyAlbum = new AlbumObject();
        dummyAlbum.setId("dumy");
        viewBinder = new ViewBinderHelper();
        // Opening one row closes any other open row.
        viewBinder.setOpenOnlyOne(true);
        this.setHasStableIds(true);
    }

    public AlbumHolder createAlbumHolder(ViewGroup parent) {
        View view = StringUtil.inflate(parent, R.layout.list_item_sharealbum_vertical, parent, false);
        AlbumHolder holder = new AlbumHolder(view);
        view.setTag(holder);
        // Read from resources whenever a holder is created and appended to participant counts.
        unitCountText = holder.participateText.getResources().getString(R.string.unit_count_persion);
        return holder;
    }

    @Override
    public int getItemCount() {
        // One trailing slot follows the albums, so 3 albums give 4 items at positions 0 to 3.
        return albums.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The trailing slot gets id 0; albums use their end millisecond.
        if (position == albums.size()) return 0;

        return albums.get(position).getEndMillisecond();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        onBindViewHolder((AlbumHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createAlbumHolder(parent);
    }

    public void onBindViewHolder(AlbumHolder holder, int position) {

        if (position == albums.size()) {
            // INVISIBLE rather than GONE keeps the slot's height as blank space at the end of the
            // list.
            holder.rootView.setVisibility(View.INVISIBLE);
            return;
        }

        AlbumObject al = albums.get(position);
        // Reset so a recycled holder that showed the trailing slot becomes visible again.
        holder.rootView.setVisibility(View.VISIBLE);

        // An album with an empty id collapses its row entirely.
        if (al.getId().equals(""))
            holder.rootView.setVisibility(View.GONE);
        else {
            holder.rootView.setVisibility(View.VISIBLE);

            // State 1 shows the new badge; other states hide it.
            if(al.getMyState() == 1)
                holder.newIcon.setVisibility(View.VISIBLE);
            else
                holder.newIcon.setVisibility(View.GONE);

            holder.periodText.setText(al.getDateString());
            holder.titleView.setText(al.getTitle());
            holder.participateText.setText(al.getNumOfParti() + unitCountText);

            // The cover is fetched by owner uid and file name with the album id as storage path.
            MediaLoader.load(holder.rootView.getContext().getApplicationContext(), holder.coverImage, null,
                    new MediaLoader.DataHandler(al.getCoverImgOwnerUid(), al.getCoverImgFileName(), false)
                            .setStoragePath(al.getId()));
        }

        // Binding after the visibility checks lets a reused row restore the open or closed state
        // recorded for this position.
        viewBinder.bind((SwipeRevealLayout) holder.rootView, "" + position);
    }

    public class AlbumHolder extends RecyclerView.ViewHolder {
        /**
         * Shared by all five edit buttons and dispatched on the clicked view's id; it is created
         * before rootView is assigned, which works because rootView is only read when a click
         * arrives.
         */
        public View.OnClickListener editClickListener;
        public View rootView;
        public SwipeRevealLayout swipeLayout;
        public View mainItem;
        public EditText titleView;
        public ImageView coverImage;
        public TextView periodText;
        public TextView participateText;
        public ImageView newIcon;

        public AlbumHolder(View itemView) {
            super(itemView);
            editClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder comes back from the root view's tag, set in createAlbumHolder,
                    // and its current adapter position picks the album.
                    AlbumHolder holder = (AlbumHolder) rootView.getTag();
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    AlbumObject album = albums.get(pos);

                    // edit buttons only react while the item is swiped open
                    if(!holder.swipeLayout.isOpened()) {
                        return;
                    }

                    switch (v.getId()) {
                        case R.id.edit_my_photos:
                            callback.onAlbumEdit(album, EditAlbum.PHOTOS);
                            break;
                        case R.id.edit_share:
                            callback.onAlbumEdit(album, EditAlbum.SHARE);
                            break;
                        case R.id.edit_photo:
                            callback.onAlbumEdit(album, EditAlbum.COVER);
                            break;
                        case R.id.edit_text:
                            callback.onAlbumEdit(album, EditAlbum.TEXT);
                            break;
                        case R.id.edit_delete:
                            // Popup type 8 asks for confirmation; the left button does nothing and
                            // the right button performs the delete.
                            new DiveroidPopup(rootView.getContext()).setPopupType(8).setListener(new DiveroidPopup.Listener() {
                                @Override
                                public void onLeftBtn(View view) {}

                                @Override
                                public void onRightBtn(View view) {
                                    // The position is read again at confirm time, since the list
                                    // may have changed while the popup was open.
                                    AlbumHolder holder = (AlbumHolder) rootView.getTag();
                                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                    AlbumObject album = albums.get(holder.getAdapterPosition());
                                    // The row is closed with animation, then the album is removed
                                    // through AlbumAccessManager and from the local list, and
                                    // every row is rebound.
                                    holder.swipeLayout.close(true);
                                    AlbumAccessManager.getInstance().removeAlbum(album, null);
                                    albums.remove(album);
                                    ShareListVerticalAdapter.this.notifyDataSetChanged();
                                }
                            }).show();
                            break;
                    }
                }
            };
            rootView = itemView;
            // The item layout's root must be a SwipeRevealLayout, or this cast and the one in
            // onBindViewHolder throw.
            swipeLayout = (SwipeRevealLayout) itemView;
            mainItem = itemView.findViewById(R.id.ll_main_item);

            titleView = itemView.findViewById(R.id.tv_title);
            periodText = itemView.findViewById(R.id.tv_period);
            coverImage = itemView.findViewById(R.id.imgv_cover);
            newIcon = itemView.findViewById(R.id.iv_new_ic);
            participateText = itemView.findViewById(R.id.tv_participate);

            mainItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps open the album only while swipeLayout.isClosed() holds. The size check then
                    // skips the trailing placeholder.
                    if(swipeLayout.isClosed()) {
                        ShareListVerticalAdapter.AlbumHolder holder = (ShareListVerticalAdapter.AlbumHolder) rootView.getTag();
                        int pos = holder.getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION && pos < albums.size()) {
                            callback.onAlbumClicked(albums.get(pos));
                        }
                    }
                }
            });

            // All edit buttons share one listener, which tells them apart by view id.
            itemView.findViewById(R.id.edit_photo).setOnClickListener(editClickListener);
            itemView.findViewById(R.id.edit_text).setOnClickListener(editClickListener);
            itemView.findViewById(R.id.edit_my_photos).setOnClickListener(editClickListener);
            itemView.findViewById(R.id.edit_share).setOnClickListener(editClickListener);
            itemView.findViewById(R.id.edit_delete).setOnClickListener(editClickListener);
        }
    }
}
