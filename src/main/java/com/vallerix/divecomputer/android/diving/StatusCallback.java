/*
 * Loads the diver's saved dive status from a cloud database read into the session's mDivingStatus.
 * Both callbacks hide the loading indicator and leave the field non-null, falling back to an empty
 * DivingStatusObject.
 */
package com.vallerix.divecomputer.android.diving;

import android.util.Log;

import app.cloud.FirebaseHelper;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class StatusCallback extends FirebaseHelper.ValueCallback {

    public SharedDivingSession session;

    @Override
    public void onData(DataSnapshot snapshot) {
        session.mDivingActivity.showLoading(false);
        // A mapping failure is only printed; the field then keeps its previous value, which is
        // replaced only if it is null.
        try {
            session.mDivingStatus = snapshot.getValue(DivingStatusObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (session.mDivingStatus == null) {
            session.mDivingStatus = new DivingStatusObject();
        }
    }

    @Override
    public void onError(DatabaseError error) {
        session.mDivingActivity.showLoading(false);
        // On error any previous status is discarded for an empty one before the message is shown.
        session.mDivingStatus = new DivingStatusObject();
        Log.e("SharedDivingSession", error.getMessage());
        session.showToast(R.string.db_error_can_not_use);
    }
}
