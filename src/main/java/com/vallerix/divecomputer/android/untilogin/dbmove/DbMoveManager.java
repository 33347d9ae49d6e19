/*
 * Copies the data of the old local SQLite database to the cloud store and then empties that
 * database. The Sync helpers turn trips, logs with their media and dive data, the matched user
 * record and per-email settings into entries of a path-to-value map. Each map is sent with
 * FirebaseHelper.rootRef.updateChildren unless overrideActive is set. A method that takes an
 * updates map uploads it itself only when it is null; otherwise it fills the caller's map and the
 * caller uploads. moveLogs also accumulates dive statistics in fields, which addTotals later adds
 * into a DivingStatusObject.
 */
package com.vallerix.divecomputer.android.untilogin.dbmove;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.cache.SyncDatabase;
import app.cloud.DbPaths;
import app.cloud.DiveDataSync;
import app.cloud.FirebaseHelper;
import app.cloud.LogSync;
import app.cloud.MediaRecordWriter;
import app.cloud.TripSync;
import app.cloud.UserSync;
import app.database.DatabaseManager;
import app.database.LogAccess;
import app.login.AppUtils;

import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DbMoveManager {
    public Context context;
    public DatabaseManager dbHelper;
    public UserObject user;
    /**
     * loadUserInfo sets this to the stored user whose email equals user's email. When it is
     * non-null, its email is the key that applyStatus and moveSettings use to read preferences.
     */
    public UserObject matchedUser;
    /**
     * moveLogs fills these statistics from logs that are not excluded, with times in milliseconds.
     * Only diveCount is reset at the start of each moveLogs call.
     */
    public float maxDepth = 0.0F;
    public int longestDive = 0;
    public long diveCount = 0L;
    public long totalDiveTime = 0L;

    public DbMoveManager(DatabaseManager dbHelper, UserObject user, Context context) {
        this.dbHelper = dbHelper;
        this.user = user;
        this.context = context;
    }

    public void loadUserInfo(Map<String, Object> updates) {
        // Users are loaded from DatabaseManager.defaultInstance, not from dbHelper. If several
        // rows match, the last one becomes matchedUser, but the cover image of every match is
        // queued in SyncDatabase.
        ArrayList<UserObject> userList = DatabaseManager.defaultInstance.userAccess.loadUsers();
        Log.d("USERINFO", "userList size=" + userList.size());

        for (UserObject userObject : userList)
            if (userObject.getEmail().equals(this.user.getEmail())) {
                this.matchedUser = userObject;
                if (!userObject.getCoverImg().equals(""))
                    SyncDatabase.getInstance(this.context).addFileIfAbsent(userObject.getCoverImg());
            } else {
                userObject.getEmail().equals("Guest");
            }
        // Only a matched user is written. Its uid becomes the signed-in account's uid, and the
        // login count is set to 1 on both objects before UserSync adds its entries to updates.
        if (this.matchedUser != null) {
            this.matchedUser.setUid(FirebaseHelper.getInstance().getCurrentUser().getUid());
            this.matchedUser.setEmail(this.user.getEmail());
            this.matchedUser.setLoginCount(1);
            this.user.setLoginCount(1);
            UserSync.getInstance().setUser(this.matchedUser, updates);
        }
    }

    /**
     * Order matters here. Trips are uploaded in their own batch first, then logs are collected
     * into one map and uploaded. The database file is deleted and the empty schema recreated only
     * after both update calls are made.
     */
    public void startMove() {

        moveTrips(this.context);
        HashMap<String, Object> updates = new HashMap<>();
        moveLogs(updates, this.context);
        FirebaseHelper.getInstance().init();
        if (!FirebaseHelper.overrideActive)
            FirebaseHelper.rootRef.updateChildren(updates);
        deleteDb(this.context);
        createTables();
    }

    public void moveTrips(Context context) {
        HashMap<String, Object> updates = new HashMap<>();
        // A trip with a cover image registers that file against the trip id in SyncDatabase. Every
        // trip is added to this method's own map, whether or not it has a cover.
        for (TripObject tripObject : this.dbHelper.tripAccess.loadTrips()) {
            if (!tripObject.getCoverImgFileName().equals(""))
                SyncDatabase.getInstance(context).addTripEntry(tripObject.getCoverImgFileName(), tripObject.getTripID());
            TripSync.getInstance().setTrip(tripObject, updates);
        }
        FirebaseHelper.getInstance().init();
        if (!FirebaseHelper.overrideActive)
            FirebaseHelper.rootRef.updateChildren(updates);
    }

    public void moveLogs(Map<String, Object> updates, Context context) {
        ArrayList<LogObject> logList;
        boolean uploadDirectly = false;

        // A null map means this call owns the batch and uploads it at the end; a map from the
        // caller is only filled.
        if (updates == null) {
            updates = new HashMap<>();
            uploadDirectly = true;
        }

        LogAccess logDA = this.dbHelper.logAccess;

        SQLiteDatabase readableDatabase = logDA.helper.getReadableDatabase();

        // Reads every log row, newest id first. The cursor is walked by count, so an empty table
        // gives an empty list.
        String sql = "SELECT " + '*' + " FROM " + "log" + " ORDER BY " + "id" + " DESC";
        Cursor cursor = readableDatabase.rawQuery(sql, (String[])null);
        cursor.moveToFirst();
        logList = new ArrayList<>();
        int cnt = cursor.getCount();

        for(int i = 0; i < cnt; ++i) {
            logList.add(logDA.readLog(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        if (readableDatabase.isOpen()) {
            readableDatabase.close();
        }


        this.diveCount = 0L;
        for (LogObject logObject : logList) {
            // this log is migrated but left out of the dive statistics
            int isExcluded = 0;
            if (logObject.getLogID() == 1506520822264L) {
                ++isExcluded;
            } else {
                ++this.diveCount;
            }

            // get cover image and convert filePath
            String coverImg = null;
            // Media and dive data are looked up with the log's original id. The timezone
            // conversion of logObject's id further down therefore has to stay after these reads.
            ArrayList<MediaObject> mediaList = this.dbHelper.mediaAccess.readMediaByLogId(logObject.getLogID());
            ArrayList<MediaObject> rawMediaList = new ArrayList<>();
            Map<String, String> videoFileNameMap = new HashMap<>();
            // Each media file gets a new name built from the uid and the media id.
            // videoFileNameMap records old name to new name, so that dive-data event names and the
            // log cover that refer to the old file can be rewritten below.
            for (int i=0; i < mediaList.size(); i++){
                MediaObject mediaObject = mediaList.get(i);
                // Type 4 is handled as video. The stored path is cut to its base name, so that
                // base name becomes the map key; for example, a path ending in /clip.mp4 becomes
                // the key clip.mp4. Videos are not added to rawMediaList and are never chosen as
                // the cover.
                if (mediaObject.getMediaType() == 4) {
                    String tempFileName = new File(mediaObject.getFileName()).getName();
                    mediaObject.setFileName(tempFileName);
                    String fileName = MediaFileControl.buildVideoFileName(this.user.getUid(), mediaObject.getMediaID());
                    MediaFileControl.moveMediaFiles(fileName, mediaObject.getFileName());
                    videoFileNameMap.put(mediaObject.getFileName(), fileName);
                    mediaObject.setFileName(fileName);
                } else {

                    // All other media count as images. They go to rawMediaList for SyncDatabase,
                    // are keyed by their full original path, and the first one becomes the
                    // fallback cover.
                    rawMediaList.add(mediaObject);
                    String fileName = MediaFileControl.buildImageFileName(this.user.getUid(), mediaObject.getMediaID());

                    MediaFileControl.moveMediaFiles(fileName, mediaObject.getFileName());
                    videoFileNameMap.put(mediaObject.getFileName(), fileName);
                    mediaObject.setFileName(fileName);
                    if (coverImg == null) {
                        coverImg = mediaObject.getFileName();
                    }
                }
                mediaObject.setUserID(FirebaseHelper.getInstance().getCurrentUser().getUid());
                mediaObject.setLogID(AppUtils.withTimezoneOffset(mediaObject.getLogID()));
            }

            SyncDatabase.getInstance(context).insertMediaList(rawMediaList);
            ArrayList<DiveDataObject> ddList = this.dbHelper.diveDataAccess.readDiveDataByLogId(logObject.getLogID());
            for (DiveDataObject diveDataObject : ddList) {
                diveDataObject.setDiveLogId(AppUtils.withTimezoneOffset(diveDataObject.getDiveLogId()));
                // An event name equal to an old media name is replaced by that file's new name;
                // empty mapped values are ignored.
                String test = videoFileNameMap.get(diveDataObject.getEventName());
                if (test != null && !test.equals(""))
                    diveDataObject.setEventName(test);
                if (diveDataObject.getDepth() > this.maxDepth && isExcluded == 0)
                    this.maxDepth = diveDataObject.getDepth();
            }
            logObject.setLogID(AppUtils.withTimezoneOffset(logObject.getLogID()));
            logObject.setLogUid(FirebaseHelper.getInstance().getCurrentUser().getUid());
            // A log without a cover takes the first image. A log whose cover matches an old media
            // name gets the new name. If neither applies, the cover is kept as stored. The image
            // count set next includes videos as well as images.
            if (logObject.getDbCoverImgFileName().equals("") && coverImg != null) {
                logObject.setDbCoverImgFileName(coverImg);
            } else if (videoFileNameMap.get(logObject.getDbCoverImgFileName()) != null) {
                logObject.setDbCoverImgFileName(videoFileNameMap.get(logObject.getDbCoverImgFileName()));
            }
            logObject.setImgCount(mediaList.size());
            LogSync.getInstance().saveLogAndTrip(logObject, updates);
            Iterator<MediaObject> mediaIterator = mediaList.iterator();
            while (mediaIterator.hasNext()){
                MediaObject mediaObject = mediaIterator.next();
                MediaRecordWriter.getInstance().updateMediaData(mediaObject, updates);
            }

            for (DiveDataObject diveDataObject : ddList)
                DiveDataSync.getInstance().saveDiveData(diveDataObject, updates);
            // Diving time is stored in minutes and converted to milliseconds in int arithmetic;
            // for example, 45 minutes gives 2,700,000. The product fits an int only up to 35,791
            // minutes.
            if (logObject.getLogDivingTime() * 60 * 1000 > this.longestDive && isExcluded == 0)
                this.longestDive = logObject.getLogDivingTime() * 60 * 1000;
            if (isExcluded == 0)
                this.totalDiveTime += (logObject.getLogDivingTime() * 60 * 1000);
        }
        if (uploadDirectly) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive)
                FirebaseHelper.rootRef.updateChildren(updates);
        }
    }

    public void setUser(UserObject user) {
        this.user = user;
    }

    /**
     * Recreates the schema by calling the helper's onCreate on a fresh writable handle. startMove
     * calls this after deleteDb has removed the file.
     */
    public void createTables() {
        SQLiteDatabase writableDatabase = this.dbHelper.helper.getWritableDatabase();
        this.dbHelper.helper.onCreate(writableDatabase);
        writableDatabase.close();
    }

    public void applyStatus(DivingStatusObject divingStatus, SharedPreferenceHelper sPrefHelper) {
        String email = this.user.getEmail();
        if (this.matchedUser != null)
            email = this.matchedUser.getEmail();
        applyStatusFor(divingStatus, sPrefHelper, email);
    }

    /**
     * Copies the diving-status values stored for the given email from preferences into dStatus.
     * tissuePressures defaults to an empty string; the other defaults come from
     * SharedPreferenceHelper.
     */
    public void applyStatusFor(DivingStatusObject dStatus, SharedPreferenceHelper sPrefHelper, String email) {
        dStatus.setLastDivingAltitude(sPrefHelper.getFloat("lastDivingAltitude", email));
        dStatus.setLastDivingDate(sPrefHelper.getDate("lastDivingDate", email));
        dStatus.setAllowedFlyDate(sPrefHelper.getDate("allowedFlyDate", email));
        dStatus.setTissuePressures(sPrefHelper.getString("tissuePressures", "", email));
        dStatus.setAverageDepthOfLastDiving(sPrefHelper.getFloat("averageDepthOfLastDiving", email));
        dStatus.setAverageVelocityDuringViolation(sPrefHelper.getFloat("averageVelocityDuringViolation", email));
        dStatus.setLastDivingNumber(sPrefHelper.getInt("lastDivingNumber", email));
        dStatus.setViolationTime(sPrefHelper.getFloat("violationTime", email));
    }

    public void moveSettings(Map<String, Object> updates, SharedPreferenceHelper sPrefHelper) {
        boolean uploadDirectly = false;
        if (updates == null) {
            updates = new HashMap<>();
            uploadDirectly = true;
        }
        String[] pathParts = (String[])DbPaths.configPath.clone();
        // The path is built from the first and third segments of DbPaths.configPath around the
        // user's uid. The array is cloned, so the shared array is not changed.
        String settingsPath = "/" + pathParts[0] + "/" + this.user.getUid() + "/" + pathParts[2];
        String email = this.user.getEmail();
        if (this.matchedUser != null)
            email = this.matchedUser.getEmail();
        // The language and diveComputerMode preferences are uploaded under the names languageMode
        // and computerMode; the other keys keep their names.
        updates.put(settingsPath + "/" + "unitSystem", sPrefHelper.getInt("unitSystem", email));
        updates.put(settingsPath + "/" + "healthCondition", sPrefHelper.getInt("healthCondition", email));
        updates.put(settingsPath + "/" + "nitrox", sPrefHelper.getInt("nitrox", email));
        updates.put(settingsPath + "/" + "focusInterval", sPrefHelper.getInt("focusInterval", email));
        updates.put(settingsPath + "/" + "languageMode", sPrefHelper.getInt("language", email));
        updates.put(settingsPath + "/" + "computerMode", sPrefHelper.getInt("diveComputerMode", email));
        updates.put(settingsPath + "/" + "seaType", sPrefHelper.getInt("seaType", email));
        if (uploadDirectly) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive)
                FirebaseHelper.rootRef.updateChildren(updates);
        }
    }

    /**
     * Counts and times are added, and the maxima keep the larger value. For example, a status with
     * 10 dives and a longest dive of 3,000,000 ms, plus 5 moved dives with a longest of 2,700,000
     * ms, gives 15 dives and keeps 3,000,000.
     */
    public void addTotals(DivingStatusObject divingStatusObject) {
        divingStatusObject.setTotalDiveCount(divingStatusObject.getTotalDiveCount() + this.diveCount);
        if (this.maxDepth > divingStatusObject.getTopMaxDiveDepth())
            divingStatusObject.setTopMaxDiveDepth(this.maxDepth);
        divingStatusObject.setTotalDiveTimeMillisecond(divingStatusObject.getTotalDiveTimeMillisecond() + this.totalDiveTime);
        if (this.longestDive > divingStatusObject.getLongestDiveMillisecond())
            divingStatusObject.setLongestDiveMillisecond(this.longestDive);
    }

    /**
     * Takes the database name from dbHelper but deletes through the default instance's context,
     * then removes the file directly. Nothing happens when the file is absent.
     */
    public void deleteDb(Context context) {
        String dbName = this.dbHelper.helper.getDatabaseName();
        Log.d("DbMoveManager", "delete dbName=" + dbName);
        File dbFile = context.getDatabasePath(dbName);
        if (dbFile.exists()) {
            DatabaseManager.defaultInstance.helper.context.deleteDatabase(dbName);
            dbFile.delete();
        }
    }
}
