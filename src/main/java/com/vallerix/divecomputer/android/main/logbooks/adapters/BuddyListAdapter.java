/*
 * Lists buddies with an avatar, a name and an icon that toggles whether each buddy is visible.
 * Tapping the icon flips the visible flag on the UserObject itself, restyles that row at full or
 * faded opacity, and then calls the Updater. Binding a row applies the same style from the stored
 * flag. The toggle handler finds its holder through the tag that inflateHolder puts on the icon,
 * so holders must be built through inflateHolder.
 */
package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BuddyListAdapter extends RecyclerView.Adapter
{

    public ArrayList<UserObject> users;
    public boolean[] checkedStates;
    public Updater updater;

    public BuddyListAdapter(ArrayList<UserObject> users, Updater updater)
    {
        setUsers(users);
        this.updater = updater;
    }

    public class BuddyListHolder extends RecyclerView.ViewHolder{
        public CircleImageView avatar;
        public TextView nameText;
        public ImageView toggleIcon;
        public BuddyListHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView)itemView.findViewById(R.id.circleimg_profile);
            nameText = (TextView)itemView.findViewById(R.id.tv_name);
            toggleIcon = (ImageView)itemView.findViewById(R.id.imageview);
            // Reads the holder from the icon's tag and uses its live adapter position, so the tap
            // changes whichever user the row shows at that moment.
            toggleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuddyListHolder holder = (BuddyListHolder)v.getTag();
                    // getAdapterPosition returns NO_POSITION (-1) while a layout is pending; the tap
                    // is then ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    StringUtil.logValue("is checked position=",pos, "TEST");
                    users.get(pos).setVisible(!users.get(pos).isVisible());
                    applyVisibility(users.get(pos).isVisible());
                    updater.update();
                }
            });

        }

        /**
         * Visible rows are fully opaque. Hidden rows drop to 30% opacity and show the other icon,
         * so both states look different even while the list scrolls.
         */
        public void applyVisibility(boolean visible){
            if(visible) {
                avatar.setAlpha(1f);
                nameText.setAlpha(1f);
                toggleIcon.setImageResource(R.drawable.title_btn_view_nor);
            }
            else{
                avatar.setAlpha(0.3f);
                nameText.setAlpha(0.3f);
                toggleIcon.setImageResource(R.drawable.title_btn_view_click);
            }
        }
    }

    /**
     * Also allocates checkedStates with one false entry per user, or sets it to null for a null
     * list. No notify call is made here, so callers that replace the list after setup must refresh
     * the view themselves.
     */
    public void setUsers(ArrayList<UserObject> users)
    {
        this.users = users;
        if (users != null)
        {
            this.checkedStates = new boolean[users.size()];
        } else
        {
            this.checkedStates = null;
        }
    }


    @Override
    public int getItemCount()
    {
        // A null list gives an empty view instead of an exception.
        if (users == null) return 0;
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BuddyListHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent);
    }

    public BuddyListHolder inflateHolder(ViewGroup parent){
        View v = StringUtil.inflate(parent, R.layout.layout_buddy_list_item, parent, false);
        BuddyListHolder holder = new BuddyListHolder(v);
        // The click handler in BuddyListHolder reads this tag, so it has to be set before any tap
        // can arrive.
        holder.toggleIcon.setTag(holder);
        return holder;
    }

    public void onBindViewHolder(BuddyListHolder holder, int position) {
        holder.nameText.setText(users.get(position).getName());
        holder.applyVisibility(users.get(position).isVisible());
        MediaLoader.load(holder.avatar.getContext(), holder.avatar, null,
                new MediaLoader.DataHandler(users.get(position).getCoverImg(), true, 3)
                .setPlaceholder(R.drawable.default_profile).setUseTransition(false));
    }





    /**
     * Returns the array allocated in setUsers, or null when that list was null.
     */
    public boolean[] getVisibilityStates()
    {
        return this.checkedStates;
    }

    /**
     * Run after each visibility toggle, once the UserObject and the row's look have both been
     * updated.
     */
    public static abstract class Updater
    {
        public abstract void update();
    }
}
