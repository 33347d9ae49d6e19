/*
 * Displays dive media in a sticky-header grid grouped by trip and then by log, with a 4- or
 * 8-column zoom and a select mode for sharing or deleting. onCreate builds the toolbar fields and
 * both adapters. It then registers a trip listener that collects trips and logs, interleaves trip
 * and log headers, and starts loadNextLog, which fetches one log's media at a time. The adapter's
 * requestLogLoad asks for the next log when it binds the last loaded item. The lists and cursors
 * are public state shared with LogCallback and with PhotoDetailActivity, whose results come back
 * through onActivityResult.
 */
package com.vallerix.divecomputer.android.main.sharerooms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.cache.SyncDatabase;
import app.cloud.FirebaseHelper;
import app.cloud.MediaRecordWriter;
import app.cloud.TripSync;
import app.util.LifeControlActivity;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.PhotoDetailActivity;
import com.vallerix.divecomputer.android.main.logbooks.customviews.BottomBarItemView;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.MyAlbumGridAdapterTemp;
import com.vallerix.divecomputer.android.main.sharerooms.view.StickyGridHeadersGridView;
import com.vallerix.divecomputer.android.popup.DiveroidPopup;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Registers itself as the grid's item, header-click and header-long-click listener, but those
 * handlers do nothing or return false; opening a photo goes through the CallPhotoDetail passed to
 * the adapters.
 */
public class MyAlbumActivityTemp extends LifeControlActivity implements AdapterView.OnItemClickListener, StickyGridHeadersGridView.OnHeaderClickListener, StickyGridHeadersGridView.OnHeaderLongClickListener {

    /**
     * Static, so shared by every instance: 0 is the 4-column grid, 1 the 8-column grid and 2
     * select mode; modeTitle(viewMode) gives the matching toolbar field.
     */
    public static int viewMode;

    /**
     * Set in onCreate and used as the Context for the photo intent, the popup and the toast.
     */
    public static MyAlbumActivityTemp instance;
    public int screenWidth, screenHeight;
    public ToolbarController toolbarController;
    public Toolbar toolbar;

    public FrameLayout bottomContainer;

    /**
     * The mode to return to when select mode ends, saved just before viewMode becomes 2.
     */
    public static int previousViewMode;

    public ArrayList<TripObject> trips;
    /**
     * Logs in load order; loadNextLog walks this list with logIndex.
     */
    public ArrayList<LogObject> logs;
    /**
     * Holds one header per entry of logs in the same order, which loadNextLog relies on when it
     * stores a log's media at logIndex-1.
     */
    public ArrayList<MyAlbumGridAdapterTemp.HeaderObject> logHeaders;
    /**
     * Every media item loaded so far, appended log by log; both adapters and PhotoDetailActivity
     * receive this same list.
     */
    public ArrayList<MediaObject> mediaList;
    /**
     * Flattened sequence of each trip header followed by its log headers; trips with no logs are
     * dropped.
     */
    public ArrayList<MyAlbumGridAdapterTemp.HeaderObject> headers;
    /**
     * Both adapters share headers and mediaList and differ only in column count; setGridColumns
     * picks one as currentAdapter.
     */
    public MyAlbumGridAdapterTemp gridAdapter4;
    public MyAlbumGridAdapterTemp gridAdapter8;

    public StickyGridHeadersGridView gridView;
    public int numColumns = 4;

    /**
     * Cursor into trips used by LogCallback, advanced on each of its responses.
     */
    public int tripIndex = 0;
    /**
     * Index of the next log whose media loadNextLog will query; it advances only inside the query
     * response.
     */
    public int logIndex = 0;
    /**
     * Set by the scroll listener; toggleGridZoom defers the toggle while this is true.
     */
    public boolean isScrolling;
    /**
     * Marks a zoom toggle requested during scrolling, to be run once the grid goes idle.
     */
    public boolean pendingZoomToggle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        instance = this;
        // unitSystem 0 selects metric units for the title built in onPhotoClick.
        useMetric = SharedPreferenceHelper.instance.getInt("unitSystem") == 0;
        setContentView( R.layout.activity_albuminfo);
        toolbar = findViewById(R.id.toolbar);
        bottomContainer = findViewById(R.id.bottom_container);
        gridView = findViewById(R.id.grid_view);

        // Reset before the toolbar fields are built because viewMode is static and can keep the
        // value of an earlier instance.
        viewMode = 0;

        setSupportActionBar(this.toolbar);

