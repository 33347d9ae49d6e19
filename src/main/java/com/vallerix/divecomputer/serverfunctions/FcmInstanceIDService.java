package com.vallerix.divecomputer.serverfunctions;

import android.Manifest;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.cloud.DbPaths;
import app.cloud.FirebaseHelper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/*
*   Class: FcmInstanceIDService (extends FirebaseInstanceIdService)
*   Description: Listen to Token Updates then Renew User's Token
*   Processing:
*       OnTokenRefresh : Check Permission and Refresh Token
* */
public class FcmInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        //check permission
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The token is fetched only after the permission check, so without READ_PHONE_STATE
        // nothing is read or stored.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Log new Token on logCat
        Log.d("FcmInstanceIDService", "Refreshed token: " + refreshedToken);
        // Child postfixed with DeviceID
        TelephonyManager phoneManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE, and from Android 10 it throws for this app even so.
        String deviceId = null;
        try {
            deviceId = phoneManager.getDeviceId();
        } catch (SecurityException e) {
            Log.w("FcmInstanceIDService", "getDeviceId", e);
        }
        if(deviceId == null)
            return;
        FirebaseHelper helper = FirebaseHelper.getInstance();
        // The token is stored under deviceTokens keyed by device ID, and only while a user is
        // signed in; otherwise the refresh is dropped.
        if(helper.getCurrentUser() != null)
            helper.setChildValue(DbPaths.userTextPath, deviceId, refreshedToken);

    }
}
