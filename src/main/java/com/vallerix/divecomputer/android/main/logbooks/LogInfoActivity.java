/*
 * Shows one dive log with a header (date, time range, minutes), a dive profile graph and a list of
 * the log's media, and keeps the graph and the list in step. onCreate reads the LogObject from the
 * intent and starts two asynchronous loads that fill mediaList and diveDataList. Both lists are
 * handed to a LogInfoAdapter that is linked both ways with the DiveGraphView. Scrolling the list
 * resizes or collapses the graph and moves its marker to the visible media. Results from child
 * screens update logObject, sync it and refresh the adapter; selectedMediaIndexes is rebuilt by
 * updateMyMediaPositions after every change to mediaList.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsWrapper;
import app.cache.SyncDatabase;
import app.cloud.DiveDataSync;
import app.cloud.FirebaseHelper;
import app.cloud.LogSync;
import app.cloud.MediaRecordWriter;
import app.login.AppUtils;
import app.util.DiveUtils;
import app.util.LifeControlActivity;

import app.util.StringUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.imgapi.MediaObjectSaver;
import com.vallerix.divecomputer.android.main.PhotoDetailActivity;
import com.vallerix.divecomputer.android.main.logbooks.adapters.LogInfoAdapter;
import com.vallerix.divecomputer.android.main.logbooks.adapters.LogInfoHolder;
import com.vallerix.divecomputer.android.main.logbooks.adapters.WeatherAdapter;
import com.vallerix.divecomputer.android.main.logbooks.customviews.DiveGraphView;
import com.vallerix.divecomputer.android.main.logbooks.customviews.LockableLinearLayoutManager;
import com.vallerix.divecomputer.android.main.logbooks.customviews.ResizeAnimation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.session.SessionHolder;

public class LogInfoActivity extends LifeControlActivity {
    /**
     * Set in onCreate from the dp_282 dimension; the scroll listener subtracts the list's scroll
     * offset from it to size the graph. Being static, it is shared by every instance of this
     * activity.
     */
    public static int expandedGraphHeight;
    /**
     * Guards the collapse animation so only one ResizeAnimation runs at a time: set when it
     * starts, cleared in onAnimationEnd.
     */
    public boolean isResizing = false;
    /**
     * Incremented by LogInfoFilterApplier once per progress report.
     */
    public int processedCount = 0;
    public ResizeAnimation resizeAnimation;
    public RelativeLayout waitMiniLayout;
    /**
     * Last visible adapter position seen by onScrolled; the graph marker is only updated when this
     * changes. Adapter position p shows mediaList[p - 1], because position 0 is not a media row.
     */
    public int lastVisiblePosition = 0;
    /**
     * True when the log ID is -1; updateMyMediaPositions then counts every media item as
     * selectable.
     */
    public boolean isNewLog = false;
    /**
     * Created at the end of onCreate. The toolbar's share button calls createShareLink, and its
     * setLoading shows or hides the wait layout.
     */
    public LogShareManager shareManager = null;
    public Toolbar toolbar;
    public ToolbarController toolbarController;
    public TextView dateText;
    public TextView minText;
    public TextView periodText;
    public DiveGraphView diveGraph;
    public RecyclerView diveInfoRecycler;
    public LogInfoAdapter logInfoAdapter;
    /**
     * The graph's own LayoutParams object; the scroll listener mutates its height in place and
     * reapplies it with setLayoutParams.
     */
    public ViewGroup.LayoutParams graphLayoutParams;
    public LogObject logObject;
    public String toolbarTitle;
    //dialog
    public View weatherDialogView;
    public RecyclerView weatherRecycler;
    public WeatherAdapter weatherAdapter;
    public AlertDialog weatherDialog;
    public LottieAnimationView filterAnimationView;
    public LockableLinearLayoutManager linearLayoutManager;
    /**
     * The same instance is given to the adapter and to LogInfoFilterApplier. It is filled
     * asynchronously, so changes must be followed by an adapter refresh.
     */
    public ArrayList<MediaObject> mediaList;
    public UserObject currentUser;
    /**
     * Shared with the adapter and the graph. Its last element is the template cloned for newly
     * picked media in onActivityResult, so it must not be empty at that point.
     */
    public ArrayList<DiveDataObject> diveDataList;
    /**
     * Indexes into mediaList of media the graph marks. Example: three media where only items 0 and
     * 2 qualify give [0, 2], and the graph's marker index 1 then means mediaList[2].
     */
    public ArrayList<Integer> selectedMediaIndexes = new ArrayList<Integer>();
    /**
     * Starts with the current user at index 0.
     */
    public ArrayList<UserObject> userList;
    /**
     * Lets onWindowFocusChanged refresh positions and graph only on the first focus.
     */
    public boolean isFirstFocus = true;

    /**
     * Called from the dive data load callback after every row has been added to diveDataList.
     */
    public static void onDiveDataLoaded(LogInfoActivity act) {
        act.updateDiveGraph();
    }

    /**
     * Builds its result by concatenating into a string and converting it with StringUtil.toInt,
     * passing mode as the second argument; onCreate calls it with 0 for both the field and the
     * toolbar.
     */
    public static int getToolbarTheme(int mode) {
        return StringUtil.toInt(StringUtil.concat(StringUtil.concat("", 9042), 0), mode);
    }

    public void refreshAdapterItem(int pos) {
        // Forwards the position to the adapter's setWeather, with the same true flag the other
        // adapter setters receive in onActivityResult.
        logInfoAdapter.setWeather(pos, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void dismissWeatherDialog() {
        weatherDialog.dismiss();
    }

    public void showWeatherDialog() {
        weatherDialog.show();
    }

    public void refreshAdapter() {
        // The empty state is updated before the full rebind so rebound rows see the current state.
        logInfoAdapter.updateEmptyState();
        logInfoAdapter.notifyDataSetChanged();
    }

    public final void updateDiveGraph() {
        // Passes the whole list, not a delta; callers invoke this after every change to
        // diveDataList.
        diveGraph.setDiveDataObjects(diveDataList);
    }

    public void updateMyMediaPositions() {

        // Cleared first so repeated calls do not append duplicate indexes.
        selectedMediaIndexes.clear();

        for (int i = 0; i < mediaList.size(); i++) {
            // When overrideActive or isNewLog is true, the check short-circuits and the media's
            // user ID is never compared.
            if (FirebaseHelper.overrideActive || isNewLog || mediaList.get(i).getUserID().equals(currentUser.getUid())) {
                selectedMediaIndexes.add(i);
            }
        }
        // The graph receives the new indexes before the adapter rebinds, so both reflect the same
        // selection.
        diveGraph.setPositionMyMedia(selectedMediaIndexes);
        refreshAdapter();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 909 returns six detail values in extras; each is stored on logObject, and then
        // all six are pushed to the adapter together, with the nitrox level cast to int.
        if (requestCode == 909) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                logObject.setLogAirMix(extras.getInt("dbLogAirMix"));
                logObject.setLogExposureProtection(extras.getInt("dbLogExposureProtection"));
                logObject.setLogThickness(extras.getInt("dbLogThickness"));
                logObject.setLogWeights(extras.getInt("dbLogWeights"));
                logObject.setLogNitroxLevel(extras.getInt("dbLogNitrox"));
                logObject.setLogVisibility(extras.getFloat("dbLogVisibility"));
                logInfoAdapter.updateDetailInfo(logObject.getLogAirMix(), logObject.getLogExposureProtection(), logObject.getLogThickness(), logObject.getLogWeights(), (int) logObject.getLogNitroxLevel(), logObject.getLogVisibility(), true);
                logInfoAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 910) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                // The serializable "dataSet" extra is cast to a raw ArrayList and stored as the
                // tag list.
                logObject.setTagList((ArrayList) extras.getSerializable("dataSet"));
                logInfoAdapter.setDivingTypes(logObject.getTagList(), true);
                logInfoAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 911) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                logObject.setLogDivingNote(extras.getString("diving_note"));
                logInfoAdapter.setDivingNote(logObject.getLogDivingNote(), true);
                logInfoAdapter.notifyDataSetChanged();

            }
        } else if (requestCode == 9045) {
            // For request 9045 the result is set before checking resultCode, so the caller
            // receives RESULT_OK with this intent even when the photo screen was cancelled.
            setResult(RESULT_OK, getIntent());
            if (resultCode == RESULT_OK) {
                int mediaPosition = data.getIntExtra("targetMediaPosition", 0);
                // Clears the static lists held by PhotoDetailActivity once it has returned.
                PhotoDetailActivity.setMediaList(null);
                PhotoDetailActivity.logList = null;
                boolean refresh = false;
                // A missing Mode extra is treated as an empty string, so only EDIT or DELETE force
                // a rebind here.
                String editMode = data.getStringExtra("Mode") == null ? "" : data.getStringExtra("Mode");
                if (editMode.equals("EDIT") || editMode.equals("DELETE")) {
                    refresh = true;
                }

                // When the stored image count no longer matches the list, the count is synced, and
                // the intent extra is replaced so the result sent on back carries the updated
                // LogObject. Positions are then recomputed.
                if (logObject.getImgCount() != mediaList.size()) {
                    logObject.setImgCount(mediaList.size());
                    LogSync.getInstance().saveImgCount(logObject, null);
                    getIntent().putExtra("LogObject", logObject);
                    updateMyMediaPositions();
                    refresh = true;
                }

                //check represent image
                String firstImg = null;
                // Keeps the cover only if it matches the file name or origin file name of a media
                // item of type 3. Otherwise the first such item becomes the cover. Example: the
                // cover was deleted and the list holds [video, b, c] of which b and c are type 3,
                // so b becomes the cover. With no type 3 media the cover is left unchanged.
                boolean representable = false;
                for (MediaObject mediaObject : mediaList) {
                    if (mediaObject.getMediaType() == 3) {
                        if (firstImg == null) {
                            firstImg = mediaObject.getFileName();
                        }
                        if (logObject.getCoverImgFileName().equals(mediaObject.getFileName())) {
                            representable = true;
                            break;
                        }
                        if (logObject.getCoverImgFileName().equals(mediaObject.getOriginFileName())) {
                            representable = true;
                            break;
                        }
                    }
                }
                if (!representable && firstImg != null) {
                    logObject.setCoverImgFileName(firstImg);
                    LogSync.getInstance().saveCoverImage(logObject, null);
                }

                // Moves the graph to the position the photo screen reported, 0 when the extra is
                // absent.
                diveGraph.scrollToTarget(mediaPosition);

                if (refresh) {
                    logInfoAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<String> resultPaths = data.getStringArrayListExtra("result");

                // The image count is raised by the number of picked paths and synced before the
                // uploads start.
                logObject.setImgCount(logObject.getImgCount() + resultPaths.size());
                LogSync.getInstance().saveImgCount(logObject, null);

                // The last dive data row is the template for every new row, so new media take its
                // depth and temperature; this throws if diveDataList is empty.
                DiveDataObject tempObject = diveDataList.get(diveDataList.size() - 1);
                ArrayList<DiveDataObject> diveSave = new ArrayList<>();
                ArrayList<MediaObject> mediaSave = new ArrayList<>();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Calendar imgDateTime = Calendar.getInstance();
                imgDateTime.setTime(logObject.getStart());
                // Dive time in seconds, used to spread the new media's creation times over the
                // dive.
                int diff = logObject.getLogDivingTime() * 60;

                HashMap<String, Object> updateValues = new HashMap<>();
                // One timestamp for the batch; media IDs are millis + i, so they differ within a
                // batch.
                long millis = System.currentTimeMillis();
                for (int i = 0; i < resultPaths.size(); i++) {
                    DiveDataObject diveObj = tempObject.cloneDD();
                    // New rows take IDs after the template's. Example: a template ID of 120 and
                    // three files give 121, 122 and 123.
                    diveObj.setDiveDataDbId(diveObj.getDiveDataDbId() + i + 1);
                    MediaObject mediaObject = new MediaObject();
                    mediaObject.setFileName(resultPaths.get(i));
                    mediaObject.setLogID(logObject.getLogID());
                    mediaObject.setDepth(diveObj.getDepth());
                    mediaObject.setTemperature(diveObj.getTemperature());
                    mediaObject.setDiveDataID(diveObj.getDiveDataDbId());
                    mediaObject.setMediaID(millis + i);
                    String loginId = FirebaseHelper.getInstance().getCurrentUser().getUid();
                    mediaObject.setUserID(loginId);

                    // Image paths get type 3, and everything else type 4, on both the media and
                    // its dive row.
                    if (DiveUtils.isImagePath(resultPaths.get(i))) {
                        mediaObject.setFileType(3);
                        diveObj.setType(3);
                    } else {
                        mediaObject.setFileType(4);
                        diveObj.setType(4);
                    }


                    // spread the new media evenly over the dive time
                    double ratio = ((double) 1 / (double) resultPaths.size()) * (double) diff;

                    // The step is truncated to whole seconds and accumulates from the log start.
                    // Example: a 30-minute dive (diff 1800) with 4 files steps 450 s, placing them
                    // at start +450, +900, +1350 and +1800 s.
                    imgDateTime.add(Calendar.SECOND, (int) ratio);

                    // Stored as text in yyyy-MM-dd HH:mm:ss with the English locale.
                    mediaObject.setCreatedDate(dateFormat.format(imgDateTime.getTime()));

                    mediaSave.add(mediaObject);
                    diveSave.add(diveObj);

                    // saveDiveData fills updateValues; the same map is passed to the saver and
                    // written in one call from onAllSaved, so the dive rows are committed only
                    // after the media are saved.
                    DiveDataSync.getInstance().saveDiveData(diveObj, updateValues);
                }

                MediaObjectSaver saver = new MediaObjectSaver(mediaSave, new MediaObjectSaver.ActivityChanel() {
                    @Override
                    public void onSaveStart() {
                        // The callback may not arrive on the main thread, so the wait layout is
                        // shown through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                setWaitLayoutVisible(LogInfoActivity.this, true);
                            }
                        });
                    }

                    @Override
                    public void onAllSaved() {
                        //set user
                        for (MediaObject m : mediaSave) {
                            // Gives new media the same user and video URI setup as media loaded in
                            // onCreate.
                            m.setUser(currentUser);
                            m.initVideoURI();
                        }
                        // The lists are shared with the adapter, so they are appended to and
                        // rebound on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                addMediaAndDives(mediaSave, diveSave);
                                setWaitLayoutVisible(LogInfoActivity.this, false);
                                logInfoAdapter.notifyDataSetChanged();
                            }
                        });

                        ArrayList<String> savedFileNames = new ArrayList<>();
                        // Flushes the dive data updates collected in the loop above.
                        FirebaseHelper.getInstance().updateValues(updateValues);
                        if (logObject != null) {
                            for (int i = 0; i < mediaSave.size(); i++) {
                                if (mediaSave.get(i).getFileType() == 3) {
                                    savedFileNames.add(mediaSave.get(i).getFileName());
                                }
                            }
                            if (savedFileNames.size() != 0) {
                                //update represent value
                                logObject.setDbCoverImgFileName(savedFileNames.get(savedFileNames.size() / 2));
                                LogSync.getInstance().saveCoverImage(logObject, null);
                            }
                        }

                        // Also records the new media in the local SyncDatabase cache.
                        SyncDatabase.getInstance(getApplicationContext()).insertMediaList(mediaSave);
                    }

                    @Override
                    public Context getContext() {
                        return getApplicationContext();
                    }
                }, updateValues);

                // Nothing is added to mediaList until onAllSaved runs.
                saver.execute();
            }
        }
        Log.d("LogInfoActivity","onACTIVITYREsult");
    }

    @Override
    public void onBackPressed() {
        // Returns this activity's intent, which may carry the LogObject updated in
        // onActivityResult.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsWrapper analytics = AnalyticsWrapper.getInstance(this);
        // Prepares the LOG_SHARE_EVENT bundle before the share button can add to it and log it.
        analytics.bundles.put("LOG_SHARE_EVENT", new Bundle());
        analytics.addOsInfo("LOG_SHARE_EVENT");
        analytics.fetchDivingStatus("LOG_SHARE_EVENT");
        setContentView(R.layout.activity_loginfo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        dateText = (TextView) findViewById(R.id.tv_date);
        periodText = (TextView) findViewById(R.id.tv_period);
        minText = (TextView) findViewById(R.id.tv_min);

        //dive graph 생성 및 데이터 초기화
        diveGraph = (DiveGraphView) findViewById(R.id.dive_graph);
        // Kept so the scroll listener can change the graph height without fetching new params.
        graphLayoutParams = diveGraph.getLayoutParams();

        diveInfoRecycler = (RecyclerView) findViewById(R.id.rv_diveinfo);
        waitMiniLayout = (RelativeLayout) findViewById(R.id.wait_mini_layout);
        filterAnimationView = (LottieAnimationView) findViewById(R.id.filter_animation);
        filterAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a new LogInfoFilterApplier over this activity's mediaList.
                new LogInfoFilterApplier().start(LogInfoActivity.this);
            }
        });

        // The weather dialog is inflated and built once here; showWeatherDialog and
        // dismissWeatherDialog reuse it.
        weatherDialogView = getLayoutInflater().inflate(R.layout.dialog_weather_select, null);
        weatherRecycler = (RecyclerView) weatherDialogView.findViewById(R.id.recyclerview);
        weatherAdapter = new WeatherAdapter(LogInfoActivity.this);

        // The weather options are laid out in a 4-column grid.
        weatherRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        StringUtil.setUpList(weatherRecycler);
        weatherRecycler.setAdapter(weatherAdapter);

        weatherDialog = new AlertDialog.Builder(this).create();
        weatherDialog.setView(weatherDialogView);

        // The intent must carry a LogObject, as it is dereferenced below without a null check.
        logObject = getIntent().getParcelableExtra("LogObject");
        currentUser = SessionHolder.getCurrentUser();
        // With no logged-in user the activity finishes without setting up the rest of the screen.
        if (currentUser == null) {
            Toast.makeText(getApplicationContext(), "ERROR OCCURS", Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {

            mediaList = new ArrayList<>();

            // Loads the log's media asynchronously, skipping deleted rows and rows with media ID
            // 0, then rebuilds the selected positions.
            MediaRecordWriter.getInstance().queryByLogId(logObject.getLogID(), new FirebaseHelper.ValueCallback() {
                @Override
                public void onData(DataSnapshot dataSnapshot) {
                    Iterable<DataSnapshot> childs = dataSnapshot.getChildren();
                    for (DataSnapshot d : childs) {
                        MediaObject mediaObject = d.getValue(MediaObject.class);
                        if (!mediaObject.isDeleted() && mediaObject.getMediaID() != 0) {
                            //set user
                            mediaObject.setUser(currentUser);
                            mediaObject.initVideoURI();
                            mediaList.add(mediaObject);
                        }
                    }
                    updateMyMediaPositions();

                }

                @Override
                public void onError(DatabaseError databaseError) {
                    Log.e("LogInfoActivity", databaseError.getMessage());
                }
            });


            diveDataList = new ArrayList<>();

            // Loads the log's dive rows asynchronously; the graph is updated through
            // onDiveDataLoaded once all rows are added.
            DiveDataSync.getInstance().loadDivesOfLog(logObject.getLogID(), new FirebaseHelper.ValueCallback() {
                @Override
                public void onData(DataSnapshot dataSnapshot) {
                    Iterable<DataSnapshot> childs = dataSnapshot.getChildren();
                    for (DataSnapshot d : childs) {
                        DiveDataObject diveObject = d.getValue(DiveDataObject.class);
                        Log.d("LogInfoActivity", "" + diveObject.getDiveDataDbId());
                        diveDataList.add(diveObject);

                    }
                    onDiveDataLoaded(LogInfoActivity.this);

                }

                @Override
                public void onError(DatabaseError databaseError) {
                    Log.e("LogInfoActivity", databaseError.getMessage());
                }
            });

            selectedMediaIndexes = new ArrayList<>();
            userList = new ArrayList<>();
            userList.add(0, currentUser);

            // A log ID of -1 marks a log that is not yet stored, which makes all media selectable.
            if (logObject.getLogID() == -1) {
                isNewLog = true;
            }
        }
        toolbarTitle = getIntent().getStringExtra("toolbarTitle");

        // Shows only the text before the first space of the start date string.
        dateText.setText(logObject.getLogStartDate().split(" ")[0]);

        String periodTextStr = logObject.getLogStartTime() + "~" + logObject.getLogEndTime();
        periodText.setText(periodTextStr);

        minText.setText(logObject.getLogDivingTime() + "");

        setSupportActionBar(toolbar);

        toolbarController = new ToolbarController(LogInfoActivity.this, toolbar);
        ArrayList<ToolbarController.ToolbarField> fieldTypes = new ArrayList<>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();

        ArrayList<String> argStrings = new ArrayList<>();
        argStrings.add(toolbarTitle);

        // The three listeners are passed to the ToolbarField in this order: back, warning markers
        // and share.
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When toggleMarkers returns true, the normal icon is shown and the graph is told
                // the log is not user-made; otherwise the clicked icon is shown.
                if (diveGraph.toggleMarkers()) {
                    ((ImageView) view.findViewById(R.id.iv_turn_warning)).setImageResource(R.drawable.icon_warning_nor);
                    diveGraph.setUserMadeLog(false);
                } else {
                    ((ImageView) view.findViewById(R.id.iv_turn_warning)).setImageResource(R.drawable.icon_warning_click);
                }
            }
        });

        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareManager.createShareLink();
                AnalyticsWrapper.getInstance(LogInfoActivity.this).bundleFor("LOG_SHARE_EVENT").putBoolean("IS_ABLE_NETWORK", AppUtils.isNetworkConnected(LogInfoActivity.this));
                AnalyticsWrapper.getInstance(LogInfoActivity.this).logEvent("LOG_SHARE_EVENT", true);
            }
        });

        fieldTypes.add(new ToolbarController.ToolbarField(6, listeners, argStrings, getToolbarTheme(0)));


        toolbarController.setFields(fieldTypes, getToolbarTheme(0));
        expandedGraphHeight = (int) getResources().getDimension(R.dimen.dp_282);


        // A LockableLinearLayoutManager is used so scrolling can be switched; it is enabled below.
        linearLayoutManager = new LockableLinearLayoutManager(this);
        diveInfoRecycler.setLayoutManager(linearLayoutManager);

        diveInfoRecycler.setHasFixedSize(true);

        // The adapter gets the same list instances, so later additions to mediaList and
        // diveDataList are seen by it after a notify.
        logInfoAdapter = new LogInfoAdapter(this, mediaList, logObject, diveInfoRecycler, diveDataList);
        diveInfoRecycler.setAdapter(logInfoAdapter);

        // The graph and the adapter reference each other, and the graph also drives the recycler,
        // so either can move the other.
        diveGraph.setAdapter(logInfoAdapter);
        logInfoAdapter.setDiveGraph(diveGraph);
        diveGraph.setPhotoList(diveInfoRecycler);
        // Only a log type of 1 is treated as user-made by the graph.
        diveGraph.setUserMadeLog(logObject.getLogType() == 1);

        linearLayoutManager.setScrollEnabled(true);

        //scroll listener 연결
        diveInfoRecycler.setNestedScrollingEnabled(true);
        diveInfoRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // A target item is recentred only when it is off-centre by more than this distance.
            public int scrollThreshold = (int) getResources().getDimension(R.dimen.dp_50);

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int delta = diveInfoRecycler.computeVerticalScrollOffset();
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Log.d("LogInfoActivity", "RecyclerView.SCROLL_STATE_SETTLING");
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A user drag cancels any graph-driven move to a custom position.
                    diveGraph.setMoveToCustomPosition(false);
                    Log.d("LogInfoActivity", "RecyclerView.SCROLL_STATE_DRAGGING");
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    Log.d("LogInfoActivity", "RecyclerView.SCROLL_STATE_IDLE");
                    // When the list settles near the top (offset within the graph's max height)
                    // and the graph is not scrolling, the marker is cleared and a folded graph
                    // unfolds.
                    if (!diveGraph.isGraphScrolling() && delta <= diveGraph.getMaxHeight()) {
                        diveGraph.setRobotMyMediaIndex(-1);
                        if (diveGraph.isGraphFolded()) {
                            diveGraph.animateUnfold();
                        }
                    }
                    // After a graph-driven scroll, look for a visible media row that is the
                    // graph's target and whose animation has not finished.
                    if (diveGraph.isGraphScrolling() || diveGraph.isMovingToCustomPosition()) {
                        boolean notifyScrolled = false;
                        LogInfoHolder holder = null;
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            LogInfoHolder childHolder = (LogInfoHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                            int position = childHolder.getLayoutPosition();

                            // Position 0 and position mediaList.size() + 1 are not media rows; the
                            // others map to mediaList[position - 1].
                            if (0 != position && (mediaList.size() + 1) != position) {
                                MediaObject temp = mediaList.get(position - 1);
                                if (diveGraph.isTargetItem(position)) {
                                    if (!childHolder.isAnimationDone()) {
                                        holder = childHolder;
                                        notifyScrolled = true;
                                    }
                                }
                            }


                        }
                        if (notifyScrolled) {
                            diveGraph.isMovingToCustomPosition();
                            // distance between the target item and the vertical center of the list
                            float HOLDER_MIDDLE = (holder.getRootView().getTop() - ((recyclerView.getBottom() / 2f) - (holder.getRootView().getHeight() / 2f)));
                            if (Math.abs((int) HOLDER_MIDDLE) > scrollThreshold) {
                                recyclerView.smoothScrollBy(0, (int) HOLDER_MIDDLE);
                            }
                        }
                        // If the target row is not visible yet while a move is still pending, the
                        // graph is asked again to scroll to the target position minus the
                        // non-media row.
                        if (!notifyScrolled) {
                            if (diveGraph.isMovingToCustomPosition()) {
                                int slowTargetSlave = diveGraph.getTargetItemPosition() - 1;
                                diveGraph.scrollToTarget(slowTargetSlave);
                            }
                        }

                    }
                    // The local copy shadows the field and is null-checked before use.
                    LogInfoAdapter logInfoAdapter = LogInfoActivity.this.logInfoAdapter;
                    if (logInfoAdapter != null) {
                        logInfoAdapter.highlightMiddleVideo();
                    }

                }


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int delta = diveInfoRecycler.computeVerticalScrollOffset();
                if (!diveGraph.isGraphScrolling()) {
                    // The marker is only recomputed when the last visible row changes.
                    if (linearLayoutManager.findLastVisibleItemPosition() != lastVisiblePosition) {
                        lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

                        // Maps the visible row to an index within selectedMediaIndexes. Example:
                        // with [0, 2], last visible position 3 is media 2, so the graph index is
                        // 1.
                        if (selectedMediaIndexes.indexOf(lastVisiblePosition - 1) != -1) {
                            diveGraph.setRobotMyMediaIndex(selectedMediaIndexes.indexOf(lastVisiblePosition - 1));
                        }
                        Log.d("TEST", "delta=" + delta + " getMaxHeight=" + diveGraph.getMaxHeight());
                        // Near the top the marker is cleared, overriding the index just set.
                        if (delta <= diveGraph.getMaxHeight()) {
                            diveGraph.setRobotMyMediaIndex(-1);
                        }
                        Log.d("LogInfoActivity", "Hi");
                    }
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        LogInfoHolder holder = (LogInfoHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                        int position = holder.getAdapterPosition();


                        if (0 < position && (mediaList.size() + 1) != position) {
                            MediaObject temp = mediaList.get(position - 1);
                        }
                    }
                }
                // The graph height follows the scroll offset unless the user has opened the graph.
                if (!diveGraph.isUserOpenMode()) {

                    // Example: an expanded height of 800, a min height of 200 and an offset of 300
                    // give a height of 500; an offset of 700 leaves 100, which is below the min
                    // and takes the branch below.
                    if (delta < expandedGraphHeight && (expandedGraphHeight - delta) >= diveGraph.getMinHeight()) {
                        graphLayoutParams.height = expandedGraphHeight - delta;
                        diveGraph.setLayoutParams(graphLayoutParams);
                    } else if ((expandedGraphHeight - delta) <= diveGraph.getMinHeight()) {

                        // If the graph is still at full height once the offset passes the limit,
                        // it is animated down to 0 once; otherwise it snaps to the min height.
                        if (graphLayoutParams.height == expandedGraphHeight) {
                            // collapse the graph once when it is still fully expanded
                            if (!isResizing) {
                                isResizing = true;
                                // The width is kept and only the height animates, from its current
                                // value to 0.
                                resizeAnimation = new ResizeAnimation(diveGraph, graphLayoutParams.width, graphLayoutParams.height, graphLayoutParams.width, 0);
                                resizeAnimation.setInterpolator(AnimationUtils.loadInterpolator(LogInfoActivity.this, android.R.anim.accelerate_interpolator));
                                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        isResizing = false;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                diveGraph.startAnimation(resizeAnimation);
                            }
                        } else {
                            graphLayoutParams.height = diveGraph.getMinHeight();
                            diveGraph.setLayoutParams(graphLayoutParams);
                        }

                    }
                }
            }
        });
        String location = logObject.getLogLocation();
        ArrayList<String> tags = logObject.getTagList();

        // An anonymous subclass routes share loading state to this activity's wait layout.
        shareManager = new LogShareManager(logObject, this) {
            @Override
            public void setLoading(boolean visible) {
                setWaitLayoutVisible(LogInfoActivity.this, visible);
            }
        };

        // Both checks run once per creation, after logObject and the views are set up.
        shareManager.recheckThumbs(this);
        shareManager.recheckOrigins(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // null when onCreate finished early (no user)
        if (logInfoAdapter != null) logInfoAdapter.pauseMedia();
    }

    @Override
    public void onResume() {
        // MediaLoader is initialised with this activity before super.onResume runs.
        MediaLoader.init(this);
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.d("LogInfoActivity","onTouchEvent");
        // super is called, but false is always returned, so touches reaching the activity are
        // never reported as handled.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
        Log.d("LogInfoActivity","onWindowFocusChanged");
        // On the first focus only, the positions and graph are pushed again, in addition to the
        // calls from the load callbacks.
        if(isFirstFocus){
            isFirstFocus = false;
            updateMyMediaPositions();
            updateDiveGraph();
        }


    }

    /**
     * Appends to the shared lists, then refreshes positions, the adapter and the graph; callers
     * run it on the UI thread.
     */
    public void addMediaAndDives(ArrayList<MediaObject> m, ArrayList<DiveDataObject> d) {
        mediaList.addAll(m);
        diveDataList.addAll(d);

        updateMyMediaPositions();
        updateDiveGraph();
    }


    /**
     * Toggles between VISIBLE and GONE. It is used by the media saver and by shareManager's
     * setLoading.
     */
    public static void setWaitLayoutVisible(LogInfoActivity act, boolean enable) {
        if (enable) {

            act.waitMiniLayout.setVisibility(View.VISIBLE);
        } else {
            act.waitMiniLayout.setVisibility(View.GONE);
        }
    }


}
