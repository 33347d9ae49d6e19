/*
 * Shows tag albums in a RecyclerView. Each row holds the tag key in an editable text field, the
 * media count and a cover thumbnail loaded through MediaLoader. onCreateViewHolder inflates a
 * TagAlbumHolder and onBindViewHolder fills it from the album at that position. A tap on a row is
 * mapped through the holder's adapter position back to the same albums list and handed to the
 * Clicker given to the constructor. The adapter keeps the caller's list reference, so later
 * changes to that list need a notify call on the adapter.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.sharerooms.object.MyTagAlbumObject;
import com.vallerix.divecomputer.android.main.sharerooms.view.SquareImageViewWithWidFix;

import java.util.ArrayList;

public class MyAlbumTagListAdapter extends RecyclerView.Adapter{

    /**
     * Read by getItemCount, by binding and by the click handler; the caller's list is stored by
     * reference, not copied.
     */
    public ArrayList<MyTagAlbumObject> albums;

    public Clicker clicker;
    public MyAlbumTagListAdapter(Clicker clicker,ArrayList<MyTagAlbumObject> albums)
    {
        this.albums=albums;
        this.clicker=clicker;
    }
    @Override
    public int getItemCount() {
        return albums.size();
    }


    public TagAlbumHolder inflateHolder(ViewGroup parent){
        // Inflated with a null parent, so the layout_* attributes on the layout's root are not
        // applied by the RecyclerView.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_mytagalbum,null);
        TagAlbumHolder holder=new TagAlbumHolder(view);
        return  holder;
    }

    public class TagAlbumHolder extends RecyclerView.ViewHolder{
        public TagAlbumHolder self;
        public EditText titleEdit;
        public TextView countText;
        public SquareImageViewWithWidFix coverImage;
        public TagAlbumHolder(View view){
            super(view);
            self=this;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagAlbumHolder holder=TagAlbumHolder.this;
                    MyAlbumTagListAdapter adapter=MyAlbumTagListAdapter.this;
                    // The position is read at click time rather than fixed at bind time, so it
                    // stays correct after items move; NO_POSITION, for a pending layout or a
                    // removed row, ends the click.
                    int position=holder.self.getAdapterPosition();
                    if(position==RecyclerView.NO_POSITION) return;
                    adapter.clicker.onTagClicked(adapter.albums.get(position));
                }
            });
            titleEdit=(EditText)view.findViewById(R.id.tv_title);
            countText=(TextView)view.findViewById(R.id.tv_imgcount);
            coverImage=(SquareImageViewWithWidFix)view.findViewById(R.id.imgv_cover);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // RecyclerView passes a generic holder, but every holder comes from inflateHolder, so the
        // cast to TagAlbumHolder holds.
        onBindViewHolder((TagAlbumHolder)holder, position);
    }

    public void onBindViewHolder(TagAlbumHolder holder, int position) {


        MyTagAlbumObject tag=albums.get(position);
        holder.titleEdit.setText(tag.getTagKey());
        // Prefixing an empty string turns the int into text; passing the int itself to setText
        // would be taken as a string resource id.
        holder.countText.setText(""+tag.getMediaNum());
        // Any ".mp4" in the cover name becomes ".jpeg", so dive01.mp4 is requested as dive01.jpeg
        // and the loader is never handed the video file name.
        MediaLoader.load(holder.titleEdit.getContext(),
                holder.coverImage,
                null,
                new MediaLoader.DataHandler(
                        tag.getCoverImgFileName().replace(".mp4",".jpeg"),true,
                        3
                )
        );
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent);
    }

    /**
     * Receiver for row taps; it gets the MyTagAlbumObject of the tapped row.
     */
    public static abstract class Clicker{

        public abstract void onTagClicked(MyTagAlbumObject album);
    }
}
