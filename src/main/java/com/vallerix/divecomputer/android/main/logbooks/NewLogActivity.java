/*
 * Collects a hand-written log through NewLogAdapter, which holds the log being built (logObject)
 * and its input views. Helper screens feed it: a weather dialog, DivingTypeActivity (910),
 * DetailInfoActivity (909), DivingNoteActivity (911) and a media gallery (1). Each result is
 * written into adapter.logObject and shown in the adapter's views. saveLog checks the required
 * fields, builds the final log, numbers the profile samples, and puts the samples, the log and its
 * trip into one update map. The cloud receives that map in a single updateValues call.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.DiveDataSync;
import app.cloud.FirebaseHelper;
import app.cloud.LogSync;
import app.login.AppUtils;
import app.util.LifeControlActivity;

import com.erikagtierrez.multiple_media_picker.Gallery;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.main.logbooks.adapters.NewLogAdapter;
import com.vallerix.divecomputer.android.main.logbooks.adapters.WeatherAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a log by hand for the trip passed in "TripObject": date, entry time, weather, location,
 * diving types, equipment, note, photos and a dragged depth/time profile (NewLogAdapter). Save
 * writes the log and its profile to the cloud and returns RESULT_OK with "LogObject".
 */
public class NewLogActivity extends LifeControlActivity {

