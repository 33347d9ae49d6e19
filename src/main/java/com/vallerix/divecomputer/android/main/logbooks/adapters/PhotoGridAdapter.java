/*
 * Shows a list of MediaObject entries as GridImageView thumbnails sized from the grid's pixel
 * dimensions split by divisors. Every public field is filled from outside: binding takes its
 * context from recyclerView and does nothing until sized is true. With four or fewer photos each
 * cell loads by file name; otherwise it loads the gallery thumbnail path and passes a local
 * storage path from MediaFileControl.
 */
package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.customviews.GridImageView;

import java.util.ArrayList;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoHolder> {
    public ArrayList<MediaObject> photos;
    public RecyclerView recyclerView;
    /**
     * Each cell is gridWidth / screenWidthDivisor by gridHeight / screenHeightDivisor in integer
     * division, e.g. 1080 / 3 = 360; a divisor of 0 throws ArithmeticException.
     */
    public int screenWidthDivisor, screenHeightDivisor;
    public int gridWidth, gridHeight;
    /**
     * Until this is true, onBindViewHolder skips both sizing and loading.
     */
    public boolean sized;

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent);
    }

    public PhotoHolder createPhotoHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_photo, null);
        PhotoHolder photoHolder = new PhotoHolder(v);
        return photoHolder;
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        if (sized) {
            {
                holder.thumbnail.setSize(gridWidth / screenWidthDivisor, gridHeight / screenHeightDivisor);

                // The choice depends on the list's total size, not on the position being bound.
                if (photos.size() <= 4) {
                    MediaLoader.load(recyclerView.getContext(), holder.thumbnail, null,
                            new MediaLoader.DataHandler(photos.get(position).getFileName(), true, photos.get(position).getMediaType())
                                    .setRange(photos.get(position).getMediaID(), photos.get(position).getLogID())
                                    .setSize(gridWidth / screenWidthDivisor, gridHeight / screenHeightDivisor)
                                    );
                } else {
                    MediaLoader.load(recyclerView.getContext(), holder.thumbnail, null,
                            new MediaLoader.DataHandler(photos.get(position).getGalleryThumbPath(), true, photos.get(position).getMediaType())
                                    .setRange(photos.get(position).getMediaID(), photos.get(position).getLogID())
                                    .setSize(gridWidth / screenWidthDivisor, gridHeight / screenHeightDivisor)
                                    .setStoragePath(MediaFileControl.getLocalMediaPath(photos.get(position).getFileName(), false))
                                    );
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid rather than an exception.
        if (photos == null)
            return 0;
        return photos.size();
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {
        public GridImageView thumbnail;

        public PhotoHolder(View itemView) {
            super(itemView);
            thumbnail = (GridImageView) itemView.findViewById(R.id.iv_photo);
        }
    }

}
