/*
 * Feeds a RecyclerView of buddy avatars framed by one blank slot at each end, so positions 1..size
 * map to list indexes 0..size-1. Each buddy gets a random id remembered per uid in stableIds, and
 * binding hides names unless showNames is set and dims unselected avatars. When selectable,
 * tapping an avatar flips that buddy's isSelected flag, repaints the holder, reports the buddy to
 * updater and rebinds the whole list.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

public class ShareBuddyListAdapter extends RecyclerView.Adapter {

    public ArrayList<UserObject> buddyList;
    public Updater updater;
    /**
     * Read only when a holder is created, so changing it later affects only holders built
     * afterwards.
     */
    public boolean showNames = false;
    /**
     * Checked in the holder constructor; holders already built keep or lack their avatar click
     * listener.
     */
    public boolean selectable = true;
    /**
     * Maps a buddy uid to the id returned by getItemId, so the same uid keeps its id across
     * rebinds and list replacement.
     */
    public Map<String, Long> stableIds;

    /**
     * Receives a buddy right after a tap has toggled its selection flag.
     */
    public static abstract class Updater {
        public abstract void onBuddyChanged(UserObject buddyObject);
    }

    public ShareBuddyListAdapter(ArrayList<UserObject> buddies, Updater updater, boolean showNames, boolean selectable) {
        super();
        this.showNames = showNames;
        this.updater = updater;
        this.selectable = selectable;
        this.stableIds = new ArrayMap<>();
        this.setBuddyList(buddies);
        // Stable ids let RecyclerView match holders to buddies by uid rather than by position.
        this.setHasStableIds(true);
    }

    public void setBuddyList(ArrayList buddyList) {
        this.buddyList = buddyList;
        if (buddyList != null) {
            int size = buddyList.size();
            boolean[] selectedItems = new boolean[size];
        }
    }

    /**
     * Replaces the list and rebinds everything; stableIds is kept, so returning buddies reuse
     * their ids.
     */
    public void updateBuddyList(final ArrayList<UserObject> buddyList) {
        this.buddyList = buddyList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing; otherwise two placeholder slots are added, so 3 buddies give
        // 5 items.
        return buddyList == null ? 0 : buddyList.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) return 0; // 첫번째는 더미
        if (position == buddyList.size() + 1) return 1; // 마지막은 더미

        // Example: position 2 reads buddy index 1; its uid is looked up and, on first sight, given
        // a random id in [0, 0xffffffff) that later lookups reuse.
        Long id = stableIds.get(buddyList.get(position - 1).getUid());
        if (id == null) {
            id = (long) (Math.random() * 0xffffffffL);
            stableIds.put(buddyList.get(position - 1).getUid(), id);
        }
        return id;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        onBindViewHolder((BuddyListHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBuddyHolder(parent);
    }

    public BuddyListHolder createBuddyHolder(ViewGroup parent) {
        View view = app.util.StringUtil.inflate(parent, R.layout.list_item_sharealbum_buddy, parent, false);
        BuddyListHolder holder = new BuddyListHolder(view);
        // The avatar click listener finds its holder through this tag, so it must be set before
        // any tap.
        holder.clickArea.setTag(holder);
        if (showNames == false) {
            holder.nameText.setVisibility(View.GONE);
        }
        return holder;
    }

    public void onBindViewHolder(BuddyListHolder holder, int position) {

        // Placeholder slots show only dummyView and return before touching buddy data.
        if (position == 0 || position == buddyList.size() + 1) {
            holder.dummyView.setVisibility(View.VISIBLE);
            holder.layoutRoot.setVisibility(View.GONE);
            return;
        }

        // Both visibilities are reset because a holder used for a placeholder can be recycled for
        // a buddy.
        holder.dummyView.setVisibility(View.GONE);
        holder.layoutRoot.setVisibility(View.VISIBLE);

        holder.nameText.setText(buddyList.get(position - 1).getName());

        holder.setSelectedState(buddyList.get(position - 1).isSelected);

        // Loads the buddy's cover image into the round avatar, showing default_profile until it
        // arrives and without a transition.
        MediaLoader.load(holder.profileImage.getContext(), holder.profileImage, null,
                new MediaLoader.DataHandler(buddyList.get(position - 1).getCoverImg(), true, 3)
                        .setPlaceholder(R.drawable.default_profile)
                        .setUseTransition(false));
    }

    public class BuddyListHolder extends RecyclerView.ViewHolder {
        public View layoutRoot;
        public TextView nameText;
        public CircleImageView profileImage;
        public View clickArea;
        public View dummyView;

        public BuddyListHolder(View itemView) {
            super(itemView);
            dummyView = itemView.findViewById(R.id.dumy);
            layoutRoot = itemView.findViewById(R.id.layout_root);
            nameText = itemView.findViewById(R.id.tv_name);
            clickArea = itemView.findViewById(R.id.on_clicked);
            profileImage = itemView.findViewById(R.id.circleimg_profile);
            // Without selectable, no listener is attached and avatars ignore taps.
            if (selectable) {
                profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareBuddyListAdapter.BuddyListHolder holder = (ShareBuddyListAdapter.BuddyListHolder) clickArea.getTag();
                        int pos = holder.getAdapterPosition();

                        // Stale holders and the two placeholders are ignored; other positions drop
                        // by one to index buddyList.
                        if (pos == RecyclerView.NO_POSITION || pos == 0 || pos == buddyList.size() + 1) {
                            return;
                        }

                        pos--;
                        buddyList.get(pos).isSelected = !buddyList.get(pos).isSelected;
                        setSelectedState(buddyList.get(pos).isSelected);
                        updater.onBuddyChanged(buddyList.get(pos));
                        // Rebinds all rows so every holder shows the current flags.
                        ShareBuddyListAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Selected avatars are fully opaque with the clickArea overlay hidden; unselected ones
         * drop to 30% opacity with the overlay fully shown.
         */
        public void setSelectedState(boolean selected) {
            if(selected) {
                profileImage.setAlpha(1.0f);
                clickArea.setAlpha(0f);
            } else {
                profileImage.setAlpha(0.3f);
                clickArea.setAlpha(1.0f);
            }
        }
    }
}
