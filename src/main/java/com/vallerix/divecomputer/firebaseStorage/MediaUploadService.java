/*
 * Runs an Android foreground service that uploads queued media files to Firebase Storage, one file
 * at a time and strictly in queue order. onStartCommand calls startUploadQueue, which takes its
 * queue from LogShareManager.mergedMedia or from syncTable, posts a progress notification and
 * starts uploadCurrentItem. For the head item, uploadCurrentItem reads a database value at a path
 * built from the item's IDs and uploads a resized JPEG only when that value names the item's file.
 * The upload listeners then call onItemUploaded, which drops the head and loops, or they call
 * finishWithStatus, which ends the run. The static counters, notification builder and notification
 * manager are shared by every step.
 */
package com.vallerix.divecomputer.firebaseStorage;

import app.session.SessionHolder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.cache.MediaStorage;
import app.cache.SyncDatabase;
import app.cache.SyncItem;
import app.cloud.DbPaths;
import app.cloud.FirebaseHelper;
import app.login.AppUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.main.logbooks.LogShareManager;
import com.vallerix.divecomputer.android.untilogin.InitialActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * onBind returns null, so the service cannot be bound; it is driven only by start intents, and it
 * reports progress through the ProgressListener taken from LogShareManager.
 */
public class MediaUploadService extends Service {

    private static final String TAG = "MediaUploadManager";

    /**
     * Reset to 0 on each start and incremented once per head item that is dropped, whether it was
     * uploaded or skipped.
     */
    public static int uploadedCount = 0;
    /**
     * Fixed at the queue size when the queue starts, so the notification reads, for example,
     * "(2/5)" after two of five items.
     */
    public static int totalCount = 0;

    /**
     * Assigned only after startUploadQueue returns true; finishWithStatus passes it to stopSelf,
     * which stops the service only if no newer start has arrived.
     */
    public int startId;
    /**
     * The head of this queue at index 0 is always the item being processed; onItemUploaded removes
     * it and finishWithStatus sets the list to null.
     */
    public ArrayList<SyncItem> pendingItems;

    public Context context;
    public ProgressListener listener;
    /**
     * Set by onDestroy and checked in onItemUploaded, so the next completed item ends the run with
     * STATUS_PAUSED instead of continuing the chain.
     */
    public boolean stopped = false;

    /**
     * Set when the start action is "DATAUSE"; it lets isNetworkAllowed accept any connection
     * instead of Wi-Fi only.
     */
    public boolean dataUseOnly = false;
    /**
     * Filled just before startUploadQueue returns false; onStartCommand passes it to
     * finishWithStatus as the alert text.
     */
    public String errorMessage = "";

    /**
     * Holds the resized full image written for upload so the success, failure and pause listeners
     * can delete it; it is null for thumbnails, so those stay on disk.
     */
    public File tempFile = null;