    /** true while a log (not a plan) is being built; the graph builder places photos on the profile then. */
    public static boolean logTypeFlag = true;

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public NewLogAdapter adapter;
    public TripObject trip;
    public AlertDialog weatherDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_log);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv_newlog);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        trip = getIntent().getParcelableExtra("TripObject");
        // Reset on each start because the static value outlives any single screen.
        logTypeFlag = true;

        adapter = new NewLogAdapter(this);
        // Four columns, so the photos after the header wrap in rows of four.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        // the info header spans the whole row, photos take one cell each
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The weather dialog is built once here and reused each time the weather row is tapped.
        View weatherDialogView = getLayoutInflater().inflate(R.layout.dialog_weather_select, null);
        RecyclerView weatherRecycler = weatherDialogView.findViewById(R.id.recyclerview);
        weatherRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        weatherRecycler.setAdapter(new WeatherAdapter(this));
        weatherDialog = new AlertDialog.Builder(this).create();
        weatherDialog.setView(weatherDialogView);
    }

    // XML onClick handler of the input rows in layout_newlog_info
    public void onInfoItemClick(View v) {
        int id = v.getId();
        if (id == R.id.di_date) {
            adapter.showDatePicker(trip);
        } else if (id == R.id.di_entry_time) {
            adapter.showEntryTimePicker();
        } else if (id == R.id.di_weather) {
            weatherDialog.show();
        } else if (id == R.id.di_location) {
            final EditText input = new EditText(this);
            // The dialog opens with the current location. OK stores the trimmed text in the
            // adapter, shows it and marks the row selected; Cancel changes nothing.
            if (adapter.location != null) input.setText(adapter.location);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.location)
                    .setView(input)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        adapter.location = input.getText().toString().trim();
                        adapter.locationView.setText(adapter.location);
                        adapter.locationView.select();
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else if (id == R.id.di_dive_type) {
            Intent intent = new Intent(this, DivingTypeActivity.class);
            // The current tag list goes out and comes back whole under the same key, so the
            // returned list replaces the log's list.
            intent.putExtra("dataSet", adapter.logObject.getTagList());
            startActivityForResult(intent, 910);
        } else if (id == R.id.di_detail_info) {
            LogObject log = adapter.logObject;
            Intent intent = new Intent(this, DetailInfoActivity.class);
            intent.putExtra("dbLogAirMix", log.getLogAirMix());
            intent.putExtra("dbLogExposureProtection", log.getLogExposureProtection());
            intent.putExtra("dbLogThickness", log.getLogThickness());
            intent.putExtra("dbLogWeights", log.getLogWeights());
            // The 909 branch reads these back with getIntExtra and getFloatExtra. The extra types
            // must match on both sides, or the read returns its default.
            intent.putExtra("dbLogNitrox", (int) log.getLogNitroxLevel());
            intent.putExtra("dbLogVisibility", (float) adapter.visibility);
            startActivityForResult(intent, 909);
        } else if (id == R.id.di_dive_note) {
            Intent intent = new Intent(this, DivingNoteActivity.class);
            intent.putExtra("diving_note", adapter.logObject.getLogDivingNote());
            startActivityForResult(intent, 911);
        } else if (id == R.id.di_add_media) {
            Intent intent = new Intent(this, Gallery.class);
            // Request code 1 is the gallery, and its chosen paths arrive under "result".
            intent.putExtra("title", "Select media");
            startActivityForResult(intent, 1);
        }
    }

    /** Called by WeatherAdapter with the chosen weather index. */
    public void setAdapterMode(int weather) {
        adapter.setWeather(weather);
    }

    public void dismissWeatherDialog() {
        weatherDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is dropped before the request code is checked, so every
        // branch below can read data.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        LogObject log = adapter.logObject;
        if (requestCode == 909) {
            log.setLogAirMix(data.getIntExtra("dbLogAirMix", 0));
            log.setLogExposureProtection(data.getIntExtra("dbLogExposureProtection", 0));
            log.setLogThickness(data.getIntExtra("dbLogThickness", 0));
            log.setLogWeights(data.getIntExtra("dbLogWeights", 0));
            log.setLogNitroxLevel(data.getIntExtra("dbLogNitrox", 0));
            // the new log's visibility is the seek bar's, which saveLog reads
            adapter.visibilitySeekBar.setProgress((int) data.getFloatExtra("dbLogVisibility", 0f));
            adapter.setGasInfo(log.getLogAirMix(), (int) log.getLogNitroxLevel(), log.getLogExposureProtection(), log.getLogThickness(), log.getLogWeights());
        } else if (requestCode == 910) {
            ArrayList<String> types = (ArrayList<String>) data.getSerializableExtra("dataSet");
            log.setTagList(types);
            // The same list goes to the log and to the adapter's view, and the row is then marked
            // selected.
            adapter.setDivingTypes(types);
            adapter.diveTypeView.select();
        } else if (requestCode == 911) {
            // A missing extra sets the note to null.
            log.setLogDivingNote(data.getStringExtra("diving_note"));
            adapter.setDiveNote(log.getLogDivingNote());
        } else if (requestCode == 1) {
            // The adapter appends the new paths. A full refresh is used because the new grid cells
            // follow the header.
            adapter.addPhotos(data.getStringArrayListExtra("result"));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save) {
            saveLog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Date and entry time are required: the first one missing shakes and nothing is saved.
     */
    public void saveLog() {
        // getFirstUnsetView returns null when every required view is set. Otherwise that view
        // shakes, a toast shows the warning, and nothing is saved.
        View unset = adapter.getFirstUnsetView();
        if (unset != null) {
            unset.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            Toast.makeText(getApplicationContext(), R.string.new_log_required_warning, Toast.LENGTH_SHORT).show();
            return;
        }
        LogObject log = adapter.buildLogObject();
        // as the dive computer gives it: the dive's start, local time, in ms (the albums read the day from it)
        log.setLogID(AppUtils.withTimezoneOffset(log.getStart().getTime()));
        // getCurrentUser is dereferenced directly, so a signed-in user is a precondition of
        // saving.
        log.setLogUid(FirebaseHelper.getInstance().getCurrentUser().getUid());
        if (trip != null) log.setLogTripId(trip.getTripID());
        // imgCount is the number of chosen photo paths.
        log.setImgCount(adapter.getPhotoPaths().size());

        Map<String, Object> updateMap = new HashMap<>();
        // The profile samples are built together with the resolved photo paths.
        ArrayList<DiveDataObject> diveData = adapter.getDiveDataObjects(adapter.getResolvedPhotoPaths());
        // samples are numbered from 1 in time order, as the log detail screen reads them
        for (int i = 0; i < diveData.size(); i++) {
            DiveDataObject sample = diveData.get(i);
            sample.setDiveDataDbId(i + 1);
            // Each sample carries the log id set above, so setLogID must run before this loop.
            // With three samples the ids are 1, 2 and 3, all with the same log id.
            sample.setDiveLogId(log.getLogID());
            DiveDataSync.getInstance().saveDiveData(sample, updateMap);
        }
        // The samples, the log and its trip go into one updateMap, which updateValues then sends
        // as a single update.
        LogSync.getInstance().saveLogAndTrip(log, updateMap);
        FirebaseHelper.getInstance().updateValues(updateMap);

        Intent result = new Intent();
        // LogListActivity, which starts this screen with request 906, appends the returned log to
        // its rows.
        result.putExtra("LogObject", log);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
