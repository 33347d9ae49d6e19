/*
 * Drives a sticky-header photo grid in which each HeaderObject section owns a media list, and
 * mediaItems holds the same media flattened in section order for getView. The grid lays out one
 * section per header through getHeaderCount and getCountForHeader, and draws headers with
 * getHeaderView. getView draws each cell, loading its thumbnail through MediaLoader and passing
 * the bound item to the activity's onMediaRemoved. Taps either toggle the MediaObject's selection
 * flag (selectMode) or go to photoListener. removeSelectedItems removes selected media from both
 * lists and sends the matching deletion update through FirebaseHelper.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cloud.FirebaseHelper;
import app.cloud.MediaRecordWriter;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.customviews.GridImageView;
import com.vallerix.divecomputer.android.main.sharerooms.MyAlbumActivityTemp;
import com.vallerix.divecomputer.android.main.sharerooms.view.ImgCheckBox;
import com.vallerix.divecomputer.android.main.sharerooms.view.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAlbumGridAdapterTemp extends BaseAdapter implements StickyGridHeadersBaseAdapter {
    public String logTag = "MyAlbumGridAdapter";

    public MyAlbumActivityTemp activity;
    public ArrayList<HeaderObject> headers;
    public ArrayList<MediaObject> mediaItems;
    public CallPhotoDetail photoListener;

    /**
     * Cells per row; each cell side is gridWidth / columnCount using integer division, so this
     * must be non-zero, e.g. 720 / 3 gives 240.
     */
    public int columnCount;
    public boolean selectMode = false;

    public int gridWidth = 0;

    /**
     * View cache kept as the cell view's tag. position is reassigned on each bind so a recycled
     * view's click goes to the item it now shows.
     */
    public class ItemHolder {
        public GridImageView image;
        public ImgCheckBox checkBox;
        public View videoIcon;
        public ImageView cloudStatus;
        public int position = -1;

        /**
         * Sizes the image and check box to a square cell and sets the video icon's minimum height
         * to one cell.
         */
        public ItemHolder(View itemView) {
            image = (GridImageView) itemView.findViewById(R.id.backimg);
            image.setSize(gridWidth / columnCount, gridWidth / columnCount);
            // 選択用チェックボックス
            checkBox = (ImgCheckBox) itemView.findViewById(R.id.cb_select);
            checkBox.setSize(gridWidth / columnCount, gridWidth / columnCount);
            videoIcon = itemView.findViewById(R.id.videoicon);
            videoIcon.setMinimumHeight(gridWidth / columnCount);
            cloudStatus = (ImageView)itemView.findViewById(R.id.cloud_status);
        }
    }

    public class headerHolder {
        public LinearLayout tripHeader;
        public RelativeLayout dateHeader;
        public TextView titleView;
        public TextView locationView;
        public TextView diveCountView;
        public TextView leftView;
        public TextView rightView;

        public headerHolder(View v) {
            tripHeader = (LinearLayout) v.findViewById(R.id.rl_tripheader);
            dateHeader = (RelativeLayout) v.findViewById(R.id.rl_dateheader);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            locationView = (TextView) v.findViewById(R.id.tv_location);
            diveCountView = (TextView) v.findViewById(R.id.tv_divecount);
            leftView = (TextView) v.findViewById(R.id.tv_left);
            rightView = (TextView) v.findViewById(R.id.tv_right);
        }
    }

    /**
     * One grid section; type selects the header drawn by getHeaderView. The TripObject constructor
     * also creates mediaGroups, while the LogObject constructor leaves mediaGroups null.
     */
    public static class HeaderObject {
        public int type;
        public Object data;
        public ArrayList<MediaObject> mediaItems;
        public ArrayList<ArrayList<MediaObject>> mediaGroups;
        public HeaderObject next;
        public String label;
        public String logNumber;

        public HeaderObject (int type, TripObject data) {
            this.type = type;
            this.data = data;
            mediaItems = new ArrayList<MediaObject>();
            mediaGroups = new ArrayList<>();
        }

        public HeaderObject (int type, LogObject data) {
            this.type = type;
            this.data = data;
            mediaItems = new ArrayList<MediaObject>();
        }
    }

    @Override
    public int getCountForHeader(int header) {
        // There is no extra trailing section here, so header must be a valid index into headers.
        return headers.get(header).mediaItems.size();
    }

    /**
     * Counts selected media from the per-section lists, visiting every section.
     */
    public int getSelectedCount() {
        int count = 0;

        for (int i = headers.size() - 1; i >= 0; i--) {
            HeaderObject headerObject = headers.get(i);
            for (int j = headerObject.mediaItems.size() - 1; j >= 0; j--) {
                if (headerObject.mediaItems.get(j).isSelected()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Collects from the last section backwards and from each section's end, giving reverse grid
     * order.
     */
    public ArrayList<MediaObject> getSelectedItems() {
        ArrayList<MediaObject> selectedItems = new ArrayList<>();

        for (int i = headers.size() - 1; i >= 0; i--) {
            HeaderObject headerObject = headers.get(i);
            for (int j = headerObject.mediaItems.size() - 1; j >= 0; j--) {
                MediaObject mediaObject = headerObject.mediaItems.get(j);
                if (mediaObject.isSelected()) {
                    selectedItems.add(headerObject.mediaItems.get(j));
                }
            }
        }

        return selectedItems;
    }

    /**
     * Assumes mediaItems equals every section's media in order. idx begins at the last flat index
     * and drops once per visited item, tracking (i, j). With sections [p0] and [q0,q1], the flat
     * list [p0,q0,q1] is visited at idx 2, 1 and 0. The backward walk keeps the remaining indices
     * valid after each removal.
     */
    public ArrayList<MediaObject> removeSelectedItems() {
        int idx = mediaItems.size() - 1;
        ArrayList<MediaObject> removed = new ArrayList<>();
        HashMap<String, Object> updateValues = new HashMap<>();

        for (int i = headers.size() - 1; i >= 0; i--) {
            HeaderObject headerObject = headers.get(i);
            for (int j = headerObject.mediaItems.size() - 1; j >= 0; j--) {
                if (headerObject.mediaItems.get(j).isSelected()) {
                    // record the removed item in the update map
                    MediaObject curItem = headerObject.mediaItems.remove(j);
                    // Accumulates this item's deletion entries, so every removal is written in the
                    // one updateChildren call below.
                    MediaRecordWriter.getInstance().markMediaDeleted(curItem, updateValues);
                    // remove from UI list
                    removed.add(mediaItems.remove(idx));
                }
                idx--;
            }
        }

        FirebaseHelper.getInstance().init();
        // With overrideActive set, no cloud update is sent, though the lists are already changed.
        if (!FirebaseHelper.overrideActive) {
            FirebaseHelper.rootRef.updateChildren(updateValues);
        }

        notifyDataSetChanged();
        return removed;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Log.d(logTag, "called getView position=" + i + ", size=" + mediaItems.size());

        // Runs for every bound cell before its view is prepared; i must be below
        // mediaItems.size(), since there is no bounds check.
        activity.onMediaRemoved(mediaItems.get(i));

        ItemHolder ih;
        // Inflates and tags a new cell only when no recycled view is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.grid_item_albums_image, viewGroup, false);
            ih = new ItemHolder(convertView);
            convertView.setTag(ih);
        } else {
            ih = (ItemHolder)convertView.getTag();
        }

        ih.position = i;

        // Gallery items load from the thumbnail path with orientation from the local file and no
        // cloud status view. Type 4 shows the video icon and skips setRange. Other types pass
        // their media and log IDs through setRange.
        if (mediaItems.get(i).isGalleryPhotos()) {
            MediaLoader.load(activity.getApplicationContext(), ih.image, null,
                    new MediaLoader.DataHandler(mediaItems.get(i).getGalleryThumbPath(),
                            true, mediaItems.get(i).getFileType()).setSize(gridWidth / columnCount, gridWidth / columnCount)
                            .readOrientation(MediaFileControl.getLocalMediaPath(mediaItems.get(i).getFileName(), false)).setBitmapMode(true).useDefaultPlaceholders());
            ih.videoIcon.setVisibility(View.INVISIBLE);
        }
        else {
            if (mediaItems.get(i).getMediaType() == 4) {
                MediaLoader.load(activity.getApplicationContext(), ih.image, ih.cloudStatus,
                        new MediaLoader.DataHandler(mediaItems.get(i).getFileName(),
                                true, mediaItems.get(i).getMediaType()).useDefaultPlaceholders().setSize(gridWidth / columnCount, gridWidth / columnCount));
                ih.videoIcon.setVisibility(View.VISIBLE);
            } else {
                MediaLoader.load(activity.getApplicationContext(), ih.image, ih.cloudStatus,
                        new MediaLoader.DataHandler(mediaItems.get(i).getFileName(),
                                true, mediaItems.get(i).getMediaType()).setRange(mediaItems.get(i).getMediaID(), mediaItems.get(i).getLogID()).useDefaultPlaceholders().setSize(gridWidth / columnCount, gridWidth / columnCount));
                ih.videoIcon.setVisibility(View.INVISIBLE);
            }
        }

        // Check state comes from the MediaObject each bind, because recycled views keep the
        // previous item's state.
        if (selectMode) {
            ih.checkBox.setVisibility(View.VISIBLE);
            ih.checkBox.setCheckState(mediaItems.get(i).isSelected());
        } else {
            ih.checkBox.setVisibility(View.INVISIBLE);
        }

        // Reads the holder from the tapped view, so the position is the one last bound. In select
        // mode only this cell's flag and check box change, with no full redraw.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemHolder ih = (ItemHolder) v.getTag();
                if (selectMode) {
                    boolean checkStatus = mediaItems.get(ih.position).isSelected();
                    mediaItems.get(ih.position).setIsSelected(!checkStatus);
                    ih.checkBox.setCheckState(!checkStatus);
                } else {
                    photoListener.onPhotoClick(mediaItems.get(ih.position), ih.position);
                }

            }
        });

        return convertView;
    }

    // ヘッダーの数を返す(セクションの数)
    @Override
    public int getHeaderCount() {
        // Exactly one section per HeaderObject.
        return headers.size();
    }

    @Override
    public View getHeaderView(int sectionIndex, View convertView, ViewGroup viewGroup) {

        Context context = viewGroup.getContext();
        headerHolder hh;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_myalbums_header, viewGroup, false);
            hh = new headerHolder(convertView);
            convertView.setTag(hh);
        } else {
            hh = (headerHolder) convertView.getTag();
        }

        // Type 0 always shows the trip block, filled from the TripObject held in data.
        if (headers.get(sectionIndex).type == 0) {
            hh.tripHeader.setVisibility(View.VISIBLE);
            hh.dateHeader.setVisibility(View.GONE);

            hh.titleView.setText(((TripObject) headers.get(sectionIndex).data).getTripTitle());
            hh.locationView.setText(((TripObject) headers.get(sectionIndex).data).getTripLocation());
            hh.diveCountView.setText("" + ((TripObject) headers.get(sectionIndex).data).getTripDiveCount());
        } else if (headers.get(sectionIndex).type == 1) {
            hh.tripHeader.setVisibility(View.GONE);
            hh.dateHeader.setVisibility(View.VISIBLE);
            hh.leftView.setVisibility(View.VISIBLE);
            hh.rightView.setVisibility(View.INVISIBLE);
            hh.leftView.setText(headers.get(sectionIndex).label);

        } else if (headers.get(sectionIndex).type == 2) {
            hh.tripHeader.setVisibility(View.GONE);
            hh.dateHeader.setVisibility(View.VISIBLE);
            hh.leftView.setVisibility(View.VISIBLE);
            hh.rightView.setVisibility(View.VISIBLE);
            hh.rightView.setText(headers.get(sectionIndex).label);
            hh.leftView.setText("LOG " + headers.get(sectionIndex).logNumber );
        } else if (headers.get(sectionIndex).type == 3) {
            hh.tripHeader.setVisibility(View.GONE);
            hh.dateHeader.setVisibility(View.VISIBLE);
            hh.leftView.setVisibility(View.VISIBLE);
            hh.rightView.setVisibility(View.VISIBLE);
            // Keeps only the text before the first space of label, e.g. "X Y" becomes "X"; label
            // must be non-null.
            hh.rightView.setText(headers.get(sectionIndex).label.split(" ")[0]);
            hh.leftView.setText("PHOTOS");
        }
        return convertView;
    }

    /**
     * Keeps the caller's lists by reference, so edits made here and by the caller affect the same
     * lists.
     */
    public MyAlbumGridAdapterTemp(ArrayList<HeaderObject> headers, ArrayList<MediaObject> mediaItems, MyAlbumActivityTemp c, int columnCount, int gridWidth, CallPhotoDetail listener) {
        this.photoListener = listener;
        this.activity = c;
        this.headers = headers;
        this.mediaItems = new ArrayList<>();
        this.mediaItems = mediaItems;

        this.columnCount = columnCount;
        this.gridWidth=gridWidth;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int arg0) {
        // Every position reports disabled; taps reach the items only through the listener set in
        // getView.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int arg0) {
        return 0;
    }

    @Override
    public int getCount() {
        // Layout comes from getHeaderCount and getCountForHeader; these BaseAdapter members return
        // fixed values.
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Called with the tapped media and its flat position when not in select mode.
     */
    public interface CallPhotoDetail {
        void onPhotoClick(MediaObject media, int position);
    }

    /**
     * Turning select mode off clears every item's selection flag. Both directions redraw the grid
     * so the check boxes appear or disappear.
     */
    public void setSelectMode(boolean enable) {
        selectMode = enable;
        if (!enable) {
            for (MediaObject item : mediaItems) {
                item.setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }
}
