/*
 * Binds a list of media objects to a RecyclerView, inflating one photo item layout per holder and
 * asking MediaLoader to load each item's image by its file name. mediaList must be set before the
 * adapter is attached, because getItemCount reads its size.
 */
package com.vallerix.divecomputer.android.diving;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;

import java.util.ArrayList;

public class PastPhotoAdapter extends RecyclerView.Adapter<PastPhotoAdapter.PastPhotoHolder>
{

    public static class PastPhotoHolder extends RecyclerView.ViewHolder
    {

        public ImageView imageView;

        public PastPhotoHolder(View itemView)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }

    public ArrayList<MediaObject> mediaList;

    /**
     * Returns the default type, so every item shares one view type and createHolder ignores
     * viewType.
     */
    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    /**
     * Inflates the item without attaching it to the parent, since RecyclerView attaches it, and
     * stores the holder as the view's tag.
     */
    public PastPhotoHolder createHolder(ViewGroup parent)
    {
        View item = StringUtil.inflate(parent, R.layout.layout_past_photo_item, parent, false);
        PastPhotoHolder holder = new PastPhotoHolder(item);
        item.setTag(holder);
        return holder;
    }

    @Override
    public int getItemCount()
    {
        return mediaList.size();
    }

    @Override
    public PastPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(PastPhotoHolder holder, int position)
    {
        // Uses the holder's image view context and passes the file name of the media object at
        // this position, with the fixed arguments true and 3.
        MediaLoader.load(holder.imageView.getContext(), holder.imageView, null,
                new MediaLoader.DataHandler(mediaList.get(position).getFileName(), true, 3));
    }
}
