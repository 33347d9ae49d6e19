/*
 * Shows one day of a shared album as a grid, with one header per shared log, and hands edits back
 * to the caller. onCreate reads the day group and album from the intent, builds the toolbar with a
 * buddy popup, wires the grid adapter and starts loadMediaObjects. The Firebase listener that
 * loadMediaObjects registers rebuilds headerList, mediaList and logList on each data event.
 * Tapping a photo passes the flat lists to PhotoDetailActivity through its static fields.
 * onActivityResult removes deleted items from the headers and lowers the day's image count, and
 * finish returns the updated day group. onPause detaches the listener.
 */
package com.vallerix.divecomputer.android.main.sharerooms.view;

import app.session.SessionHolder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.renderscript.RenderScript;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.imgapi.ImgBlur;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.PhotoDetailActivity;
import com.vallerix.divecomputer.android.main.logbooks.adapters.BuddyListAdapter;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.ShareAlbumGridAdapter;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.vallerix.divecomputer.android.main.sharerooms.object.DayGroupObject;
import com.vallerix.divecomputer.android.main.sharerooms.object.ShareLogObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/*
공용앨범 상세 화면
 */
public class ShareAlbumActivity2 extends LifeControlActivity implements AdapterView.OnItemClickListener, StickyGridHeadersGridView.OnHeaderClickListener, StickyGridHeadersGridView.OnHeaderLongClickListener{
    /**
     * Holds this activity so the anonymous listeners below can use it as a Context and start the
     * detail screen from it.
     */
    public ShareAlbumActivity2 activity;

    /**
     * Read from the intent in onCreate. loadMediaObjects refills the media lists of its share
     * logs, onActivityResult lowers its image count, and finish sends it back to the caller.
     */
    public DayGroupObject dayGroup;
    public AlbumObject album;
    public static int formatLabel(int typeID) {
        return StringUtil.toInt(StringUtil.concat(StringUtil.concat("", 9034), 0), typeID);
    }
    public boolean useMetric; //true: 미터 false: 피트
    //툴바관련
    public View container;
    public ToolbarController toolbarController;
    public Toolbar toolbar;
    //툴바팝업관련
    public ImageView blurBackground;
    public RelativeLayout popupBackground;
    public RecyclerView buddyRecycler;
    public BuddyListAdapter buddyAdapter;

    public ImgBlur blurHelper;
    public Bitmap blurBitmap;

    public StickyGridHeadersGridView gridView;

    /**
     * Holds the media of every header, flattened in header order. Grid positions and the detail
     * screen's targetPosition index into this list.
     */
    public ArrayList<MediaObject> mediaList;
    /**
     * Holds the logs of every share log in the same header order, and is handed to the detail
     * screen together with mediaList.
     */
    public ArrayList<LogObject> logList;

    public int numColumns = 4; //그리드의 column수

    /**
     * Has one entry per share log, and each header's mediaList is taken from that share log's
     * getMediaList.
     */
    public ArrayList<ShareAlbumGridAdapter.HeaderObject> headerList;
    public ShareAlbumGridAdapter albumAdapter;

