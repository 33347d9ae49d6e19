/*
 * Drives the scrolling log detail screen with one header row holding the dive summary and editable
 * sections, one row per photo or video in mediaList, and an invisible trailing spacer row. The
 * header views are created once in onCreateViewHolder and kept in fields. The setters and
 * updateDetailInfo refresh them later and, when asked to save, copy values into logObject and
 * persist them through LogSync. Click listeners launch child activities with request codes that
 * the hosting activity handles, and media rows read depth and temperature from diveDataList. Video
 * playback across the visible children is started and stopped by highlightMiddleVideo and
 * pauseMedia.
 */
package com.vallerix.divecomputer.android.main.logbooks.adapters;

import app.session.SessionHolder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.cloud.AlbumAccessManager;
import app.cloud.FirebaseHelper;
import app.cloud.LogSync;
import app.cloud.MediaRecordWriter;
import app.geocode.GeocodeClient;
import app.login.AppUtils;

import com.android.volley.Response;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.PhotoDetailActivity;
import com.vallerix.divecomputer.android.main.logbooks.DetailInfoActivity;
import com.vallerix.divecomputer.android.main.logbooks.DivingNoteActivity;
import com.vallerix.divecomputer.android.main.logbooks.DivingTypeActivity;
import com.vallerix.divecomputer.android.main.logbooks.LogInfoActivity;
import com.vallerix.divecomputer.android.main.logbooks.customviews.DiveGraphView;
import com.vallerix.divecomputer.android.main.logbooks.customviews.DiveInfoItemView;
import com.vallerix.divecomputer.android.main.logbooks.customviews.LikeIconView;
import com.erikagtierrez.multiple_media_picker.Gallery;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Media positions are offset by one for the header: with three media items getItemCount gives 5,
 * position 0 is the header, positions 1 to 3 map to mediaList indexes 0 to 2, and position 4 is
 * the spacer.
 */
public class LogInfoAdapter extends RecyclerView.Adapter<LogInfoHolder> {

    /**
     * Media shown in rows 1 to size; the same list is handed to PhotoDetailActivity, and like
     * toggles change its entries in place.
     */
    public ArrayList<MediaObject> mediaList;
    /**
     * Dive samples, looked up by a media item's diveDataID minus one when its row binds depth and
     * temperature.
     */
    public final ArrayList<DiveDataObject> diveDataList;

    /**
     * Fixed at construction from the stored unitSystem preference, where 0 means metric; most
     * formatting in this adapter reads this field.
     */
    public final boolean useMetric;

    public final RecyclerView recyclerView;

    /**
     * Must be set through setDiveGraph before non-type-3 media rows bind, because onBindViewHolder
     * asks it whether the graph is scrolling.
     */
    public DiveGraphView diveGraph;
    /**
     * Header views are assigned when the header row is inflated and stay null until then, so the
     * update methods below must only run after the header exists.
     */
    public DiveInfoItemView locationItem;
    public DiveInfoItemView diveTypeItem;
    public DiveInfoItemView detailInfoItem;
    public DiveInfoItemView diveNoteItem;
    public DiveInfoItemView addMediaItem;
    public FrameLayout addPhotoLayout;

    /**
     * Created together with the header row and given tag lists by setDivingTypes.
     */
    public DivingTypeAdapter divingTypeAdapter;
    public LogInfoActivity activity;
    public LogObject logObject;

    public TextView avgTempText;
    public TextView maxDepthText;
    public TextView bottomTempText;
    public TextView visibilityText;
    public ImageView weatherIcon;

    /**
     * Firebase listeners keyed by holder; removeAllListeners detaches each one through
     * FirebaseHelper.
     */
    public HashMap<LogInfoHolder, ValueEventListener> holderListeners;

    public LogInfoAdapter(LogInfoActivity activity, ArrayList<MediaObject> mediaList, LogObject logObject, RecyclerView recyclerView, ArrayList<DiveDataObject> diveDataList) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.logObject = logObject;
        this.mediaList = mediaList;
        this.diveDataList = diveDataList;
        // The helper is initialised before its shared instance is read, so the unit lookup on the
        // next line has preferences to read from.
        SharedPreferenceHelper.init(activity);
        this.useMetric = SharedPreferenceHelper.instance.getInt("unitSystem") == 0;

