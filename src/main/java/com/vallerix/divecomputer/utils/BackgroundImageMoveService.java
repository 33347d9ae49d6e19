/*
 * Renames stored media records whose file type is 4 but whose name still carries the "IMG_"
 * prefix, and moves each local file to match, all while running as a foreground service.
 * onStartCommand shows a notification and queries every media record through MediaRecordWriter.
 * The callback renames files one by one while gathering every database change into one map, which
 * is written in a single updateChildren call. The "isMediaFileRestoreDone" flag in the "once"
 * preferences is set only after an empty result or a completed pass, and PowerCableReceiver reads
 * it to decide whether to start this service again.
 */
package com.vallerix.divecomputer.utils;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.cloud.FirebaseHelper;
import app.cloud.MediaRecordWriter;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.HashMap;

public class BackgroundImageMoveService extends Service {

    public NotificationCompat.Builder notificationBuilder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setContentTitle(getString(R.string.auto_login))
                .setContentText(getString(R.string.login_process))
                .setSmallIcon(R.mipmap.ic_notification_notice)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_diveroid_shadow))
                .setColor(Color.parseColor("#00A99D"));
        // This has to come before the asynchronous query because the receiver starts the service
        // with startForegroundService on O and later, which requires a foreground notification
        // soon after start.
        startForeground(99384,notificationBuilder.build());

        MediaRecordWriter.getInstance().queryAll(new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot snapshot) {
                Boolean done = true;
                // Nothing is stored, so there is nothing to convert, and the job is marked done
                // straight away.
                if(!snapshot.exists() && !snapshot.hasChildren()) {
                    SharedPreferenceHelper.instance.putBoolean("isMediaFileRestoreDone", done, "once");
                    stopForeground(true);
                    stopSelf();
                    return;
                }
                HashMap<String, Object> updates = new HashMap<>();

                // Records are nested two levels deep: each top-level child groups media entries,
                // and a child without children is skipped.
                for(DataSnapshot child : snapshot.getChildren()) {
                    if (!child.hasChildren())
                        continue;
                    for (DataSnapshot refChild : child.getChildren()){
                        MediaObject imageObject = refChild.getValue(MediaObject.class);
                        if (imageObject.getFileType() == 4 && imageObject.getFileName().contains("IMG_")) {
                            String oldPath = imageObject.getFileName();
                            // replace changes every occurrence, so "IMG_12.jpeg" becomes
                            // "VID_12.mp4"; a name without ".jpeg" keeps its extension and only
                            // the prefix changes.
                            String newPath = oldPath.replace("IMG_", "VID_").replace(".jpeg", ".mp4");
                            imageObject.setFileName(newPath);
                            // The new path is passed first and the old path second. The record's
                            // name is changed in memory and only stored when the collected updates
                            // are written after the loop.
                            MediaFileControl.moveMediaFiles(newPath, oldPath);
                            MediaRecordWriter.getInstance().updateFileName(imageObject, updates);
                        }
                    }
                }
                // All renames are applied in one multi-path write after the loop. When
                // overrideActive is set, the database write is skipped, even though the files have
                // already been moved and the done flag is still set.
                FirebaseHelper.getInstance().init();
                if(!FirebaseHelper.overrideActive)
                    FirebaseHelper.rootRef.updateChildren(updates);
                SharedPreferenceHelper.instance.putBoolean("isMediaFileRestoreDone", done, "once");
                stopForeground(true);
                stopSelf();
            }

            @Override
            public void onError(DatabaseError databaseError) {
                // An error stops the service without setting the done flag, so the receiver's next
                // broadcast starts another attempt.
                Log.e("ImageMoveService", databaseError.getMessage());
                stopForeground(true);
                stopSelf();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
