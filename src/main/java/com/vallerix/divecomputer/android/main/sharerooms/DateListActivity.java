/*
 * Shows one shared dive album as a wheel of days, each with its photos ranked by likes, and opens
 * the screens for the album's members, logs, per-day sharing and photo detail. onCreate reads the
 * album from the intent and builds two database callbacks: one fills the participant list and the
 * toolbar count, and the other turns the album's day nodes into DayGroupObjects with image counts,
 * buddies and merged share logs, then feeds the wheel picker. onResume registers both through
 * AlbumAccessManager and onPause removes them, so they are registered only between those two
 * calls. Picking a day swaps that day's like adapter into the horizontal grid, and tapping a photo
 * goes through a Handler to the detail screen. finish and onActivityResult hand the possibly
 * changed album back to the caller.
 */
package com.vallerix.divecomputer.android.main.sharerooms;

import app.session.SessionHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.AlbumAccessManager;
import app.cloud.DbPaths;
import app.cloud.FirebaseHelper;
import app.util.LifeControlActivity;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.PhotoDetailActivity;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.DateListAdapter;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.PhotoLikeAdapter;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.vallerix.divecomputer.android.main.sharerooms.object.DayGroupObject;
import com.vallerix.divecomputer.android.main.sharerooms.object.ShareLogObject;
import com.vallerix.divecomputer.android.main.sharerooms.stepfragment.NewAlbumActivity;
import com.vallerix.divecomputer.android.main.sharerooms.view.ShareAlbumActivity2;
import com.vallerix.divecomputer.android.main.sharerooms.view.WheelPicker;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the wheel picker's listener: selecting a day loads its liked photos into the grid, and
 * clicking a day opens its share screen.
 */
public class DateListActivity extends LifeControlActivity implements WheelPicker.OnItemSelectedListener {

    public ToolbarController toolbarController;
    public AlbumObject album;
    public UserObject user;
    public PhotoLikeAdapter likeAdapter;
    public RecyclerView recyclerView;
    public TextView dateHeader;
    public RelativeLayout likeListLayout;
    /**
     * Days of the album, rebuilt in place by the days callback and sorted by date id; the wheel
     * picker and the 9034 result handling both work on this same list.
     */
    public ArrayList<DayGroupObject> dayGroups;
    public WheelPicker wheelPicker;
    public Toolbar toolbar;
    /**
     * Set to this in onCreate; the anonymous callbacks and the handler use it as the Context for
     * their intents.
     */
    public DateListActivity activity = null;
    public ValueEventListener album_members_listener, album_listen_listener;
    // The album's participants and its days; onResume listens with them (onPause stops them).
    public FirebaseHelper.ValueCallback album_listen_callback, album_members_callback;
    /**
     * Participants other than the offline uid, cleared and refilled on each participant snapshot;
     * the days callback matches uids against it, so it uses whatever the latest participant
     * snapshot left here.
     */
    public ArrayList<UserObject> buddies;
    public TextView guild_tv;

    /**
     * Guards openPhotoDetail against queuing a second detail launch before the handler has started
     * the first; the handler clears it after starting the activity.
     */
    public boolean loading = false;
    /**
     * Builds a number through StringUtil and returns what StringUtil.toInt gives for it, with
     * legacy as the second argument; setupToolbar passes 0 in both of its calls.
     */
    public static int lookupText(int legacy) {
        return StringUtil.toInt(StringUtil.concat(StringUtil.concat("", 904), 0), legacy);
    }
    /**
     * Created in onCreate; its handleMessage opens the photo detail for the position that
     * openPhotoDetail put in the message.
     */
    public Handler handler;

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        DayGroupObject selectedDay = (DayGroupObject)data;

        // A day with no images shows likeListLayout in place of the grid; imgCount comes from the
        // day's imgCount child or from a later 9034 result.
        if(selectedDay.getImgCount()==0) {
            recyclerView.setVisibility(View.INVISIBLE);
            likeListLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            likeListLayout.setVisibility(View.INVISIBLE);
        }

        // The previous day's adapter stops listening before another takes the grid, so only the
        // shown day's query stays live.
        if(likeAdapter!=null) {
            likeAdapter.stopListening();
        }

