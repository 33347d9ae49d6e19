/*
 * Shows photos from a Firebase Realtime Database query in a RecyclerView; FirebaseRecyclerAdapter
 * keeps the items in step with the query given in the options. Each cell loads its image through
 * MediaLoader from the owner's user id and the file name, at the size last set by setThumbSize. A
 * tap on the image passes the cell's adapter position to the activity's openPhotoDetail.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.customviews.GridImageView;
import com.vallerix.divecomputer.android.main.sharerooms.DateListActivity;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

public class PhotoLikeAdapter
        extends FirebaseRecyclerAdapter<MediaObject,RecyclerView.ViewHolder>{

    public int width;
    public int height;

    public DateListActivity activity;

    /**
     * Only the first setThumbSize call forces a full redraw. Later calls just change the fields
     * used by cells bound afterwards.
     */
    public boolean sizeApplied=false;

    public class PhotoHolder extends RecyclerView.ViewHolder{
        public GridImageView image;

        public PhotoHolder(View root){
            super(root);
            image=(GridImageView)root.findViewById(R.id.iv_photo);
        }

    }

    public PhotoLikeAdapter(
            DateListActivity activity,FirebaseRecyclerOptions<MediaObject> options){
        super(options);
        this.activity=activity;
    }


    /**
     * Cells bound before the first call use width and height of 0, the int defaults.
     */
    public void setThumbSize(int width,int height){
        this.width=width;
        this.height=height;

        if(!sizeApplied){
            sizeApplied=true;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, MediaObject model) {
        bindPhoto((PhotoHolder)holder,model);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
    }



    public PhotoHolder createHolder(ViewGroup parent){
        // Inflated with a null parent, so the layout_* attributes on the layout's root are not
        // applied.
        View convertView= LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_photo,null);


        convertView
                .findViewById(R.id.iv_photo)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener sits on the image, and the code relies on the image's
                        // direct parent being the root tagged with the holder below. The holder is
                        // looked up at click time, so its position is current.
                        RecyclerView.ViewHolder holder=(PhotoHolder)((View)v.getParent()).getTag();
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        activity.openPhotoDetail(holder.getAdapterPosition());
                    }
                });
        PhotoHolder holder=new PhotoHolder(convertView);
        convertView.setTag(holder);
        return holder;
    }

    public void bindPhoto(PhotoHolder holder, MediaObject photo){


        // The image view is made square using height for both sides, while the loader is given
        // width and height.
        holder.image.setSize(height,height);
        MediaLoader.load(
                holder.image.getContext().getApplicationContext(),
                holder.image,
                null,
                new MediaLoader.DataHandler(
                        photo.getUserID(),photo.getFileName(),true,photo.getMediaType(),false)
                        .setSize(width,height)
                );

    }
}
