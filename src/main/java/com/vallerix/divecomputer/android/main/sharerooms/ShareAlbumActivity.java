/*
 * Shows one shared dive album: a cover image, title, date period, a horizontal strip of
 * participants and a grid of photos grouped by day under sticky headers. onResume registers
 * albumCallback on the album node. Each album snapshot refills buddies, redraws the header texts
 * and (re)registers a member listener. Each member snapshot rebuilds dayGroups from per-day,
 * per-user logs and then starts loadMedia. loadMedia fetches photos one day at a time, and
 * addDayGroup appends each non-empty day to the headers and mediaList that the grid adapter reads,
 * which PhotoDetailActivity also receives through static fields.
 */
package com.vallerix.divecomputer.android.main.sharerooms;

import app.session.SessionHolder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.SyncDatabase;
import app.cloud.AlbumAccessManager;
import app.cloud.FirebaseHelper;
import app.util.LifeControlActivity;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.PhotoDetailActivity;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.ShareAlbumGridAdapter;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.ShareBuddyListAdapter;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.vallerix.divecomputer.android.main.sharerooms.object.DayGroupObject;
import com.vallerix.divecomputer.android.main.sharerooms.object.ShareLogObject;
import com.vallerix.divecomputer.android.main.sharerooms.stepfragment.NewAlbumSliptActivity;
import com.vallerix.divecomputer.android.main.sharerooms.view.StickyGridHeadersGridView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Grid taps reach onPhotoClick in the adapter callback built in onCreate; the onItemClick required
 * by the interface does nothing.
 */
public class ShareAlbumActivity extends LifeControlActivity implements AdapterView.OnItemClickListener {

    /**
     * Read from the "AlbumObject" intent extra, changed here (state, participants, participant
     * count) and handed back to the caller in finish().
     */
    public AlbumObject album;
    /**
     * Lets the anonymous callbacks below start activities from this instance.
     */
    public ShareAlbumActivity selfActivity;

    public Toolbar toolbar;
    /**
     * The buddy adapter is built over this same list instance, so albumCallback clears and refills
     * it in place instead of assigning a new list.
     */
    public ArrayList<UserObject> buddies;

    public RecyclerView buddyRecyclerView;
    public ShareBuddyListAdapter buddyAdapter;

    public StickyGridHeadersGridView gridView;
    public ImageView coverImage;

    public View emptyView;
    public TextView periodView;
    public TextView titleView;
    public TextView buddyCountView;
    public View expandTitleView;
    public ShareAlbumGridAdapter gridAdapter;

    public ValueEventListener logListener;
    public ValueEventListener buddyListener;
    // The album's participants; onResume listens with it (onPause stops the listeners).
    public FirebaseHelper.ValueCallback albumCallback;

    /**
     * Sorted by dateId after each member snapshot; loadMedia works through it in that order using
     * loadIndex.
     */
    public ArrayList<DayGroupObject> dayGroups;
    public ArrayList<LogObject> logs; // for photo detail.
    /**
     * Flat list of every loaded header's media, in header order; the grid position passed to
     * PhotoDetailActivity indexes into it.
     */
    public ArrayList<MediaObject> mediaList;
    /**
     * One header per day group that had at least one log entry, appended in the order addDayGroup
     * is called.
     */
    public ArrayList<ShareAlbumGridAdapter.HeaderObject> headers;

    public int columns = 4;//default is 4.
    public int screenWidth;
    public int screenHeight;
    public float toolbarHeight;
    public ToolbarController toolbarController;

    public boolean useMetric;
    public UserObject currentUser;

    // value handed to the toolbar field and the toolbar controller
    public static int toolbarOption(int value) {
        return StringUtil.toInt(StringUtil.concat(StringUtil.concat("", 9034), 0), value);
    }

