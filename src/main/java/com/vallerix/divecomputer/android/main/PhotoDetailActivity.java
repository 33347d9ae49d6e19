/*
 * Pages through the list of media with a ViewPager and keeps a comment list under the pager for
 * whichever media is current. Page changes, new comments and deletes all end in loadComments,
 * which rereads the comments of the current page. Both the comment path and the comment written
 * back are built from shownMedia at the pager's current item, so each comment action applies to
 * the page in view when it runs. The activity only reads the static lists mediaList and logList.
 * It fills changedMedia and deletedMedia for its caller and reports its result through its own
 * finish override.
 */
package com.vallerix.divecomputer.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.DbPaths;
import app.cloud.FirebaseHelper;
import app.cloud.MediaRecordWriter;
import app.session.SessionHolder;
import app.util.LifeControlActivity;

import com.vallerix.divecomputer.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.vallerix.divecomputer.android.Objects.CommentObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.CommentActivity;
import com.vallerix.divecomputer.android.main.logbooks.VideoPlayActivity;
import com.vallerix.divecomputer.android.main.logbooks.adapters.CommentAdapter;
import com.vallerix.divecomputer.android.main.logbooks.adapters.CommentAdapter.UserLookupCallback;
import com.vallerix.divecomputer.android.popup.DiveroidPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shows the photos and videos of a log full size, one page each, starting at "targetPosition" of
 * the list handed over with setMediaList (or the single "mediaObject" extra when no list is
 * given). The toolbar shows "toolbarTitle". Unless "isReadOnly", the toolbar offers delete: the
 * media is marked deleted, taken out of the shared list and added to deletedMedia. On the way
 * back the caller gets RESULT_OK with "targetMediaPosition" (the page last shown) and, after a
 * delete, "Mode" = "DELETE"; it reads changedMedia and deletedMedia and clears the static lists.
 */
public class PhotoDetailActivity extends LifeControlActivity {

    public static ArrayList<MediaObject> mediaList;
    public static ArrayList<LogObject> logList;
    public static ArrayList<MediaObject> changedMedia = new ArrayList<>();
    public static ArrayList<MediaObject> deletedMedia = new ArrayList<>();

    /**
     * Only the reference is stored. shownMedia then points at this same list, so removing a page
     * in deleteCurrent also removes it from the caller's list.
     */
    public static void setMediaList(ArrayList<MediaObject> list) {
        mediaList = list;
    }

