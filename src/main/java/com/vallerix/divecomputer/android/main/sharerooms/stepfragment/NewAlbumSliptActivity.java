/*
 * Hosts one album-editing fragment, chosen by the Mode extra, and turns its Chanel callbacks into
 * album updates and a RESULT_OK reply carrying the album. Choosing buddies raises and saves the
 * participant count, then adds the users as participants. Choosing logs sorts them by start, posts
 * their ids to a cloud function, and on "OK" adjusts the cover and date range and then applies log
 * additions and removals in one database update. The progress overlay blocks touches while the
 * request is pending and is hidden again only on failure.
 */
package com.vallerix.divecomputer.android.main.sharerooms.stepfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.cloud.AlbumAccessManager;
import app.cloud.FirebaseHelper;
import app.net.PostRequestTask;
import app.util.LifeControlActivity;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class NewAlbumSliptActivity extends LifeControlActivity {

    /**
     * Read from the Mode extra with a default of 1, and passed to the factory as the section
     * number.
     */
    public int mode = 1;
    public AlbumObject album = null;

    public ToolbarController toolbarController;
    public Toolbar toolbar;

    public NewAlbumFragment fragment = null;

    public RelativeLayout progressBar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_new_album);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.fragment_container);

        progressBar = findViewById(R.id.rl_progress_bar);

        // Swallow touches while the progress overlay is shown
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Intent intent = getIntent();

        mode = intent.getIntExtra("Mode", 1);

        // Every callback below dereferences this album, so the caller must supply it.
        album = intent.getParcelableExtra("AlbumObject");

        FragmentManager fm = getSupportFragmentManager();

        fragment = NewAlbumFragment.newInstance(mode, new NewAlbumFragment.Chanel() {

            // Stored on the callback object so that the asynchronous post callback can read the
            // lists passed to onLogsSelected.
            ArrayList<LogObject> logs;
            ArrayList<LogObject> removedLogs;

            @Override
            public void onBuddiesSelected(ArrayList<UserObject> users) {



                // The count is raised and saved before the participants get their copies. Example:
                // 4 participants plus 2 users gives 6.
                album.setNumOfParti(album.getNumOfParti() + users.size());
                // Both calls receive null instead of a map, so these writes are not batched
                // together.
                AlbumAccessManager.getInstance().updateParticipantCount(album,null);
                AlbumAccessManager.getInstance().addParticipants(album,users,null);

                getIntent().putExtra("AlbumObject",album);
                // The reply marks the album as being in mode 2 for the caller.
                getIntent().putExtra("Mode",2);

                setResult(RESULT_OK,getIntent());
                finish();

            }


            @Override
            public void onLogsSelected(ArrayList<LogObject> remainder, ArrayList<LogObject> removeTarget) {

                logs = remainder;
                removedLogs = removeTarget;

                progressBar.setVisibility(View.VISIBLE);

                // Sorts the caller's remainder list in place, ascending by start, so the first
                // entry is the earliest log and the last is the one that starts latest.
                Collections.sort(logs, new Comparator<LogObject>() {
                    @Override
                    public int compare(LogObject log1, LogObject log2) {
                        return log1.getStart().compareTo(log2.getStart());
                    }
                });

                PostRequestTask.PostCallback callback;

                callback = new PostRequestTask.PostCallback() {
                    @Override
                    public void onResponse(String result) {
                        if (!result.equals("OK")) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),"ERR",Toast.LENGTH_LONG).show();
                            return;
                        }

                        // An empty list leaves the cover and the dates untouched; only the
                        // removals are then applied.
                        if (logs.size() != 0) {
                            // The cover becomes the first media file of the earliest log, owned by
                            // the current user.
                            if (logs.get(0).getMediaList().size() != 0) {
                                album.setCoverImgFileName(((MediaObject) logs.get(0).getMediaList().get(0)).getFileName());
                                album.setCoverImgOwnerUid(StringUtil.currentUid());
                            }
                            // Dates are compared as strings, so their text order must match time
                            // order. An empty start takes the range from the first and last logs.
                            // Otherwise the range only widens: the start moves earlier and the end
                            // moves later. The end is taken from the log that starts last.
                            if (album.getStartDate().equals("")) {
                                album.setStartDate(logs.get(0).getLogStartDate());
                                album.setEndDate(logs.get(logs.size() - 1).getLogEndDate());
                            } else {
                                if (album.getStartDate().compareTo(logs.get(0).getLogStartDate()) > 0) {
                                    album.setStartDate(logs.get(0).getLogStartDate());
                                }

                                String end = album.getEndDate();
                                if (end.compareTo(logs.get(logs.size() - 1).getLogEndDate()) < 0) {
                                    album.setEndDate(logs.get(logs.size() - 1).getLogEndDate());
                                }
                            }
                        }

                        // Collects the info update, the added logs and the removed ids into one
                        // map for a single write.
                        Map<String,Object> values = new HashMap<>();
                        AlbumAccessManager.getInstance().updateAlbumInfo(album,values);
                        AlbumAccessManager.getInstance().addLogsToAlbum(album,logs,values);

                        ArrayList<String> removeLogIDs = new ArrayList<>();
                        for (LogObject removeLogs : removedLogs) {
                            removeLogIDs.add(Long.toString(removeLogs.getLogID()));
                        }
                        AlbumAccessManager.getInstance().removeLogsFromAlbum(album.getId(),removeLogIDs,values);

                        // init runs before rootRef is used. While overrideActive is set no write
                        // happens, yet the activity still reports RESULT_OK.
                        FirebaseHelper.getInstance().init();
                        if (!FirebaseHelper.overrideActive) {
                            FirebaseHelper.rootRef.updateChildren(values);
                        }

                        getIntent().putExtra("AlbumObject",album);

                        setResult(RESULT_OK,getIntent());
                        finish();

                    }
                };

                // Ids are gathered in sorted order and sent as one comma-joined string.
                ArrayList<String> logIds = new ArrayList<>();

                for (LogObject log : logs) {
                    logIds.add(Long.toString(log.getLogID()));
                }

                PostRequestTask  task = new PostRequestTask(getApplicationContext(), "https://cloud-functions.example/append_logs_to_album", callback);

                // With no logs to add, the request is skipped and the callback runs at once, still
                // removing the deselected logs.
                if (logIds.size() == 0) {
                    callback.onResponse("OK");
                }
                else {
                    task.execute(
                            "userID", StringUtil.currentUid(),
                            "logIDs", TextUtils.join(",", logIds),
                            "albumID", album.getId()
                    );
                }


            }

            @Override
            public AlbumObject getAlbum() {
                return album;
            }

            @Override
            public void onFinished() {
                // Returns the album as it stands, with no database writes.
                getIntent().putExtra("AlbumObject",album);

                setResult(RESULT_OK,getIntent());
                finish();
            }
        });


        setSupportActionBar(toolbar);

        toolbarController = new ToolbarController(this, toolbar);

        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();

        // The fragment supplies the toolbar fields and the stored value that is selected by
        // default.
        fields.addAll(fragment.getToolbarFields(getApplicationContext()));

        toolbarController.setFields(fields, fragment.getDefaultValue());


        // The fragment is attached only after the toolbar has been configured from it.
        fm.beginTransaction()
                .replace(R.id.fragment_container,fragment)
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
