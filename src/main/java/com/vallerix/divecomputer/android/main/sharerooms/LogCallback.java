/*
 * Walks the activity's trips one at a time: each response advances the shared tripIndex. An empty
 * result queries the next trip with a new LogCallback. A non-empty result appends the non-deleted
 * logs to the activity's logs and starts media loading through loadNextLog. Errors are only
 * logged.
 */
package com.vallerix.divecomputer.android.main.sharerooms;

import android.util.Log;

import app.cloud.FirebaseHelper;
import app.cloud.LogSync;

import com.vallerix.divecomputer.android.Objects.LogObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class LogCallback extends FirebaseHelper.ValueCallback {
    private final MyAlbumActivityTemp activity;

    public LogCallback(MyAlbumActivityTemp activity) {
        this.activity = activity;
    }

    @Override
    public void onData(DataSnapshot snapshot) {
        // tripIndex is advanced before the result is checked, so afterwards it already names the
        // next trip to query, e.g. after trip 0 answers empty, trip 1 is requested.
        activity.tripIndex++;
        if (snapshot.getChildrenCount() == 0) {
            if (activity.trips.size() > activity.tripIndex) {
                // query next trip
                LogSync.getInstance().loadLogsForTrip(activity.trips.get(activity.tripIndex).getTripID(),
                        new LogCallback(activity));
            }
        } else {
            for (DataSnapshot out : snapshot.getChildren()) {
                if (out.getValue(LogObject.class).isDeleted())
                    continue;
                activity.logs.add(out.getValue(LogObject.class));
            }
            activity.loadNextLog();
        }
    }

    @Override
    public void onError(DatabaseError databaseError) {
        Log.e("MyAlbumActivity", databaseError.getMessage());
    }
}
