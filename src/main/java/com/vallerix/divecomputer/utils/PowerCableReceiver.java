/*
 * Decides on each broadcast which of three background services to launch, based on sign-in,
 * network and preference state. Each condition is checked on its own, so one broadcast can start
 * several services. The login service and the media move service exclude each other, because one
 * needs no Firebase user and the other needs one. isServiceRunning guards each start, so a service
 * that is already running gets no repeat onStartCommand from a later broadcast.
 */
package com.vallerix.divecomputer.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.login.AppUtils;

import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.firebaseStorage.MediaUploadService;
import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;

/*
    On receive, starts the media upload, background login and media file move services
    when they are needed and not already running.
*/


public class PowerCableReceiver extends BroadcastReceiver {
    /**
     * Scans running services for an exact class-name match. From Android O, getRunningServices
     * returns only the caller's own services, which covers all three services checked here.
     */
    public final boolean isServiceRunning(Context context, Class<?> obj) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (obj.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Has to run first because the third check reads SharedPreferenceHelper.instance.
        SharedPreferenceHelper.init(context);
        if(AppUtils.isWifiConnected(context) && FirebaseAuth.getInstance().getCurrentUser() != null
                && MediaUploadService.isImageUploadAvailable() && !isServiceRunning(context, MediaUploadService.class)) {
            Intent i = new Intent(context, MediaUploadService.class);
            // On O and later a start from the background has to use startForegroundService. The
            // login and media move services call startForeground at the top of onStartCommand, as
            // that API requires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(i);
            }else{
                context.startService(i);
            }
        }
        // Only the presence of the Facebook token is checked here; BackgroundLoginService itself
        // skips sign-in when the token has expired.
        if(FirebaseAuth.getInstance().getCurrentUser() == null && AccessToken.getCurrentAccessToken() != null
                && !isServiceRunning(context, BackgroundLoginService.class)) {
            Intent i = new Intent(context, BackgroundLoginService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(i);
            }else{
                context.startService(i);
            }
        }
        // The flag defaults to false, so this start repeats on each broadcast until
        // BackgroundImageMoveService sets it in the "once" preferences.
        if(FirebaseAuth.getInstance().getCurrentUser() != null && !SharedPreferenceHelper.instance.getBoolean("isMediaFileRestoreDone", false, "once")
                && !isServiceRunning(context, BackgroundImageMoveService.class)) {
            Intent i = new Intent(context, BackgroundImageMoveService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(i);
            }else{
                context.startService(i);
            }
        }
    }

}
