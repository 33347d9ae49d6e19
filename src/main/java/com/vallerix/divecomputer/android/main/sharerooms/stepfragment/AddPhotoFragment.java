/*
 * Lets the user pick dive logs, and with them their media, to add to an album: a pager shows one
 * dive trip per page and a sectioned grid below it shows the media of that trip's logs. Trips and
 * logs come from a TripSync listener, and the album's current logs from an AlbumAccessManager
 * query started in onCreate; either may answer first, so each callback marks logs already in the
 * album. Media is fetched one log at a time: raiseMaxIndex and loadNextLog advance per-trip
 * counters held in TripData, and ReadCallback appends each log's media to that trip's list and
 * refreshes the grid. The finish button sorts the logs by their entry in logStates and hands the
 * two lists to the step callback.
 */
package com.vallerix.divecomputer.android.main.sharerooms.stepfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.cloud.AlbumAccessManager;
import app.cloud.FirebaseHelper;
import app.cloud.MediaRecordWriter;
import app.cloud.TripSync;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.main.logbooks.customviews.GridViewWithSectionHeader;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.NewAlbumAddPhtoGridAdapter;
import com.vallerix.divecomputer.android.main.sharerooms.view.StickyGridHeadersGridView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AddPhotoFragment extends NewAlbumFragment implements StickyGridHeadersGridView.OnHeaderClickListener {
    public ViewPager tripPager;


    public GridViewWithSectionHeader gridView;
    public NewAlbumAddPhtoGridAdapter photoAdapter;
    public ArrayList<TripObject> trips;
    /**
     * Parallel to trips: entry i holds the loading and scroll state of trips.get(i), so every
     * removal from one list is matched in the other.
     */
    public ArrayList<TripData> tripData;
    /**
     * Index into both trips and tripData for the page now shown; it starts at 0, so the first trip
     * is loaded when the pager is first built.
     */
    public int currentTrip = 0;
    /**
     * Only ever compared with -1 here; while it stays -1 the grid scroll of the trip being left is
     * not saved on a page change.
     */
    public int pendingScroll = -1;
    // Selection state per log id: 1 = partially selected, 2 = fully selected
    public Map<String,Integer> logStates;

    @Override
    public void onHeaderClick(AdapterView<?> parent, View view, long id) {
        // Hands the clicked header and the shared logStates map to the adapter; that map is what
        // the finish button reads later.
        photoAdapter.toggleLogSelection(view,logStates);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, so the trips listener can read it even if the album
        // query has not answered yet.
        logStates = new HashMap<>();
        AlbumAccessManager.getInstance().queryAlbum(callback.getAlbum().id, new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot snapshot) {
                // The ids of the user's logs already in the album, each stored with state 0.
                for (DataSnapshot child : snapshot.child("log").getChildren()) {
                    logStates.put(child.getKey(),0);
                }
                // If trips is still null the trip listener has not run; that listener then marks
                // the logs itself from logStates.
                if (trips != null) {
                    for (TripObject trip : trips) {
                        for (LogObject log : trip.getLogs()) {
                            if (logStates.containsKey(log.getLogID() + "")) {
                                log.setChecked(true);
                                // Media already loaded for a log found in the album is selected
                                // here; media loaded later takes its selection from
                                // log.isChecked() in ReadCallback.
                                for (MediaObject media : log.getMediaList()) {
                                    media.setIsSelected(true);
                                }
                            }
                        }
                    }
                    photoAdapter.notifyDataSetChanged();
                }



            }

            @Override
            public void onError(DatabaseError error) {
                // Only a message is shown; logStates stays empty, so no log is marked as already
                // in the album.
                Toast.makeText(getContext(), getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();

            }
        });


    }

    /**
     * Per-trip progress of the lazy media load; the constructor does not read the trip, so every
     * entry starts at these defaults.
     */
    public static class TripData {
        public ArrayList<MediaObject> mediaList = new ArrayList<>();
        /**
         * Highest grid index passed to raiseMaxIndex for this trip; -1 means the trip has not
         * started loading.
         */
        public int maxPosition = -1;
        /**
         * Index in the trip's log list of the log most recently queried; -1 means none yet.
         */
        public int logPosition = -1;
        public int scrollX = 0;

        public TripData(TripObject trip) {

        }
    }

    /**
     * Header page for one trip, showing its title, location, date range and number of logs.
     */
    static public class TripFragment extends Fragment {
        public TextView titleView;
        public TextView locationView;
        public TextView periodView;
        public TextView divecountView;
        public TripObject trip;

        public void setTrip(TripObject trip) {
            this.trip = trip;
            updateViews();
        }

        public final void updateViews() {
            // setTrip may run before onCreateView has bound the views; the views are then filled
            // by the updateViews call in onCreateView.
            if (titleView != null && trip != null) {
                titleView.setText(trip.getTripTitle());
                locationView.setText(trip.getTripLocation());
                periodView.setText(trip.getStartStringInGUI() + "~" + trip.getEndStringInGUI());
                divecountView.setText(new StringBuilder().append(trip.getLogs().size()).toString());
            }


        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_new_album_addphto_trip, container, false);
            titleView = view.findViewById(R.id.tv_title);
            locationView = view.findViewById(R.id.tv_location);
            periodView = view.findViewById(R.id.tv_period);
            divecountView = view.findViewById(R.id.tv_divecount);

            updateViews();
            return view;
        }
    }


    /**
     * Receives the media of one log; it keeps the trip and log index from query time, since
     * currentTrip can change before the answer comes.
     */
    public class ReadCallback extends FirebaseHelper.ValueCallback {

        public int tripIndex;
        public int logIndex;

        public ReadCallback(int tripIndex, int logIndex) {
            this.tripIndex = tripIndex;
            this.logIndex = logIndex;
        }

        @Override
        public void onData(DataSnapshot snapshot) {
            if (snapshot.getChildrenCount() == 0) {
                // Log has no media: drop it and move on to the next one
                trips.get(tripIndex).getLogs().remove(logIndex);
                // The removal shifts the later logs down by one, so the counter steps back too;
                // for logs [A, B] with A empty, logPosition goes from 0 to -1 and the next
                // loadNextLog queries B, now at index 0.
                tripData.get(tripIndex).logPosition--;
                // A log of a trip that is no longer shown does not chain on; loading resumes when
                // that trip is selected and raiseMaxIndex is called again.
                if (tripIndex == currentTrip) {
                    loadNextLog();
                }
                return;
            }
            LogObject logObject = trips.get(tripIndex).getLogs().get(logIndex);
            for (DataSnapshot mediaSnapshot : snapshot.getChildren()) {
                MediaObject media = mediaSnapshot.getValue(MediaObject.class);
                // Deleted media is left out of both the log's list and the grid.
                if (media.isDeleted()) {
                    continue;
                }
                logObject.getMediaList().add(media);
                media.setIsSelected(logObject.isChecked());
            }

            // The whole media list of the log is appended, so the trip's grid grows in log order.
            tripData.get(tripIndex).mediaList.addAll(logObject.getMediaList());
            photoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(DatabaseError error) {

        }
    }


    /**
     * Synchronized on the fragment; each call that passes a new high index loads exactly one more
     * log. With maxPosition 3, index 2 does nothing, while index 5 sets it to 5 and queries the
     * next log.
     */
    public synchronized void raiseMaxIndex(int index) {
        if (index > tripData.get(currentTrip).maxPosition) {
            tripData.get(currentTrip).maxPosition = index;
            loadNextLog();
        }
    }

    // Loads the media of the next log of the current trip; an empty trip is removed from the pager
    public final void loadNextLog() {
        // Advanced before the bounds check, so once every log has been queried the counter sits at
        // the log count and later calls fall through.
        tripData.get(currentTrip).logPosition++;
        if (trips.get(currentTrip).getLogs().size() > tripData.get(currentTrip).logPosition) {
            MediaRecordWriter.getInstance().queryByLogId(trips.get(currentTrip).getLogs().get(tripData.get(currentTrip).logPosition).getLogID(), new ReadCallback(currentTrip, tripData.get(currentTrip).logPosition));
        } else if (trips.get(currentTrip).getLogs().size() == 0 && trips.size() != currentTrip + 1) {
            // A trip whose logs were all dropped as empty is taken out, unless it is the last
            // trip; currentTrip then points to the trip that followed it.
            trips.remove(currentTrip);
            tripData.remove(currentTrip);

            ((TripFragment) ((FragmentStatePagerAdapter) tripPager.getAdapter()).getItem(tripPager.getCurrentItem())).setTrip(trips.get(currentTrip));
            // Rebinds the shown page and the grid to the trip that moved into currentTrip before
            // the pager is told its count changed.
            photoAdapter.setLogsAndMedia(trips.get(currentTrip).getLogs(), tripData.get(currentTrip).mediaList);

            tripPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_sharealbum_addphoto, container, false);
        tripPager = view.findViewById(R.id.pager_trip);
        gridView = view.findViewById(R.id.grid_view);
        // Grid adapter width is the display width minus the dp_80 dimension, truncated to int.
        photoAdapter = new NewAlbumAddPhtoGridAdapter(this, (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimension(R.dimen.dp_80)), new NewAlbumAddPhtoGridAdapter.Chanel() {
        });
        gridView.setNumColumns(4);
        gridView.setOnHeaderClickListener(this);
        gridView.setHorizontalSpacing(4);
        gridView.setVerticalSpacing(4);
        gridView.setNestedScrollingEnabled(true);
        gridView.setAdapter(photoAdapter);


        // Filled by the listener below; only trips that keep at least one log are added.
        trips = new ArrayList<>();

        TripSync.getInstance().listenToTrips(new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot snapshot) {
                for (DataSnapshot tripSnapshot : snapshot.getChildren()) {
                    TripObject tripObject = tripSnapshot.getValue(TripObject.class);
                    // Deleted trips are skipped along with all of their logs.
                    if (tripObject.isDeleted()) {
                        continue;
                    }
                    for (DataSnapshot logSnapshot : tripSnapshot.child("log").getChildren()) {
                        LogObject logObject = logSnapshot.getValue(LogObject.class);
                        if (logObject.isDeleted()) {
                            continue;
                        }

                        tripObject.getLogs().add(logObject);

                        // Covers the case where the album query answered first: logs already in
                        // the album start checked, and ReadCallback then selects their media.
                        if(logStates.containsKey(logObject.getLogID() + "")) {

                            logObject.setChecked(true);

                        }
                    }
                    if(tripObject.getLogs().size()!=0) {
                        // Inserted at the front, but the final order comes from the sort by end
                        // date below.
                        trips.add(0, tripObject);
                    }
                    // Logs are ordered newest start date first; the grid and the lazy loader both
                    // follow this order.
                    Collections.sort(tripObject.getLogs(), new Comparator<LogObject>() {
                        @Override
                        public int compare(LogObject o1, LogObject o2) {
                            return o2.getLogStartDate().compareTo(o1.getLogStartDate());
                        }
                    });
                }
                // With no trips, a single placeholder titled trip_empty is added; no pager adapter
                // or TripData is created in this branch.
                if (trips.size() == 0) {
                    TripObject trip = new TripObject();
                    trip.setTripTitle(getString(R.string.trip_empty));
                    trips.add(trip);

                } else {

                    // Trips are ordered newest end date first, so page 0 is the most recent trip.
                    Collections.sort(trips, new Comparator<TripObject>() {
                        @Override
                        public int compare(TripObject o1, TripObject o2) {
                            return o2.getTripEndDate().compareTo(o1.getTripEndDate());
                        }
                    });
                    // Built only after sorting so that index i of tripData matches index i of
                    // trips.
                    tripData = new ArrayList<>();
                    for (int i = 0; i < trips.size(); i++) {
                        tripData.add(new TripData(trips.get(i)));
                    }
                    tripPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                        TripFragment[] tripFragments;

                        @Override
                        public int getCount() {
                            return trips.size();
                        }

                        @Override
                        public Fragment getItem(int position) {
                            // The fragment array is sized from trips.size() on the first getItem
                            // call and reused for later calls, while getCount reads the current
                            // size of trips.
                            if (tripFragments == null) {
                                tripFragments = new TripFragment[trips.size()];
                                for (int i = 0; i < tripFragments.length; i++) {
                                    tripFragments[i] = new TripFragment();
                                }
                            }
                            TripFragment tripFragment = tripFragments[position];
                            tripFragment.setTrip(trips.get(position));
                            return tripFragment;
                        }
                    });
                    tripPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            if (pendingScroll != -1) {
                                tripData.get(currentTrip).scrollX = gridView.getScrollX();
                            }
                            currentTrip = position;
                            // A trip visited for the first time starts loading with its first log.
                            if (tripData.get(currentTrip).maxPosition == -1) {
                                raiseMaxIndex(0);
                            }
                            photoAdapter.setLogsAndMedia(trips.get(currentTrip).getLogs(), tripData.get(currentTrip).mediaList);
                            // Restores the horizontal scroll saved for this trip, or 0 if none was
                            // saved.
                            gridView.setScrollX(tripData.get(currentTrip).scrollX);

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // The first page is never reported through onPageSelected, so trip 0 is
                    // started here directly.
                    if (tripData.get(currentTrip).maxPosition == -1) {
                        raiseMaxIndex(0);
                    }
                    photoAdapter.setLogsAndMedia(trips.get(currentTrip).getLogs(), tripData.get(currentTrip).mediaList);

                }

            }

            @Override
            public void onError(DatabaseError error) {

            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public ArrayList<ToolbarController.ToolbarField> getToolbarFields(Context context) {
        // Two titles and two click listeners are added in matching order: the step title with
        // onFinished, then the finish text with the log selection.
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();

        ArrayList<View.OnClickListener> clickListeners = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();
        strings.add(context.getString(R.string.newshareroom_step2_title));
        strings.add(context.getString(R.string.toolbar_finish));
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFinished();
            }
        });
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<LogObject> fullList = new ArrayList<>();
                ArrayList<LogObject> partialList = new ArrayList<>();
                for(TripObject trip:trips) {
                    for(LogObject log:trip.getLogs()) {
                        // Logs with no entry are skipped, and state 0, given to logs already in
                        // the album, falls into neither list; only 2 and 1 are collected.
                        Integer state=logStates.get(log.getLogID()+"");
                        if(state==null) continue;
                        if(state==2) {
                            fullList.add(log);
                        }
                        if(state==1){
                            partialList.add(log);
                        }
                    }
                }
                // Both lists keep trip order, then log order within each trip.
                callback.onLogsSelected(fullList,partialList);

            }

        });

        fields.add(new ToolbarController.ToolbarField(5, clickListeners, strings, getStoredValue(0)));

        return fields;
    }

}
