/*
 * Feeds a horizontal RecyclerView of album cards with one hidden placeholder slot at each end, so
 * positions 1..size map to album indexes 0..size-1. Binding fills title, date range, participant
 * count with a localized unit suffix, a new badge and the cover image, and hides albums whose id
 * is empty. Tapping a card passes its album to the CallAlbum callback.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;

import java.util.ArrayList;

public class ShareListHorizonAdapter extends RecyclerView.Adapter {

    public interface CallAlbum {
        void onAlbumClicked(AlbumObject albumObject);
    }

    public AlbumObject dummyAlbum;
    public ArrayList<AlbumObject> albums;
    public CallAlbum callback;

    /**
     * Filled from resources each time a holder is created and appended to the participant count;
     * binding always follows creation, so it is set by then.
     */
    public String unitCountText;

    public ShareListHorizonAdapter(CallAlbum callback, ArrayList<AlbumObject> albums) {
        super();
        this.albums = albums;
        this.callback = callback;
        dummyAlbum = new AlbumObject();
        dummyAlbum.setId("dumy");
        // Stable ids come from each album's end time, with 0 and 1 reserved for the placeholders.
        this.setHasStableIds(true);
    }

    public AlbumHolder createAlbumHolder(ViewGroup parent) {
        View view = app.util.StringUtil.inflate(parent, R.layout.list_item_sharealbum_horizontal, parent, false);
        AlbumHolder holder = new AlbumHolder(view);
        // The root view's click listener reads the holder back through this tag.
        view.setTag(holder);
        unitCountText = holder.participateText.getResources().getString(R.string.unit_count_persion);
        return holder;
    }

    @Override
    public int getItemCount() {
        // Two placeholders are always counted, so 4 albums give 6 items.
        return albums.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) return 0; // 첫번째는 더미
        if (position == albums.size() + 1) return 1; // 마지막은 더미

        // Example: position 3 is albums index 2, and that album's end millisecond becomes the id.
        return albums.get(position - 1).getEndMillisecond();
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

        if (position == 0 || position == albums.size() + 1) {
            // Placeholders hide only the content container, leaving an empty slot at the edge.
            holder.layoutContainer.setVisibility(View.GONE);
            return;
        }

        AlbumObject al = albums.get(position - 1); // -1 offset for the leading dummy
        // Reset in case this holder last showed a placeholder.
        holder.layoutContainer.setVisibility(View.VISIBLE);

        if (al.getId().equals(""))
            holder.rootView.setVisibility(View.GONE);
        else {
            // a recycled holder may have been hidden for an empty-id album
            holder.rootView.setVisibility(View.VISIBLE);
            // State 1 shows the new badge; any other state hides it.
            if(al.getMyState() == 1)
                holder.newIcon.setVisibility(View.VISIBLE);
            else
                holder.newIcon.setVisibility(View.GONE);

            holder.periodText.setText(al.getDateString());
            holder.titleView.setText(al.getTitle());
            // Example: 5 participants followed by the unit string forms the count label.
            holder.participateText.setText(al.getNumOfParti() + unitCountText);

            // The cover is fetched by owner uid and file name with the album id as storage path,
            // using the application context rather than the view's.
            MediaLoader.load(holder.rootView.getContext().getApplicationContext(), holder.coverImage, null,
                    new MediaLoader.DataHandler(al.getCoverImgOwnerUid(), al.getCoverImgFileName(), false)
                            .setStoragePath(al.getId()));
        }
    }

    public class AlbumHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View layoutContainer;
        public EditText titleView;
        public ImageView coverImage;
        public TextView periodText;
        public TextView participateText;
        public ImageView newIcon;

        public AlbumHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            layoutContainer = itemView.findViewById(R.id.ll_layout);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareListHorizonAdapter.AlbumHolder holder = (ShareListHorizonAdapter.AlbumHolder) v.getTag();
                    // The position is read at tap time, so inserts or moves since binding are
                    // taken into account.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || pos == 0 || pos == albums.size() + 1)
                        return; // dummy handled

                    pos--; // minus 1 offset after the above condition
                    callback.onAlbumClicked(albums.get(pos));
                }
            });
            titleView = itemView.findViewById(R.id.tv_title);
            periodText = itemView.findViewById(R.id.tv_period);
            coverImage = itemView.findViewById(R.id.imgv_cover);
            newIcon = itemView.findViewById(R.id.iv_new_ic);
            participateText = itemView.findViewById(R.id.tv_participate);
        }
    }
}
