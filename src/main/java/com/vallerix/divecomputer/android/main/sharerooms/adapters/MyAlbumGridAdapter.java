/*
 * Feeds a sticky-header photo grid for an album screen. Media are grouped into sections, each a
 * HeaderObject with its own media list, while mediaItems holds the same media flattened in section
 * order and is what getView indexes. The grid sizes its sections from getHeaderCount and
 * getCountForHeader, which report one extra empty section after the real ones. It draws headers
 * with getHeaderView and cells with getView. Cells load thumbnails through MediaLoader; a tap
 * either toggles the item's selection flag (selectMode) or goes to photoListener.
 * removeSelectedItems drops selected media from both lists and sends one deletion update through
 * FirebaseHelper.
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
import app.diagnostics.DiagnosticReport;
import com.crashlytics.android.Crashlytics;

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

public class MyAlbumGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
    public String logTag = "MyAlbumGridAdapter";

    public MyAlbumActivityTemp activity;
    public ArrayList<HeaderObject> headers;
    public ArrayList<MediaObject> mediaItems;
    public CallPhotoDetail photoListener;

    /**
     * Cells per row. Every cell side is gridWidth / columnCount in whole pixels, so this must be
     * non-zero before any ItemHolder is built or a cell is bound; for example, 1080 / 4 gives 270.
     */
    public int columnCount;
    /**
     * When true, cells show a check box and taps flip the item's selection instead of opening the
     * photo; change it through setSelectMode so the grid is redrawn.
     */
    public boolean selectMode = false;

    public int gridWidth = 0;

    /**
     * Per-cell view cache stored as the cell view's tag, so a recycled view skips the findViewById
     * lookups. position is rewritten on every bind so the click listener reads the index the view
     * currently shows.
     */
    public class ItemHolder {
        public GridImageView image;
        public ImgCheckBox checkBox;
        public View videoIcon;
        public ImageView cloudStatus;
        public int position = -1;

        /**
         * Makes the image and check box a square cell and the video icon at least one cell tall,
         * using the adapter's gridWidth and columnCount at creation time.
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

    /**
     * Cached views of one header layout, which holds a trip block, a date/label block and a spacer
     * view used for the trailing empty section.
     */
    public class headerHolder {
        public LinearLayout tripHeader;
        public RelativeLayout dateHeader;
        public TextView titleView;
        public TextView locationView;
        public TextView diveCountView;
        public TextView leftView;
        public TextView rightView;
        public TextView dummyLayout;

        public headerHolder(View v) {
            tripHeader = (LinearLayout) v.findViewById(R.id.rl_tripheader);
            dateHeader = (RelativeLayout) v.findViewById(R.id.rl_dateheader);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            locationView = (TextView) v.findViewById(R.id.tv_location);
            diveCountView = (TextView) v.findViewById(R.id.tv_divecount);
            leftView = (TextView) v.findViewById(R.id.tv_left);
            rightView = (TextView) v.findViewById(R.id.tv_right);
            dummyLayout = (TextView)v.findViewById(R.id.layout_dumy);
        }
    }

    /**
     * One grid section. type selects the header drawn by getHeaderView: 0 treats data as a
     * TripObject, 1 shows label alone, 2 shows logNumber and label, 3 shows PHOTOS and the first
     * word of label.
     */
    public static class HeaderObject {
        public int type;
        public Object data;
        public ArrayList<MediaObject> mediaItems;
        public String label;
        public String subtitle;
        public String logNumber;

        public HeaderObject (int type, Object data) {
            this.type = type;
            this.data = data;
            mediaItems = new ArrayList<MediaObject>();
        }
    }

    @Override
    public int getCountForHeader(int header) {
        // The index equal to headers.size() is the extra trailing section from getHeaderCount; it
        // has no cells, and returning 0 avoids reading past the end of headers.
        if (headers.size() == header) return 0;
        return headers.get(header).mediaItems.size();
    }

    /**
     * Counts from the per-section lists rather than mediaItems, visiting every section from last
     * to first.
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
     * Walks sections from last to first and each section from its end, so the result comes out in
     * reverse grid order.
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
     * Relies on mediaItems being every section's media joined in section order. idx starts at the
     * last flat index and drops once per visited item, so it stays on the same element as (i, j).
     * Example: sections [a0,a1] and [b0] with mediaItems [a0,a1,b0] visit b0 at idx 2, a1 at 1 and
     * a0 at 0. Walking backwards keeps the indices still to be visited valid after each remove.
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
                    // Adds this item's deletion entries to updateValues, so all removals go out
                    // together in the single updateChildren call below.
                    MediaRecordWriter.getInstance().markMediaDeleted(curItem, updateValues);
                    // remove from UI list
                    removed.add(mediaItems.remove(idx));
                }
                idx--;
            }
        }

        FirebaseHelper.getInstance().init();
        // When overrideActive is set, the cloud update is skipped, but the local lists have
        // already been changed.
        if (!FirebaseHelper.overrideActive) {
            FirebaseHelper.rootRef.updateChildren(updateValues);
        }

        notifyDataSetChanged();
        return removed;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Log.d(logTag, "called getView position=" + i + ", size=" + mediaItems.size());

        // Binding the last real cell asks the activity to load more logs, passing this position,
        // so the grid grows as the user reaches its end.
        if (i == mediaItems.size() - 1) {
            Log.d(logTag, "Load more data");
            activity.requestLogLoad(i);
        }

        ItemHolder ih;
        // A new cell is inflated and its holder tagged only when the grid has no view to recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.grid_item_albums_image, viewGroup, false);
            ih = new ItemHolder(convertView);
            convertView.setTag(ih);
        } else {
            ih = (ItemHolder)convertView.getTag();
        }

        // A position at or past the end of mediaItems is reported to Crashlytics once per adapter,
        // with the last item's log and media IDs when the list is not empty. It is then drawn as a
        // blank, untappable cell instead of indexing the list.
        if (i >= mediaItems.size()) {
            if (!overindexLogged) {
                overindexLogged = true;
                if (mediaItems.size() != 0) {
                    MediaObject lastMedia = mediaItems.get(mediaItems.size() - 1);
                    Crashlytics.log("Overindexed lastMedia LogID" + lastMedia.getLogID());
                    Crashlytics.log("Overindexed lastMedia MediaID" + lastMedia.getMediaID());
                }
                Crashlytics.logException(new DiagnosticReport().build());
            }
            // positions past the data are drawn invisible and ignore taps
            convertView.setAlpha(0.0f);
            convertView.setOnClickListener(null);
            return convertView;
        }

        // A recycled view may have been blanked for an overindexed position, so full opacity is
        // restored before binding real data.
        convertView.setAlpha(1.0f);
        ih.position = i;

        // Gallery items load from their thumbnail path, take orientation from the local file and
        // get no cloud status view. Media type 4 shows the video icon and loads without setRange.
        // Every other type passes its media and log IDs through setRange.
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

        // The check state is reapplied from the MediaObject on every bind, since a recycled view
        // still shows the previous item's state.
        if (selectMode) {
            ih.checkBox.setVisibility(View.VISIBLE);
            ih.checkBox.setCheckState(mediaItems.get(i).isSelected());
        } else {
            ih.checkBox.setVisibility(View.INVISIBLE);
        }

        // The listener looks up the holder from the tapped view, so it uses the position last
        // bound. In select mode it flips the flag and the check box directly, with no full redraw.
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
        // One more section than headers holds. The extra one has no cells (getCountForHeader) and
        // only a spacer header (getHeaderView).
        return headers.size()+1;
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

        // The trailing section hides both header blocks and shows only the spacer view.
        if(headers.size()==sectionIndex){
            hh.tripHeader.setVisibility(View.GONE);
            hh.dateHeader.setVisibility(View.GONE);
            hh.dummyLayout.setVisibility(View.VISIBLE);
        }else {

            // The trip block stays hidden unless at least one of the trip's logs has media; the
            // loop stops at the first such log.
            if (headers.get(sectionIndex).type == 0) {
                hh.tripHeader.setVisibility(View.GONE);
                hh.dateHeader.setVisibility(View.GONE);
                hh.dummyLayout.setVisibility(View.GONE);

                hh.titleView.setText(((TripObject) headers.get(sectionIndex).data).getTripTitle());
                hh.locationView.setText(((TripObject) headers.get(sectionIndex).data).getTripLocation());
                hh.diveCountView.setText("" + ((TripObject) headers.get(sectionIndex).data).getTripDiveCount());

                for (LogObject log : ((TripObject) headers.get(sectionIndex).data).getLogs()) {
                    if (log.getMediaList().size() != 0) {
                        hh.tripHeader.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else if (headers.get(sectionIndex).type == 1) {
                hh.tripHeader.setVisibility(View.GONE);
                hh.dummyLayout.setVisibility(View.GONE);
                hh.dateHeader.setVisibility(View.VISIBLE);
                hh.leftView.setVisibility(View.VISIBLE);
                hh.rightView.setVisibility(View.INVISIBLE);
                hh.leftView.setText(headers.get(sectionIndex).label);

            } else if (headers.get(sectionIndex).type == 2) {
                hh.tripHeader.setVisibility(View.GONE);
                hh.dummyLayout.setVisibility(View.GONE);
                hh.dateHeader.setVisibility(View.VISIBLE);
                hh.leftView.setVisibility(View.VISIBLE);
                hh.rightView.setVisibility(View.VISIBLE);
                hh.rightView.setText(headers.get(sectionIndex).label);
                hh.leftView.setText("LOG " + headers.get(sectionIndex).logNumber);


            } else if (headers.get(sectionIndex).type == 3) {
                hh.tripHeader.setVisibility(View.GONE);
                hh.dummyLayout.setVisibility(View.GONE);
                hh.dateHeader.setVisibility(View.VISIBLE);
                hh.leftView.setVisibility(View.VISIBLE);
                hh.rightView.setVisibility(View.VISIBLE);
                // Shows only the text before the first space, so a label "A B" shows "A"; label
                // must not be null.
                hh.rightView.setText(headers.get(sectionIndex).label.split(" ")[0]);
                hh.leftView.setText("PHOTOS");
            }

        }
        return convertView;
    }

    /**
     * Stores the caller's lists by reference, so removals and selection changes made here are
     * visible to the caller, and its changes are visible here.
     */
    public MyAlbumGridAdapter(ArrayList<HeaderObject> headers, ArrayList<MediaObject> mediaItems, MyAlbumActivityTemp c, int columnCount, int gridWidth, CallPhotoDetail listener) {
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

    /**
     * Every position reports disabled, so the grid does not treat cells as selectable items; taps
     * are handled only by the listener set in getView.
     */
    @Override
    public boolean isEnabled(int arg0) {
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

    /**
     * Cells and sections come from getHeaderCount and getCountForHeader; these BaseAdapter members
     * return fixed values.
     */
    @Override
    public int getCount() {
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
     * Receives the tapped media and its flat position when a cell is tapped outside select mode.
     */
    public interface CallPhotoDetail {
        void onPhotoClick(MediaObject media, int position);
    }

    /**
     * Leaving select mode clears every item's selection flag, so the next session starts with none
     * selected. Either way the grid is redrawn to show or hide the check boxes.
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

    /**
     * Set by the first overindexed getView, so the Crashlytics report is sent at most once per
     * adapter instance.
     */
    public boolean overindexLogged = false;
}