    /**
     * Index of the next day group to fetch. It is advanced inside the media callback, not when the
     * request is sent.
     */
    public int loadIndex = 0;
    /**
     * Highest index passed to requestPage so far; starting at -1 lets requestPage(0) trigger the
     * first load.
     */
    public int lastRequested = -1;
    /**
     * Forwards only strictly increasing indices, so calls with 0, 0, 1 trigger loadMedia twice.
     * loadMedia fetches the day at loadIndex, not at the index passed here; synchronized keeps the
     * compare and the store together.
     */
    public synchronized void requestPage(int nextLoadIndex)
    {
        if(nextLoadIndex > lastRequested)
        {
            lastRequested = nextLoadIndex;
            loadMedia();
        }
    }

    /**
     * Does nothing once loadIndex has reached the end of dayGroups. Otherwise it listens on the
     * date node of the current day group, and the callback may call loadMedia again to move on to
     * the next day.
     */
    public void loadMedia()
    {
        if(this.dayGroups.size() > loadIndex) {

            AlbumAccessManager.getInstance().listenAlbumDate("" + album.getId(), dayGroups.get(loadIndex).getDateId(), new FirebaseHelper.ValueCallback() {
                @Override
                public void onData(DataSnapshot dataSnapshot) {

                    // The member listener may have cleared dayGroups between the request and this
                    // reply, and the index would then be out of range.
                    int willDestroy = dayGroups.size();
                    if (willDestroy <= loadIndex)
                        return;

                    // The group is read and the index advanced before processing, so a recursive
                    // loadMedia call further down fetches the following day.
                    DayGroupObject dayGroup = dayGroups.get(loadIndex);
                    loadIndex++;

                    // Each child is one uploaded media item; null and deleted items are skipped.
                    for (DataSnapshot userMedia : dataSnapshot.getChildren()) {

                        final MediaObject media = userMedia.getValue(MediaObject.class);

                        if(media == null)
                            continue;

                        if(media.isDeleted())
                            continue;

                        int i;
                        int userIndex = -1;

                        // Finds the uploader among this day's buddies. Media from a user missing
                        // from the day's buddy array is dropped.
                        for (i = 0; i < dayGroup.getBuddyArray().size(); i++) {
                            if (dayGroup.getBuddyArray().get(i).getUid().equals(media.getUserID())) {
                                userIndex = i;
                                break;
                            }
                        }

                        if ((userIndex < 0) ||
                                (userIndex >= dayGroup.getBuddyArray().size()))
                            continue;

                        // Attaches the media to the first log entry holding a log whose ID equals
                        // the media's logID; media that matches no log is dropped. The uploaded
                        // flag ends both loops after the first match.
                        final ArrayList<ShareLogObject> actControlDataList = dayGroup.getSlogList();
                        boolean uploaded = false;
                        for (ShareLogObject slog : actControlDataList) {
                            for (LogObject log : slog.getLogList()) {
                                if (log.getLogID() == media.getLogID()) {
                                    media.setUser(dayGroup.getBuddyArray().get(userIndex));
                                    slog.getMediaList().add(media);
                                    uploaded = true;
                                    break;
                                }
                            }
                            if(uploaded)
                                break;
                        }
                    }


                    // Orders each entry's photos by creation date, oldest first.
                    for (ShareLogObject slog2 : dayGroup.getSlogList()) {
                        Collections.sort(slog2.getMediaList(), new Comparator<MediaObject>() {
                            @Override
                            public int compare(MediaObject one, MediaObject other) {
                                return one.getCreatedDate().compareTo(other.getCreatedDate());
                            }
                        });
                    }

                    // A day with entries becomes a grid header. A day with no entries moves
                    // straight on to the next day; addDayGroup itself requests no further page.
                    if(dayGroup.getSlogList().size()!=0)
                        addDayGroup(dayGroup);
                    else
                        loadMedia();
                }

                // Errors are ignored, so loadIndex does not advance past this day.
                @Override
                public void onError(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Status bar height in pixels, left at 0 if the system dimension is not found. It sets the
     * toolbar's top margin and is subtracted from the app bar bottom in the fade logic.
     */
    public float statusBarHeight = 0.0F;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screenWidth is later passed to the grid adapter.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        selfActivity = this;
        // The album extra must be present, because the next line dereferences it.
        album = getIntent().getParcelableExtra("AlbumObject");

        // A state of 1 is reset both through AlbumAccessManager and on the local copy, so the
        // album returned by finish() already shows 0.
        if( album.getMyState() == 1){
            AlbumAccessManager.getInstance().resetMyState(album,null);
            album.setMyState(0);
        }

        currentUser = SessionHolder.getCurrentUser();
        // A unitSystem value of 0 selects metric depth labels in the photo click handler.
        useMetric = (SharedPreferenceHelper.instance.getInt("unitSystem") == 0);

        // Looks up the platform's status bar height dimension by name; the result is 0 when no
        // such resource exists.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        setContentView(R.layout.activity_sharealbum_info);
        findViewById(R.id.container);

        buddyRecyclerView = findViewById(R.id.rv_buddy);
        expandTitleView = findViewById(R.id.ll_expand_title);
        toolbar = findViewById(R.id.toolbar);
        gridView = findViewById(R.id.grid_view);
        titleView = findViewById(R.id.album_title);
        periodView = findViewById(R.id.album_period);
        buddyCountView = findViewById(R.id.tv_buddycnt);
        emptyView = findViewById(R.id.album_empty);
        coverImage = findViewById(R.id.iv_album_cover);

        // The toolbar's parent must be a FrameLayout for this cast; the margin pushes the toolbar
        // below the status bar.
        FrameLayout.LayoutParams toolbarParam = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarParam.setMargins(0, (int)statusBarHeight,0,0);

        setupToolbar();

        MediaLoader.load(this.getApplicationContext(),coverImage,null,
                new MediaLoader.DataHandler(album.getCoverImgFileName(), false, 3));

        mediaList = new ArrayList<MediaObject>();
        logs = new ArrayList<LogObject>();
        headers = new ArrayList<>();
        buddies = new ArrayList<>();

        // Paging starts from the first day, with no page yet requested.
        loadIndex = 0;
        lastRequested = -1;

        dayGroups = new ArrayList<>();

        if (logListener != null)
            FirebaseHelper.getInstance().removeListener(logListener);

        // Each child of the album snapshot is one participant stored as a UserObject.
        albumCallback = new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot dataSnapshot) {

                buddies.clear();

                for (DataSnapshot userMedia : dataSnapshot.getChildren()) {

                    UserObject buddy = userMedia.getValue(UserObject.class);

                    // Entries with the placeholder uid "OFFLINE_NOUID" are left out of the
                    // participant list and the count.
                    if(buddy.getUid().equals("OFFLINE_NOUID"))
                        continue;

                    buddy.isSelected = true;// for buddylist adapter check.

                    buddies.add(buddy);
                }

                // The album now refers to the same list the adapter shows, and its participant
                // count follows that list's size.
                album.setBuddyArrayList(buddies);
                album.setNumOfParti(buddies.size());

                buddyAdapter.notifyDataSetChanged();

                // Redraws the toolbar so its title follows the album data just received.
                setupToolbar();

                // Shown as the start text, a "~", then the end text.
                String period = "";

                period += album.getStartStringInGUI();

                period+="~";
                period += album.getEndStringInGUI();

                periodView.setText(period);
                titleView.setText(album.getTitle());
                buddyCountView.setText(""+buddies.size());

                // Removes the previous member listener, so each new album snapshot leaves only one
                // member listener registered.
                if(buddyListener != null)
                    FirebaseHelper.getInstance().removeListener(buddyListener);

                // Children of the member snapshot are keyed by day; each day holds an "imgCount"
                // value plus one child per user, whose children are logs.
                buddyListener = AlbumAccessManager.getInstance().listenAlbumMembers(album.getId(), new FirebaseHelper.ValueCallback() {
                    @Override
                    public void onData(DataSnapshot dataSnapshot) {
                        Locale locale =SessionHolder.getLocale();
                        // Parses the album's full start timestamp. On failure albumStartDate stays
                        // null.
                        SimpleDateFormat sdfp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
                        Date albumStartDate = null;
                        try {
                            albumStartDate = sdfp.parse(album.getStartDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat sdfp1 = new SimpleDateFormat("yyyy-MM-dd", locale);


                        // Every member snapshot rebuilds all day groups from scratch, and the
                        // grid pages them in again from the first day.
                        dayGroups.clear();
                        headers.clear();
                        mediaList.clear();
                        logs.clear();
                        loadIndex = 0;
                        lastRequested = -1;

                        for (DataSnapshot itemDaySnapshot : dataSnapshot.getChildren()) {
                            DayGroupObject dayGroup = new DayGroupObject();

                            dayGroup.setDateId(itemDaySnapshot.getKey());

                            long dDay = 0;
                            try {
                                // Both dates go through the yyyy-MM-dd format so the time of day
                                // is dropped, and the difference is divided by 86,400,000 ms per
                                // day.
                                dDay = (sdfp1.parse(dayGroup.getDateId()).getTime() - sdfp1.parse(sdfp1.format(albumStartDate)).getTime()) / (24 * 60 * 60 * 1000);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Days on or after the start are numbered from 1 and earlier days keep
                            // their negative offset, so there is no day 0. For example, the start
                            // day gives 0 → 1, two days later gives 2 → 3, and the day before
                            // gives -1.
                            dDay = (dDay >= 0) ? (dDay + 1) : dDay;
                            dayGroup.setD_day((int) dDay);

                            dayGroups.add(dayGroup);

                            final ArrayList<ShareLogObject> slogList = dayGroup.getSlogList();

                            for(DataSnapshot itemUserSnapshot : itemDaySnapshot.getChildren()){
                                String ss = itemUserSnapshot.getKey();

                                // The imgCount child is read as a Long and stored on the group,
                                // not treated as a user.
                                if(ss.equals("imgCount")){
                                    dayGroup.setImgCount(((Long)itemUserSnapshot.getValue()).intValue());
                                    Log.d("ShareAlbumActivity","day="+dayGroup.getDateId()+" imgCount="+dayGroup.getImgCount());
                                    continue;
                                }

                                // Users not found in buddies are not added to the day's buddy
                                // array, but their logs still become entries below.
                                for (UserObject user : buddies) {
                                    if(ss.equals(user.getUid())){
                                        dayGroup.getBuddyArray().add(user);
                                        break;
                                    }
                                }

                                // Each non-null, non-deleted log starts out as its own single-log
                                // entry.
                                for (DataSnapshot itemLogSnapshot : itemUserSnapshot.getChildren()) {
                                    final LogObject log = itemLogSnapshot.getValue(LogObject.class);

                                    if(log==null)
                                        continue;

                                    if(log.isDeleted())
                                        continue;

                                    ShareLogObject actControlData = new ShareLogObject();
                                    actControlData.getLogList().add(log);
                                    Log.d("ShareAlbumActivity","User="+ss+"  logTIme="+log.getLogStartTime());
                                    slogList.add(actControlData);
                                }
                            }


                            // merge entries whose first log IDs lie close together
                            for(int i = slogList.size()-1; i>=0; i--){
                                // Walks entries from last to first and compares each with the
                                // earlier ones, index 0 upward. At the first earlier entry whose
                                // first log ID lies within 1,200,000 of this entry's first log ID,
                                // the earlier entry's logs are appended here and the earlier entry
                                // is removed.
                                boolean willDelete = false;
                                LogObject targetLog = slogList.get(i).getLogList().get(0);
                                int j;
                                for (j = 0; j < slogList.size(); j++){
                                    if(i==j) // only entries before this one are compared
                                        break;

                                    LogObject logIJ = slogList.get(j).getLogList().get(0);

                                    // For example, first IDs 1,000,000, 5,000,000 and 1,500,000:
                                    // at i=2, j=0 differs by 500,000, so entry 2 takes entry 0's
                                    // logs and entry 0 is removed. At i=1 the merged entry is
                                    // compared with 5,000,000, a difference of 3,500,000, so
                                    // nothing more merges.
                                    if( Math.abs(logIJ.getLogID() - targetLog.getLogID()) <= 1200000L){
                                        slogList.get(i).getLogList().addAll(slogList.get(j).getLogList());
                                        willDelete = true;
                                        break;
                                    }
                                }
                                if(willDelete)
                                    slogList.remove(j);
                            }


                            // Adds each log's owner from buddies to the entry's user list once.
                            // The current user goes first, and that user's log supplies the
                            // entry's start time and date.
                            for (ShareLogObject slog : slogList) {

                                for (LogObject log : slog.getLogList()) {
                                    for (UserObject user : buddies) {
                                        if (user.getUid().equals(log.getLogUid())) {
                                            if (!slog.getUserList().contains(user)) {
                                                if (user.getUid().equals(currentUser.getUid())) {
                                                    slog.getUserList().add(0, user);
                                                    slog.setStartTime(log.getLogStartTime());
                                                    slog.setStartDate(log.getLogStartDate());
                                                } else {
                                                    slog.getUserList().add(user);
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                // Entries without the current user's log take their start time and
                                // date from their first log.
                                if (slog.getStartDate()==null || slog.getStartDate().equals("")) {
                                    LogObject log = slog.getLogList().get(0);
                                    slog.setStartTime(log.getLogStartTime());
                                    slog.setStartDate(log.getLogStartDate());
                                }
                            }

                            // Entries are ordered by start date compared as strings, then numbered
                            // 1, 2, 3… in that order.
                            Collections.sort(slogList, new Comparator<ShareLogObject>() {
                                @Override
                                public int compare(ShareLogObject  n1, ShareLogObject n2) {
                                    return n1.getStartDate().compareTo(n2.getStartDate());
                                }
                            });

                            int tempOrder = 0;
                            for(ShareLogObject slog : slogList){
                                slog.setOrder(++tempOrder);
                            }
                        }

                        // Day groups are ordered by their dateId keys compared as strings.
                        Collections.sort(dayGroups, new Comparator<DayGroupObject>() {
                            @Override
                            public int compare(DayGroupObject  n1, DayGroupObject n2) {
                                return n1.getDateId().compareTo(n2.getDateId());
                            }
                        });

                        if (dayGroups.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);
                        else
                            emptyView.setVisibility(View.INVISIBLE);

                        // set date representation format per locale
                        String pattern;
                        // The locale is compared by reference with Locale.KOREA. That locale gets
                        // month first, and any other locale gets the weekday first; the day word
                        // from resources is quoted as literal text in the pattern.
                        if( locale == Locale.KOREA) {
                            pattern = "MMM dd'"+getString(R.string.day)+"' EEEE";
                        } else {
                            pattern = "EEEE dd'"+getString(R.string.day)+"' MMM";
                        }
                        SimpleDateFormat sdfRep = new SimpleDateFormat(pattern, locale);

                        for (DayGroupObject dayGroupObject : dayGroups) {
                            try {
                                Date formatDate = sdfp1.parse(dayGroupObject.getDateId());
                                // A trailing space is appended to each formatted day label.
                                dayGroupObject.setDateRepresent(sdfRep.format(formatDate) + " ");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // Starts paging at the first day; later days arrive through the recursion
                        // in loadMedia or through requestPage.
                        loadMedia();
                    }

                    @Override
                    public void onError(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onError(DatabaseError databaseError) {

            }
        };

        setupToolbar();

        gridView.setOnItemClickListener(this);
        gridView.setNumColumns(columns);
        gridView.setHorizontalSpacing(4);
        gridView.setVerticalSpacing(4);
        gridView.setNestedScrollingEnabled(true);

        // Opens the photo viewer at the tapped position within mediaList.
        ShareAlbumGridAdapter.CallPhotoDetail callback = new ShareAlbumGridAdapter.CallPhotoDetail() {
            @Override
            public void onPhotoClick(MediaObject media,int position) {
                Intent intent = new Intent(selfActivity, PhotoDetailActivity.class);

                // Photos uploaded by another user open read-only.
                if(!media.getUserID().equals(SessionHolder.getCurrentUser().getUid())){
                    intent.putExtra("isReadOnly",true);
                }

                String unit_depth = "";
                if(useMetric) {
                    unit_depth += String.format(Locale.ENGLISH, "%.1fm", media.getDepth());
                } else {
                    // Depth is converted to feet by dividing by 0.3048, so 10.0 m gives "32.8ft".
                    // Temperature is always shown in °C and truncated to an int, so 21.7 gives
                    // "21°C".
                    float valueTmp = media.getDepth() / 0.3048F;
                    unit_depth += String.format(Locale.ENGLISH, "%.1fft", valueTmp);
                }

                String temper = unit_depth + " " + String.format("%d", (int) media.getTemperature()) + "°C";

                intent.putExtra("toolbarTitle", temper);
                intent.putExtra("curMode",1);
                intent.putExtra("targetPosition",position);

                // The lists are handed over through static fields; onActivityResult clears them
                // when request 9045 returns with RESULT_OK.
                PhotoDetailActivity.setMediaList(mediaList);
                PhotoDetailActivity.logList = logs;
                selfActivity.startActivityForResult(intent, 9045);
            }

        };

        // The adapter reads headers and mediaList by reference, so addDayGroup only has to append
        // to them and notify.
        gridAdapter = new ShareAlbumGridAdapter(this, 4, screenWidth, callback );
        gridAdapter.setData(headers, mediaList, 4);
        gridView.setAdapter(gridAdapter);

        ShareBuddyListAdapter.Updater updater = new ShareBuddyListAdapter.Updater(){
            @Override
            public void onBuddyChanged(UserObject user) {
            }
        };

        // Built over the shared buddies list, which albumCallback refills before calling
        // notifyDataSetChanged.
        buddyAdapter = new ShareBuddyListAdapter(buddies, updater, false, false);

        buddyRecyclerView.setAdapter(buddyAdapter);
        StringUtil.setUpList(buddyRecyclerView);
        buddyRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    }

    /**
     * Builds a type-0 header whose media is every entry's media in entry order, collects the
     * entries' logs for the photo viewer, then appends the media to mediaList so grid positions
     * stay aligned with header order.
     */
    public final void addDayGroup(DayGroupObject dayGroup) {
        ArrayList<ShareLogObject> slist = dayGroup.getSlogList();
        ShareAlbumGridAdapter.HeaderObject header =
                new ShareAlbumGridAdapter.HeaderObject(0,dayGroup);

        for (int i = 0; i < slist.size(); i++) {
            header.mediaList.addAll(slist.get(i).getMediaList());
            logs.addAll(slist.get(i).getLogList());
        }
        mediaList.addAll(header.mediaList);
        headers.add(header);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    /**
     * Builds a single toolbar field showing the album title, with two click listeners: the first
     * goes back and the second opens the split activity. It runs in onCreate and again on each
     * album snapshot.
     */
    public final void setupToolbar() {

        setSupportActionBar(toolbar);

        // One controller, so each call replaces the fields it drew before.
        if (toolbarController == null)
            toolbarController = new ToolbarController(this, toolbar);
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();
        ArrayList<View.OnClickListener> onClickListeners = new ArrayList<>();

        ArrayList<String> stringFields = new ArrayList<>();
        stringFields.add(album.getTitle());

        onClickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbarHeight = getResources().getDimension(R.dimen.action_bar_height);

        // fade between the toolbar title and the expanded title while the app bar scrolls
        ((AppBarLayout)findViewById(R.id.appbarLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Caches the toolbar's R.id.n0 text view after the first lookup succeeds; nothing
            // fades until that view exists.
            TextView navTitle = null;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                float actionBarHeight = toolbarHeight;

                // toolbarPos is the app bar bottom minus the status bar. Above twice the toolbar
                // height only the expanded title shows, below one height only the toolbar title
                // shows, and in between the two cross-fade linearly. For example, with a height of
                // 56 and a position of 84, each alpha is 0.5.
                float toolbarFrom = toolbarHeight;
                float toolbarTo = toolbarHeight*2;
                float toolbarPos = appBarLayout.getBottom() - statusBarHeight;

                if(navTitle==null) {
                    navTitle = toolbar.findViewById(R.id.n0);
                }
                TextView dateText = navTitle;

                if(dateText!=null){
                    if(toolbarPos > toolbarTo) {
                        dateText.setAlpha(0);
                        expandTitleView.setAlpha(1.0f);
                    } else if(toolbarPos > toolbarFrom) {
                        expandTitleView.setAlpha((toolbarPos-toolbarFrom)/(actionBarHeight));
                        dateText.setAlpha((float) 1.0f-(toolbarPos-toolbarFrom)/(actionBarHeight));
                    }
                    else{
                        dateText.setAlpha(1);
                        expandTitleView.setAlpha(0.0f);
                    }
                }
            }
        });

        onClickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSplitActivity();
            }
        });
        fields.add(new ToolbarController.ToolbarField(18, onClickListeners, stringFields, toolbarOption(0)));

        toolbarController.setFields(fields, toolbarOption(0));
    }

    /**
     * Opens the split screen in mode 1 with the current album. onActivityResult acts only on
     * request 9045, so this result goes no further than super.
     */
    public final void openSplitActivity() {

        Intent intent = new Intent(this, NewAlbumSliptActivity.class);
        intent.putExtra("AlbumObject", album);
        intent.putExtra("Mode", 1);
        startActivityForResult(intent, 9036);
    }

    /**
     * Returns the album, with any state and participant changes, to the caller through the
     * launching intent.
     */
    @Override
    public void finish() {
        getIntent().putExtra("AlbumObject", album);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Clears the static hand-off lists, then removes each deleted item from the first header
        // holding an item with the same mediaID and userID. Changed media only trigger the refresh
        // below.
        if ((requestCode == 9045) && (resultCode == RESULT_OK)) {

            ArrayList<MediaObject> changedMedia = PhotoDetailActivity.changedMedia;
            ArrayList<MediaObject> deletedMedia = PhotoDetailActivity.deletedMedia;

            PhotoDetailActivity.setMediaList(null);
            PhotoDetailActivity.logList=null;

            for(MediaObject media : deletedMedia){
                boolean found = false;
                for(ShareAlbumGridAdapter.HeaderObject header : headers){
                    for(int i = 0; i < header.mediaList.size(); i++){
                        if(header.mediaList.get(i).getMediaID() == media.getMediaID()
                                && header.mediaList.get(i).getUserID().equals(media.getUserID())
                                ){
                            header.mediaList.remove(i);
                            found = true;
                            break;
                        }
                    }
                    if( found)
                        break;
                }
            }

            if(changedMedia.size() > 0 || deletedMedia.size() > 0 ){
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Takes a View argument and behaves like the toolbar's back listener.
     */
    public void onBack(View view){
        onBackPressed();
    }

    /**
     * Stops the member listener and the album node listener while the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(buddyListener != null)
            FirebaseHelper.getInstance().removeListener(buddyListener);
        if(logListener != null)
            FirebaseHelper.getInstance().removeListener(logListener);
    }

    @Override
    public void onResume() {

        // The media loader is initialised before super.onResume runs.
        MediaLoader.init(this);

        super.onResume();

        SyncDatabase.getInstance(this.getApplicationContext());

        // Swaps any earlier album node registration for a fresh one. The album snapshot that
        // follows repeats the whole chain, and the member listener it registers rebuilds the days
        // and restarts paging.
        if (logListener != null)
            FirebaseHelper.getInstance().removeListener(logListener);
        logListener = AlbumAccessManager.getInstance().listenAlbumNode(album.getId(), albumCallback);
    }

}
