/*
 * Binds a list of day groups to rows showing a D-day number, a date text, the buddy count and the
 * image count. A tapped row's DayGroupObject goes to callback. Each view's tag holds its Holder so
 * the listener can find the current adapter position. days must be non-null because its size is
 * read directly.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.sharerooms.DateListActivity;
import com.vallerix.divecomputer.android.main.sharerooms.object.DayGroupObject;

import java.util.ArrayList;

public class DateListAdapter extends RecyclerView.Adapter {

    public ArrayList<DayGroupObject> days;
    public CallDate callback;

    public DateListAdapter(DateListActivity activity, ArrayList<DayGroupObject> days, CallDate callback){
        this.callback=callback;
        this.days=days;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    public Holder createHolder(ViewGroup parent){
        View v= StringUtil.inflate(parent,R.layout.list_item_album_date,parent,false);
        Holder holder=new Holder(v);
        // The position is resolved when the row is tapped; NO_POSITION, reported while the row has
        // no current adapter position, is ignored.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position=((Holder)view.getTag()).getAdapterPosition();
                if(position==RecyclerView.NO_POSITION) return;
                callback.onDateClick(days.get(position));
            }
        });
        v.setTag(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((Holder) holder,position);
    }

    public void onBindViewHolder(Holder holder, int position){
        DayGroupObject object=days.get(position);
        // Only the size of the buddy array is shown, as the users count.
        ArrayList buddies=object.getBuddyArray();

        // Numbers are joined with an empty string so setText gets text instead of an int it would
        // treat as a resource id.
        holder.dDayView.setText(object.getD_day()+"");
        holder.periodView.setText(object.getDateRepresent());
        holder.usersView.setText(buddies.size()+"");
        holder.picturesView.setText(object.getImgCount()+"");
    }

    public static class Holder extends RecyclerView.ViewHolder{

        public TextView dDayView;
        public TextView periodView;
        public TextView usersView;
        public TextView picturesView;

        public Holder(View v){
            super(v);
            dDayView=v.findViewById(R.id.tv_dday);
            periodView=v.findViewById(R.id.tv_period);
            usersView=v.findViewById(R.id.tv_date_users);
            picturesView=v.findViewById(R.id.tv_date_pictures);
        }
    }

    public abstract static class CallDate{
        public abstract void onDateClick(DayGroupObject day);
    }

}