        toolbarController = new ToolbarController(this, toolbar);
        ArrayList<ToolbarController.ToolbarField> toolbarFields = new ArrayList<>();

        // Zoom in out mode
        ArrayList<View.OnClickListener> clickListeners = new ArrayList<>();
        // First toolbar field, for grid mode 0: the first listener toggles zoom, the second enters
        // select mode.
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.collections));
        titles.add(getString(R.string.albums));
        titles.add(getString(R.string.select));

        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGridZoom(MyAlbumActivityTemp.this);
            }
        });
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlbumActivityTemp me = MyAlbumActivityTemp.this;
                me.currentAdapter.setSelectMode(true);
                me.toolbarController.showField(modeTitle(2));

                me.bottomContainer.setVisibility(View.VISIBLE);
                me.bottomContainer.bringToFront();
                me.bottomContainer.addView(me.createBottomBar(me.bottomContainer));

                // previousViewMode must be saved before viewMode changes so that exitSelectMode
                // can restore this grid mode.
                previousViewMode = viewMode;
                viewMode = 2;
            }
        });
        // Field ids come from modeTitle, so showField(modeTitle(viewMode)) finds the field for
        // each mode.
        toolbarFields.add(new ToolbarController.ToolbarField(4, clickListeners, titles, modeTitle(0)));

        // Zoom in out mode
        titles = new ArrayList<>();
        clickListeners = new ArrayList<>();
        titles.add(getString(R.string.albums));
        titles.add(getString(R.string.collections));
        titles.add(getString(R.string.select));

        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGridZoom(MyAlbumActivityTemp.this);
            }
        });
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlbumActivityTemp me = MyAlbumActivityTemp.this;
                me.toolbarController.showField(modeTitle(2));
                me.currentAdapter.setSelectMode(true);

                me.bottomContainer.setVisibility(View.VISIBLE);
                me.bottomContainer.bringToFront();
                me.bottomContainer.addView(me.createBottomBar(me.bottomContainer));

                previousViewMode = viewMode;
                viewMode = 2;
            }
        });
        // Same actions as the first field with its first two titles swapped, registered for mode
        // 1, the 8-column grid.
        toolbarFields.add(new ToolbarController.ToolbarField(4, clickListeners, titles, modeTitle(1)));

        // Select Mode
        titles = new ArrayList<>();
        clickListeners = new ArrayList<>();
        titles.add(getString(R.string.select));
        titles.add(getString(R.string.cancel));
        // Both listeners of the select-mode field leave select mode, so its two entries act the
        // same.
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlbumActivityTemp.cancelSelection(MyAlbumActivityTemp.this);
            }
        });
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlbumActivityTemp.cancelSelection(MyAlbumActivityTemp.this);
            }
        });
        toolbarFields.add(new ToolbarController.ToolbarField(5, clickListeners, titles, modeTitle(2)));

        toolbarController.setFields(toolbarFields, modeTitle(viewMode));


        // Filters loaded media in loadNextLog: 0 keeps media type 3, 1 keeps type 4, 2 keeps items
        // with likes; the default is 0.
        tagType = getIntent().getIntExtra("curMyAlbumTagType", 0);
        viewMode = 0;

        Display display = getWindowManager().getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        this.trips = new ArrayList<>();
        this.logs = new ArrayList<>();
        this.logHeaders = new ArrayList<>();
        this.mediaList = new ArrayList<>();
        this.headers = new ArrayList<>();

        this.tripIndex = 0;
        this.logIndex = 0;
        // Nothing is shown until this listener fires: it fills trips and logs, builds the header
        // sequence, then starts media loading.
        TripSync.getInstance().listenToTrips(new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot dataSnapshot) {
                for (DataSnapshot tripNode : dataSnapshot.getChildren()) {
                    TripObject trip = tripNode.getValue(TripObject.class);
                    // A deleted trip is skipped together with all of its logs.
                    if (trip.isDeleted()) continue;
                    trips.add(trip);
                    // collect logs for this trip, newest first
                    ArrayList<LogObject> tripLogs = new ArrayList<>();
                    for (DataSnapshot logNode : tripNode.child("log").getChildren()) {
                        LogObject log = logNode.getValue(LogObject.class);
                        // Deleted logs and logs with ID 0 are left out of both lists.
                        if (log.isDeleted() || log.getLogID() == 0) continue;
                        // Inserting at index 0 reverses the snapshot order within a trip: snapshot
                        // logs A, B, C end up in logs as C, B, A.
                        tripLogs.add(0, log);
                        // The trip's own list keeps snapshot order, unlike logs.
                        trip.getLogs().add(log);
                    }
                    logs.addAll(tripLogs);
                }

                // Build header structure
                MyAlbumActivityTemp me = MyAlbumActivityTemp.this;
                for (TripObject trip : me.trips) {
                    me.headers.add(new MyAlbumGridAdapterTemp.HeaderObject(0, trip));
                }
                ArrayList<MyAlbumGridAdapterTemp.HeaderObject> headerOfLog = me.logHeaders;
                for (int i = 0; i < me.logs.size(); i++) {
                    MyAlbumGridAdapterTemp.HeaderObject headerObject;
                    // Log headers are type 3 for logType 2 and type 2 otherwise; trip headers are
                    // type 0.
                    if (me.logs.get(i).getLogType() == 2)
                        headerObject = new MyAlbumGridAdapterTemp.HeaderObject(3, me.logs.get(i));
                    else
                        headerObject = new MyAlbumGridAdapterTemp.HeaderObject(2, me.logs.get(i));
                    headerOfLog.add(headerObject);
                }
                // Each pass handles one trip header: its log headers are numbered from #1, linked
                // back to the trip through next, and inserted right after it in logHeaders order.
                for (int i = 0; i < me.headers.size(); i++) {
                    int headerIdx = 0;
                    for (int k = 0; k < headerOfLog.size(); k++) {
                        MyAlbumGridAdapterTemp.HeaderObject logHeader = headerOfLog.get(k);
                        if (((TripObject) me.headers.get(i).data).getTripID() == ((LogObject) logHeader.data).getLogTripId()) {
                            headerIdx++;
                            logHeader.logNumber = "#" + headerIdx;
                            logHeader.label = ((LogObject) logHeader.data).getLogStartDate();
                            logHeader.next = me.headers.get(i); // back-ref
                            // The trip header collects the log header's mediaItems list as it
                            // stands at this moment.
                            me.headers.get(i).mediaGroups.add(logHeader.mediaItems);
                            // Inserting at i + headerIdx keeps the logs in order after their trip:
                            // T1 with logs L1 and L2 turns [T1, T2] into [T1, L1, L2, T2].
                            me.headers.add(i + headerIdx, logHeader);
                        }
                    }
                    // A trip without logs is removed, and i steps back so that the loop's i++
                    // visits the header that shifted into slot i.
                    if (headerIdx == 0) {
                        me.headers.remove(i);
                        i--;
                    } else {
                        // Skipping the inserted log headers keeps i on trip headers, so the
                        // TripObject cast stays valid: in [T1, L1, L2, T2], i goes from 0 to 2,
                        // and i++ then reaches T2 at 3.
                        i += headerIdx;
                    }
                }

                // Load media log by log
                loadNextLog();
            }

            @Override
            public void onError(DatabaseError databaseError) {
                Log.e("MyAlbumActivity", databaseError.getMessage());
            }
        });
        gridView.setNumColumns(numColumns);
        gridView.setOnItemClickListener(this);
        gridView.setOnHeaderClickListener(this);
        gridView.setOnHeaderLongClickListener(this);
        // Spacing 4 matches the 4-column mode; executeZoomToggle switches it to 2 for 8 columns.
        gridView.setHorizontalSpacing(4);
        gridView.setVerticalSpacing(4);
        gridView.setNestedScrollingEnabled(true);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, final int scrollState) {
                Log.d("TEST", "onScrollStateChanged::scrollState="+ scrollState +"  isScrolling="+isScrolling);

                // Only the idle state clears isScrolling; touch scrolling and flinging both count
                // as scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    if (pendingZoomToggle) {
                        // The flag is cleared first, or toggleGridZoom would see it set and return
                        // without zooming.
                        pendingZoomToggle = false;
                        toggleGridZoom(MyAlbumActivityTemp.this);
                    }
                } else {
                    isScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // Opens PhotoDetailActivity at the tapped index, titled with the item's depth and
        // temperature.
        MyAlbumGridAdapterTemp.CallPhotoDetail callPhotoDetail = new MyAlbumGridAdapterTemp.CallPhotoDetail() {
            @Override
            public void onPhotoClick(MediaObject mediaObject, int index) {
                Intent intent = new Intent(MyAlbumActivityTemp.instance, PhotoDetailActivity.class);
                String naviTitle;
                // Depth is shown in metres, or in feet after dividing by 0.3048, so 10 m becomes
                // 32.8ft; temperature stays in °C in both branches.
                if (useMetric){
                    naviTitle = String.format(Locale.ENGLISH, "%.1fm", mediaObject.getDepth())
                            + " " + String.format("%d", (int)mediaObject.getTemperature()) + "°C";
                }
                else{
                    // depth m <--> ft
                    naviTitle = String.format(Locale.ENGLISH, "%.1fft", mediaObject.getDepth()/0.3048f)
                            + " " + String.format("%d", (int)mediaObject.getTemperature()) + "°C";
                }
                intent.putExtra("toolbarTitle", naviTitle);
                intent.putExtra("curToolbarMode", 1);

                intent.putExtra("targetPosition", index);
                // The lists travel through static fields of PhotoDetailActivity, which
                // onActivityResult clears again.
                PhotoDetailActivity.setMediaList(mediaList);
                PhotoDetailActivity.logList = logs;

                // Request code 9045 is matched in onActivityResult.
                MyAlbumActivityTemp.instance.startActivityForResult(intent, 9045);
            }
        };

        // Both adapters get the same headers and mediaList, so media loaded later shows in
        // whichever one is attached.
        gridAdapter4 = new MyAlbumGridAdapterTemp(headers, mediaList, this, 4, screenWidth, callPhotoDetail);
        gridAdapter8 = new MyAlbumGridAdapterTemp(headers, mediaList, this, 8, screenWidth, callPhotoDetail);

        // Attaches gridAdapter4 and sets currentAdapter; before this runs, currentAdapter is null,
        // which loadNextLog checks for.
        setGridColumns(gridView, numColumns);

    }

    /**
     * When the removed item belongs to the log of the latest loaded batch, lastLogId is
     * decremented and the next log's media is requested; synchronized on the activity like
     * requestLogLoad.
     */
    public synchronized void onMediaRemoved(MediaObject removedMedia){
        boolean b = lastLogId == removedMedia.getLogID();
        if (b) {
            lastLogId--;
            loadNextLog();
        }
    }

    /**
     * MyAlbumGridAdapter calls this when it binds the last loaded position, so the next log's
     * media gets loaded.
     */
    public synchronized void requestLogLoad(int position){
        // Only binding the last item of mediaList triggers a load, so media arrive one log at a
        // time as the grid reaches its end.
        if (position == mediaList.size() - 1) {
            loadNextLog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    public int tagType;

    /**
     * Log ID of the first item in the most recently added media batch.
     */
    public long lastLogId = 0;
    /**
     * Queries the media of logs[logIndex]. A log with no kept media moves straight on to the next
     * log, and loading stops after the first log that adds media until requestLogLoad asks again.
     * Once logIndex reaches logs.size() it does nothing.
     */
    public final void loadNextLog(){
        if(logs.size() > logIndex){
            MediaRecordWriter.getInstance().queryByLogId(logs.get(logIndex).getLogID(), new FirebaseHelper.ValueCallback() {
                @Override
                public void onData(DataSnapshot mediaSnapshot) {
                    // Advanced before the result is examined, so the recursive calls below query
                    // the following log and logIndex-1 names the log just answered.
                    logIndex++;
                    if (mediaSnapshot.getChildrenCount() == 0) {
                        loadNextLog();
                    } else {
                        ArrayList<MediaObject> logMedia = new ArrayList<>();
                        int i = 0;
                        for (DataSnapshot mediaNode : mediaSnapshot.getChildren()) {
                            MediaObject mo = mediaNode.getValue(MediaObject.class);
                            if (mo.isDeleted()) continue;
                            // Any tagType other than 0, 1 or 2 keeps nothing, so every log is
                            // skipped until the list runs out.
                            if (tagType == 2) {
                                if (mo.getLikeCount() <= 0) continue;
                                logMedia.add(mo);
                                i++;
                            } else if (tagType == 0) {
                                if (mo.getMediaType() != 3) continue;
                                logMedia.add(mo);
                                i++;
                            } else if (tagType == 1) {
                                if (mo.getMediaType() != 4) continue;
                                logMedia.add(mo);
                                i++;
                            }
                        }
                        // i counts the kept items, so it equals logMedia.size().
                        if (i > 0) {
                            mediaList.addAll(logMedia);
                            lastLogId = logMedia.get(0).getLogID();
                            // logHeaders lines up with logs, so logIndex-1 finds this log's
                            // header: after logs[3] answers, logIndex is 4 and header 3 receives
                            // the media.
                            logHeaders.get(logIndex-1).mediaItems = logMedia;
                            if(currentAdapter != null)
                                currentAdapter.notifyDataSetChanged();
                        } else {
                            loadNextLog();
                        }
                    }
                }

                @Override
                public void onError(DatabaseError databaseError) {
                    Log.e("MyAlbumActivity", databaseError.getMessage());
                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        MediaLoader.init(this);
        super.onResume();
        SyncDatabase.getInstance(getApplicationContext());
    }

    public MyAlbumGridAdapterTemp currentAdapter;

    // Toolbar field id for the given view mode
    public static int modeTitle(int modeID) {
        // Builds the id by string concatenation: modeTitle(2) forms "903302" and parses to 903302,
        // and modes 0 and 1 give 903300 and 903301.
        return Integer.parseInt("" + 9033 + 0 + modeID);
    }

    /**
     * Turns adapter selection off, shows the toolbar field of the saved mode, hides the bottom bar
     * and restores the saved viewMode.
     */
    public final void exitSelectMode(){
        currentAdapter.setSelectMode(false);
        toolbarController.showField(modeTitle(previousViewMode));
        bottomContainer.setVisibility(View.INVISIBLE);
        viewMode = previousViewMode;
    }

    public static void cancelSelection(MyAlbumActivityTemp self){
        self.exitSelectMode();
    }

    /**
     * Zoom toggles are deferred while the grid scrolls; at most one deferred toggle is held, and
     * the scroll listener runs it when the grid becomes idle.
     */
    public static void toggleGridZoom(MyAlbumActivityTemp self){
        // 1) Ignore if already pending zoom toggle
        if (self.pendingZoomToggle) {
            return;
        }
        // 2) If currently scrolling, set pending flag and return
        if (self.isScrolling) {
            self.pendingZoomToggle = true;
            return;
        }
        // 3) Execute zoom toggle immediately
        executeZoomToggle(self);
    }

    /**
     * Drops any selection and flips between mode 0 (4 columns, spacing 4) and mode 1 (8 columns,
     * spacing 2); any other mode goes to mode 0.
     */
    private static void executeZoomToggle(MyAlbumActivityTemp self){
        self.currentAdapter.setSelectMode(false);

        if (viewMode == 0) {
            viewMode = 1;
            self.numColumns = 8;
            self.gridView.setNumColumns(self.numColumns);
            self.gridView.setHorizontalSpacing(2);
            self.gridView.setVerticalSpacing(2);
        } else {
            viewMode = 0;
            self.numColumns = 4;
            self.gridView.setNumColumns(self.numColumns);
            self.gridView.setHorizontalSpacing(4);
            self.gridView.setVerticalSpacing(4);
        }
        self.toolbarController.showField(modeTitle(viewMode));
        // Scale fling friction with column density
        self.gridView.setFriction(android.view.ViewConfiguration.getScrollFriction() * self.numColumns);
        // Friction is the default times the column count, so 8 columns get 8× and 4 columns 4×.
        // setGridColumns then swaps in the adapter for the new count.
        self.setGridColumns(self.gridView, self.numColumns);
    }


    @Override
    public boolean onHeaderLongClick(AdapterView<?> parent, View view, long id) {
        return false;
    }

    @Override
    public void onHeaderClick(AdapterView<?> parent, View v, long headerID) {

    }

    /**
     * Any num other than 4 selects the 8-column adapter. Calling it again reattaches the adapter,
     * which the delete and result paths use to refresh the grid.
     */
    public final void setGridColumns(StickyGridHeadersGridView gridView, int num)
    {
        numColumns = num;

        if(numColumns == 4)
            gridView.setAdapter(currentAdapter = gridAdapter4);
        else
            gridView.setAdapter(currentAdapter = gridAdapter8);
    }

    public boolean useMetric;

    /** A media file as the content URI that another app may read. */
    public Uri contentUri(String path) {
        // The authority is the package name plus .fileprovider; getUriForFile throws
        // IllegalArgumentException when the file lies outside the provider's configured paths.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * Handles the select-mode bottom bar, telling share from delete by the tapped item's string
     * resource ID.
     */
    public View.OnClickListener bottomBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BottomBarItemView bottomBarItemView = (BottomBarItemView)v;
            if(bottomBarItemView.getResID() == R.string.share){
                ArrayList<MediaObject> selectedItems = currentAdapter.getSelectedItems();
                // A single shared item can be an image or a video; several items may only be
                // type-3 images.
                if(selectedItems.size() == 1){
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "With Diveroid");

                    MediaObject obj = selectedItems.get(0);

                    // Gallery photos use getFileName as the path itself; other media go through
                    // MediaFileControl.getLocalMediaPath.
                    if (obj.isGalleryPhotos()) {
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri(obj.getFileName()));
                    } else if (obj.getMediaType() == 3) {
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri(MediaFileControl.getLocalMediaPath(obj.getFileName(), false)));
                    } else {
                        shareIntent.setType("video/*");
                        // Videos use the origin file path when it is non-empty.
                        if (!obj.getOriginFileName().equals("")) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri(obj.getOriginFileName()));
                        } else {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri(MediaFileControl.getLocalMediaPath(obj.getFileName(), false)));
                        }

                    }
                    // Grants the receiving app read access to the content URIs.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent,"Share"));
                }
                else if(selectedItems.size() > 1){
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                    shareIntent.setType("image/*");
                    ArrayList<Uri> fileList = new ArrayList<>();

                    for(MediaObject obj : selectedItems){
                        if(obj.getMediaType() == 3) {
                            fileList.add(contentUri(MediaFileControl.getLocalMediaPath(obj.getFileName(), false)));
                        } else {
                            // One non-image item shows the toast and abandons the whole multiple
                            // share without starting the chooser.
                            Toast.makeText(instance, getString(R.string.warning_share_multimedia), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                 }
            }else if(bottomBarItemView.getResID() == R.string.delete){
                // Delete first asks for confirmation; the left button does nothing and the right
                // button removes the selected items.
                if(currentAdapter.getSelectedCount() != 0){
                    DiveroidPopup.Listener listener= new DiveroidPopup.Listener() {
                        @Override
                        public void onLeftBtn(View view) {
                        }
                        @Override
                        public void onRightBtn(View view) {
                            ArrayList<MediaObject> removedItems = currentAdapter.removeSelectedItems();
                            for(MediaObject media : removedItems) {
                                for(MediaObject inner : mediaList) {
                                    // Matches on both media ID and user ID and removes only the
                                    // first match; the break leaves the loop right after remove,
                                    // before its iterator is used again.
                                    if(inner.getMediaID() == media.getMediaID() &&
                                            inner.getUserID().equals(media.getUserID())) {
                                        mediaList.remove(inner);
                                        break;
                                    }
                                }
                            }

                            exitSelectMode();
                            // Reattaching the current adapter refreshes the grid after the
                            // removal.
                            setGridColumns(gridView, numColumns);
                        }
                    };
                    new DiveroidPopup(MyAlbumActivityTemp.instance).setButtonType(3).setListener(listener).show();
                }
            }
        }
    };

    public View createBottomBar(ViewGroup viewGroup){

        View view = getLayoutInflater().inflate(R.layout.bottombar_layout_albums_select, viewGroup, false);
        ((BottomBarItemView)view.findViewById(R.id.share)).setItem(R.string.share, R.drawable.menu_bottom_btn_share, bottomBarClickListener);
        ((BottomBarItemView)view.findViewById(R.id.delete)).setItem(R.string.delete, R.drawable.menu_bottom_btn_delete, bottomBarClickListener);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 9045){
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<MediaObject> changedMedia = PhotoDetailActivity.changedMedia;
                ArrayList<MediaObject> deletedMedia = PhotoDetailActivity.deletedMedia;
                // The static lists handed over in onPhotoClick are cleared once the results have
                // been read.
                PhotoDetailActivity.setMediaList(null);
                PhotoDetailActivity.logList = null;
                // Each deleted item is removed only at its first media-ID match across the
                // headers' mediaItems; changed items just need the redraw below.
                for(MediaObject object : deletedMedia){
                    boolean isRemoved = false;
                    for(MyAlbumGridAdapterTemp.HeaderObject header : headers){
                        for(int i = 0; i < header.mediaItems.size(); i++) {
                            if(header.mediaItems.get(i).getMediaID() == object.getMediaID()){
                                header.mediaItems.remove(i);
                                isRemoved = true;
                                break;
                            }
                        }
                        if(isRemoved) break;
                    }
                }

                // If no adapter is attached yet, setGridColumns attaches one instead of notifying.
                if(changedMedia.size() > 0 || deletedMedia.size() > 0){
                    if(currentAdapter != null)
                        currentAdapter.notifyDataSetChanged();
                    else
                        setGridColumns(gridView, numColumns);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In select mode, the back key leaves select mode instead of closing the screen.
        if (viewMode != 2) {
            super.onBackPressed();
        } else {
            exitSelectMode();
        }
    }

}
