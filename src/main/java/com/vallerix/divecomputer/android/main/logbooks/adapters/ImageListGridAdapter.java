/*
 * Feeds a grid of media thumbnails grouped under sticky section headers, and lets the user either
 * open one item or select several for deletion. setData supplies the headers, each holding its own
 * items, plus a flat mediaItems list that getView indexes by position. removeSelectedItems relies
 * on the flat list holding the headers' items in the same order. Outside selection mode a tap goes
 * to photoDetailListener; inside it the tap toggles the item's selected flag. setSelectionMode
 * switches modes and clears all selections on leaving. Cell sizes come from gridWidth divided by
 * columnCount.
 */
package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cloud.FirebaseHelper;
import app.cloud.MediaRecordWriter;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.customviews.GridImageView;
import com.vallerix.divecomputer.android.main.logbooks.customviews.TripCheckBox;
import com.vallerix.divecomputer.android.main.sharerooms.view.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageListGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter
{
    public interface CallPhotoDetail
    {
        void onPhotoSelected(MediaObject object);
    }

    public CallPhotoDetail photoDetailListener;
    public Context context;
    /**
     * One grid section. type picks the header layout in getHeaderView: 0 reads data as a
     * TripObject, while 1, 2 and 3 use label, and 2 also uses logNumber. items are the media shown
     * under this header.
     */
    public static class HeaderObject{
        public Object data;
        public String label, logNumber;
        public int type;
        public ArrayList<MediaObject> items;
        public HeaderObject(int type, Object data){
            this.type = type;
            this.data = data;
            items = new ArrayList<MediaObject>();
        }

    }

    public ArrayList<HeaderObject> headers;
    public ArrayList<MediaObject> mediaItems;
    public int columnCount;
    public String logTag = "MyAlbumGridAdapter";
    /**
     * While true, cells show checkboxes and taps toggle selection. Otherwise a tap opens the item.
     */
    public boolean selectionMode = false;
    /**
     * Full grid width in pixels. Divided by columnCount, it gives each cell's side.
     */
    public int gridWidth = 0;


    public ImageListGridAdapter(Context context, int columnCount, int gridWidth, CallPhotoDetail listener)
    {
        this.photoDetailListener = listener;
        this.context = context;
        // Empty until setData, so the header methods work before the first data arrives.
        this.headers = new ArrayList<HeaderObject>();
        this.mediaItems = new ArrayList<MediaObject>();
        this.columnCount = columnCount;
        this.gridWidth = gridWidth;
    }

    /**
     * Replaces all three values by reference and makes no notify call, so callers refresh the view
     * afterwards. mediaItems must hold the headers' items joined in header order.
     */
    public void setData(ArrayList<HeaderObject> headers, ArrayList<MediaObject> mediaObjects, int columnCount){
        this.columnCount = columnCount;
        this.headers = headers;
        this.mediaItems = mediaObjects;
    }
    //return removed objects
    public ArrayList<MediaObject> removeSelectedItems(){
        // g walks mediaItems from the end in step with the reversed walk over headers and their
        // items, so it always points at the flat entry matching header item i. It is decremented
        // for kept items too. For example, with headers [a, b] and [c] and only b selected: c is
        // checked at g=2 and kept, then b is checked at g=1 and removed from both lists.
        int g=mediaItems.size()-1;
        ArrayList<MediaObject> removed = new ArrayList<>();
        // Filled by markMediaDeleted for each removed item, then written in a single
        // updateChildren call.
        HashMap<String, Object> removeValues = new HashMap<>();
        // Walking backward lets items be removed by index without shifting the indices still to be
        // visited.
        for(int j = headers.size()-1; j>=0; j--){
            HeaderObject header = headers.get(j);
            for(int i=header.items.size()-1;i>=0;i--){
                if(header.items.get(i).isSelected()){
                    MediaObject removedItem = header.items.remove(i);
                    MediaRecordWriter.getInstance().markMediaDeleted(removedItem, removeValues);
                    removed.add(mediaItems.remove(g));
                }
                g--;
            }
        }
        // init runs before rootRef is used. While overrideActive is set, the local lists still
        // change but nothing is written to the database.
        FirebaseHelper.getInstance().init();
        if (!FirebaseHelper.overrideActive)
            FirebaseHelper.rootRef.updateChildren(removeValues);
        notifyDataSetChanged();

        return removed;
    }




    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }
    @Override
    public int getCount()
    {
        return 0;
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    /**
     * Sizes its views once, when a cell is first inflated. For example, gridWidth 1080 with
     * columnCount 3 gives a 360-pixel square image and a 90-pixel checkbox, a quarter of the cell
     * side, using integer division.
     */
    public class ItemHolder
    {
        /**
         * Refreshed on every getView and read by the click handler, so a reused cell acts on the
         * item it shows now. It is -1 until the first bind.
         */
        public int position = -1;
        public GridImageView image;
        public TripCheckBox checkBox;
        public View videoIcon;

        public ItemHolder(View itemView)
        {
            this.image = (GridImageView) itemView.findViewById(R.id.backimg);
            image.setSize(gridWidth / columnCount, gridWidth / columnCount);

            checkBox = (TripCheckBox) itemView.findViewById(R.id.cb_select);

            checkBox.setSize(gridWidth / (columnCount * 4), gridWidth / (columnCount * 4));

            videoIcon = itemView.findViewById(R.id.videoicon);
            videoIcon.setMinimumHeight(gridWidth / columnCount);
        }
    }

    /**
     * Holds both header layouts. getHeaderView shows one and hides the other according to the
     * header type.
     */
    public class headerHolder{
        public TextView titleView, locationView, diveCountView, leftText, rightText;
        public RelativeLayout dateHeader;
        public LinearLayout tripHeader;
        public headerHolder(View root){
            tripHeader = (LinearLayout)root.findViewById(R.id.rl_tripheader);
            dateHeader = (RelativeLayout)root.findViewById(R.id.rl_dateheader);
            titleView = (TextView)root.findViewById(R.id.tv_title);
            locationView = (TextView)root.findViewById(R.id.tv_location);
            diveCountView = (TextView)root.findViewById(R.id.tv_divecount);

            leftText = (TextView)root.findViewById(R.id.tv_left);
            rightText = (TextView)root.findViewById(R.id.tv_right);
        }
    }

    @Override
    public int getCountForHeader(int header)
    {
        return headers.get(header).items.size();
    }


    @Override
    public int getHeaderCount()
    {
        return headers.size();
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {

        Context context = parent.getContext();
        headerHolder holder;
        // A recycled header keeps its holder in the tag. Each type branch below therefore sets
        // every visibility and text field again, so nothing from the old header remains.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_myalbums_header, parent, false);
            holder = new headerHolder(convertView);
            convertView.setTag(holder);
        } else holder = (headerHolder) convertView.getTag();

        if (headers.get(position).type == 0)
        {
            holder.tripHeader.setVisibility(View.VISIBLE);
            holder.dateHeader.setVisibility(View.GONE);
            holder.titleView.setText(((TripObject)headers.get(position).data).getTripTitle());
            holder.locationView.setText(((TripObject)headers.get(position).data).getTripLocation());
            holder.diveCountView.setText(""+((TripObject)headers.get(position).data).getTripDiveCount());
        }
        else if (headers.get(position).type == 1)
        {
            holder.tripHeader.setVisibility(View.GONE);
            holder.dateHeader.setVisibility(View.VISIBLE);
            holder.leftText.setVisibility(View.VISIBLE);
            holder.rightText.setVisibility(View.INVISIBLE);
            holder.leftText.setText(headers.get(position).label);
        }

        else if(headers.get(position).type == 2)
        {
            holder.tripHeader.setVisibility(View.GONE);
            holder.dateHeader.setVisibility(View.VISIBLE);
            holder.leftText.setVisibility(View.VISIBLE);
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText(headers.get(position).label);
            holder.leftText.setText(StringUtil.newBuilder("LOG ").append(headers.get(position).logNumber).toString());
        }
        else if (headers.get(position).type == 3)
        {
            holder.tripHeader.setVisibility(View.GONE);
            holder.dateHeader.setVisibility(View.VISIBLE);
            holder.leftText.setVisibility(View.VISIBLE);
            holder.rightText.setVisibility(View.VISIBLE);
            // Shows only the part of the label before the first space; a label "A B" shows "A". A
            // label with no space is shown whole.
            holder.rightText.setText(headers.get(position).label.split(" ")[0]);
            holder.leftText.setText("PHOTOS");
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        StringUtil.logValue("called getView position=", position, logTag);
        // Reaching the last item only writes a log line; no further loading happens here.
        if(position==mediaItems.size()-1){
            Log.d(logTag, "load more items");
        }

        ItemHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.grid_item_albums_image, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);

        } else
        {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.position = position;

        // Media type 4 shows the overlay in videoIcon. Any other type hides it, so a reused cell
        // never keeps the overlay.
        if (mediaItems.get(position).getMediaType() == 4)
        {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else
        {
            holder.videoIcon.setVisibility(View.INVISIBLE);
        }
        // Gallery items load from their local thumbnail path, with orientation read from the local
        // media file. Other items load by file name and media type. Both request a square one cell
        // side long.
        if (mediaItems.get(position).isGalleryPhotos())
        {
            MediaLoader.load(context, holder.image, null,
                    new MediaLoader.DataHandler(mediaItems.get(position).getGalleryThumbPath(),
                            true, mediaItems.get(position).getFileType())
                            .setSize(gridWidth / columnCount, gridWidth / columnCount)
                            .readOrientation(MediaFileControl.getLocalMediaPath(mediaItems.get(position).getFileName(), false))
                            .setBitmapMode(true));
        } else
        {
            MediaLoader.load(context, holder.image, null,
                    new MediaLoader.DataHandler(mediaItems.get(position).getFileName(),
                            true,mediaItems.get(position).getMediaType())
                            .setSize(gridWidth / columnCount, gridWidth / columnCount));
        }

        if (this.selectionMode)
        {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setCheckState(mediaItems.get(position).isSelected());
        } else
        {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        // The listener is replaced on each call but reads the holder from the view's tag, so it
        // always acts on the current holder.position.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ItemHolder holder = (ItemHolder) v.getTag();

                if (selectionMode)
                {
                    // Flips the selected flag on the MediaObject itself, which removeSelectedItems
                    // reads later. The checkbox is updated directly, without redrawing the grid.
                    boolean prevSelected = mediaItems.get(holder.position).isSelected();
                    mediaItems.get(holder.position).setIsSelected(!prevSelected);
                    holder.checkBox.setCheckState(!prevSelected);
                } else
                {

                    photoDetailListener.onPhotoSelected(mediaItems.get(holder.position));

                }
            }
        });
        return convertView;
    }

    /**
     * Leaving selection mode clears every item's flag, so old selections do not return the next
     * time it is entered. The redraw then shows or hides the checkboxes.
     */
    public void setSelectionMode(boolean selectionMode)
    {
        this.selectionMode = selectionMode;
        if(!selectionMode){
            for(MediaObject object : mediaItems)object.setIsSelected(false);
        }
        notifyDataSetChanged();
    }
}
