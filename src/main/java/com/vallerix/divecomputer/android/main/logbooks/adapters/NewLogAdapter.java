/*
 * Drives the new-dive-log screen as a RecyclerView: row 0 is one large form header, and each later
 * row is a photo thumbnail, one per entry in photoPaths. Creating the header row binds its views
 * into the adapter's public fields, so the setters and checks that touch those views work only
 * after the header exists. Picker dialogs, seek bars and the dive graph's drag callback write the
 * user's choices into plain int and String fields, and buildLogObject copies those fields into the
 * shared LogObject. Binding a thumbnail that has no saved copy hands it to
 * MediaFileControl.loadImageWithSave, whose callback records the local copy in savedPathMap for
 * getResolvedPhotoPaths.
 */
package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.login.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.imgapi.GlideRequests;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.main.logbooks.NewLogActivity;
import com.vallerix.divecomputer.android.main.logbooks.customviews.DiveGraphBuilderView;
import com.vallerix.divecomputer.android.main.logbooks.customviews.DiveInfoItemView;
import com.vallerix.divecomputer.android.main.sharerooms.view.SquareImageViewWithWidFix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NewLogAdapter extends RecyclerView.Adapter<NewLogAdapter.NewLogHolder> {
    public NewLogActivity activity;
    /**
     * Photo source paths in display order; entry i is shown at adapter position i + 1.
     */
    public ArrayList<String> photoPaths;
    /**
     * Maps an original photo path to the local path reported by MediaFileControl's save callback;
     * a missing key means no local copy is known yet.
     */
    public HashMap<String, String> savedPathMap;
    public LogObject logObject;
    // unit system 0 means metric units
    public final boolean isMetric;

    /**
     * A selectedYear of 0 means no date has been picked; selectedMonth is 0-based as the
     * DatePicker reports it, so buildLogObject adds 1.
     */
    public int selectedYear, selectedMonth, selectedDay;
    /**
     * -1 marks an entry time not yet chosen; updateExitTime and getFirstUnsetView test for it.
     */
    public int entryHour = -1, entryMinute = -1;
    /**
     * Derived by updateExitTime from the entry time and diveTime, never chosen directly.
     */
    public int exitHour, exitMinute;
    /**
     * Index into WeatherAdapter's arrays, or -1 while no weather is chosen.
     */
    public int weatherIndex = -1;
    /**
     * Not assigned anywhere in this class; null counts as missing in getFirstMissingFieldView and
     * is saved as an empty string by buildLogObject.
     */
    public String location = null;
    public DiveInfoItemView dateView, entryTimeView, weatherView, locationView, diveTypeView, detailInfoView, diveNoteView, addMediaView;
    public FrameLayout photoFrame;

    /**
     * The code treats these as metres, minutes and degrees Celsius; only the labels convert to
     * feet or Fahrenheit when isMetric is false.
     */
    public int depth = 50;
    public int diveTime = 90;
    public int avgTemp = 20;
    public int bottomTemp = 20;
    public int visibility = 25;

    // dive graph and diving type
    public DiveGraphBuilderView graphBuilderView;
    /**
     * Created with the header row in onCreateViewHolder, so setDivingTypes needs that row to exist
     * first.
     */
    public DivingTypeAdapter divingTypeAdapter;

    // Dive Graph Time Field
    public TextView entryTimeText, exitTimeText, diveTimeText;
    public TextView depthText;
    public TextView avgTempText, bottomTempText, visibilityText;
    public SeekBar avgTempSeekBar, bottomTempSeekBar, visibilitySeekBar;

    /**
     * The unit system is read once into a final field, so a later change to the preference does
     * not affect an adapter already created.
     */
    public NewLogAdapter(NewLogActivity activity) {
        super();
        this.activity = activity;
        photoPaths = new ArrayList<>();
        savedPathMap = new HashMap<>();
        logObject = new LogObject();

        ContextCompat.getColor(activity, R.color.diving_note_background);
        ContextCompat.getColor(activity, R.color.diving_note_active_background);
        ContextCompat.getColor(activity, R.color.white);
        ContextCompat.getColor(activity, R.color.clickable_text);
        isMetric = SharedPreferenceHelper.instance.getInt("unitSystem") == 0;
    }

    /**
     * Appends the given paths, skipping a null list, then sets the add-media item and the frame
     * background by whether any photo is present, so passing null only refreshes that state. Needs
     * the header row, which binds addMediaView and photoFrame.
     */
    public void addPhotos(ArrayList<String> purePaths) {
        if (purePaths != null) {
            photoPaths.addAll(purePaths);
        }
        if (photoPaths.size() > 0) {
            // change to another state
            addMediaView.select();
            photoFrame.setBackgroundColor(ContextCompat.getColor(addMediaView.getContext(), R.color.white));
        } else {
            addMediaView.deselect();
            photoFrame.setBackgroundColor(ContextCompat.getColor(addMediaView.getContext(), R.color.main_background));
        }
    }

    /* data getter */
    public ArrayList<String> getPhotoPaths() {
        return photoPaths;
    }


    public void setDateText(String dateText) {
        dateView.setText(dateText);
        dateView.select();
    }

    public void setEntryTimeText(String timeText) {
        entryTimeView.setText(timeText);
        entryTimeView.select();
    }

    /**
     * Non-empty text selects the note item and shows the text in its expanded view; empty text
     * only deselects and leaves any earlier text in the view. A null argument throws
     * NullPointerException at equals.
     */
    public void setDiveNote(String text) {
        if (!text.equals("")) {
            diveNoteView.select();
            TextView contentTextView = diveNoteView.getExpandView()
                    .findViewById(R.id.dive_note_content);
            contentTextView.setText(text);
        } else {
            diveNoteView.deselect();
        }
    }

    /**
     * The argument is used as an index into both WeatherAdapter arrays and is also the value
     * buildLogObject saves as the weather.
     */
    public void setWeather(int iconSelectedResId) {
        weatherIndex = iconSelectedResId;
        weatherView.setIconExpandedResId(WeatherAdapter.selectedIcons[iconSelectedResId]);
        weatherView.setText(WeatherAdapter.weatherNames[iconSelectedResId]);
        weatherView.select();
    }


    /**
     * Copies the form fields into the adapter's single LogObject and returns that same instance,
     * so repeated calls overwrite it. For example, selectedMonth 2, day 7 and entry 9:05 give a
     * start text ending in -03-07 09:05:00; the date and entry time are expected to be set, and
     * getFirstUnsetView reports the first one still missing.
     */
    public LogObject buildLogObject() {
        String dateText = selectedYear + "-" + String.format("%02d", (selectedMonth + 1)) + "-" + String.format("%02d", selectedDay)
                + " " + String.format("%02d", entryHour) + ":" + String.format("%02d", entryMinute) + ":00";

        logObject.setLogStartDate(dateText);
        Date date = logObject.getStart();

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        // Adding minutes on a Calendar rolls over hours and days, e.g. a 23:30 start plus 90
        // minutes ends at 01:00 on the next day.
        dateCal.add(Calendar.MINUTE, diveTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTime = sdf.format(dateCal.getTime());
        logObject.setLogEndDate(endTime);
        logObject.setLogDivingTime(diveTime);

        logObject.setLogAvgTemp(avgTemp);

        logObject.setLogMaxDepth(depth);
        logObject.setLogWeather(weatherIndex);
        logObject.setLogBottomTemp(bottomTemp);
        logObject.setLogVisibility(visibility);
        logObject.setLogLocation(location != null ? location : "");

        return logObject;
    }

    /**
     * Returns the first required header item still unset, checking the date before the entry time,
     * or null when both are set.
     */
    public View getFirstUnsetView() {
        if (selectedYear == 0)
            return dateView;
        if (entryHour == -1)
            return entryTimeView;
        return null;
    }

    /**
     * Checks weather, then location, then the detail item (which setGasInfo selects), returning
     * the first missing one or null.
     */
    public View getFirstMissingFieldView() {
        if (weatherIndex == -1)
            return weatherView;
        if (location == null)
            return locationView;
        if (!detailInfoView.isItemSelected())
            return detailInfoView;
        return null;
    }

    /**
     * Returns a new list with the same length and order as photoPaths, swapping in the saved local
     * path wherever savedPathMap has one.
     */
    public ArrayList<String> getResolvedPhotoPaths() {
        ArrayList<String> results = new ArrayList<>();
        for(String path : photoPaths) {
            if (savedPathMap.get(path) == null) {
                results.add(path);
            } else
                results.add(savedPathMap.get(path));
        }
        return results;
    }

    /* dialogs to input log info */
    public void showDatePicker(TripObject tripObject) {
        // The label shows the 1-based month, e.g. month 0 and day 5 read as "year. 1.  5", while
        // selectedMonth keeps the 0-based value.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                setDateText(year + ". " + (month + 1) + ".  " + dayOfMonth);

                selectedYear = year;
                selectedMonth = month;
                selectedDay = dayOfMonth;
            }
        };
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The dialog opens on today's date; the block below limits it to the trip's range.
        DatePickerDialog datePicker = new DatePickerDialog(activity, dateListener, year, month, day);
        // set min, maxdate
        {
            String tripStartDate = tripObject.getTripStartDate();
            String tripEndDate = tripObject.getTripEndDate();

            // Splitting on a dash or a space takes year, month and day from the first three
            // tokens, so a time part after a space is ignored; Calendar months are 0-based, hence
            // the minus one. The reused Calendar keeps the current time of day for both limits.
            String[] startToken = tripStartDate.split("-| ");
            calendar.set(Integer.parseInt(startToken[0]),Integer.parseInt(startToken[1])-1,Integer.parseInt(startToken[2]));
            datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());

            String[] endToken = tripEndDate.split("-| ");
            calendar.set(Integer.parseInt(endToken[0]),Integer.parseInt(endToken[1])-1,Integer.parseInt(endToken[2]));
            datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }

        datePicker.setTitle("");
        datePicker.show();
    }

    public void showEntryTimePicker() {
        TimePickerDialog.OnTimeSetListener timeListener  = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                entryHour = hourOfDay;
                entryMinute = minute;
                // 12-hour label: 0:05 reads " A.M.12:05" and 12:30 reads " P.M.12:30";
                // setEntryTime writes the padded 24-hour form.
                if (hourOfDay < 12)
                    setEntryTimeText(" A.M." + (hourOfDay == 0 ? 12 : hourOfDay) + ":" + String.format(Locale.ENGLISH, "%02d", minute));
                else
                    setEntryTimeText(new StringBuilder(" P.M.").append(hourOfDay == 12 ? 12 : hourOfDay - 12).append(":")
                            .append(String.format(Locale.ENGLISH, "%02d", minute)).toString());
                // Order matters: setEntryTime stores the time and fills the graph's entry label
                // before updateExitTime computes from it.
                setEntryTime(hourOfDay, minute);
                updateExitTime();
            }
        };
        // Always opens at 00:00 in 24-hour mode, whatever was chosen before.
        TimePickerDialog timePicker = new TimePickerDialog(activity, timeListener, 0, 0, true);
        timePicker.setTitle("");
        timePicker.show();
    }

    /**
     * Pads each part to two digits, e.g. 9 and 5 give 09:05. Needs the header row, which binds
     * entryTimeText.
     */
    public void setEntryTime(int hour, int minute) {
        entryHour = hour;
        entryMinute = minute;

        entryTimeText.setText((hour < 10 ? "0" + hour : hour) + ":" +
                ((minute < 10 ? "0" + minute : minute)));
    }

    public void updateExitTime() {
        // No exit time can be computed until an entry time is chosen.
        if (entryHour < 0)
            return;

        // exit time = entry time + dive time
        exitHour = ((diveTime + entryMinute) / 60 + entryHour - 1) % 24 + 1;
        exitMinute = (diveTime + entryMinute) % 60;
        exitTimeText.setText((exitHour < 10 ? "0" + exitHour : exitHour) + ":" +
                ((exitMinute < 10 ? "0" + exitMinute : exitMinute)));

    }

    /**
     * Marks the detail item selected, which satisfies getFirstMissingFieldView, then fills its
     * expanded view. airType and exposureProtection index LogObject.AIR_KINDS and
     * LogObject.PROTECT_KIND, so out-of-range values throw.
     */
    public void setGasInfo(int airType, int nitrox, int exposureProtection, int thick, int weights) {
        detailInfoView.select();

        View expandView = detailInfoView.getExpandView();

        // 1. set Air Type textview
        ((TextView)expandView.findViewById(R.id.tv_air_mix)).setText(LogObject.AIR_KINDS[airType]);

        // 2. set nitrox
        ((TextView)expandView.findViewById(R.id.tv_nitrox)).setText(String.format(Locale.ENGLISH, "%d", nitrox));

        // 3. set exposure protection
        ((TextView)expandView.findViewById(R.id.tv_exposure_protection)).setText(LogObject.PROTECT_KIND[exposureProtection]);

        // 4. set thickness
        ((TextView)expandView.findViewById(R.id.tv_thickness)).setText(String.format(Locale.ENGLISH, "%dmm", thick));

        // 5. set weights
        ((TextView)expandView.findViewById(R.id.tv_weights)).setText(String.format(Locale.ENGLISH, "%dkg", weights));
    }

    public ArrayList<DiveDataObject> getDiveDataObjects(ArrayList<String> purePhotoPath) {
        // graphBuilderView exists only after the header row has been created.
        return graphBuilderView.buildDiveData(purePhotoPath);
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per photo, so an empty photo list still shows the form.
        return photoPaths.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the form header and type 1 a photo thumbnail; onCreateViewHolder and the
        // holder both branch on it.
        if (position == 0) //first header item
            return 0;
        return 1;
    }

    @NonNull
    @Override
    public NewLogHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_newlog_info, parent, false);

            // The header's views are stored in adapter fields, so if the header were created again
            // the fields would point at the newest copy.
            dateView = view.findViewById(R.id.di_date);
            entryTimeView = view.findViewById(R.id.di_entry_time);
            weatherView = view.findViewById(R.id.di_weather);
            locationView = view.findViewById(R.id.di_location);
            diveTypeView = view.findViewById(R.id.di_dive_type);
            detailInfoView = view.findViewById(R.id.di_detail_info);
            diveNoteView = view.findViewById(R.id.di_dive_note);
            addMediaView = view.findViewById(R.id.di_add_media);
            photoFrame = view.findViewById(R.id.fl_add_photo);


            diveTimeText = view.findViewById(R.id.tv_time);
            diveTimeText.setText(diveTime + activity.getString(R.string.min));

            depthText = view.findViewById(R.id.tv_depth);
            if (isMetric)
                depthText.setText(String.format(Locale.ENGLISH,"%dm", depth));
            else
                depthText.setText(String.format(Locale.ENGLISH, "%.1fft", depth / 0.3048f));

            entryTimeText = view.findViewById(R.id.tv_entertime);
            exitTimeText = view.findViewById(R.id.tv_exittime);

            avgTempText = view.findViewById(R.id.tv_avg_temp);
            bottomTempText = view.findViewById(R.id.tv_bottom_tmp);
            visibilityText = view.findViewById(R.id.tv_visibility);

            avgTempSeekBar = view.findViewById(R.id.sb_avg_temp);
            bottomTempSeekBar = view.findViewById(R.id.sb_bottom_temp);
            visibilitySeekBar = view.findViewById(R.id.sb_visibility);

            // One listener serves all three bars and tells them apart by view id.
            SeekBarListener listener = new SeekBarListener();
            avgTempSeekBar.setOnSeekBarChangeListener(listener);
            bottomTempSeekBar.setOnSeekBarChangeListener(listener);
            visibilitySeekBar.setOnSeekBarChangeListener(listener);

            // These labels match the default field values of 20 degrees and 25 m; 25 / 0.3048 is
            // about 82.02, shown truncated as 82ft.
            if (isMetric) {
                avgTempText.setText("20˚C");
                bottomTempText.setText("20˚C");
                visibilityText.setText("25m");
            } else {
                avgTempText.setText(((int) AppUtils.toFahrenheit(20)) + "˚F");
                bottomTempText.setText(((int) AppUtils.toFahrenheit(20)) + "˚F");
                visibilityText.setText(String.format(Locale.ENGLISH, "%dft", (int)(25f/0.3048f)));
            }

            graphBuilderView = view.findViewById(R.id.dive_graph_builder_view);
            graphBuilderView.setOnIconDragListener(new DiveGraphBuilderView.OnIconDragListener() {
                @Override
                public void onIconDragged() {
                    // After each drag, the graph's time and depth replace the fields and labels,
                    // and the exit time is recomputed for the new duration.
                    diveTime = graphBuilderView.getDiveTime();
                    depth = graphBuilderView.getDepth();
                    diveTimeText.setText(diveTime + activity.getString(R.string.min));
                    if (isMetric)
                        depthText.setText(depth + "m");
                    else {
                        depthText.setText(String.format(Locale.ENGLISH,"%dft", (int)(depth/0.3048f)));
                    }
                    updateExitTime();
                }
            });

            // The diving-type grid is built in code with four columns and handed to the dive-type
            // item as its expanded content.
            RecyclerView gridRecyclerView = new RecyclerView(activity);
            {
                gridRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                divingTypeAdapter = new DivingTypeAdapter(activity, null);
                gridRecyclerView.setAdapter(divingTypeAdapter);
                gridRecyclerView.setItemAnimator(new DefaultItemAnimator());
                gridRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
                gridRecyclerView.setBackgroundColor(Color.WHITE);
            }

            diveTypeView.setExpandView(gridRecyclerView);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_thumbnail, parent, false);
        }

        NewLogHolder upHolder = new NewLogHolder(view, viewType);
        return upHolder;
    }

    public void setDivingTypes(ArrayList<String> types) {
        // divingTypeAdapter is null until the header row has been created.
        divingTypeAdapter.setTypes(types);

        diveTypeView.select();
    }

    /**
     * Stores each bar's progress as the metric value and converts only the label, e.g. visibility
     * 10 shows 10m, or 32ft since 10 / 0.3048 = 32.8 is truncated.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_avg_temp:
                    avgTemp = progress;
                    // Fahrenheit comes from AppUtils.toFahrenheit cast to int, so any fraction is
                    // dropped.
                    avgTempText.setText(isMetric ?
                            (progress + "˚C") : (((int) AppUtils.toFahrenheit(progress)) + "˚F"));
                    break;
                case R.id.sb_bottom_temp:
                    bottomTemp = progress;
                    bottomTempText.setText(isMetric ?
                            (progress + "˚C") : (((int) AppUtils.toFahrenheit(progress)) + "˚F"));
                    break;
                case R.id.sb_visibility:
                    visibility = progress;
                    if (isMetric)
                        visibilityText.setText(progress + "m");
                    else {
                        visibilityText.setText(String.format(Locale.ENGLISH, "%dft", (int)((float)progress / 0.3048f)));
                    }
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    @Override
    public void onBindViewHolder(@NonNull NewLogHolder holder, int position) {
        // The stored position is read by the holder's long-click handler to find which photo to
        // remove.
        holder.position = position;
        // Row 0 is the form header and has nothing to bind here.
        if (position == 0)
            return;
        ((GlideRequests) Glide.with(activity))
                .load(photoPaths.get(position - 1))
                .override(640, 360)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.photoView);
        // With no local copy yet, loadImageWithSave gets the view and path, and its callback
        // records the saved local path under the original path, so later binds of that path take
        // the else branch.
        if (savedPathMap.get(photoPaths.get(position -1)) == null) {
            MediaFileControl.loadImageWithSave(holder.photoView, activity, photoPaths.get(position - 1), new MediaFileControl.SaveInLocalListener() {
                @Override
                public void onPathSaved(String localAbsPath, String originPath) {
                    savedPathMap.put(originPath, localAbsPath);
                }
            });
        } else {
            ((GlideRequests) Glide.with(activity))
                    .load(MediaFileControl.getOriginMediaPath(savedPathMap.get(photoPaths.get(position - 1)), true))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photoView);

        }
    }

    /**
     * Header holders have no photoView; only thumbnail holders get a long-click handler.
     */
    public class NewLogHolder extends RecyclerView.ViewHolder {
        public SquareImageViewWithWidFix photoView;
        public int position;
        public NewLogHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            if (viewType != 0) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Removes the photo at position - 1 and refreshes every row so later
                        // positions shift down; returning false leaves the long click unconsumed.
                        photoPaths.remove(position - 1);
                        notifyDataSetChanged();
                        return false;
                    }
                });
                photoView = itemView.findViewById(R.id.imageview);
            }
        }
    }


}
