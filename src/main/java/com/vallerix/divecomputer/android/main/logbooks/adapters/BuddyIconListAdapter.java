/*
 * Shows each user of a list as a round avatar in a RecyclerView and reports taps on an avatar to
 * an optional ItemClick listener. onCreateViewHolder inflates the row. The typed onBindViewHolder
 * stores the row's position on its Holder and starts the image load. The Holder's click handler
 * later uses that stored position to pick the user. setUsers swaps the list and redraws every row.
 */
package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BuddyIconListAdapter extends RecyclerView.Adapter {
    public ArrayList<UserObject> userObjects;

    public BuddyIconListAdapter(ArrayList<UserObject> userObjects) {
        this.userObjects = userObjects;
    }

    /**
     * Wraps a row whose root view is itself the avatar image. The click handler is attached only
     * if itemClickListener is already set when the holder is built, so assign the listener before
     * rows are first created.
     */
    public class Holder extends RecyclerView.ViewHolder{
        public CircleImageView avatarView;
        /**
         * Written on every bind and read at tap time, so a recycled holder reports the user it
         * shows now, not the one it was created for.
         */
        public int position;
        public Holder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView;
            if(itemClickListener!=null){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(userObjects.get(position));
                    }
                });
            }
        }
    }

    public BuddyIconListAdapter.Holder inflateHolder(ViewGroup parent){
        View v = StringUtil.inflate(parent, R.layout.list_item_buddyicon, parent, false);
        return new BuddyIconListAdapter.Holder(v);
    }

    @Override
    public int getItemCount() {
        return userObjects.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BuddyIconListAdapter.Holder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent);
    }

    public void onBindViewHolder(BuddyIconListAdapter.Holder holder, int position) {
        holder.position = position;
        // A non-zero default image is passed as the placeholder with an empty source, so only that
        // drawable shows. Otherwise the user's cover image is loaded by uid, with the generic
        // profile picture as placeholder.
        if (userObjects.get(position).getDefaultImg() != 0) {
            MediaLoader.load(holder.avatarView.getContext(), holder.avatarView, null,
                    new MediaLoader.DataHandler("", true, 3).setPlaceholder(userObjects.get(position).getDefaultImg()).setUseTransition(false));
        } else
            MediaLoader.load(holder.avatarView.getContext(), holder.avatarView, null,
                    new MediaLoader.DataHandler(userObjects.get(position).getUid(), userObjects.get(position).getCoverImg(), true).setPlaceholder(R.drawable.default_profile).setUseTransition(false));
    }



    public abstract static class ItemClick {
        public abstract void onItemClick(UserObject userObject);
    }

    public ItemClick  itemClickListener;

    /**
     * Takes the passed list by reference and refreshes all rows. Later edits to that same list
     * show only after another notify call.
     */
    public void setUsers(ArrayList<UserObject> users){
        this.userObjects = users;
        notifyDataSetChanged();
    }
}
