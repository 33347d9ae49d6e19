/*
 * Lists the logs of one trip, first from the copies carried in the trip and then from the full
 * logs loaded from the cloud. logs, the adapter and myLogsInAlbum are kept in step. A row tap
 * opens the detail screen, and a log returned from it replaces the row with the same id. A log
 * written by hand is appended and also set as the trip's log list. Album mode exists only when the
 * caller passed myLogsInAlbum: ids are held as strings of getLogID, a long press toggles
 * membership, and member rows are tinted.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.cloud.FirebaseHelper;
import app.cloud.LogSync;
import app.util.LifeControlActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.TripObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * The logs of one trip ("TripObject"), started by the trip list (request 904). A tap opens the
 * log's detail screen; "New" writes a log by hand (NewLogActivity). When the trip list picks logs for an album it passes the album's log ids in
 * "myLogsInAlbum": a long press then adds or removes a log. Leaving returns RESULT_OK with
 * "tripId" and the (possibly edited) "myLogsInAlbum".
 */
public class LogListActivity extends LifeControlActivity {

    public Toolbar toolbar;
    public ListView logListView;
    public TripObject trip;
    public ArrayList<LogObject> logs = new ArrayList<>();
    /**
     * Null outside album mode. The long-press handler and the row tint test for null to tell the
     * modes apart.
     */
    public HashSet<String> myLogsInAlbum;
    public ArrayAdapter<LogObject> adapter;

    /**
     * Item id of the single menu entry added in onCreateOptionsMenu, which opens NewLogActivity.
     */
    public static final int MENU_NEW_LOG = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_list);
        toolbar = findViewById(R.id.toolbar);
        logListView = findViewById(R.id.lv_logs);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        trip = getIntent().getParcelableExtra("TripObject");
        ArrayList<String> albumLogs = getIntent().getStringArrayListExtra("myLogsInAlbum");
        if (albumLogs != null) myLogsInAlbum = new HashSet<>(albumLogs);
        if (trip != null) {
            getSupportActionBar().setTitle(trip.getTripTitle());
            // The trip's own copies are shown at once, before the cloud load replaces them.
            if (trip.getLogs() != null) logs.addAll(trip.getLogs());
        }

        // ArrayAdapter works on the same logs list object, so changing logs and then calling
        // notifyDataSetChanged refreshes the rows.
        adapter = new ArrayAdapter<LogObject>(this, android.R.layout.simple_list_item_1, logs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                LogObject log = logs.get(position);
                // The row text is the 1-based position, start date, start and end time, then the
                // location, or nothing when it is null. Position 0 shows as "#1  ...".
                view.setText(String.format(Locale.ENGLISH, "#%d  %s %s ~ %s  %s", position + 1,
                        log.getLogStartDate(), log.getLogStartTime(), log.getLogEndTime(),
                        log.getLogLocation() == null ? "" : log.getLogLocation()));
                // Ids are compared as strings built with + "", the same form the long press
                // stores.
                boolean inAlbum = myLogsInAlbum != null && myLogsInAlbum.contains(log.getLogID() + "");
                view.setBackgroundColor(inAlbum ? Color.rgb(0xBB, 0xDE, 0xFB) : Color.TRANSPARENT);
                return view;
            }
        };
        logListView.setAdapter(adapter);
        // the trip holds a short copy of each log; the rows and the detail screen use the full logs
        if (trip != null) {
            LogSync.getInstance().loadLogsForTrip(trip.getTripID(), new FirebaseHelper.ValueCallback() {
                @Override
                public void onData(DataSnapshot snapshot) {
                    // The loaded children replace the whole list, and entries marked deleted are
                    // skipped.
                    logs.clear();
                    for (DataSnapshot child : snapshot.getChildren()) {
                        LogObject log = child.getValue(LogObject.class);
                        if (!log.isDeleted()) logs.add(log);
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(DatabaseError error) {
                }
            });
        }

        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LogListActivity.this, LogInfoActivity.class);
                intent.putExtra("LogObject", logs.get(position));
                intent.putExtra("toolbarTitle", trip == null ? "" : trip.getTripTitle());
                startActivityForResult(intent, 905);
            }
        });
        logListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (myLogsInAlbum == null) return false;
                String logId = logs.get(position).getLogID() + "";
                // remove returns false when the id was absent, so one long press adds the id and
                // the next removes it. Returning true consumes the long press, so the tap handler
                // does not also open the detail screen.
                if (!myLogsInAlbum.remove(logId)) myLogsInAlbum.add(logId);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a log written by hand
        if (requestCode == 906 && resultCode == Activity.RESULT_OK && data != null) {
            LogObject created = data.getParcelableExtra("LogObject");
            if (created != null) {
                logs.add(created);
                // trip.setLogs receives the list the rows show, so the trip and the screen agree
                // on the new log.
                if (trip != null) trip.setLogs(logs);
                adapter.notifyDataSetChanged();
            }
        }
        // the detail screen returns its launch intent, holding the log it showed
        if (requestCode == 905 && resultCode == Activity.RESULT_OK && data != null) {
            LogObject edited = data.getParcelableExtra("LogObject");
            if (edited != null) {
                for (int i = 0; i < logs.size(); i++) {
                    // If no row has the returned id, nothing is replaced and only a redraw
                    // happens.
                    if (logs.get(i).getLogID() == edited.getLogID()) {
                        logs.set(i, edited);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The entry's text comes from the new_trip string resource, and it always shows in the
        // action bar.
        menu.add(Menu.NONE, MENU_NEW_LOG, Menu.NONE, R.string.new_trip).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == MENU_NEW_LOG) {
            Intent intent = new Intent(this, NewLogActivity.class);
            intent.putExtra("TripObject", trip);
            startActivityForResult(intent, 906);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        // -1 stands for no trip. Outside album mode the album list is sent empty rather than null;
        // otherwise it is a copy of the set, in no fixed order.
        result.putExtra("tripId", trip == null ? -1L : trip.getTripID());
        result.putStringArrayListExtra("myLogsInAlbum", myLogsInAlbum == null ? new ArrayList<String>() : new ArrayList<>(myLogsInAlbum));
        setResult(Activity.RESULT_OK, result);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it. The Up arrow also comes through here.
        super.onBackPressed();
    }
}