    @Override
    public void finish() {
        // Puts the possibly changed day group back into the launching intent before finishing, so
        // the caller receives the lowered image count together with RESULT_OK.
        getIntent().putExtra("DayGroupObject", this.dayGroup);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * The currently active album listener, kept so loadMediaObjects and onPause can detach it.
     */
    public ValueEventListener valueListener;
    public void loadMediaObjects() {

        // Detaches the previous listener first, so two listeners never refill the same lists on
        // each change.
        if (valueListener != null) FirebaseHelper.getInstance().removeListener(valueListener);

        String groupID = "" + album.getId();
        valueListener = AlbumAccessManager.getInstance().listenAlbumDate(groupID, dayGroup.getDateId(), new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot snapshot) {
                //각 미디어를 올린 버디를 찾아서, 같은 로그ID를 가진 공유로그에 추가함.
                for (ShareLogObject shareLog : dayGroup.getSlogList()) shareLog.getMediaList().clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    MediaObject newMedia = child.getValue(MediaObject.class);
                    if(newMedia==null || newMedia.isDeleted()) continue; //삭제되었다면 지워진 미디어는 받아오지 않음.

                    boolean found = false;

                    int buddyIndex = -1;

                    // Searches the day's buddies for the uploader by uid, and the first match
                    // wins.
                    for (int b = 0; b < dayGroup.getBuddyArray().size(); b++) {
                        if (dayGroup.getBuddyArray().get(b).getUid().equals(newMedia.getUserID())) {
                            buddyIndex = b;
                            break;
                        }

                    }

                    // Skips media from a user who is not among the day's buddies; buddyIndex stays
                    // -1 when nothing matched.
                    if(buddyIndex<0 || buddyIndex>=dayGroup.getBuddyArray().size()) continue;

                    // The media goes into the first share log that holds a log with the same log
                    // ID. If no share log matches, the media is not shown at all.
                    for (ShareLogObject shareLog : dayGroup.getSlogList()) {
                        found = false;
                        for (LogObject log : shareLog.getLogList()) {
                            if (log.getLogID()==newMedia.getLogID()) {
                                newMedia.setUser(dayGroup.getBuddyArray().get(buddyIndex));
                                shareLog.getMediaList().add(newMedia);
                                found = true;
                                break;
                            }
                        }
                        if (found) break;
                    }
                }

                //각그룹들을 생성시간순으로 정렬해줌

                for(ShareLogObject group : dayGroup.getSlogList()) {
                    // Sorts by created date in ascending order, so each header shows its oldest
                    // media first.
                    Collections.sort(group.getMediaList(), new Comparator<MediaObject>() {
                        @Override
                        public int compare(MediaObject o1, MediaObject o2) {
                            return o1.getCreatedDate().compareTo(o2.getCreatedDate());
                        }
                    });
                }


                {
                    DayGroupObject aogObject= dayGroup;

                    // Headers are rebuilt from scratch on every data event.
                    headerList.clear();
                    // This is always 0 right after the clear, so the indexed adds below simply
                    // append in share-log order.
                    int headerStartIndex = headerList.size();

                    List<ShareLogObject> shareLogs = aogObject.getSlogList();
                    for (int slogID = 0; slogID < shareLogs.size(); slogID++) {
                        ShareAlbumGridAdapter.HeaderObject headerObject = new ShareAlbumGridAdapter.HeaderObject(1, shareLogs.get(slogID));
                        headerObject.mediaList = shareLogs.get(slogID).getMediaList();
                        headerList.add(headerStartIndex + slogID, headerObject);
                    }

                    // mediaList is rebuilt from all headers in order, and its flat order must
                    // match the grid positions passed to PhotoDetailActivity. logList is rebuilt
                    // the same way.
                    mediaList.clear();
                    logList.clear();
                    for (ShareAlbumGridAdapter.HeaderObject headerObject : headerList) {
                        mediaList.addAll(headerObject.mediaList);
                        // The cast holds because every header built above carries its
                        // ShareLogObject as its data.
                        logList.addAll(((ShareLogObject) headerObject.data).getLogList());
                    }

                    // Redraws the grid from the rebuilt lists, which are the same instances that
                    // were handed to albumAdapter.setData.
                    albumAdapter.notifyDataSetChanged();
                }
            }

            // Errors are ignored, so the grid keeps whatever it last showed.
            @Override
            public void onError(DatabaseError error) {

            }
        });

    }

    @Override
    //상세페이지에서 돌아왔을때 호출됨. 변경/삭제된 미디어는 PhotoDetailActivity의 static 목록으로 전달받음.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9045 is the request code used when onPhotoClick opens PhotoDetailActivity.
        if (requestCode == 9045) {

            if(resultCode == RESULT_OK) {
                ArrayList<MediaObject> changedMedia = PhotoDetailActivity.changedMedia;
                ArrayList<MediaObject> deletedMedia = PhotoDetailActivity.deletedMedia;

                // Clears the static hand-off lists that onPhotoClick filled, once their results
                // have been read above.
                PhotoDetailActivity.setMediaList(null);
                PhotoDetailActivity.logList = null;

                boolean mediaRemoveFlag=false;
                //삭제된 미디어는 헤더의 미디어목록에서 지워준다.
                {
                    // Each deleted item is matched by media ID and uploader ID together, and only
                    // its first match across all headers is removed.
                    for (MediaObject media : deletedMedia) {
                        mediaRemoveFlag=false;
                        for (ShareAlbumGridAdapter.HeaderObject header : headerList) {
                            for (int i = 0; i < header.mediaList.size(); i++) {
                                if (header.mediaList.get(i).getMediaID() == media.getMediaID() && header.mediaList.get(i).getUserID().equals(media.getUserID())) {
                                    header.mediaList.remove(i);
                                    mediaRemoveFlag = true;
                                    break;
                                }
                            }
                            if(mediaRemoveFlag)
                                break;
                        }
                    }
                }

                // The flag is reused here to mean any change at all. For example, 0 deleted and 1
                // changed still redraws the grid.
                mediaRemoveFlag= (changedMedia.size()>0 || deletedMedia.size()>0)? true : false;

                if (mediaRemoveFlag) albumAdapter.notifyDataSetChanged();
                // Example: imgCount 10 with 2 deleted items gives 8, and finish sends this count
                // back to the caller.
                dayGroup.setImgCount(dayGroup.getImgCount() - deletedMedia.size());
            }
            }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity = this;

        Intent intent = this.getIntent();
        // Both extras are required, because the code below reads dayGroup and album without null
        // checks.
        dayGroup = intent.getParcelableExtra("DayGroupObject");
        album = intent.getParcelableExtra("AlbumObject");

        SessionHolder.getCurrentUser();
        // A unitSystem value of 0 selects meters, and any other value shows depths in feet.
        useMetric = SharedPreferenceHelper.instance.getInt("unitSystem") == 0;

        setContentView(R.layout.activity_albuminfo);

        container = findViewById(R.id.container);
        blurBackground = findViewById(R.id.iv_blurbg);
        popupBackground = findViewById(R.id.rl_popup_bg);
        buddyRecycler = findViewById(R.id.rv_buddy);
        toolbar = findViewById(R.id.toolbar);
        gridView = findViewById(R.id.grid_view);

        //버디 팝업창
        findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the popup recycles the blurred snapshot. This relies on blurBitmap
                // having been set by the toolbar listener that opened the popup.
                popupBackground.setVisibility(View.GONE);
                buddyAdapter.getVisibilityStates();
                blurBitmap.recycle();
                blurBitmap = null;
            }
        });
        // Tapping outside the popup closes it the same way the cancel button does.
        popupBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupBackground.setVisibility(View.GONE);
                buddyAdapter.getVisibilityStates();
                blurBitmap.recycle();
                blurBitmap = null;
            }
        });

        setSupportActionBar(toolbar);
        toolbarController = new ToolbarController(this,toolbar);
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();
        {
            ArrayList<View.OnClickListener> listeners = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            // The first listener goes back, and the second opens the buddy popup.
            labels.add(album.getTitle());
            labels.add(dayGroup.getDateRepresent());
            listeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            listeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With more than five buddies, the list height is fixed to the dp_600
                    // dimension instead of following the item count.
                    if (buddyRecycler.getAdapter().getItemCount() > 5) {
                        buddyRecycler.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dp_600);
                    }

                    popupBackground.setVisibility(View.VISIBLE);
                    // blurHelper and buddyAdapter are assigned later in onCreate. This code runs
                    // only on a click, after both exist.
                    blurBitmap = blurHelper.blurView(container);
                    blurBackground.setImageBitmap(blurBitmap);

                }
            });

            ToolbarController.ToolbarField field = new ToolbarController.ToolbarField(15,listeners,labels, formatLabel(0));
            fields.add(field);
        }

        toolbarController.setFields(fields,formatLabel(0));

        Display display = getWindowManager().getDefaultDisplay();
        int width, height;
        width = display.getWidth();
        height = display.getHeight();

        blurHelper = new ImgBlur(RenderScript.create(this));
        // These lists must exist before loadMediaObjects, whose callback clears and refills them.
        // They must also exist before setData, which keeps these same instances.
        mediaList = new ArrayList<>();
        logList = new ArrayList<>();
        headerList = new ArrayList<>();
        albumAdapter = new ShareAlbumGridAdapter(false, activity, new ShareAlbumGridAdapter.CallPhotoDetail() {
            @Override
            public void onPhotoClick(MediaObject media,int targetPosition) {
                Intent intent = new Intent(ShareAlbumActivity2.this.activity, PhotoDetailActivity.class);
                // Media uploaded by anyone other than the signed-in user opens in read-only mode.
                if (!(media.getUserID().equals(SessionHolder.getCurrentUser().getUid()))) {
                    intent.putExtra("isReadOnly", true);
                }

                // Title example: a depth of 12.34 shows 12.3m, or 40.5ft in feet because 12.34 /
                // 0.3048 ≈ 40.49. A temperature of 24.7 is cut to 24 and is always labelled °C.
                String title = StringUtil.newBuilder(useMetric ? String.format(Locale.ENGLISH, "%.1fm", media.getDepth()) : String.format(Locale.ENGLISH, "%.1fft", media.getDepth() / 0.3048f), " ").append(String.format("%d", (int) media.getTemperature())).append("\u00B0C").toString();
                intent.putExtra("toolbarTitle", title);
                intent.putExtra("curMode",1);
                intent.putExtra("targetPosition",targetPosition);
                // The lists travel through static fields instead of the intent. onActivityResult
                // reads the results and then clears these fields.
                PhotoDetailActivity.setMediaList(mediaList);
                PhotoDetailActivity.logList = logList;
                activity.startActivityForResult(intent,9045);
            }
        });

        loadMediaObjects();

        //그리드뷰 이벤트 리스너 설정

        gridView.setOnItemClickListener(this);
        gridView.setOnHeaderClickListener(this);
        gridView.setOnHeaderLongClickListener(this);

        gridView.setNumColumns(numColumns);
        gridView.setHorizontalSpacing(4);
        gridView.setVerticalSpacing(4);
        gridView.setNestedScrollingEnabled(true);

        // The adapter and this activity share headerList and mediaList, so a refill followed by
        // notifyDataSetChanged shows without calling setData again.
        albumAdapter.setData(headerList, mediaList, numColumns); //어뎁터 설정
        gridView.setAdapter(albumAdapter);

        //버디리스트 팝업
        buddyAdapter=new BuddyListAdapter(dayGroup.getBuddyArray(), new BuddyListAdapter.Updater() {
            @Override
            public void update() {
                // Any change made in the buddy list redraws the photo grid.
                albumAdapter.notifyDataSetChanged();
            }
        });
        buddyRecycler.setAdapter(buddyAdapter);
        StringUtil.setUpList(buddyRecycler);
        buddyRecycler.setLayoutManager(new LinearLayoutManager(this));
    }


    @Override
    public void onPause() {
        super.onPause();
        //리스너가 설정되어있으면 해제해줌.
        if (valueListener != null) FirebaseHelper.getInstance().removeListener(valueListener);
    }

    @Override
    public void onResume() {
        MediaLoader.init(this);
        super.onResume();
        SyncDatabase.getInstance(getApplicationContext());
    }

    /**
     * Grid item clicks do nothing here; the detail screen is opened only from the adapter's
     * onPhotoClick callback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onHeaderClick(AdapterView<?> parent, View view, long id) {

    }

    @Override
    public boolean onHeaderLongClick(AdapterView<?> parent, View view, long id) {
        return false;
    }
}
