/*
 * Lists buddies between a blank spacer cell at each end, so adapter position p shows users index
 * p-1. Each buddy row loads that user's profile image. Tapping the image reports the user to the
 * Updater, and the adapter removes no one itself. Stable ids are enabled: the spacers get the
 * fixed ids 0 and 1, and each buddy gets a random id cached per uid.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

public class BuddyListWithCloseAdapter extends RecyclerView.Adapter {

    public ArrayList<UserObject> users;
    public Map<String, Long> stableIds;
    public Updater updater;
    /**
     * Chooses the white or blue close icon when holders are created.
     */
    public boolean useWhiteClose=true;



    public BuddyListWithCloseAdapter(ArrayList<UserObject> users, Updater updater, boolean useWhiteClose){
        this.useWhiteClose=useWhiteClose;
        this.updater=updater;
        stableIds=new ArrayMap<>();
        setUsers(users);
        setHasStableIds(true);
    }

    /**
     * Replaces the list reference only; no change notification is sent here.
     */
    public void setUsers(ArrayList<UserObject> users){
        this.users=users;
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows, not even spacers; otherwise two spacers are added, e.g. 3
        // users give 5 rows.
        if(users==null){
            return 0;
        }else {
            return users.size()+2;
        }
    }

    @Override
    public long getItemId(int position) {
        if(position==0){
            return 0;
        }else if(position==users.size()+1){
            return 1;
        }else{
            // A buddy's id is drawn at random once and stored under its uid, so the same user
            // keeps the same id across binds and moves.
            Long id=stableIds.get(users.get(position-1).getUid());
            if(id==null){
                id=(long)(Math.random()*4294967295L);
                stableIds.put(users.get(position-1).getUid(),id);
            }
            return id;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Every row uses one layout; whether it shows a spacer or a buddy is decided in
        // onBindViewHolder.
        return createBuddyHolder(parent);

    }

    public BuddyListHolder createBuddyHolder(ViewGroup parent){
        View v= StringUtil.inflate(parent,R.layout.list_item_sharealbum_buddy_with_close,parent,false);
        BuddyListHolder holder=new BuddyListHolder(v);
        // The profile click listener finds the holder through this tag.
        holder.rootView.setTag(holder);
        if(useWhiteClose){
            holder.closeButton.setImageResource(R.drawable.icon_white_circle_close);
        }else{
            holder.closeButton.setImageResource(R.drawable.icon_blue_circle_close);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BuddyListHolder) holder,position);
    }

    public void onBindViewHolder(BuddyListHolder holder,int position){
        // The first and last positions show only the dummy spacer, with rootView GONE so it takes
        // no space.
        if(position==0||position==users.size()+1){
            holder.dummyView.setVisibility(View.VISIBLE);
            holder.rootView.setVisibility(View.GONE);

        }else {
            holder.dummyView.setVisibility(View.GONE);
            holder.rootView.setVisibility(View.VISIBLE);
            // Loads the cover image of user position-1 with the default profile placeholder and no
            // transition.
            MediaLoader.load(holder.profileImage.getContext(),holder.profileImage,null,
                    new MediaLoader.DataHandler(
                            users.get(position-1).getCoverImg(),
                            true,
                            3)
                            .setPlaceholder(R.drawable.default_profile)
                            .setUseTransition(false));
        }
    }

    public abstract static class Updater{
        public abstract void onRemove(UserObject user);
    }

    public class BuddyListHolder extends RecyclerView.ViewHolder{
        public CircleImageView profileImage;
        public ImageView closeButton;
        public View dummyView;
        public View rootView;




        public BuddyListHolder(View v){
            super(v);
            dummyView=v.findViewById(R.id.dumy);
            rootView=v.findViewById(R.id.layout_root);
            closeButton=v.findViewById(R.id.iv_close);
            profileImage=v.findViewById(R.id.circleimg_profile);
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuddyListHolder holder=(BuddyListHolder)rootView.getTag();
                    // The position is read at click time, not captured at bind, so it reflects
                    // later inserts and removals. NO_POSITION and both spacer positions are
                    // ignored.
                    int position=holder.getAdapterPosition();
                    if(position==RecyclerView.NO_POSITION||position==0||position==(users.size()+1)){

                    }else{
                            updater.onRemove(users.get(position-1));
                    }
                }
            });
        }
    }

}
