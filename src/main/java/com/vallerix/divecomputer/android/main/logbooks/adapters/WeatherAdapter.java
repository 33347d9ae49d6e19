/*
 * Shows 15 weather icons as a picker list, one plain ImageView per item, each in its unselected
 * form. Tapping an icon reports its index to the hosting activity and closes its weather dialog: a
 * NewLogActivity receives it through setAdapterMode, and any other activity is cast to
 * LogInfoActivity and receives it through refreshAdapterItem. The three static arrays each hold 15
 * entries, so an index from this adapter can be used in any of them.
 */
package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.logbooks.LogInfoActivity;
import com.vallerix.divecomputer.android.main.logbooks.NewLogActivity;

public class WeatherAdapter extends RecyclerView.Adapter {

    public static final int[] normalIcons = {
        R.drawable.log_inputbox_weather_icons_01_nor, R.drawable.log_inputbox_weather_icons_02_nor, R.drawable.log_inputbox_weather_icons_03_nor,
        R.drawable.log_inputbox_weather_icons_04_nor, R.drawable.log_inputbox_weather_icons_05_nor, R.drawable.log_inputbox_weather_icons_06_nor,
        R.drawable.log_inputbox_weather_icons_07_nor, R.drawable.log_inputbox_weather_icons_08_nor, R.drawable.log_inputbox_weather_icons_09_nor,
        R.drawable.log_inputbox_weather_icons_10_nor, R.drawable.log_inputbox_weather_icons_11_nor, R.drawable.log_inputbox_weather_icons_12_nor,
        R.drawable.log_inputbox_weather_icons_13_nor, R.drawable.log_inputbox_weather_icons_14_nor, R.drawable.log_inputbox_weather_icons_15_nor
    };

    public static final int[] selectedIcons = {
        R.drawable.log_inputbox_weather_icons_01_on, R.drawable.log_inputbox_weather_icons_02_on, R.drawable.log_inputbox_weather_icons_03_on,
        R.drawable.log_inputbox_weather_icons_04_on, R.drawable.log_inputbox_weather_icons_05_on, R.drawable.log_inputbox_weather_icons_06_on,
        R.drawable.log_inputbox_weather_icons_07_on, R.drawable.log_inputbox_weather_icons_08_on, R.drawable.log_inputbox_weather_icons_09_on,
        R.drawable.log_inputbox_weather_icons_10_on, R.drawable.log_inputbox_weather_icons_11_on, R.drawable.log_inputbox_weather_icons_12_on,
        R.drawable.log_inputbox_weather_icons_13_on, R.drawable.log_inputbox_weather_icons_14_on, R.drawable.log_inputbox_weather_icons_15_on
    };

    public static final String[] weatherNames = {"Sunny", "Cloudy", "Sunny/Cloudy", "Foggy/Sunny", "Slight Rainy", "Slight Rainy/Sunny",
            "Foggy", "Rainy", "Rainy/Sunny", "Windy", "Cloudy/Windy", "Cloudy/Windy/Sunny", "Thunder", "Snowy", "Snowy/Sunny"};


    public Activity activity;
    /**
     * One listener instance serves every item view and finds the tapped item through the view's
     * tag.
     */
    public OnItemClickListener itemClickListener;

    public WeatherAdapter(Activity activity) {
        this.activity = activity;
        itemClickListener = new OnItemClickListener();
    }

    public class WeatherHolder extends RecyclerView.ViewHolder {


        /**
         * Index into the icon arrays, rewritten on each bind so the shared listener reports the
         * icon the recycled view currently shows.
         */
        public int position;

        public WeatherHolder(View itemView) {
            super(itemView);

        }
    }

    public class OnItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The activity must be a NewLogActivity or a LogInfoActivity; any other type fails the
            // cast in the else branch.
            if(activity instanceof NewLogActivity){
                ((NewLogActivity)activity).setAdapterMode(((WeatherHolder)v.getTag()).position);
                ((NewLogActivity)activity).dismissWeatherDialog();
            }else{
                ((LogInfoActivity)activity).refreshAdapterItem(((WeatherHolder)v.getTag()).position);
                ((LogInfoActivity)activity).dismissWeatherDialog();
            }
        }
    }

    public WeatherHolder createHolder(ViewGroup parent){
        // Item views are built in code rather than inflated; CENTER_INSIDE shrinks an icon only if
        // it is larger than the view and otherwise centres it.
        ImageView itemView = new ImageView(parent.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        itemView.setLayoutParams(layoutParams);
        itemView.setOnClickListener(itemClickListener);
        WeatherHolder handler = new WeatherHolder(itemView);
        // The tag is how the click listener reaches the holder and its position.
        itemView.setTag(handler);

        return handler;
    }

    public void  onBindViewHolder(WeatherHolder holder, int position){
        ImageView imageView = (ImageView) holder.itemView;
        // Binding always shows the normal icon; position stays within 0 to 14 because the item
        // count is the array length.
        imageView.setImageResource(normalIcons[position]);
        holder.position = position;
    }

    @Override
    public int getItemCount() {

        // The list length follows normalIcons, so the picker grows or shrinks with that array.
        return normalIcons.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((WeatherHolder) holder, position);
    }
}
