/*
 * Applies the dive settings from a cloud database read to a SharedDivingSession. onData uses the
 * stored ConfigObject and onError falls back to a default one. Both hide the loading indicator and
 * derive the same session fields in the same way, so the session has usable settings whichever way
 * the read ends.
 */
package com.vallerix.divecomputer.android.diving;

import android.util.Log;

import app.cloud.FirebaseHelper;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class ConfigCallback extends FirebaseHelper.ValueCallback {

    /**
     * Must be assigned before the read completes, because both callbacks dereference it and its
     * activity without a null check.
     */
    public SharedDivingSession session;

    @Override
    public void onData(DataSnapshot snapshot) {
        session.mDivingActivity.showLoading(false);
        // A snapshot with no value maps to null, and then the defaults of a fresh ConfigObject are
        // used instead.
        ConfigObject configObject = snapshot.getValue(ConfigObject.class);
        if (configObject == null) {
            configObject = new ConfigObject();
        }
        session.unitSystem = configObject.getUnitSystem();
        session.computerMode = configObject.getComputerMode();
        session.gasO2Percent = configObject.getNitrox();
        session.mHousingMode = configObject.getHousingMode();

        // An oxygen share of 0 counts as unset and becomes 21 percent. For example, a stored
        // nitrox of 0 gives 21 and a stored 32 stays 32.
        if ( session.gasO2Percent == 0 ) {
            session.gasO2Percent = 21;
        }
        session.mCameraInterval = configObject.getFocusInterval();
        // A focus interval of 0 is replaced by 1 so the camera interval is never zero.
        if ( session.mCameraInterval == 0.0f ) {
            session.mCameraInterval = 1;
        }
        // unitSystem 0 means metric and seaType 0 means salt water; any other value selects the
        // other unit or fresh water.
        session.metric = (session.unitSystem == 0);
        session.saltWater = (configObject.getSeaType() == 0);
        session.filterApplyOn = (configObject.isFilterApplyOn());
    }

    @Override
    public void onError(DatabaseError error) {
        Log.e("SharedDivingSession", error.getMessage());
        session.mDivingActivity.showLoading(false);
        // After the error toast the session still gets complete default settings, so the dive
        // screen can go on.
        session.showToast(R.string.db_error_config);

        ConfigObject configObject = new ConfigObject();
        session.unitSystem = configObject.getUnitSystem();
        session.computerMode = configObject.getComputerMode();
        session.mHousingMode = configObject.getHousingMode();
        session.gasO2Percent = configObject.getNitrox();
        if ( session.gasO2Percent == 0 ) {
            session.gasO2Percent = 21;
        }
        session.mCameraInterval = configObject.getFocusInterval();
        if ( session.mCameraInterval == 0.0f ) {
            session.mCameraInterval = 1;
        }
        session.metric = (session.unitSystem == 0);
        session.saltWater = (configObject.getSeaType() == 0);
        session.filterApplyOn = (configObject.isFilterApplyOn());
    }
}