    public ArrayList<MediaObject> shownMedia;
    public ViewPager pager;
    public boolean isReadOnly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);

        // New lists on every open, so media deleted while an earlier instance was open are not
        // reported again.
        changedMedia = new ArrayList<>();
        deletedMedia = new ArrayList<>();

        Intent intent = getIntent();
        isReadOnly = intent.getBooleanExtra("isReadOnly", false);
        int position = intent.getIntExtra("targetPosition", 0);

        shownMedia = mediaList;
        // If there is no list, or the position is outside it, the single "mediaObject" extra is
        // shown at page 0. If that extra is also missing, shownMedia stays empty and the screen
        // finishes at 618.
        if (shownMedia == null || position < 0 || position >= shownMedia.size()) {
            shownMedia = new ArrayList<>();
            MediaObject media = intent.getParcelableExtra("mediaObject");
            if (media != null) shownMedia.add(media);
            position = 0;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ToolbarController controller = new ToolbarController(this, toolbar);
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add(intent.getStringExtra("toolbarTitle") == null ? "" : intent.getStringExtra("toolbarTitle"));
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both toolbar modes share the back listener and title at index 0 of their lists. Edit
        // mode appends the delete title and listener at index 1, so the two lists stay in step.
        if (isReadOnly) {
            fields.add(new ToolbarController.ToolbarField(11, listeners, titles, 9046));
        } else {
            titles.add(getString(R.string.delete));
            listeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
            fields.add(new ToolbarController.ToolbarField(5, listeners, titles, 9046));
        }
        controller.setFields(fields, 9046);

        pager = findViewById(R.id.photo_pager);
        pager.setAdapter(new MediaPagerAdapter());
        pager.setCurrentItem(position);

        // This runs after the pager exists, so finish can still read a current item (0) for its
        // result.
        if (shownMedia.isEmpty()) finish();

        // the shown media's comments: written in CommentActivity, swiped open to delete
        commentAdapter = new CommentAdapter();
        // Deleting a comment from the adapter's swipe goes back through deleteComment. The user
        // lookup gets the adapter, so it can reach the same list.
        commentAdapter.activity = this;
        commentAdapter.comments = new ArrayList<>();
        commentAdapter.onDelete = this::deleteComment;
        UserLookupCallback userLookup = new UserLookupCallback();
        userLookup.activity = this;
        userLookup.adapter = commentAdapter;
        FirebaseHelper.getInstance().addValueListener(DbPaths.userPath, userLookup, true);
        RecyclerView commentList = findViewById(R.id.rv_comments);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setAdapter(commentAdapter);
        // Request 9050 comes back through onActivityResult, which stores the typed comment under
        // the media then in view.
        findViewById(R.id.tv_add_comment).setOnClickListener(v -> startActivityForResult(new Intent(this, CommentActivity.class), 9050));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                loadComments();
            }
        });
        loadComments();
    }

    public CommentAdapter commentAdapter;

    /** The comment node of the shown media, under its owner; the comment id fills the last slot. */
    public String[] commentPath(long commentId) {
        // Slots 1, 3 and 4 of a copy of DbPaths.MEDIA_COMMENT get the owner's user id, the media
        // id and the comment id. The shared array itself is not changed. The other slots keep
        // their values from DbPaths.
        MediaObject media = shownMedia.get(pager.getCurrentItem());
        String[] path = DbPaths.MEDIA_COMMENT.clone();
        path[1] = media.getUserID();
        path[3] = Long.toString(media.getMediaID());
        path[4] = Long.toString(commentId);
        return path;
    }

    /**
     * Each call registers a new listener on the media's comment node, that is, the first four path
     * segments. Each snapshot from it replaces the adapter's list with the children read as
     * CommentObject. The 0 passed to commentPath only fills the slot that copyOf drops.
     */
    public void loadComments() {
        if (shownMedia.isEmpty()) return;
        String[] path = commentPath(0);
        FirebaseHelper.getInstance().addValueListener(java.util.Arrays.copyOf(path, 4), new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot data) {
                commentAdapter.comments.clear();
                for (DataSnapshot child : data.getChildren()) commentAdapter.comments.add(child.getValue(CommentObject.class));
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(DatabaseError error) {
            }
        }, true);
    }

    public void deleteComment(CommentObject comment) {
        HashMap<String, Object> update = new HashMap<>();
        // The comment's full path, joined with "/", is mapped to null and handed to updateValues.
        // The list is then read again.
        update.put(String.join("/", commentPath(comment.getId())), null);
        FirebaseHelper.getInstance().updateValues(update);
        loadComments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comment is attached to the page current when the result arrives.
        if (requestCode == 9050 && resultCode == RESULT_OK && !shownMedia.isEmpty() && !data.getStringExtra("comment").isEmpty()) {
            // One millisecond timestamp serves as the comment's id, its last path segment and the
            // source of createdDate. createdDate is formatted in the device's time zone.
            long id = System.currentTimeMillis();
            HashMap<String, Object> comment = new HashMap<>();
            comment.put("id", id);
            comment.put("userId", SessionHolder.getCurrentUser().getUid());
            comment.put("photoId", shownMedia.get(pager.getCurrentItem()).getMediaID());
            comment.put("createdDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(id)));
            comment.put("message", data.getStringExtra("comment"));
            comment.put("writer_name", SessionHolder.getCurrentUser().getName());
            HashMap<String, Object> update = new HashMap<>();
            update.put(String.join("/", commentPath(id)), comment);
            FirebaseHelper.getInstance().updateValues(update);
            loadComments();
        }
    }

    public void confirmDelete() {
        if (shownMedia.isEmpty()) return;
        new DiveroidPopup(this).setButtonType(3).setListener(new DiveroidPopup.Listener() {
            @Override
            public void onLeftBtn(View view) {
            }

            @Override
            public void onRightBtn(View view) {
                deleteCurrent();
            }
        }).show();
    }

    /**
     * The page at the current index is removed first, so the later notifyDataSetChanged and
     * loadComments already see the shortened list. With three pages and page 2 current, two pages
     * remain, and the comments reload for whichever page the pager then shows.
     */
    public void deleteCurrent() {
        MediaObject media = shownMedia.remove(pager.getCurrentItem());
        MediaRecordWriter.getInstance().markMediaDeleted(media, null);
        media.setDeleted(true);
        deletedMedia.add(media);
        pager.getAdapter().notifyDataSetChanged();
        loadComments();
        if (shownMedia.isEmpty()) finish();
    }

    @Override
    public void finish() {
        // The result reuses the starting intent, so the caller gets its own extras back with the
        // page last shown added. If finish runs before onCreate sets up the pager, it reports 0.
        Intent data = getIntent();
        data.putExtra("targetMediaPosition", pager == null ? 0 : pager.getCurrentItem());
        if (!deletedMedia.isEmpty()) data.putExtra("Mode", "DELETE");
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Pages are built in code from shownMedia. Each page's FrameLayout is both the view added to
     * the container and the key object the pager tracks.
     */
    public class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return shownMedia.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final MediaObject media = shownMedia.get(position);
            FrameLayout page = new FrameLayout(PhotoDetailActivity.this);
            ImageView image = new ImageView(PhotoDetailActivity.this);
            // FIT_CENTER and setCenterCrop(false) both keep the whole picture visible instead of
            // cropping it.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Videos show their thumbnail with a play mark; a tap plays them full screen.
            boolean video = media.getMediaType() == MediaObject.MEDIA_DATA_VEDIO;
            MediaLoader.load(PhotoDetailActivity.this, image, null,
                    new MediaLoader.DataHandler(media.getUserID(), media.getFileName(), video, media.getMediaType(), false)
                            .useDefaultPlaceholders().setCenterCrop(false));
            // Only video pages get the centred play mark and the tap handler. Photo pages do not
            // react to taps.
            if (video) {
                ImageView playMark = new ImageView(PhotoDetailActivity.this);
                playMark.setImageResource(R.drawable.title_btn_view_nor);
                page.addView(playMark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PhotoDetailActivity.this, VideoPlayActivity.class);
                        intent.putExtra("MediaObject", media);
                        startActivity(intent);
                    }
                });
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt after a delete.
            return POSITION_NONE;
        }
    }
}