        ContextCompat.getColor(this.activity, R.color.diving_note_background);
        ContextCompat.getColor(this.activity, R.color.diving_note_active_background);
        ContextCompat.getColor(this.activity, R.color.white);
        ContextCompat.getColor(this.activity, R.color.clickable_text);
        this.holderListeners = new HashMap<>();
    }

    /**
     * Update UI: detail info
     *
     * @param isSave if isSave is true, save to DB
     */
    public void updateDetailInfo(int logAirMix, int logExposureProtection, int logThickness, int logWeights, int logNitroxLevel, float logVisibility, boolean isSave) {
        // Marks the section selected, then fills its expanded view; the index arguments pick
        // labels from the LogObject arrays.
        detailInfoItem.select();

        View view = detailInfoItem.getExpandView();
        TextView tempText = view.findViewById(R.id.tv_air_mix);
        // logAirMix indexes AIR_KINDS, so it must lie within that array's bounds.
        tempText.setText(LogObject.AIR_KINDS[logAirMix]);
        // The nitrox level is shown only for air mix index 2; every other mix hides both its title
        // and its value.
        if (logAirMix == 2 /* Nitrox */) {
            view.findViewById(R.id.tv_nitrox_title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_nitrox).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_nitrox)).setText("" + logNitroxLevel);
        } else {
            view.findViewById(R.id.tv_nitrox_title).setVisibility(View.GONE);
            view.findViewById(R.id.tv_nitrox).setVisibility(View.GONE);
        }
        tempText = view.findViewById(R.id.tv_exposure_protection);
        tempText.setText(LogObject.PROTECT_KIND[logExposureProtection]);
        // Exposure kinds 1 and 4 hide the thickness row, and every other kind shows it with an mm
        // suffix, e.g. 5 becomes 5mm.
        if (logExposureProtection != 1 && logExposureProtection != 4) {
            view.findViewById(R.id.tv_thickness).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_thickness_title).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_thickness)).setText("" + logThickness + "mm");
        } else {
            view.findViewById(R.id.tv_thickness).setVisibility(View.GONE);
            view.findViewById(R.id.tv_thickness_title).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.tv_weights)).setText("" + logWeights + "kg");
        // Units here come from the session config rather than the useMetric field; imperial
        // divides metres by 0.3048, so 10 m shows as about 32.8ft.
        if (SessionHolder.getConfig().getUnitSystem() == 0) /*METRIC*/{
            ((TextView) view.findViewById(R.id.tv_visibility)).setText("" + logVisibility+"m");
        }
        else{
            ((TextView) view.findViewById(R.id.tv_visibility)).setText("" + logVisibility/0.3048f+"ft");

        }

        // Only the saving path writes values back, and the header setup passes false so values
        // just read from logObject are not saved again.
        if (isSave) {
            logObject.setLogAirMix(logAirMix);
            logObject.setLogExposureProtection(logExposureProtection);
            logObject.setLogThickness(logThickness);
            logObject.setLogWeights(logWeights);
            logObject.setLogNitroxLevel(logNitroxLevel);
            logObject.setLogVisibility(logVisibility);
            // All six condition fields are set before the single save call, so that call stores
            // them together.
            LogSync.getInstance().saveLogConditions(logObject, null);
        }
    }


    /**
     * Opens the full-screen viewer for a tapped media row; the row view's tag holds its holder,
     * which is set at the end of onCreateViewHolder.
     */
    public View.OnClickListener openPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(activity, PhotoDetailActivity.class);
            LogInfoHolder holder = (LogInfoHolder) v.getTag();

            // A holder that is being removed or is not yet laid out reports NO_POSITION, and the
            // tap is then ignored.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

                Log.d("LogInfoAdapter", "here");
                // The viewer receives its media list and this single log through static fields, so
                // both must be set before the activity starts.
                PhotoDetailActivity.setMediaList(mediaList);
                PhotoDetailActivity.logList = new ArrayList<>(Arrays.asList(logObject));
                // Subtract one for the header row, so adapter position 1 reads mediaList index 0.
                MediaObject media = mediaList.get(holder.getAdapterPosition() - 1);

                String depthStr = "";
                if (useMetric) {
                    depthStr = String.format(Locale.ENGLISH, "%.1fm", media.getDepth());
                } else {
                    depthStr = String.format(Locale.ENGLISH, "%.1fft", media
                            .getDepth() / 0.3048f);
                }
                // The title combines depth with a whole-degree temperature; e.g. 12.5 m and 24.7
                // °C gives "12.5m 24°C", because the cast truncates.
                if (useMetric) {

                    intent.putExtra("toolbarTitle", depthStr + " " + String.format(Locale
                            .ENGLISH, "%d", (int) media.getTemperature()) + "°C");
                } else {
                    intent.putExtra("toolbarTitle", depthStr + " " + String.format(Locale
                            .ENGLISH, "%d", (int) (AppUtils.toFahrenheit(media.getTemperature()))) + "°F");
                }

                intent.putExtra("curMode", 1);
                intent.putExtra("targetPosition", holder.getAdapterPosition() - 1);
                intent.putExtra("mediaObject", media);
                intent.putExtra("logCoverName", logObject.getCoverImgFileName());
                // Media uploaded by a different user opens with the read-only flag.
                if (!media.getUserID().equals(SessionHolder.getCurrentUser().getUid())) {
                    intent.putExtra("isReadOnly", true);
                }

                // Request code 9045 lets the hosting activity recognise the viewer's result.
                activity.startActivityForResult(intent, 9045);
            }

        }
    };

    /**
     * Toggles the like heart on a media row; the icon's tag holds the holder, set when photo and
     * video rows are created.
     */
    public View.OnClickListener likeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogInfoHolder holder = (LogInfoHolder) v.getTag();
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            MediaObject media = mediaList.get(holder.getAdapterPosition() - 1);
            LikeIconView likeIcon = (LikeIconView) v;
            // toggle() flips the state and plays the animation; checked means the user just
            // liked the item.
            if (likeIcon.toggle()) {
                // Liking raises the local count, makes this media the log's cover image, updates
                // its share record and sets it as the favorites album cover.
                media.setMediaLike(true);
                media.setLikeCount(media.getLikeCount() + 1);

                //update cover image
                logObject.setCoverImgFileName(media.getFileName());
                LogSync.getInstance().saveCoverImage(logObject, null);
                MediaRecordWriter.getInstance().updateMediaShareData(mediaList.get(holder.getAdapterPosition() - 1), null);

                //add to favorite
                AlbumAccessManager.getInstance().updateCoverImageFile("favorites", media.getFileName(), (Map) null);

            } else {
                // Unliking lowers the count, removes the share record and clears the favorites
                // cover with an empty file name; the log's own cover image is left as it was.
                media.setMediaLike(false);
                media.setLikeCount(media.getLikeCount() - 1);
                MediaRecordWriter.getInstance().removeMediaShare(mediaList.get(holder.getAdapterPosition() - 1), null);

                //remove from favorite
                AlbumAccessManager.getInstance().updateCoverImageFile("favorites", "", (Map) null);
            }
            // Only the count text is refreshed here, since toggle already redrew the icon in its
            // new state.
            holder.likeCountText.setText(String.format(Locale.ENGLISH, "%d", media.getLikeCount()));

        }
    };

    public void removeAllListeners() {
        //detach each holder's listener
        for (HashMap.Entry<LogInfoHolder, ValueEventListener> item : holderListeners.entrySet()) {
            // Only the listener values are used; the holder keys limit the map to one listener per
            // holder.
            FirebaseHelper.getInstance().removeListener(item.getValue());

        }
    }

    /**
     * Set location to diving log
     *
     * @param location location name
     */
    public void setLocation(String location, boolean isSave) {
        // Both null and the literal string "null" are shown, and saved when asked, as "Unknown".
        if (location != null) {
            if (location.equals("null")) {
                location = "Unknown";
            }
        } else {
            location = "Unknown";
        }
        locationItem.setText(location);
        locationItem.select();

        // With isSave the resolved text, "Unknown" included, is written to logObject and saved.
        if (isSave) {
            logObject.setLogLocation(location);
            LogSync.getInstance().saveLocation(logObject, null);
        }
    }

    /**
     * Set diving types
     *
     * @param types involves type what users picked
     */
    public void setDivingTypes(ArrayList<String> types, boolean isSave) {
        // Null types go straight to the tag adapter; only the saving path below checks for null.
        divingTypeAdapter.setTypes(types);
        diveTypeItem.select();

        if (isSave) {
            // Each tag gets a leading hash and the tags are joined, e.g. [Boat, Night] becomes
            // "#Boat#Night"; null or empty input gives an empty string.
            String typesStr = "";
            if (types != null) {
                for (int i = 0; i < types.size(); i++) {
                    typesStr += "#" + types.get(i);
                }
            }
            logObject.setLogDivingType(typesStr);
            LogSync.getInstance().saveDivingType(logObject, null);
        }
    }

    /**
     * Set diving note
     *
     * @param note what a user typed
     */
    public void setDivingNote(String note, boolean isSave) {
        // an empty note collapses the item
        if (!note.equals("")) {
            // The note must be non-null, because equals is called on it; a non-empty note expands
            // the item and fills its content view.
            diveNoteItem.select();
            TextView tv = diveNoteItem.getExpandView().findViewById(R.id.dive_note_content);
            tv.setText(note);
        } else {
            diveNoteItem.deselect();
        }

        // Saving runs whether or not the note is empty, so clearing the note persists an empty
        // string.
        if (isSave) {
            logObject.setLogDivingNote(note);
            LogSync.getInstance().saveDivingNote(logObject, null);
        }
    }

    /**
     * Set weather
     *
     * @param weather weather index, -1 shows the first icon
     */
    public void setWeather(int weather, boolean isSave) {
        // A weather of -1 maps to the first icon for display, but the unmapped value, -1 included,
        // is what gets saved; other values must be valid indexes into selectedIcons.
        int iconIndex = weather;
        if (iconIndex == -1) {
            iconIndex = 0;
        }
        weatherIcon.setImageResource(WeatherAdapter.selectedIcons[iconIndex]);

        if (isSave) {
            logObject.setLogWeather(weather);
            LogSync.getInstance().saveWeather(logObject, null);
        }
    }

    /**
     * Handles taps on the header's weather icon and section items; each launch uses its own
     * request code (910 types, 909 details, 911 note, 1 media picker) for the activity's result
     * handling.
     */
    public View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Vibrator vibe = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // A 10 ms vibration gives tap feedback before the action is chosen.
            vibe.vibrate(10);
            // An Integer tag, when present, overrides the view's id as the action key.
            int id = v.getTag() == null ? v.getId() : (Integer) v.getTag();
            if (id == R.id.icon_weather) {
                activity.showWeatherDialog();
            } else if (id == R.id.di_location) {
                // location item has no action
            } else if (id == R.id.di_dive_type) {
                Intent intent = new Intent(activity, DivingTypeActivity.class);
                // The log's current tag list is passed under "dataSet".
                intent.putExtra("dataSet", logObject.getTagList());
                activity.startActivityForResult(intent, 910);
            } else if (id == R.id.di_detail_info) {
                Intent detailInfoIntent = new Intent(activity, DetailInfoActivity.class);
                detailInfoIntent.putExtra("dbLogAirMix", logObject.getLogAirMix());
                detailInfoIntent.putExtra("dbLogExposureProtection", logObject.getLogExposureProtection());
                detailInfoIntent.putExtra("dbLogThickness", logObject.getLogThickness());
                detailInfoIntent.putExtra("dbLogWeights", logObject.getLogWeights());
                // The nitrox level is cast to int here, matching the int parameter that
                // updateDetailInfo takes.
                detailInfoIntent.putExtra("dbLogNitrox", (int) logObject.getLogNitroxLevel());
                detailInfoIntent.putExtra("dbLogVisibility", logObject.getLogVisibility());
                activity.startActivityForResult(detailInfoIntent, 909);
            } else if (id == R.id.di_dive_note) {
                // Execute "DivingNoteActivity"
                Intent intent = new Intent(activity, DivingNoteActivity.class);
                intent.putExtra("diving_note", logObject.getLogDivingNote());
                activity.startActivityForResult(intent, 911);
            } else if (id == R.id.di_add_media) {
                Intent intent = new Intent(activity, Gallery.class);
                intent.putExtra("title", "Select media");
                activity.startActivityForResult(intent, 1);
            }
        }
    };

    @Override
    public int getItemCount() {

        // The media count plus the header and the spacer, so an empty media list still yields 2
        // rows.
        return mediaList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {

        // The header is -1 and the spacer -2; media rows return the media's own type, and
        // onCreateViewHolder builds rows for types 3 and 4, with 4 showing video views.
        if (position == 0) {
            return -1;
        } else if (position >= mediaList.size() + 1) {
            return -2;
        } else {
            return mediaList.get(position - 1).getMediaType();
        }

    }

    @Override
    public LogInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        LogInfoHolder holder = null;

        // The header is inflated here and its views are cached in adapter fields, so any later
        // re-creation of the header replaces those references.
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_diveinfo, parent,
                    false);
            holder = new LogInfoHolder(view);
            weatherIcon = view.findViewById(R.id.icon_weather);
            weatherIcon.setOnClickListener(menuListener);
            locationItem = view.findViewById(R.id.di_location);
            locationItem.setOnClickListener(menuListener);
            diveTypeItem = view.findViewById(R.id.di_dive_type);
            diveTypeItem.setOnClickListener(menuListener);
            detailInfoItem = view.findViewById(R.id.di_detail_info);
            detailInfoItem.setOnClickListener(menuListener);

            diveNoteItem = view.findViewById(R.id.di_dive_note);
            diveNoteItem.setOnClickListener(menuListener);
            addMediaItem = view.findViewById(R.id.di_add_media);
            addMediaItem.setOnClickListener(menuListener);

            addPhotoLayout = view.findViewById(R.id.fl_add_photo);

            avgTempText = view.findViewById(R.id.tv_avg_temp);
            maxDepthText = view.findViewById(R.id.tv_max_depth);
            bottomTempText = view.findViewById(R.id.tv_bottom_tmp);
            visibilityText = view.findViewById(R.id.tv_visibility);

            // Tags appear in a four-column staggered grid built in code and set as the diving type
            // item's expanded view; the grid is neither focusable nor clickable.
            RecyclerView rv = new RecyclerView(activity);
            rv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            divingTypeAdapter = new DivingTypeAdapter(activity, null);
            rv.setAdapter(divingTypeAdapter);
            rv.setItemAnimator(new DefaultItemAnimator());
            rv.setLayoutManager(new StaggeredGridLayoutManager(4, RecyclerView.VERTICAL));
            rv.setBackgroundColor(Color.WHITE);
            rv.setFocusable(false);
            rv.setClickable(false);

            diveTypeItem.setExpandView(rv);

            // Temperatures are truncated to whole degrees, e.g. 24.9 °C shows as 24°C; imperial
            // converts first and truncates afterwards.
            if (useMetric) {
                avgTempText.setText(String.format("%d", (int) logObject.getLogAvgTemp()) + "°C");
                bottomTempText.setText(String.format("%d", (int) logObject.getLogBottomTemp()) + "°C");

            } else {
                avgTempText.setText(String.format("%d", (int) AppUtils.toFahrenheit(logObject.getLogAvgTemp())) + "°F");
                bottomTempText.setText(String.format("%d", (int) AppUtils.toFahrenheit(logObject.getLogBottomTemp())) + "°F");
            }


            if (useMetric) {
                visibilityText.setText(String.format(Locale.ENGLISH, "%.1fm", logObject.getLogVisibility()));
                maxDepthText.setText(String.format(Locale.ENGLISH, "%.1fm", logObject.getLogMaxDepth()));
            } else {
                visibilityText.setText(String.format(Locale.ENGLISH, "%.1fft", logObject.getLogVisibility() / 0.3048f));
                maxDepthText.setText(String.format(Locale.ENGLISH, "%.1fft", logObject.getLogMaxDepth() / 0.3048f));
            }


            // Initial values come from logObject with isSave false, so filling the header writes
            // nothing back.
            setWeather(logObject.getLogWeather(), false);

            ArrayList<String> tagList = logObject.getTagList();
            // Types and detail info are applied only when set, so no tags or air mix 0 leaves
            // those sections as inflated.
            if (tagList.size() != 0) {
                setDivingTypes(tagList, false);
            }
            if (logObject.getLogAirMix() != 0) {
                updateDetailInfo(logObject.getLogAirMix(), logObject.getLogExposureProtection(),
                        logObject.getLogThickness(), logObject.getLogWeights(), (int) logObject.getLogNitroxLevel(), logObject.getLogVisibility(), false);
            }

            setDivingNote(logObject.getLogDivingNote(), false);


            // A non-empty stored location is shown as it is; otherwise the log's coordinates are
            // reverse-geocoded.
            if (logObject.getLogLocation() != null && logObject.getLogLocation().length() > 0) {
                setLocation(logObject.getLogLocation(), false);

            } else {
                GeocodeClient.initCaches(activity);

                GeocodeClient client = new GeocodeClient(activity);
                // On status OK the first result's formatted_address becomes the location and is
                // saved; any other status leaves the item unchanged, and malformed JSON is only
                // printed.
                client.geocode(logObject.getLogLatitude(), logObject.getLogLongitude(), true, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String aString) {
                        JSONObject jsonObj;
                        try {
                            Log.d("LogInfoAdapter", "HERE");

                            jsonObj = new JSONObject(aString);
                            String status = jsonObj.getString("status");
                            if (status.equals("OK")) {
                                JSONArray Results = jsonObj.getJSONArray("results");
                                JSONObject zero = (JSONObject) Results.get(0);
                                String address = zero.getString("formatted_address");
                                setLocation(address, true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } else if (viewType == -2) {
            // The spacer row reuses the media layout, kept invisible at a fixed 450dp height, so
            // it takes up space at the end of the list without showing content.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media, parent,
                    false);
            holder = new LogInfoHolder(view);
            view.setVisibility(View.INVISIBLE);
            view.getLayoutParams().height = (int) parent.getResources().getDimension(R.dimen.dp_450);
            view.requestLayout();
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media, parent,
                    false);
            holder = new LogInfoHolder(view);
            // Photo and video rows share the layout and both listeners, and the like icon's tag
            // lets likeListener find the holder; only the video views' visibility differs.
            view.setOnClickListener(openPhotoListener);
            holder.likeIcon.setTag(holder);
            holder.likeIcon.setOnClickListener(likeListener);
            holder.videoView.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.GONE);
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media, parent,
                    false);
            holder = new LogInfoHolder(view);
            view.setOnClickListener(openPhotoListener);
            holder.likeIcon.setTag(holder);
            holder.likeIcon.setOnClickListener(likeListener);
            holder.videoView.setVisibility(View.VISIBLE);
            holder.videoIcon.setVisibility(View.VISIBLE);
        }
        // Each created row carries its holder as its tag, which openPhotoListener reads back.
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(LogInfoHolder holder, int position) {

        // Header binding is empty because its content was filled at creation; media rows map
        // position to mediaList index position - 1.
        if (position != 0 && position != mediaList.size() + 1) {
            MediaObject media = mediaList.get(position - 1);

            // Depth -1 or log type 1 hides the whole info overlay, while temperature -1000 hides
            // only the temperature text.
            if (media.getDepth() == -1 || logObject.getLogType() == 1) {
                holder.infoLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.infoLayout.setVisibility(View.VISIBLE);
            }
            if (media.getTemperature() == -1000) {
                holder.tempText.setVisibility(View.INVISIBLE);
            } else {
                holder.tempText.setVisibility(View.VISIBLE);
            }

            // diveDataID is one-based, so an id of 5 reads diveDataList index 4.
            if (diveDataList.size() != 0) {
                try {
                    if (useMetric) {
                        holder.depthText.setText(String.format(Locale.ENGLISH, "%.1fm", diveDataList.get(media.getDiveDataID() - 1).getDepth()));
                    } else {
                        holder.depthText.setText(String.format(Locale.ENGLISH, "%.1fft", diveDataList.get(media.getDiveDataID() - 1).getDepth() / 0.3048f));
                    }

                    if (useMetric) {
                        holder.tempText.setText(String.format(Locale.ENGLISH, "%d°C", (int) diveDataList.get(media.getDiveDataID() - 1).getTemperature()));
                    } else {
                        holder.tempText.setText(String.format(Locale.ENGLISH, "%d°F", (int) (AppUtils.toFahrenheit(diveDataList.get(media.getDiveDataID() - 1).getTemperature()))));
                    }

                } catch (Exception e) {
                    // Any failure, such as an id outside the list, falls back to a whole sample:
                    // the first one when the id is -1, otherwise the last, e.g. id 0 with 100
                    // samples uses index 99.
                    int targetID = diveDataList.size() - 1;
                    if (media.getDiveDataID() == -1) {
                        targetID = 0;
                    }

                    if (targetID != -1 && diveDataList.size() != 0) {
                        DiveDataObject diveData = diveDataList.get(targetID);
                        if (useMetric) {
                            holder.depthText.setText(String.format(Locale.ENGLISH, "%.1fm", diveData.getDepth()));
                        } else {
                            holder.depthText.setText(String.format(Locale.ENGLISH, "%.1fft", diveData.getDepth() / 0.3048f));
                        }

                        if (useMetric) {
                            holder.tempText.setText(String.format(Locale.ENGLISH, "%d°C", (int) diveData.getTemperature()));
                        } else {
                            holder.tempText.setText(String.format(Locale.ENGLISH, "%d°F", (int) (AppUtils.toFahrenheit(diveData.getTemperature()))));
                        }
                    }
                }
            }
            // Type 3 loads straight through MediaLoader and flags whether an origin file name
            // exists; other types go through holder.bind, which also receives whether the dive
            // graph is scrolling.
            if (media.getMediaType() == 3) {
                MediaLoader.load(activity.getApplicationContext(), holder.imageView, null, new MediaLoader.DataHandler(media.getFileName(), media.getOriginFileName() != null && media.getOriginFileName().length() > 0, 3).setCenterCrop(false).setRange(media.getMediaID(), media.getLogID()));
            } else {
                holder.bind(activity.getApplicationContext(), diveGraph.isGraphScrolling(), media, new MediaLoader.DataHandler(media.getFileName(), true, media.getMediaType()).setSize(Integer.MIN_VALUE, Integer.MIN_VALUE));
            }

            // Like state and count are set again on each bind, because holders are recycled
            // between rows.
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likeIcon.setCheckState(media.isMediaLike());
            holder.likeCountText.setText(String.format(Locale.ENGLISH, "%d", media.getLikeCount()));
        } else if (position == mediaList.size() + 1) {
            // The spacer row hides its like controls.
            holder.likeIcon.setVisibility(View.INVISIBLE);
            holder.likeCountText.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onBindViewHolder(LogInfoHolder holder, int position, List<Object> payloads) {
        // Delegates to the base class, which ends up in the two-argument bind above.
        super.onBindViewHolder(holder, position, payloads);
    }

    // Plays the visible video closest to the middle of the list and stops the others
    public void highlightMiddleVideo() {
        // The first pass picks the video child whose index among the visible children is closest
        // to the middle, e.g. with 5 children and videos at 0 and 3 it picks 3; on a tie the
        // earlier one stays.
        int maxIndex = -1;
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            View v = recyclerView.getChildAt(index);
            LogInfoHolder holder = (LogInfoHolder) recyclerView.getChildViewHolder(v);
            // The layout position stands in for the adapter position when mapping to mediaList.
            int adapterPosition = holder.getLayoutPosition();
            if (adapterPosition > 0 && adapterPosition != mediaList.size() + 1) {
                MediaObject obj = mediaList.get(adapterPosition - 1);
                if (obj.getMediaType() == 4) {

                    if (maxIndex == -1)
                        maxIndex = index;
                    else if (Math.abs(maxIndex - (recyclerView.getChildCount() / 2)) > Math.abs
                            (index - (recyclerView
                                    .getChildCount() / 2)))
                        maxIndex = index;
                }
            }
        }
        // The second pass plays only the chosen video and stops every other visible video.
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            View v = recyclerView.getChildAt(index);
            LogInfoHolder holder = (LogInfoHolder) recyclerView.getChildViewHolder(v);
            int adapterPosition = holder.getLayoutPosition();
            if (adapterPosition > 0 && adapterPosition != mediaList.size() + 1) {
                MediaObject obj = mediaList.get(adapterPosition - 1);
                if (obj.getMediaType() == 4) {
                    if (index == maxIndex) {
                        holder.playVideo();
                    } else {
                        holder.stopVideo();
                    }
                }
            }

        }
    }

    // Stops every visible video, e.g. when the screen is paused
    public void pauseMedia() {
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            LogInfoHolder holder = (LogInfoHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(index));
            // Only rows created as type 4 have a video to stop.
            if (holder.getItemViewType() == 4) holder.stopVideo();
        }
    }

    public void setDiveGraph(DiveGraphView diveGraph) {
        this.diveGraph = diveGraph;
    }

    public void updateEmptyState() {
        // Returns without change until the header has been created, since both views come from it.
        if (addMediaItem == null || addPhotoLayout == null) return;
        // An empty media list deselects the add-media item and uses the background colour, and any
        // media selects it with a white background.
        if (mediaList.size() == 0) {
            addMediaItem.deselect();
            addPhotoLayout.setBackgroundColor(ContextCompat.getColor(addMediaItem.getContext(), R.color.background_color));
        } else {
            addMediaItem.select();
            addPhotoLayout.setBackgroundColor(ContextCompat.getColor(addMediaItem.getContext(), R.color.white));
        }
    }
}