    public boolean startUploadQueue() {

        // A pending log-share list takes priority over the database, and its listener is used too;
        // on the database path the listener field keeps whatever value it already had.
        if (LogShareManager.mergedMedia != null) { //로그 공유 목록이 있으면 그 목록을 업로드
            pendingItems = LogShareManager.mergedMedia;
            listener = LogShareManager.uploadListener;

        }else {

            SQLiteDatabase db = SyncDatabase.getInstance(context).getReadableDatabase();
            // Rows come back lowest id first, so uploads follow that order.
            Cursor cursor = db.rawQuery("SELECT * FROM syncTable ORDER BY id ASC", null);
            ArrayList<SyncItem> list = new ArrayList<>();

            while (cursor.moveToNext()) {
                // getColumnIndex returns -1 for an absent column; the guarded fields below then
                // default to 0 or null, which steers uploadCurrentItem into a later branch, e.g. a
                // row without mediaID skips the activity-log branch.
                int rowId = cursor.getColumnIndex("id");
                int columnIdx1 = cursor.getColumnIndex("fileName");
                int columnIdx2 = cursor.getColumnIndex("mediaID");
                int columnIdx3 = cursor.getColumnIndex("albumID");
                int columnIdx4 = cursor.getColumnIndex("tripID");
                int columnIdx5 = cursor.getColumnIndex("logID");

                SyncItem item = new SyncItem(cursor.getInt(rowId), cursor.getString(columnIdx1));
                item.mediaID = columnIdx2 >= 0 ? cursor.getLong(columnIdx2) : 0;
                item.logID = columnIdx5 >= 0 ? cursor.getLong(columnIdx5) : 0;
                item.tripID = columnIdx4 >= 0 ? cursor.getLong(columnIdx4) : 0;
                item.albumID = columnIdx3 >= 0 ? cursor.getString(columnIdx3) : null;

                list.add(item);
            }

            cursor.close();
            // The cursor and database are closed before any upload starts, because all later work
            // uses the in-memory list.
            db.close();
            pendingItems = list;
        }

        Intent showTaskIntent = new Intent(this, InitialActivity.class);
        showTaskIntent.setAction("CloudServiceActivity");

        // Tapping the notification opens InitialActivity with action "CloudServiceActivity";
        // FLAG_UPDATE_CURRENT replaces any earlier intent with request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                showTaskIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The counters are reset before the notification is built, so it first shows "(0/N)" with
        // an empty progress bar.
        uploadedCount = 0;
        totalCount = pendingItems.size();

        notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Android 8.0 and later require a channel; the same notification id 145324 is reused by
        // onItemUploaded and finishWithStatus, so every update replaces a single notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "ImageUpload_Channel";
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "IMAGE UPLOAD",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("IMAGE UPLOAD Notification");
            notificationChannel.setLightColor(Color.CYAN);
            notificationChannel.canShowBadge();
            notificationChannel.setShowBadge(true);

            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContentTitle("IMAGE UPLOAD")
                    .setContentText(String.format(Locale.ENGLISH, "(%d/%d)", uploadedCount, totalCount))
                    .setSmallIcon(R.mipmap.ic_notification_image)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_diveroid_shadow))
                    .setColor(Color.parseColor("#00A99D"))
                    .setProgress(totalCount, uploadedCount, false)
                    .setContentIntent(contentIntent);

            startForeground(145324, notificationBuilder.build());

        }else { //오레오 이전

            notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setOngoing(true).setOnlyAlertOnce(true)
                    .setContentTitle("IMAGE UPLOAD")
                    .setContentText(String.format(Locale.ENGLISH, "(%d/%d)", uploadedCount, totalCount)).setSmallIcon(R.mipmap.ic_notification_image)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_diveroid_shadow))
                    .setColor(Color.parseColor("#00A99D"))
                    .setProgress(totalCount, uploadedCount, false)
                    .setContentIntent(contentIntent);

            startForeground(145324, notificationBuilder.build());

        }

        // The foreground notification is posted before these checks, so a failed start still
        // leaves finishWithStatus a notification to turn into the error message.
        if (!isNetworkAllowed()) {
            errorMessage = getString(R.string.media_upload_error_network);
            return false;
        }

        if (FirebaseHelper.getInstance().getCurrentUser() == null) {
            errorMessage = getString(R.string.media_upload_error_relaunch);
            return false;
        }

        Log.d(TAG, "total size: " +pendingItems.size());
        // An empty queue is reported as an error instead of finishing with STATUS_UPLOAD_COMPLETE.
        if (pendingItems.size() == 0) {
            errorMessage = getString(R.string.media_upload_error_nodata);
            return false;
        }

        // Returns true as soon as the first lookup is issued; the rest of the queue runs in
        // asynchronous callbacks.
        uploadCurrentItem();
        return true;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestory");

        // An upload already in flight is not cancelled; its completion reaches onItemUploaded,
        // which sees this flag and stops.
        stopped = true;

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // context must be set here, before startUploadQueue uses it for the database, the
        // notification and the network checks.
        context = getApplicationContext();

        // A null intent skips all work, so no queue is started.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("DATAUSE")) {
                dataUseOnly = true;
            }

            if (startUploadQueue()) {
                this.startId = startId;
                stopped = false;

            } else {
                finishWithStatus(STATUS_INTERNAL_ERROR, errorMessage);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Wi-Fi is always accepted, while mobile data passes only in DATAUSE mode; with dataUseOnly
     * false and only mobile data, this returns false.
     */
    public final boolean isNetworkAllowed() {
        if (dataUseOnly && AppUtils.isNetworkConnected(context))
            return true;
        if (AppUtils.isWifiConnected(context))
            return true;
        return false;
    }

    /**
     * Reports the final counts to the listener, drops the queue, removes the foreground
     * notification, reposts it as non-ongoing with the alert text, then clears the static builder
     * and manager so a later call skips the notification update.
     */
    public final void finishWithStatus(int status, String alert) {
        if (listener != null) listener.onStatusChanged(status, uploadedCount, totalCount, alert);

        pendingItems = null;

        stopForeground(true);

        if (notificationBuilder != null && notificationManager != null) {
            notificationBuilder.setOngoing(false);
            notificationBuilder.setContentText(alert);
            notificationBuilder.setProgress(0, 0, false);
            notificationManager.notify(145324, notificationBuilder.build());
            notificationBuilder = null;
            notificationManager = null;
        }

        stopSelf(startId);
    }

    /**
     * Static wrapper used by the upload listener fields to end the run on this instance.
     */
    public static void stopWithStatus(MediaUploadService self, int status, String alert) {
        self.finishWithStatus(status, alert);
    }

    /**
     * Called after a successful upload and also for skipped items, so skipped files still count
     * toward uploadedCount and their syncTable rows are still deleted.
     */
    public final void onItemUploaded() {
        if (stopped) {
            finishWithStatus(STATUS_PAUSED, "Stop this Service");
            return;
        }

        uploadedCount++;

        notificationBuilder.setContentText(String.format(Locale.ENGLISH, "(%d/%d)", uploadedCount, totalCount));

        if (listener != null) listener.onStatusChanged(STATUS_IN_PROGRESS, uploadedCount, totalCount, null);

        // For a queue of three, the first call leaves uploadedCount 1 and two items, so the chain
        // continues; the third call empties the list and finishes with STATUS_UPLOAD_COMPLETE.
        SyncItem uploadedItem = pendingItems.remove(0);
        SyncDatabase.getInstance(context).deleteRows(uploadedItem.fileName, 6);

        if (!pendingItems.isEmpty()) {
            notificationBuilder.setProgress(totalCount, uploadedCount, false);
            notificationManager.notify(145324, notificationBuilder.build());
            uploadCurrentItem();
        } else {
            finishWithStatus(STATUS_UPLOAD_COMPLETE, "Upload Complete");
        }
    }

    /**
     * Network permission is checked again for every item, so losing Wi-Fi partway through ends the
     * run with STATUS_INTERNAL_ERROR.
     */
    public final void uploadCurrentItem() {

        if (!isNetworkAllowed()) {
            finishWithStatus(STATUS_INTERNAL_ERROR, "Network is not available");
            return;
        }

        if (pendingItems.isEmpty()) return;

        final SyncItem item = pendingItems.get(0);
        String[] path;

        // Branches are tried in order: mediaID above 0, then a non-zero tripID, then a non-null
        // albumID, else the profile image. Each copies a path template, replaces placeholder
        // segments with IDs and uses the extra final slot for the field name; with logID 7 and
        // mediaID 42, ":lid" becomes "7", ":mid" becomes "42", and "fileName" is appended.
        if(item.mediaID > 0){ //activity Log 처리 logID로 처리된 이미지(mediaID 필요)
            path = new String[DbPaths.MEDIA_ITEM.length + 1];
            int i = 0;
            for (String dbPath : DbPaths.MEDIA_ITEM) {
                if(dbPath.equals(":lid")){
                    path[i] = Long.toString(item.logID);
                    i++;
                }else if(dbPath.equals(":mid")){
                    path[i] = Long.toString(item.mediaID);
                    i++;
                }else {
                    path[i] = dbPath;
                    i++;
                }
            }
            path[i] = "fileName";
        }else if(item.tripID != 0){ //trip 대표이미지는 대표이미지이름 쪽에 붙는다.
            path = new String[DbPaths.tripPath.length + 1];
            int i = 0;
            for (String dbPath : DbPaths.tripPath) {
                if(dbPath.equals(":tid")){
                    path[i] = Long.toString(item.tripID);
                    i++;
                }else {
                    path[i] = dbPath;
                    i++;
                }
            }
            path[i] = "coverImgFileName";
        } else if (item.albumID != null) { //album 대표이미지
            path = new String[DbPaths.USER_ALBUM.length + 1];
            int i = 0;
            for (String dbPath : DbPaths.USER_ALBUM) {
                if(dbPath.equals(":albumid")){
                    path[i] = item.albumID;
                    i++;
                }else {
                    path[i] = dbPath;
                    i++;
                }
            }
            path[i] = "coverImgFileName";
        } else { //profile image
            path = new String[DbPaths.userPath.length + 1];
            int i = 0;
            for (String dbPath : DbPaths.userPath)
                path[i++] = dbPath;
            path[i] = "profileImgName";
        }

        // The lookup result arrives asynchronously in onData or onError, and all later steps for
        // this item run from there.
        FirebaseHelper.getInstance().addValueListener(path, new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot snapshot) {
                // Strips "thumb_" from the item name and maps a stored ".mp4" to ".jpeg" before
                // comparing, so "thumb_abc.jpeg" matches a stored "abc.mp4". A missing or
                // different value skips the item without uploading.
                if (snapshot.exists() && item.fileName.replace("thumb_", "").equals(snapshot.getValue().toString().replace(".mp4", ".jpeg"))) {
                    File newFile = null;
                    String fileName = pendingItems.get(0).fileName;

                    // Thumbnail items drop everything up to the first underscore, so
                    // "thumb_abc.jpeg" looks up "abc.jpeg" under the thumbnail path (flag true).
                    if (fileName.contains("thumb_")) {
                        final File file = new File(MediaFileControl.getLocalMediaPath(fileName.substring(fileName.indexOf("_") + 1), true));

                        if (!file.exists()) {
                            //thumb이 없을 경우 일반 이미지에서 썸네일사이즈로 만듬

                            final File origin = new File(MediaFileControl.getLocalMediaPath(fileName.substring(fileName.indexOf("_") + 1), false));
                            if (origin.exists()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // inSampleSize 2 halves each side on decode; if both sides still
                                // exceed 640 and 360, the bitmap is scaled to exactly 640x360. A
                                // 4000x3000 source decodes to 2000x1500 and ends as 640x360, while
                                // a 1200x300 decode keeps its size.
                                options.inSampleSize = 2;
                                Bitmap decoded = null;
                                Bitmap bmp = null;
                                try {
                                    decoded = BitmapFactory.decodeFile(MediaFileControl.getLocalMediaPath(fileName.substring(fileName.indexOf("_") + 1), false), options);
                                    if (decoded != null) {
                                        bmp = decoded;
                                        if (decoded.getWidth() > 640 && decoded.getHeight() > 360)
                                            bmp = Bitmap.createScaledBitmap(decoded, 640, 360, false);

                                        newFile = new File(MediaFileControl.getLocalMediaPath(fileName.substring(fileName.indexOf("_") + 1), true));
                                        FileOutputStream fileOutputStream = null;
                                        try {
                                            fileOutputStream = new FileOutputStream(newFile);
                                            // If writing fails, newFile becomes null and the item
                                            // is skipped as "File not found".
                                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                            fileOutputStream.close();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                            newFile = null;
                                        }
                                    }
                                } finally {
                                    // When no scaling happened, bmp and decoded are the same
                                    // bitmap; the isRecycled checks keep it from being recycled
                                    // twice.
                                    if (decoded != null && !decoded.isRecycled()) {
                                        decoded.recycle();
                                    }
                                    if (bmp != null && !bmp.isRecycled()) {
                                        bmp.recycle();
                                    }
                                    System.gc();
                                }
                            }
                        } else newFile = file;
                        // Cleared so that no listener deletes the thumbnail after it is uploaded.
                        tempFile = null;

                    } else {
                        // Full images are decoded at half size, capped at 1920x1080 when both
                        // sides exceed it, and written to the origin path as a temporary upload
                        // copy. If the local file is missing, newFile stays null and the item is
                        // skipped.
                        final File file = new File(MediaFileControl.getLocalMediaPath(fileName, false));

                        if (file.exists()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap tempBitmap = null;
                            Bitmap bmp = null;
                            try {
                                tempBitmap = BitmapFactory.decodeFile(MediaFileControl.getLocalMediaPath(fileName, false), options);
                                if (tempBitmap != null) {
                                    bmp = tempBitmap;
                                    if (tempBitmap.getWidth() > 1920 && tempBitmap.getHeight() > 1080)
                                        bmp = Bitmap.createScaledBitmap(tempBitmap, 1920, 1080, false);

                                    newFile = new File(MediaFileControl.getOriginMediaPath(fileName, false));

                                    FileOutputStream fileOutputStream = null;
                                    try {
                                        fileOutputStream = new FileOutputStream(newFile);
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                        fileOutputStream.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                        newFile = null;
                                    }
                                    tempFile = newFile;
                                }
                            } finally {
                                if (tempBitmap != null && !tempBitmap.isRecycled()) {
                                    tempBitmap.recycle();
                                }
                                if (bmp != null && !bmp.isRecycled()) {
                                    bmp.recycle();
                                }
                                System.gc();
                            }
                        }
                    }

                    // The file is uploaded only if it exists after preparation; otherwise the item
                    // is skipped and the chain moves to the next one.
                    if (newFile != null && newFile.exists()) {
                        Log.d(TAG, "Start Upload: " + pendingItems.get(0));
                        MediaStorage storage = MediaStorage.getInstance();
                        storage.initStorage();
                        if (newFile.exists() && MediaStorage.userRef != null) {
                            // 썸네일은 저장소 이름 앞에 thumb_ 를 붙인다
                            String uploadName = fileName.contains("thumb_") ? "thumb_" + newFile.getName() : newFile.getName();
                            StorageTask task = MediaStorage.userRef.child(uploadName).putFile(Uri.fromFile(newFile));
                            // The listeners are final fields assigned when the service is
                            // constructed. Success advances the queue; failure or pause ends the
                            // whole run.
                            if (uploadFailureListener != null) task.addOnFailureListener(uploadFailureListener);
                            if (uploadSuccessListener != null) task.addOnSuccessListener(uploadSuccessListener);
                            if (uploadProgressListener != null) task.addOnProgressListener(uploadProgressListener);
                            if (uploadPauseListener != null) task.addOnPausedListener(uploadPauseListener);
                        }
                    } else {
                        Log.d(TAG, "File not found");
                        onItemUploaded();
                    }
                } else {
                    Log.d(TAG, "Target not found");
                    onItemUploaded();
                }
            }

            @Override
            public void onError(DatabaseError databaseError) {
                // A failed lookup ends the run; the item stays both in syncTable and at the head
                // of the list.
                finishWithStatus(STATUS_INTERNAL_ERROR, "Error occurs during upload service");
            }
        }, true);
    }

    /**
     * Firebase callback
     */
    public final OnSuccessListener<UploadTask.TaskSnapshot> uploadSuccessListener = new OnSuccessListener<UploadTask.TaskSnapshot>() {
        // Deletes the temporary resized copy, if any, before moving to the next item.
        @Override
        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            Log.d(TAG, "onSuccess");

            // Image Upload Success then delete local image

            if (tempFile != null && tempFile.exists())
                tempFile.delete();

            advanceQueue(MediaUploadService.this);
        }
    };
    /**
     * A failure ends the whole run without dropping the item, so its syncTable row remains for a
     * later start.
     */
    public final OnFailureListener uploadFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {

            Log.d(TAG, "onFailure");

            if (tempFile != null && tempFile.exists())
                tempFile.delete();

            stopWithStatus(MediaUploadService.this, STATUS_INTERNAL_ERROR, "Error occurs during upload service");
        }
    };

    /**
     * Only logs; the notification advances per item, not per byte.
     */
    public final OnProgressListener<UploadTask.TaskSnapshot> uploadProgressListener = new OnProgressListener<UploadTask.TaskSnapshot>() {
        @Override
        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

            Log.d(TAG, "onProgress");
        }
    };
    /**
     * A paused upload is treated as a stop: the temporary copy is deleted and the run ends with
     * STATUS_PAUSED.
     */
    public final OnPausedListener<UploadTask.TaskSnapshot> uploadPauseListener = new OnPausedListener<UploadTask.TaskSnapshot>() {
        @Override
        public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {

            Log.d(TAG, "onPaused");

            if (tempFile != null && tempFile.exists())
                tempFile.delete();

            stopWithStatus(MediaUploadService.this, STATUS_PAUSED, "STOP Uploading");
        }
    };

    /**
     * Static entry used by the success listener to continue the queue on this instance.
     */
    public static void advanceQueue(MediaUploadService self) {
        self.onItemUploaded();
    }

    /**
     * Shared statics: startUploadQueue assigns them, onItemUploaded updates them per item and
     * finishWithStatus clears them.
     */
    public static NotificationCompat.Builder notificationBuilder;
    public static NotificationManager notificationManager;

    /**
     * Delivered through ProgressListener.onStatusChanged: 1 after each item, 2 when the queue
     * empties, 3 on errors and 4 on pause or stop.
     */
    public static final int STATUS_INTERNAL_ERROR = 3;
    public static final int STATUS_UPLOAD_COMPLETE = 2;
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_PAUSED = 4;

    public abstract static class ProgressListener {
        /**
         * progress and total carry uploadedCount and totalCount; message is null for progress
         * updates and holds the alert text when the run ends.
         */
        public abstract void onStatusChanged(int status, int progress, int total, String message);
    }

    @Override
    public @Nullable
    IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Prefers the session's config; without one, falls back to the stored "availableImgUpload"
     * preference, which defaults to false.
     */
    public static boolean isImageUploadAvailable() {
        ConfigObject config = SessionHolder.getConfig();
        return (config == null) ? SharedPreferenceHelper.instance.getBoolean("availableImgUpload", false) : config.isAvailableImgUpload();
    }
}