        // Each day keeps the adapter it first built, so going back to a day reuses it instead of
        // making a new query.
        if (selectedDay.getDateLikeAdapter() == null) {
            String path = "";
            FirebaseHelper fbhelper = FirebaseHelper.getInstance();
            //builds the likes path of the selected day from the path template
            String[] segments = DbPaths.ALBUM_DATE;
            String albumid =album.getId();
            String dateid = selectedDay.getDateId();
            // The :albumid and :dateid placeholders become the ids and other segments are copied;
            // each segment is prefixed by a slash, so the path starts with one and split gives an
            // empty first element.
            for (String it : segments) {
                String shit = it.equals(":albumid") ? albumid : it.equals(":dateid") ? dateid : it;
                path = StringUtil.concat(path, "/", shit);
            }

            //likeAdapter connected to a database that contains photos ranked by likes in each day
            Query likeQuery = fbhelper.getReference(path.split("/")).orderByChild("likeCount");


            likeAdapter = new PhotoLikeAdapter(DateListActivity.this, new FirebaseRecyclerOptions.Builder<MediaObject>()
                    .setQuery(likeQuery, MediaObject.class).build());
            selectedDay.setDateLikeAdapter(likeAdapter);
        }
        else
        {
            likeAdapter = selectedDay.getDateLikeAdapter();
        }
        // Started on every selection, new or cached, because a previous selection or onPause may
        // have stopped it.
        likeAdapter.startListening();
        // Square thumbnails, 240dp on each side, converted to pixels.
        likeAdapter.setThumbSize((int)getResources().getDimension(R.dimen.dp_240), (int)getResources().getDimension(R.dimen.dp_240));
        recyclerView.setAdapter(likeAdapter);

    }

    /**
     * Takes an index into likeAdapter; the launch runs later on the handler, and taps that arrive
     * while loading is set are dropped.
     */
    public void openPhotoDetail(int currentPosition) {

        if(loading) return ;
        loading = true;

        Message msg = new Message();
        msg.getData().putInt("position", currentPosition);
        handler.sendMessage(msg);

    }

    /**
     * Opens the share screen for the clicked day with the album; request 9034 brings the day back
     * so onActivityResult can copy its imgCount.
     */
    @Override
    public void onItemClicked(WheelPicker picker, Object data, int position) {
        Intent toShareAlbum = new Intent(activity, ShareAlbumActivity2.class);
        toShareAlbum.putExtra("DayGroupObject", (DayGroupObject) data);
        toShareAlbum.putExtra("AlbumObject", album);
        activity.startActivityForResult(toShareAlbum, 9034);

    }




    /**
     * Default back handling ends in finish(), which attaches the album as the result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Both listeners are removed and set to null so onResume registers fresh ones; if they kept
     * their values, the null checks there would skip registering.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (album_members_listener != null)
            FirebaseHelper.getInstance().removeListener(album_members_listener);

        if (album_listen_listener != null)
            FirebaseHelper.getInstance().removeListener(album_listen_listener);
        album_listen_listener = null;
        album_members_listener = null;
        if (likeAdapter != null)
            likeAdapter.stopListening();

    }


    /**
     * Registers a listener only when its field is null, so each is added once after onCreate or
     * after onPause has cleared it.
     */
    @Override
    public void onResume() {
        MediaLoader.init(this);
        super.onResume();

        if (album_listen_listener == null)
            album_listen_listener = AlbumAccessManager.getInstance().listenAlbumNode(album.getId(), album_listen_callback);
        if (album_members_listener == null)
            album_members_listener = AlbumAccessManager.getInstance().listenAlbumMembers(album.getId(), album_members_callback);
        if (likeAdapter != null)
            likeAdapter.startListening();
    }

    /**
     * Opens the member list for this album; request 9044 returns the album whose buddy list
     * onActivityResult copies back. The toolbar's second click listener calls this.
     */
    public void onBuddyList(View view) {
        Intent it = new Intent(this, AlbumBuddyListActivity.class);
        it.putExtra("AlbumObject",album);
        this.startActivityForResult(it, 9044);
    }

    public void onAddLog(View view) {
        // The album wizard, on this album: its logs are the wizard's second step.
        Intent it = new Intent(this, NewAlbumActivity.class);
        it.putExtra("AlbumObject", album);
        startActivityForResult(it, 9032);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Order matters: the album must be read before setupToolbar and the callbacks use it, and the
     * views are looked up only after setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        album = getIntent().getParcelableExtra("AlbumObject");

        user = SessionHolder.getCurrentUser();

        setContentView(R.layout.activity_album_datelist);

        likeListLayout = findViewById(R.id.rl_gide_likelist);

        dateHeader = (TextView) findViewById(R.id.tv_header_date);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = (RecyclerView)findViewById(R.id.grid_likelist);
        wheelPicker = (WheelPicker)findViewById(R.id.date_wheel_picker);
        guild_tv = findViewById(R.id.guild_tv);

        setupToolbar();

        // A myState of 1 is reset both through AlbumAccessManager and on the local copy, so the
        // album that finish hands back carries 0.
        if (album.getMyState() == 1) {
            AlbumAccessManager.getInstance().resetMyState(album, null);
            album.setMyState(0);
        }
        dateHeader.setText(album.getStartStringInGUI() + " ~ " + album.getEndStringInGUI());
        dayGroups = new ArrayList<DayGroupObject>();

        // The adapter's date click opens the same share screen with request 9034, as onItemClicked
        // does.
        new DateListAdapter(this, dayGroups, new DateListAdapter.CallDate() {

                    @Override
                    public void onDateClick(DayGroupObject group) {
                        Intent toShareAlbum = new Intent(activity, ShareAlbumActivity2.class);
                        toShareAlbum.putExtra("DayGroupObject", group);
                        toShareAlbum.putExtra("AlbumObject", album);
                        activity.startActivityForResult(toShareAlbum, 9034);
                    }
                });

        wheelPicker.setOnItemSelectedListener(this);



        // Horizontal list, items laid out left to right, for the day's liked photos.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setHasFixedSize(false);
        StringUtil.setUpList(recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);


        buddies = new ArrayList<>();

        if (album_listen_listener != null)
            FirebaseHelper.getInstance().removeListener(album_listen_listener);

        // Participant callback: each snapshot replaces buddies wholesale, then the album gets the
        // list and its size and the toolbar is redrawn with the new count.
        album_listen_callback = new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot data) {


                buddies.clear();
                for (DataSnapshot userSnapshot : data.getChildren()) {
                    UserObject buddy = userSnapshot.getValue(UserObject.class);
                    if(buddy.getUid().equals("OFFLINE_NOUID")) //offline user must not be in the album object
                        continue;
                    buddies.add(buddy);

                }
                album.setBuddyArrayList(buddies);
                album.setNumOfParti(buddies.size());
                setupToolbar();
            }

            @Override
            public void onError(DatabaseError error) {
            }
        };

        // Draws the toolbar before any participant data arrives, using the buddy list the album
        // came with.
        setupToolbar();


        if (album_members_listener != null)
            FirebaseHelper.getInstance().removeListener(album_members_listener);

        // Days callback: each child of the snapshot is one day keyed by its date id, and its
        // children are an imgCount value and one node per participant uid holding that
        // participant's logs. The whole dayGroups list is rebuilt on each snapshot.
        album_members_callback = new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot snapshot) {
                // The album start is read in yyyy-MM-dd HH:mm:ss form; only its calendar day is
                // used below.
                Date startTime = null;
                Locale curloc = SessionHolder.getLocale();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", curloc);

                try {
                    startTime = sdf.parse(album.getStartDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                sdf = new SimpleDateFormat("yyyy-MM-dd", curloc);
                long diffdays;
                //snapshot is the days list containing particpants share log information.
                //a day contains participannt objects
                dayGroups.clear();
                for (DataSnapshot dayList : snapshot.getChildren()) {
                    DayGroupObject daygr = new DayGroupObject();

                    //iterate over day objects that have participant shared log list in them
                    daygr.setDateId(dayList.getKey());// the day's key is its date id
                    //set up day counting
                    //daygr.getDateId() is a string which needs to be converted to date.
                    try {
                        diffdays = sdf.parse(daygr.getDateId()).getTime();
                        diffdays-= sdf.parse(sdf.format(startTime)).getTime();
                        // Milliseconds to whole days, 86,400,000 per day, counted from the
                        // midnight of the start day, so the start day gives 0 and the next day 1.
                        diffdays/=(60*60*24*1000);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        diffdays = 0;
                    }
                    // Days on or after the start are shifted to count from 1, so the start day
                    // becomes 1 and the next day 2. Earlier days stay negative (the day before the
                    // start stays -1), so none gets 0 this way; a date id that fails to parse also
                    // ends at 1, from 0 plus one.
                    if(diffdays>=0) diffdays++;
                    daygr.setD_day((int)diffdays);

                    // Added before its children are read; the day object is then filled in place.
                    dayGroups.add(daygr);
                    //iterate over participants list
                    ArrayList<ShareLogObject> slogList = daygr.getSlogList();

                    for (DataSnapshot partilist : dayList.getChildren()) {

                        String userlistId = partilist.getKey();//the key is a uid, or imgCount
                        if(userlistId.equals("imgCount")) {
                            // Whole numbers come back from the database as Long and are narrowed
                            // to int here.
                            daygr.setImgCount((int) ((Long) partilist.getValue()).longValue());
                            Log.d("LogListActivity", "day="+daygr.getDateId()+" imgCount=" + daygr.getImgCount());

                            continue;
                        }
                        //find partipant uid in buddy array
                        for(UserObject diver: buddies)
                        {
                            if(userlistId.equals(diver.getUid())) {
                                daygr.getBuddyArray().add(diver);
                                break;
                            }
                        }
                        //extract logs for the participants
                        for (DataSnapshot logsnapshot : partilist.getChildren()) {
                            // Each log that exists and is not deleted starts as its own single-log
                            // ShareLogObject; entries whose log ids are close are merged below.
                            LogObject logObject = logsnapshot.getValue(LogObject.class);

                            if (logObject != null && !logObject.isDeleted()) {
                                ShareLogObject sharelogObject =  new ShareLogObject();
                                sharelogObject.getLogList().add(logObject);

                                Log.d("LogListActivity", "User="+userlistId+"  logTIme="+logObject.getLogStartTime());
                                slogList.add(sharelogObject);

                            }
                        }
                    }

                    //compare logs and combine them
                    //for each Sharedlog, get the first log, compare log ID with others sharelog object's first log logId
                    long firstLogID;


                    // Walks from the last entry down; for entry i, j runs from 0 and stops at i,
                    // so only earlier entries are checked. The first earlier entry whose first log
                    // ID is within 1,200,000 of i's has its logs appended to entry i and is
                    // removed. Example: first IDs 5,000,000, 9,000,000 and 5,600,000; at i=2, j=0
                    // differs by 600,000, so entry 0 merges into entry 2 and two entries remain.
                    for(int i = slogList.size()-1; i>=0; i--)
                    {

                        firstLogID = ((LogObject)slogList.get(i).getLogList().get(0)).getLogID();
                        boolean bm = false;
                        int j;
                        for(j = 0; j< slogList.size() && i!=j; j++)
                        {
                            if(Math.abs(((LogObject)slogList.get(j).getLogList().get(0)).getLogID() - firstLogID)<= 1200000L) {
                                bm = true;
                                break;
                            }

                        }
                        //if a matching sharelog is found, merge it into this one.
                        if(bm)
                        {
                            slogList.get(i).getLogList().addAll(slogList.get(j).getLogList());
                            slogList.remove(j);
                        }

                    }

                    //find users for each sharelog object by comparing the log's uid with the buddy list
                    for(ShareLogObject shareLog: slogList) {
                        for (LogObject log : shareLog.getLogList()) {
                            for (UserObject user : buddies) {
                                if(user.getUid().equals(log.getLogUid()))
                                {
                                    if(!shareLog.getUserList().contains(user)) {
                                        if (user.getUid().equals(DateListActivity.this.user.getUid())) {
                                                shareLog.getUserList().add(0, user);
                                                shareLog.setStartTime(log.getLogStartTime());
                                                shareLog.setStartDate(log.getLogStartDate());
                                            }
                                        else
                                            shareLog.getUserList().add(user);
                                    }
                                    break;
                                }

                            }
                        }
                        // When the current user has no log here, the first log in the list
                        // supplies the start time and date, so the sort below has a start date to
                        // compare.
                        if(shareLog.getStartDate()==null || shareLog.getStartDate().equals("")) {
                            LogObject log = (LogObject)shareLog.getLogList().get(0);
                            shareLog.setStartTime(log.getLogStartTime());
                            shareLog.setStartDate(log.getLogStartDate());
                        }
                    }


                    //sort sharelogs by start date
                    Collections.sort(slogList, new Comparator<ShareLogObject>() {
                        @Override
                        public int compare(ShareLogObject d1, ShareLogObject d2) {
                            return d1.getStartDate().compareTo(d2.getStartDate());
                        }
                    });

                    for(int i = 0; i< slogList.size(); i++)
                    {
                        ShareLogObject slog = slogList.get(i);
                        slog.setOrder(i+1);
                    }


                } //end of day DataSnapShot iteration
                // Date ids compare as text, which for ids in the yyyy-MM-dd form parsed above is
                // calendar order.
                Collections.sort(dayGroups, new Comparator<DayGroupObject>() {
                    @Override
                    public int compare(DayGroupObject d1, DayGroupObject d2) {
                        return d1.getDateId().compareTo(d2.getDateId());
                    }
                });

                // The Korean locale puts month and day before the weekday, and others put the
                // weekday first; the R.string.day text is quoted so the formatter prints it as is.
                SimpleDateFormat sdf2 = (curloc == Locale.KOREA) ?
                        new SimpleDateFormat("MMM dd"+"'"+getString(R.string.day)+"' EEEE", curloc) :
                        new SimpleDateFormat("EEEE dd"+"'"+getString(R.string.day)+"' MMM", curloc);

                for(DayGroupObject day: dayGroups)
                {
                    try {
                        // A date id that fails to parse leaves that day's label unset.
                        day.setDateRepresent(sdf2.format(sdf.parse(day.getDateId())) + " ");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Shown for zero or one day; this callback only ever makes it visible.
                wheelPicker.setData(dayGroups);
                if(dayGroups.size()<=1)
                    guild_tv.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError(DatabaseError error) {
            }
        };


        // Runs on the thread that created it. The title starts with the tapped photo's depth: 10
        // gives "10.0m" in unit system 0, otherwise 10 / 0.3048 gives "32.8ft".
        // StringUtil.newBuilder takes that text and a space, then the temperature cast to int
        // (24.7 gives 24) and °C are appended.
        handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int position = msg.getData().getInt("position");
                Intent it = new Intent(activity, PhotoDetailActivity.class);
                it.putExtra("isReadOnly", true);
                it.putExtra("toolbarTitle", StringUtil.newBuilder(SessionHolder.getConfig()
                        .getUnitSystem() == 0 ? String.format(Locale.ENGLISH,"%.1fm",(float)likeAdapter.getItem(position).getDepth()):String.format(Locale.ENGLISH,"%.1fft",(float) likeAdapter.getItem(position).getDepth()/0.3048f)
                        ," ").append(String.format(Locale.ENGLISH,"%d",(int) likeAdapter.getItem(position).getTemperature()))
                        .append("°C").toString());
                it.putExtra("curMode", 0);
                // The detail screen shows the day's photos as the like list holds them, from the
                // tapped one.
                ArrayList<MediaObject> dayPhotos = new ArrayList<>();
                for (int i = 0; i < likeAdapter.getItemCount(); i++) dayPhotos.add(likeAdapter.getItem(i));
                // The list goes to PhotoDetailActivity through a static setter and logList is set
                // to null, so values a previous caller left in those static fields are replaced.
                PhotoDetailActivity.setMediaList(dayPhotos);
                it.putExtra("targetPosition", position);
                PhotoDetailActivity.logList=null;
                activity.startActivityForResult(it, 9045);
                // Cleared only after the launch has started, so openPhotoDetail accepts taps
                // again.
                loading = false;
            }
        };

    }

    /**
     * Every finish, including back, puts the current album in the original intent with RESULT_OK,
     * so changes such as the reset myState or new buddies reach the caller.
     */
    @Override
    public void finish() {
        Intent it = getIntent();
        it.putExtra("AlbumObject",album);
        setResult(Activity.RESULT_OK,it);
        super.finish();
    }

    /**
     * The toolbar gets one field of type 14, with the title and participant count as its texts and
     * the back and buddy-list actions as its two click listeners.
     */
    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        // One controller, so each call replaces the fields it drew before.
        if (toolbarController == null)
            toolbarController = new ToolbarController(this, toolbar);
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();
        ArrayList<View.OnClickListener> clickListeners = new ArrayList<>();
        ArrayList<String> texts = new ArrayList<>();
        texts.add(album.getTitle());
        // The count comes from the album's buddy list, which the participant callback and the 9044
        // result replace.
        texts.add(album.getBuddyArrayList().size() + "");

        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuddyList(v);
            }
        });

        fields.add(new ToolbarController.ToolbarField(14, clickListeners, texts, lookupText(0)));
        toolbarController.setFields(fields, lookupText(0));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Buddy list result: the returned buddy list goes into the album, the toolbar is redrawn
        // and the result is set at once, so the updated album is the pending result.
        if (requestCode == 9044 && resultCode == Activity.RESULT_OK) {
            AlbumObject albumObject = data.getParcelableExtra("AlbumObject");
            album.setBuddyArrayList(albumObject.getBuddyArrayList());
            setupToolbar();
            Intent it = getIntent();
            it.putExtra("AlbumObject",album);
            setResult(Activity.RESULT_OK,it);


        }
        else if (requestCode == 9034 && resultCode == Activity.RESULT_OK)
        {
            // Share screen result: only the image count of the day with the same date id is copied
            // back; onItemSelected reads it the next time that day is chosen.
            DayGroupObject dgobject = data.getParcelableExtra("DayGroupObject");

            for(DayGroupObject dday: dayGroups)
            {
                if(dday.getDateId().equals(dgobject.getDateId()))
                {
                    dday.setImgCount(dgobject.getImgCount());
                    break;
                }
            }
        }

    }
}
