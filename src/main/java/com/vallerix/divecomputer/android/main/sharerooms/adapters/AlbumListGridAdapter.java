/*
 * Supplies a sticky-header grid of shared albums. Header rows come from headers, and album cards
 * come from albums, showing date, title, participant count, cover image and a new icon. Views are
 * recycled through holder objects kept in each view's tag. Tapping a card reads the position
 * stored in its holder and hands the matching album to callback. There is no constructor, so
 * headers, albums, fragment and callback must be assigned before the grid asks for views.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.sharerooms.AlbumListFragment;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.vallerix.divecomputer.android.main.sharerooms.view.ImageViewWithListener;
import com.vallerix.divecomputer.android.main.sharerooms.view.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;

public class AlbumListGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    /**
     * Tag for the debug log written when a card is tapped.
     */
    public String logTag;

    /**
     * Its context inflates card views in getView; header views use the parent's context instead.
     */
    public AlbumListFragment fragment;
    public ArrayList<HeaderObject> headers;
    public CallAlbum callback;
    /**
     * Indexed directly by the grid position passed to getView.
     */
    public ArrayList<AlbumObject> albums;

    /**
     * Item count for one header, taken from that header's own album list rather than from albums.
     */
    @Override
    public int getCountForHeader(int header) {
        return headers.get(header).albums.size();
    }

    @Override
    public int getHeaderCount() {
        return headers.size();
    }



    /**
     * Reuses convertView and its tagged headerHolder when one is given, otherwise inflates the
     * header layout and attaches a new holder. The text is the title plus " Album", e.g. "Reef"
     * becomes "Reef Album".
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        headerHolder holder;
        if (convertView == null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.grid_item_albumlist_header,parent,false);
            holder=new headerHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (headerHolder) convertView.getTag();
        }
        HeaderObject header=headers.get(position);
        holder.dateView.setText(header.title+" Album");
        return convertView;
    }



    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Recycles views through ItemHolder in the tag, like getHeaderView. The position is rewritten
     * on every bind because a recycled view still holds its previous row's value.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView= LayoutInflater.from(fragment.getContext()).inflate(R.layout.list_item_sharealbum_vertical,parent,false);
            holder=new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.position=position;
        // Positions at or past the end of albums still get a view, kept INVISIBLE so it fills its
        // cell without data. For example, with 5 albums, position 5 is blank.
        if (position >= albums.size()) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            AlbumObject object=albums.get(position);

            // Only state 1 shows the new icon; any other value uses GONE so the icon takes no
            // space.
            if(object.getMyState()==1){
                holder.newIcon.setVisibility(View.VISIBLE);
            }else{
                holder.newIcon.setVisibility(View.GONE);
            }

            holder.periodView.setText(object.getDateString());
            holder.titleView.setText(object.getTitle());
            // Joining with an empty string passes text, since setText(int) would treat the number
            // as a string resource id.
            holder.participantsView.setText(object.getNumOfParti()+"");
            // The cover is keyed by its owner's uid and file name, with the album id as storage
            // path, and loaded with the application context.
            MediaLoader.load(convertView.getContext().getApplicationContext(),
                    holder.coverView, null,
                    new MediaLoader.DataHandler(object.getCoverImgOwnerUid(), object.getCoverImgFileName(), false)
                            .setStoragePath(object.getId())
            );
        }


        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    //grid用ヘッダー
    public static class HeaderObject{
        /**
         * Shown in the header followed by " Album".
         */
        public String title;
        public ArrayList<AlbumObject> albums;
    }

    public class headerHolder{
        public TextView dateView;

        public headerHolder(View v){
            dateView=(TextView) v.findViewById(R.id.tv_date);
        }
    }

    public class ItemHolder{
        public TextView periodView;
        public TextView titleView;
        public ImageViewWithListener coverView;
        public TextView participantsView;
        public ImageView newIcon;
        public int position=-1;// set in getView, read by the click listener

        /**
         * The listener covers the whole card and fetches the holder from the clicked view's tag at
         * click time, so it uses the row bound at that moment.
         */
        public ItemHolder(View v){
            titleView=(TextView)v.findViewById(R.id.tv_title);
            periodView=(TextView)v.findViewById(R.id.tv_period);
            coverView=(ImageViewWithListener)v.findViewById(R.id.imgv_cover);
            newIcon=(ImageView)v.findViewById(R.id.iv_new_ic);
            RelativeLayout rootView=(RelativeLayout)v.findViewById(R.id.ll_album_card);
            participantsView=(TextView)v.findViewById(R.id.tv_participate);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(logTag,"rootView Clicked");
                    ItemHolder  holder = (ItemHolder) view.getTag();
                    callback.onAlbumClick(albums.get(holder.position));
                }
            });
        }
    }

    public interface CallAlbum{
        void onAlbumClick(AlbumObject object);
    }
}
