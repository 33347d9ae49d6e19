/*
 * Shows the user's dive trips from a Firebase listener and lets them select trips to edit or
 * delete, or, when opened for an album, marks which trips' logs are already picked. onCreate
 * builds the trips list and hands that same list to the adapter, so in-place edits followed by
 * notifyDataSetChanged are what appears on screen. onStart registers the listener through
 * loadTrips and onStop removes listeners again, and each callback rebuilds the whole list.
 * Selection lives in each trip's checked flag; updateSelectionButtons turns those flags into
 * selectedPositions, which the edit and delete buttons read. Deletions are removed locally and
 * then sent as one batched remote update.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.cache.SyncDatabase;
import app.cloud.FirebaseHelper;
import app.cloud.LogSync;
import app.cloud.TripSync;
import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.main.NewMainActivity;
import com.vallerix.divecomputer.android.main.logbooks.adapters.TripListAdapter;
import com.vallerix.divecomputer.android.main.logbooks.customviews.BottomBarItemView;
import com.vallerix.divecomputer.android.popup.DiveroidPopup;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TripListFragment extends BaseFragment implements NewMainActivity.onKeyBackPressedListener {

    /**
     * Set to true once the first listener callback has rebuilt the list.
     */
    public boolean loaded;
    /**
     * Shared by reference with the adapter. After each load it is ordered by end date, latest
     * first.
     */
    public ArrayList<TripObject> trips;
    /**
     * String log IDs picked for the album; assigned only in album mode, so updateTripSelection
     * must not run outside it.
     */
    public Set<String> albumLogIds;
    public boolean fromAlbum = false;

    public View emptyGuide;

    public TripListAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Indexes into trips, in ascending order because updateSelectionButtons scans front to back;
     * deletion depends on that order.
     */
    public ArrayList<Integer> selectedPositions = null;

    public BottomViewType bottomViewType = BottomViewType.NORMAL;

    // 0: 기본모드, 1: 수정모드
    public int viewMode = 0;

    /*
     * MODIFY    : 수정모드
     * NORMAL      : 스크롤, 선택 모드 (기본모드)
     */
    public enum BottomViewType {NORMAL, MODIFY}

    public RelativeLayout listLayout;
    public FrameLayout contentContainer;
    public View headerView;
    public View toolbar;
    public View cancelButton;
    public TextView cancelText;
    public View bottomSelectBar;
    public LinearLayout editLayout;
    public LinearLayout deleteLayout;

    /**
     * Assigned at the end of the constructor so inner listeners can reach the fragment's context.
     */
    public TripListFragment self;

    public TripListFragment(){
        // Bottom bar item listener; created but never attached
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomBarItemView bottomBarItemView = ((BottomBarItemView) v);
                if (bottomBarItemView.getResID() == R.string.edit) {

                    // 한개만 선택되어 있을 경우에만 수정이 가능
                    if (selectedPositions.size() == 1) {
                        Intent intent = new Intent(getContext(), NewTripActivity.class);
                        intent.putExtra("TripEditObject", trips.get(selectedPositions.get(0)));
                        startActivityForResult(intent, 9031);
                        selectedPositions.clear();
                    }
                } else if (bottomBarItemView.getResID() == R.string.delete) {
                    if (selectedPositions.size() == 0) return;

                    new DiveroidPopup(self.getContext()).setListener(new DiveroidPopup.Listener() {
                        @Override
                        public void onLeftBtn(View v) {
                        }

                        @Override
                        public void onRightBtn(View v) {
                            HashMap<String, Object> deletes = new HashMap<>();
                            // Walks the positions from the end so earlier indexes are still valid
                            // after each removal.
                            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                                TripObject tripToDelete = trips.remove(selectedPositions.get(i).intValue());
                                SyncDatabase.getInstance(v.getContext()).deleteRows(tripToDelete.getTripID(), 4);
                                for (LogObject log : tripToDelete.getLogs()) {
                                    SyncDatabase.getInstance(v.getContext()).deleteRows(log.getLogID(), 3);
                                }
                                // Collected into the update map, pushed below
                                TripSync.getInstance().markTripDeleted(tripToDelete.getTripID(), deletes);
                            }
                            adapter.notifyDataSetChanged();
                            selectedPositions.clear();
                            FirebaseHelper.getInstance().init();
                            if (!FirebaseHelper.overrideActive)
                                FirebaseHelper.rootRef.updateChildren(deletes);
                        }
                    }).setPopupType(1).show();
                }
            }
        };
        self = this;

    }

    /**
     * Counts how many of the trip's logs are in albumLogIds and checks the trip only when every
     * log is selected and there is at least one. Example: with 3 logs and 2 selected, selectLogCnt
     * becomes 2 and the trip stays unchecked; with no logs, all stays true but the size test
     * leaves it unchecked.
     */
    public final void updateTripSelection(TripObject trip) {
        int selectCnt = 0;
        boolean all = true; // all selected?
        for(LogObject log : trip.getLogs()) {
            // The log ID is concatenated with "" so it matches the string entries in the set.
            if (albumLogIds.contains(log.getLogID()+""))
                selectCnt++;
            else
                all = false;
        }
        trip.setSelectLogCnt(selectCnt);
        if (all && trip.getLogs().size() != 0)
            trip.setChecked(true);
        else
            trip.setChecked(false);
    }

    /**
     * Restores the list layout, hides and empties the content container and unchecks every trip;
     * unlike setBottomViewType(NORMAL) it leaves the toolbar, bottom bar and bottomViewType as
     * they are.
     */
    public void clearSelection() {

        if(headerView != null)headerView.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.INVISIBLE);
        contentContainer.removeAllViewsInLayout();
        viewMode = 0;
        for (TripObject mTripModel : trips) {
            mTripModel.setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Rebuilds selectedPositions from the checked flags. Edit is enabled only with exactly one
     * selection, delete with one or more; for example, trips 0 and 2 checked give [0, 2], edit off
     * and delete on.
     */
    public void updateSelectionButtons() {

        selectedPositions.clear();

        for(int i=0;i<trips.size();i++){
            if(trips.get(i).isChecked())selectedPositions.add(i);
        }
        if (selectedPositions.size() == 0) {
            editLayout.setSelected(false);
            editLayout.setEnabled(false);

            deleteLayout.setSelected(false);
            deleteLayout.setEnabled(false);
        } else if (selectedPositions.size() == 1) {
            editLayout.setSelected(true);
            editLayout.setEnabled(true);

            deleteLayout.setSelected(true);
            deleteLayout.setEnabled(true);
        } else {
            editLayout.setSelected(false);
            editLayout.setEnabled(false);
            deleteLayout.setSelected(true);
            deleteLayout.setEnabled(true);
        }
    }
    public Set<String> getAlbumLogIds() { return albumLogIds; }

    /**
     * In album mode it only refreshes the adapter, which lets onCreate call it before any view
     * exists; the other path switches to MODIFY and needs the views from onCreateView.
     */
    public void startModify() {
        if(fromAlbum == false) {
            updateSelectionButtons();
            setBottomViewType(BottomViewType.MODIFY);
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Returns early until onCreate has built trips and adapter, and after a logout (no user, the
     * screen restarting on its way out). Each callback rebuilds trips from scratch.
     */
    public void loadTrips() {
        if(trips == null || adapter == null || FirebaseHelper.getInstance().getCurrentUser() == null)return;

        // The anonymous callback keeps backupTrip and tripsToRestore between deliveries; the
        // restore list is emptied at the start of each one.
        TripSync.getInstance().listenToTrips(new FirebaseHelper.ValueCallback() {
            public boolean hasBackupTrip = false;
            public TripObject backupTrip;
            public ArrayList<TripObject> tripsToRestore = new ArrayList<>();
            @Override
            public void onData(DataSnapshot dataSnapshot) {

                // Each delivery carries the full snapshot, so the list is emptied before
                // refilling.
                trips.clear();
                tripsToRestore.clear();

                for(final DataSnapshot tripChildSnapshot : dataSnapshot.getChildren()){
                    TripObject tripObject = tripChildSnapshot.getValue(TripObject.class);

                    // The backup trip is recorded before the deleted check, so even a deleted
                    // backup can be revived below.
                    if(tripChildSnapshot.getKey().equals("0")) {
                        hasBackupTrip = true;
                        backupTrip = tripObject;
                    }

                    // A deleted trip is skipped whole, and its logs are not read.
                    if(tripObject.isDeleted())continue;

                    for(final DataSnapshot logChildSnapshot : tripChildSnapshot.child("log").getChildren()) {
                        LogObject logObject = logChildSnapshot.getValue(LogObject.class);
                        if (logObject.isDeleted()) continue;
                        // A trip without a cover takes the database cover of its first non-deleted
                        // log; later logs don't replace it because the name is no longer empty.
                        if (tripObject.getCoverImgFileName() == null || tripObject.getCoverImgFileName().equals(""))
                            tripObject.setCoverImgFileName(logObject.getDbCoverImgFileName());
                        tripObject.getLogs().add(logObject);
                    }

                    // Trips stored without an ID are collected; their logs move to the backup trip (key "0")
                    if(tripChildSnapshot.getKey().equals("0") == false && tripObject.getTripID() == 0) {
                        // The child key becomes the trip ID; a key that is not a number makes
                        // parseLong throw.
                        tripObject.setTripID(Long.parseLong(tripChildSnapshot.getKey()));
                        tripsToRestore.add(tripObject);
                        continue;
                    }

                    if (fromAlbum) {
                        updateTripSelection(tripObject);
                    }
                    // Inserted at the front, though the sort below sets the final order.
                    trips.add(0,tripObject);
                }

                // The backup trip is created or refreshed only when at least one trip being
                // restored still has logs; otherwise those trips are just removed.
                boolean hasLog = false;
                for(TripObject tripObject : tripsToRestore) {
                    if(tripObject.getLogs().size() != 0) {
                        hasLog = true;
                        break;
                    }
                }

                if(tripsToRestore.size() != 0) {
                    SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    if(hasLog) {
                        if(hasBackupTrip) {
                            // A soft-deleted backup trip has its deleted flag cleared so the moved
                            // logs show up again.
                            if(backupTrip.isDeleted()) {
                                TripSync.getInstance().removeDeletedFlag(0L, null);
                            }
                            // Both dates are set to now in a year-first pattern with an English
                            // locale, so string comparison orders them by time.
                            backupTrip.setTripStartDate(sdFormat.format(new Date()));
                            backupTrip.setTripEndDate(sdFormat.format(new Date()));
                            backupTrip.setTripTitle(getString(R.string.backupData));
                            TripSync.getInstance().setTripTitle(backupTrip, null);
                            TripSync.getInstance().setTripStart(backupTrip, null);
                            TripSync.getInstance().setTripEnd(backupTrip, null);
                        } else {
                            // With no backup entry, a fresh trip with an empty cover name is
                            // written through setTrip.
                            backupTrip = new TripObject();
                            backupTrip.setTripStartDate(sdFormat.format(new Date()));
                            backupTrip.setTripEndDate(sdFormat.format(new Date()));
                            backupTrip.setTripTitle(getString(R.string.backupData));
                            backupTrip.setCoverImgFileName("");
                            TripSync.getInstance().setTrip(backupTrip, null);
                        }
                    }

                    // Log moves are gathered here and written together in a single updateChildren
                    // call.
                    HashMap<String, Object> updates = new HashMap<>();
                    for(TripObject tripObject : tripsToRestore) {
                        for(LogObject logObject : tripObject.getLogs()) {
                            try {
                                // Only logs with non-empty start and end dates, a non-null cover
                                // name and a non-empty uid are moved. Any exception, such as a
                                // null date, skips that log and goes on.
                                if(!logObject.getLogStartDate().equals("") && !logObject.getLogEndDate().equals("")
                                        && logObject.getCoverImgFileName() != null && !logObject.getLogUid().equals("")) {
                                    // The old trip ID is captured before the log is pointed at
                                    // trip 0, so removeLog gets both the old location and the new
                                    // one.
                                    long orgId = logObject.getLogTripId();
                                    logObject.setLogTripId(0);
                                    LogSync.getInstance().removeLog(orgId, logObject, updates);
                                }
                            } catch(Exception e) {}

                        }
                        // The trip is removed whether or not its logs were moved.
                        TripSync.getInstance().removeTrip(tripObject.getTripID(), null);
                    }
                    // init runs before rootRef is read; while overrideActive is set, the batched
                    // write is skipped.
                    FirebaseHelper.getInstance().init();
                    if (!FirebaseHelper.overrideActive)
                        FirebaseHelper.rootRef.updateChildren(updates);

                }

                // Compares end-date strings with b before a, so the latest end comes first; this
                // matches time order for year-first strings like those set above.
                Collections.sort(trips, (a, b) -> b.getTripEndDate().compareTo(a.getTripEndDate()));
                if(trips.size() == 0){
                    emptyGuide.setVisibility(View.VISIBLE);

                }else{
                    emptyGuide.setVisibility(View.INVISIBLE);

                }
                loaded = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 9031){

                // An edited trip replaces the entry with the same ID at the same index; if no ID
                // matches, the list stays as it was. New trips go through the adapter's addTrip
                // instead.
                if(data.getBooleanExtra("isNewTrip", false) == false){
                    TripObject editedTrip = data.getParcelableExtra("EditedTrip");

                    for(int ix=0;ix<trips.size();ix++){
                        if(trips.get(ix).getTripID() == editedTrip.getTripID()){

                            trips.remove(ix);
                            trips.add(ix, editedTrip);
                            break;
                        }
                    }

                }else{
                    TripObject newTrip = data.getParcelableExtra("NewTrip");
                    adapter.addTrip(newTrip);
                }

                adapter.notifyDataSetChanged();

            }else if(requestCode == 950){
                Log.d("TripListFragment", "Request Code = DivingActivity");

            }else if(requestCode == 904){

                // A missing extra gives -1, which no trip in the list matches.
                long tripId = data.getLongExtra("tripId", -1);

                if(fromAlbum){

                    albumLogIds.clear();
                    // The returned list replaces the whole selection; the HashSet copy needs the
                    // extra to be present and non-null.
                    HashSet<String> newSet = new HashSet<String>((ArrayList<String>) data.getStringArrayListExtra("myLogsInAlbum"));
                    albumLogIds.addAll(newSet);

                    // Only the trip that was opened is recounted; the others keep their earlier
                    // counts.
                    for(TripObject trip : trips){
                        if(trip.getTripID() == tripId) {
                            updateTripSelection(trip);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

                Log.d("TripListFragment", "Request Code = DivingActivity");
            }
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the fragment is created, since getArguments() is read here
        // without a check.
        fromAlbum = getArguments().getBoolean("isFromAlbum", false);
        if(fromAlbum) {
            albumLogIds = (Set<String>)getArguments().getSerializable("myLogsInAlbum");
            if(albumLogIds == null)
                albumLogIds = new HashSet<String>();
        }

        // Built before the adapter because the adapter receives this same list.
        trips     = new ArrayList<TripObject>();

        adapter   = new TripListAdapter(this, fromAlbum, trips);
        selectedPositions = new ArrayList<Integer>();
        if(fromAlbum) {

            // Album mode opens straight into selection; with fromAlbum set, startModify touches no
            // views, which do not exist yet.
            startModify();
        }
    }

    @SuppressLint("CutPasteId")
    @TargetApi(23)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_triplist, container, false);
        emptyGuide = rootView.findViewById(R.id.ll_empty_guide);

        recyclerView = rootView.findViewById(R.id.ry_trips);
        StringUtil.setUpList(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.setRecyclerView(recyclerView);

        bottomSelectBar = rootView.findViewById(R.id.bottom_select);
        // Edit and delete are looked up inside the bottom selection bar.
        editLayout = (LinearLayout) rootView.findViewById(R.id.bottom_select).findViewById(R.id.layoutEdit);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.bottom_select).findViewById(R.id.layoutDelete);

        toolbar  = rootView.findViewById(R.id.toolbar);
        cancelButton = (View)rootView.findViewById(R.id.toolbar_cancel);
        cancelText = (TextView)cancelButton.findViewById(R.id.txtCancel);

        // New trips use the same request code as edits; the result tells them apart with
        // isNewTrip.
        rootView.findViewById(R.id.toolbar).findViewById(R.id.rl_new).setOnClickListener((View v)-> {
            Intent intent = new Intent(getContext(), NewTripActivity.class);
            TripListFragment.this.startActivityForResult(intent, 9031);
        });

        rootView.findViewById(R.id.toolbar).findViewById(R.id.debug).setOnClickListener((View v)-> {
        });

        rootView.findViewById(R.id.toolbar).findViewById(R.id.icon_check).setOnClickListener((View v)-> {
            startModify();
        });

        // Returning to NORMAL also unchecks every trip.
        cancelText.setOnClickListener(v ->  setBottomViewType(BottomViewType.NORMAL));

        editLayout.setOnClickListener((View v)-> {
            // 한개만 선택되어 있을 경우에만 수정이 가능
            if (selectedPositions.size() == 1) {
                Intent intent = new Intent(getContext(), NewTripActivity.class);
                intent.putExtra("TripEditObject", trips.get(selectedPositions.get(0)));
                startActivityForResult(intent, 9031);
                // Cleared once the editor is launched; updateSelectionButtons rebuilds the list
                // from the checked flags.
                selectedPositions.clear();
            }
        });

        deleteLayout.setOnClickListener((view)-> {
            new DiveroidPopup(getActivity()).setListener(new DiveroidPopup.Listener() {
                @Override
                public void onLeftBtn(View v) {

                }

                @Override
                public void onRightBtn(View v) {

                    HashMap<String, Object> deletes = new HashMap<>();
                    // Removes from the highest index down. With positions [1, 3], index 3 goes
                    // first and then 1; in ascending order, removing 1 would shift the old index 3
                    // to 2, and the wrong trip would be removed.
                    for(int i = selectedPositions.size()-1;i >= 0;i--){
                        TripObject tripToDelete = trips.remove(selectedPositions.get(i).intValue());
                        // Local rows are removed by ID for the trip and for each of its logs, with
                        // a different second argument for each kind.
                        SyncDatabase.getInstance(v.getContext()).deleteRows(tripToDelete.getTripID(), 4);
                        for(LogObject log : tripToDelete.getLogs()) {
                            SyncDatabase.getInstance(v.getContext()).deleteRows(log.getLogID(), 3);
                        }
                        // Deletion marks are added to the map and sent together below in one
                        // updateChildren.
                        TripSync.getInstance().markTripDeleted(tripToDelete.getTripID(), deletes);
                    }
                    adapter.notifyDataSetChanged();
                    // The empty guide is updated here because no listener callback runs for a
                    // local removal.
                    emptyGuide.setVisibility(trips.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                    selectedPositions.clear();

                    editLayout.setSelected(false);
                    deleteLayout.setSelected(false);
                    for(TripObject tripObject: trips) {
                        tripObject.setChecked(false);
                    }

                    FirebaseHelper.getInstance().init();
                    if (!FirebaseHelper.overrideActive)
                        FirebaseHelper.rootRef.updateChildren(deletes);
                }
            }).setPopupType(1).show();
        });

        // Only the main screen takes back-key listeners; the album wizard hosts this list too.
        if (getActivity() instanceof NewMainActivity) {
            ((NewMainActivity) getActivity()).setOnKeyBackPressedListener(this);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop, so a listener is registered only while the fragment is started.
        loadTrips();
    }

    @Override
    public void onStop() {
        super.onStop();
        FirebaseHelper.getInstance().removeAllListeners();
    }

    @Override
    public void onKeyBack() {
        // In NORMAL the back key closes the host activity; in MODIFY it only leaves selection
        // mode.
        if(bottomViewType == BottomViewType.NORMAL) {
            getActivity().finish();
        } else if(bottomViewType == BottomViewType.MODIFY)
            setBottomViewType(BottomViewType.NORMAL);
    }

    /**
     * Needs the views from onCreateView. MODIFY swaps the toolbar for cancel and the bottom bar
     * and keeps the checks; NORMAL reverses this and unchecks every trip. A NewMainActivity host
     * is told the new type either way.
     */
    public final void setBottomViewType(BottomViewType bottomViewType) {
        this.bottomViewType = bottomViewType;
        switch (this.bottomViewType) {
            case MODIFY:
                toolbar.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                bottomSelectBar.setVisibility(View.VISIBLE);
                viewMode = 1;
                break;
            case NORMAL:
                toolbar.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                bottomSelectBar.setVisibility(View.GONE);
                viewMode = 0;

                for (TripObject mTripModel : trips) {
                    mTripModel.setChecked(false);
                }
                adapter.notifyDataSetChanged();

                break;
        }
        if (getActivity() instanceof NewMainActivity)
            ((NewMainActivity) getActivity()).updateBottomViewVisibility(this.bottomViewType);
    }

    /**
     * The fragment field must be set before a click arrives, since onClick calls through it.
     */
    private static class StartModifyClickListener implements View.OnClickListener {
        public TripListFragment fragment;

        @Override
        public void onClick(View v) {
            fragment.startModify();
        }
    }

    /**
     * Same pattern as StartModifyClickListener, delegating to clearSelection.
     */
    private static class ClearSelectionClickListener implements View.OnClickListener {
        public TripListFragment fragment;

        @Override
        public void onClick(View v) {
            fragment.clearSelection();
        }
    }
}
