package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.cloud.FirebaseHelper;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

/**
 * Callback for the user lookup: on success stores the user on the adapter, on failure logs and
 * tells the user to restart.
 */
public class CommentAdapter$1 extends FirebaseHelper.ValueCallback
{
    public Activity activity;
    public CommentAdapter adapter;

    @Override
    public void onData(DataSnapshot data)
    {
        // Existing rows are not notified, so they pick up this user only when rebound.
        adapter.user = data.getValue(UserObject.class);
    }



    @Override
    public void onError(DatabaseError error)
    {
        Log.e("CommentAdapter", error.getMessage());
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity, activity.getString(R.string.error_restart), 0).show();
    }
}
