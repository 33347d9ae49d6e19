/*
 * Reads the first-release dive database (diveroid1.db) and its media folder so their contents can
 * be carried into the newer data model. The constructor loads the stored user name, which sets the
 * old media directory. readLogs turns each log_table row into a LogObject whose new id is its
 * start time in milliseconds. readDiveData then reads the samples, rewrites their log ids to those
 * new ids and builds MediaObjects from image and video samples. matchMedia(userid) drops media not
 * found in MediaStore, and generateThumbnails renders thumbnails in the background, moves the
 * folder to the email name and reports progress to the move manager.
 */
package com.vallerix.divecomputer.android.untilogin.dbmove;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import app.database.DatabaseManager;

import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class V1ToV1_0_1Reader {
    private static final String TAG = "V1ToV1_0_1Reader";
    /**
     * Opened on the old database file; every method below opens its own connection from this
     * helper and closes it before returning.
     */
    public DbAccessHelper dbHelper;

    /**
     * Value of User_Name in user_table row 1; names the old media subfolder until
     * generateThumbnails replaces it with the user's email after moving that folder.
     */
    public String userName;
    public Context context;
    public FirstReleaseDBMoveManager moveManager;

    /**
     * Filled only by readLogs; readDiveData searches it to map old log ids to new ones.
     */
    public ArrayList<LogObject> logs;
    /**
     * Filled by readDiveData and pruned by matchMedia when a sample's media file is not found.
     */
    public ArrayList<DiveDataObject> diveData;
    /**
     * One entry per image or video sample with a file name; matchMedia removes entries with no
     * matching file on the device.
     */
    public ArrayList<MediaObject> mediaObjects;

    /**
     * Shared scratch Calendar used to turn milliseconds into formatted dates and back; several
     * methods overwrite its time.
     */
    public final Calendar calendar;
    /**
     * Matches the text dates stored in the old log_table, for example "yyyy.MM.dd HH:mm" with no
     * seconds.
     */
    public final SimpleDateFormat displayDateFormat;
    /**
     * Target format; toDbDate always yields seconds as ":00" because the source format has none.
     */
    public final SimpleDateFormat dbDateFormat;

    public UserObject user;
    /**
     * Parallel lists: index i of mediaIds is the MediaStore row id of the file named at index i of
     * mediaFileNames. Both stay null until matchMedia gets past its empty check.
     */
    public ArrayList<Integer> mediaIds = null;
    public ArrayList<String> mediaFileNames = null;
    /**
     * Old media folder, built from userName at construction; the video thumbnail loop reads files
     * from it.
     */
    public File mediaDirectory;

    /**
     * The only constructor that sets user, moveManager and mediaDirectory, all of which
     * generateThumbnails needs.
     */
    public V1ToV1_0_1Reader(Context context, UserObject user, FirstReleaseDBMoveManager moveManager) {
        this.context = context;
        this.user = user;
        this.moveManager = moveManager;

        // With version 1, onCreate runs only when the file has no schema version yet, so an
        // existing old database is read as it is rather than dropped.
        dbHelper = new DbAccessHelper(context, "diveroid1.db", null, 1);
        // Runs before mediaDirectory is built because that path uses userName; if no user row is
        // found, string concatenation puts the text "null" at the end of the path.
        readUserRecord();

        logs = new ArrayList<LogObject>();
        diveData = new ArrayList<DiveDataObject>();
        mediaObjects = new ArrayList<MediaObject>();

        calendar = Calendar.getInstance();
        displayDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Root folder DCIM/Diveroid/ on shared storage, ending with a slash so a folder name can
        // be appended directly.
        String mediaRootDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Diveroid" + "/";
        mediaDirectory = new File(mediaRootDirectory + userName);
        new File(mediaRootDirectory + user.getEmail());
    }

    /**
     * Runs in the background and needs matchMedia to have run first, since it loops over mediaIds,
     * which is null before then. Image thumbnails come from MediaStore by row id; video thumbnails
     * are decoded from the files in the old folder. Each saved thumbnail triggers one progress
     * update, and stage 0 of the move manager is marked done when it finishes.
     */
    public void generateThumbnails() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... voids) {
                for (int i = 0; i < mediaIds.size(); i++) {
                    // The MediaStore thumbnail is saved under the origin-media path for the same
                    // file name, which is looked up in the parallel list by the same index.
                    String oldPath = MediaFileControl.getOriginMediaPath(mediaFileNames.get(i), true);
                    Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mediaIds.get(i), MediaStore.Images.Thumbnails.MINI_KIND, null);
                    // A missing thumbnail is skipped silently and publishes no progress, so the
                    // progress count can be lower than the number of images.
                    if (bitmap != null) {
                        MediaFileControl.saveBitmap(oldPath, bitmap);
                        bitmap.recycle();
                        publishProgress();
                    }

                }

                for (MediaObject mediaObject : mediaObjects) {
                    // Type 4 entries are videos; type 3 images were already handled through
                    // mediaIds in the loop above.
                    if (mediaObject.getMediaType() == 4) {
                        String filename = mediaObject.getFileName();
                        // The file is read from the old folder, so this loop must run before
                        // moveUserDirectory renames that folder.
                        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mediaDirectory.getPath() + File.separator + filename, MediaStore.Images.Thumbnails.MINI_KIND);
                        if (thumbnail == null) {
                            continue;
                        }
                        String newPath = MediaFileControl.getLocalMediaPath(filename, true);
                        MediaFileControl.saveBitmap(newPath, thumbnail);
                        thumbnail.recycle();
                        publishProgress();
                    }

                }

                // Done only after both loops, because both read from the folder still named after
                // the old user name; afterwards userName holds the email.
                MediaFileControl.moveUserDirectory(user.getEmail(), userName);
                userName = user.getEmail();

                return null;
            }

            @Override
            public void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                // Runs on the main thread once for each publishProgress call in doInBackground.
                moveManager.publishUpState();
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Called on the main thread after doInBackground returns, even when some
                // thumbnails were skipped.
                moveManager.markStageDone(0);
            }
        };
        task.execute();
    }


    /**
     * Keeps only those media entries whose file name appears in MediaStore under the old user
     * folder, giving them the device file's time as id and created date. For each unmatched entry
     * it also drops the sample it came from. It also fills mediaIds and mediaFileNames with the
     * image files that generateThumbnails will process.
     */
    public ArrayList<MediaObject> matchMedia(String userid) {
        // With no samples there are no media entries to check, so it returns at once and mediaIds
        // and mediaFileNames stay null.
        if (diveData.size() == 0)
            return mediaObjects;

        String mediaDirecotry = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Diveroid" + "/" + userName;
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns._ID};
        // Prefix match on the full file path, so any file whose path starts with the old folder
        // path is included.
        String selection = MediaStore.Images.Media.DATA + " LIKE ?";
        String selectionArgs[] = {mediaDirecotry + "%"};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_TAKEN, null);
        ArrayList<MediaObject> storageList = new ArrayList<MediaObject>();
        int indexId, indexData, indexTime, indexDateAdded;
        int count = 0;
        while (cursor.moveToNext()) {
            indexId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            indexData = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            indexTime = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);

            int id = cursor.getInt(indexId);
            String path = cursor.getString(indexData);
            // The first ten digits of DATE_TAKEN (milliseconds) are kept and a three-digit counter
            // is appended to make ids distinct, e.g. "1500000000123" with count 5 gives
            // "1500000000" + "005" = 1500000000005. The counter wraps at 1000.
            String datetaken = cursor.getString(indexTime).substring(0, 10) + String.format("%03d", count % 1000);
            count++;

            MediaObject media = new MediaObject();
            media.setMediaID(Long.parseLong(datetaken));
            calendar.setTimeInMillis(Long.parseLong(datetaken));
            media.setCreatedDate(dbDateFormat.format(calendar.getTime()));
            media.setFileName(path.substring(path.lastIndexOf(File.separator) + 1));
            // The comment-count field carries the MediaStore row id so the matching loop below can
            // read it back for thumbnail lookup.
            media.setCommentCount(id);
            Log.d(TAG, "storage picture item=" + media.getFileName());
            storageList.add(media);
        }
        cursor.close();
        projection = new String[]{MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATA};
        selection = MediaStore.Video.Media.DATA + " LIKE ?";
        selectionArgs = new String[]{mediaDirecotry + "%"};
        cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_ADDED, null);
        while (cursor.moveToNext()) {
            indexData = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            indexDateAdded = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);

            String path = cursor.getString(indexData);
            // DATE_ADDED is in seconds, so appending three counter digits gives milliseconds, e.g.
            // "1500000000" with count 7 gives 1500000000007. The counter continues from the image
            // loop, keeping image and video ids apart.
            String date_added = cursor.getString(indexDateAdded) + String.format("%03d", count % 1000);
            count++;

            MediaObject media = new MediaObject();
            media.setMediaID(Long.parseLong(date_added));
            calendar.setTimeInMillis(Long.parseLong(date_added));
            media.setCreatedDate(dbDateFormat.format(calendar.getTime()));
            media.setFileName(path.substring(path.lastIndexOf(File.separator) + 1));
            Log.d(TAG, "storage vedio item=" + media.getFileName());
            storageList.add(media);
        }
        cursor.close();
        Log.d(TAG, "storageList.size=" + storageList.size() + "  MediaList=" + mediaObjects.size() + "mediaDirectory=" + mediaDirecotry);
        mediaIds = new ArrayList<Integer>();
        mediaFileNames = new ArrayList<String>();
        // Walks backwards so that removing entry i leaves the indexes of entries not yet visited
        // unchanged.
        for (int i = mediaObjects.size() - 1; i >= 0; i--) {
            mediaObjects.get(i).setUserID(userid);
            boolean hasMatched = false;
            for (int j = 0; j < storageList.size(); j++) {
                // File names are compared exactly and only the first match is used.
                if (mediaObjects.get(i).getFileName().equals(storageList.get(j).getFileName())) {

                    mediaObjects.get(i).setCreatedDate(storageList.get(j).getCreatedDate());
                    mediaObjects.get(i).setMediaID(storageList.get(j).getMediaID());
                    // Only type 3 entries are queued for MediaStore thumbnails; type 4 entries get
                    // theirs from the video loop in generateThumbnails.
                    if (mediaObjects.get(i).getMediaType() == 3) {
                        mediaIds.add(storageList.get(j).getCommentCount());
                        mediaFileNames.add(storageList.get(j).getFileName());
                    } else mediaObjects.get(i).setFileName(mediaObjects.get(i).getFileName());

                    // Removing the matched file lets each device file satisfy at most one media
                    // entry when the old database repeats a name.
                    storageList.remove(j);
                    hasMatched = true;
                    break;
                }
            }
            if (!hasMatched) {
                // The sample is matched on its old row id plus its new log id, both copied onto
                // the media entry in readDiveData; only the first such sample is removed.
                MediaObject obj = mediaObjects.remove(i);
                for (int j = 0; j < diveData.size(); j++) {
                    if (diveData.get(j).getDiveDataDbId() == obj.getDiveDataID() &&
                            diveData.get(j).getDiveLogId() == obj.getLogID()) {
                        diveData.remove(j);
                        break;
                    }
                }
            }
        }
        Log.d(TAG, "mediaList=" + mediaObjects.size() + "  mediaDirecotry=" + mediaDirecotry);
        return mediaObjects;
    }

    /**
     * Reads every log_table row in _id order and appends it to the shared logs list, so each call
     * adds the rows again. Start and end dates are converted to the target format and dive time is
     * truncated to whole units. Missing columns are logged and left unset.
     */
    public ArrayList<LogObject> readLogs() {
        ArrayList<LogObject> list = logs;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + "log_table";
        sql += " ORDER BY " + "_id";
        LogObject obj;

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int index, index2, index3, index4, index5;
        int index6, index7, index8, index9, index10, index11, index12, index13;
        int cnt = cursor.getCount();
        for (int i = 0; i < cnt; i++) {
            obj = new LogObject();
            index = cursor.getColumnIndex("_id");
            if (index >= 0) {
                obj.setv1LogId(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("Location");
            if (index >= 0) {
                obj.setLogLocation(cursor.getString(index));
            } else {
                Log.d("readLogRecord", "Location: index=" + index);
            }

            index2 = cursor.getColumnIndex("Latitude");
            if (index2 >= 0) {
                obj.setLogLatitude(cursor.getDouble(index2));
            } else {
                Log.d("readLogRecord", "Latitude: index=" + index2);
            }

            index3 = cursor.getColumnIndex("Longitude");
            if (index3 >= 0) {
                obj.setLogLongitude(cursor.getDouble(index3));
            } else {
                Log.d("readLogRecord", "Longitude: index=" + index3);
            }

            index4 = cursor.getColumnIndex("Start_Datetime");
            if (index4 >= 0) {
                String datetime = cursor.getString(index4);
                obj.setLogStartDate(toDbDate(datetime));
            } else {
                Log.d("readLogRecord", "Start_Datetime: index=" + index4);
            }

            index5 = cursor.getColumnIndex("End_Datetime");
            if (index5 >= 0) {
                String datetime = cursor.getString(index5);
                obj.setLogEndDate(toDbDate(datetime));
            } else {
                Log.d("readLogRecord", "End_Datetime: index=" + index5);
            }

            index6 = cursor.getColumnIndex("Dive_Time");
            if (index6 >= 0) {
                float diveTime = cursor.getFloat(index6);
                obj.setLogDivingTime((int) diveTime);
            } else {
                Log.d("readLogRecord", "Dive_Time: index=" + index6);
            }

            index7 = cursor.getColumnIndex("Maximum_Depth");
            if (index7 >= 0) {
                obj.setLogMaxDepth(cursor.getFloat(index7));
            } else {
                Log.d("readLogRecord", "Maximum_Depth: index=" + index7);
            }

            index8 = cursor.getColumnIndex("Average_Temperature");
            if (index8 >= 0) {
                obj.setLogAvgTemp(cursor.getFloat(index8));
            } else {
                Log.d("readLogRecord", "Average_Temperature: index=" + index8);
            }

            index9 = cursor.getColumnIndex("Weather");
            if (index9 >= 0) {
                obj.setLogWeather(cursor.getInt(index9));
            } else {
                Log.d("readLogRecord", "Weather: index=" + index9);
            }

            index10 = cursor.getColumnIndex("Condition");
            if (index10 >= 0) {
                obj.setLogUserState(cursor.getInt(index10));
            } else {
                Log.d("readLogRecord", "Condition: index=" + index10);
            }

            index11 = cursor.getColumnIndex("Dive_Log");
            if (index11 >= 0) {
                obj.setLogDivingNote(cursor.getString(index11));
            } else {
                Log.d("readLogRecord", "Dive_Log: index=" + index11);
            }

            index12 = cursor.getColumnIndex("Nitrox_Level");
            if (index12 >= 0) {
                obj.setLogNitroxLevel(cursor.getFloat(index12));
            } else {
                Log.d("readLogRecord", "Nitrox_Level: index=" + index12);
            }

            index13 = cursor.getColumnIndex("Dive_Log_Count");
            if (index13 >= 0) {
                obj.setOrder(cursor.getInt(index13));
            } else {
                Log.d("readLogRecord", "Dive_Log_Count: index=" + index13);
            }

            // 999999 is a high starting value that readDiveData lowers to the coldest sample
            // temperature.
            obj.setLogType(0);
            obj.setLogBottomTemp(999999.0F);

            // The new log id is the start time in milliseconds in the device time zone. If the
            // date could not be converted, toDbDate gave "" and parsing throws, so the id stays
            // unset.
            try {
                calendar.setTime(dbDateFormat.parse(obj.getLogStartDate()));
                obj.setLogID(calendar.getTimeInMillis());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            list.add(obj);

            cursor.moveToNext();
        }

        cursor.close();
        if (db.isOpen())
            db.close();

        return list;
    }

    /**
     * Reads user_table row 1 and stores its User_Name in userName. Returns false if the database
     * is null, the row is missing or the query throws; the exception is only logged.
     */
    public boolean readUserRecord() {
        String sql;
        boolean result = false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) {
            Log.e("readUserRecord", "db = NULL");
            return false;
        }

        sql = "SELECT * FROM " + "user_table";
        sql += " WHERE " + "_id" + " = 1";

        try {
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            // Returns early, before cursor.close() and db.close() run.
            if (cursor.getCount() == 0)
                return false;

            userName = cursor.getString(cursor.getColumnIndex("User_Name"));
            cursor.close();
            result = true;
        } catch (Exception e) {
            Log.e("readUserRecord", "Exception in rawQuery: " + e);
        }

        db.close();
        return result;
    }


    /**
     * Returns true if the statement ran, false if the database could not be opened or execSQL
     * threw.
     */
    public boolean deleteRecord(String tableName, String whereClause) {
        String sql;
        boolean result = true;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null)
            return false;

        // whereClause is placed into the SQL verbatim, so the caller must pass a complete SQLite
        // condition.
        sql = "DELETE FROM " + tableName + " WHERE " + whereClause;
        Log.d(TAG, sql);

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            result = false;
            Log.e("deleteRecord", "Exception in execSQL: " + e);
        }

        db.close();

        return result;
    }

    /**
     * Inserts every row in one transaction, using each item's key as the table name and a copy of
     * its values. The client is told after every hundred rows, e.g. 250 rows notify at indexes 99
     * and 199, two times in all.
     */
    public void insertRecords(ArrayList<DatabaseManager.RowValues> items, XmlDataToDB client) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < items.size(); ++i) {
            // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, so
            // failed rows do not stop the loop or the commit.
            db.insert(items.get(i).key, null, new ContentValues(items.get(i).values));
            if (i % 100 == 99) {
                client.notifyStepDone();
            }
        }

        // Commits everything inserted above; endTransaction then ends the transaction and close
        // releases the connection.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Opens the old database file; tables are created only when SQLite runs onCreate, which
     * happens when the file has no schema version yet.
     */
    public static class DbAccessHelper extends SQLiteOpenHelper {

        public DbAccessHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }


        /**
         * Adds an autoincrement integer _id primary key in front of the given column definitions;
         * IF NOT EXISTS leaves an existing table unchanged.
         */
        public void createTableWithId(final String tableName,
                                      final String column,
                                      SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS " +
                    tableName + " (" +
                    "_id" + " integer PRIMARY KEY autoincrement, " +
                    column + ")";

            Log.i("GlobalConfig", "createTable: SQL=" + sql);

            if (db == null) {
                Log.e("createTable", "db = NULL");
                return;
            }

            try {
                db.execSQL(sql);
            } catch (Exception e) {
                Log.e("createTable", "Exception in execSQL: " + e);
            }
        }

        /**
         * Uses the column text as given, so the caller defines any key and constraints itself.
         */
        public void createTable(final String tableName,
                                final String column,
                                SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS " +
                    tableName + " (" +
                    column + ")";

            Log.i("GlobalConfig", "createTable: SQL=" + sql);

            if (db == null) {
                Log.e("createTable", "db = NULL");
                return;
            }

            try {
                db.execSQL(sql);
            } catch (Exception e) {
                Log.e("createTable", "Exception in execSQL: " + e);
            }
        }

        /**
         * Drops any leftover tables before creating them, so a fresh file starts with empty tables
         * of this schema.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            Log.d("SQLiteOpenHelper", "version: " + db.getVersion());
            dropTable("dive_table", db);
            dropTable("user_table", db);
            dropTable("config_table", db);
            dropTable("log_table", db);
            dropTable("dive_data_table", db);
            // create table
            // NOTE: 테이블명과 컬럼명 등 객체를 위한 이름을 붙일 때 ` (back quote)를 사용한다.
            // NOTE: foreign key 이용시 부모테이블이 먼저 만들어져야 함
            createTableWithId("dive_table",
                    "End_TimeMillis bigint, Diving_TimeMillis bigint, NoAirPlane_Hours integer, End_Nitrogen_1 float, End_Nitrogen_1a float, End_Nitrogen_2 float, End_Nitrogen_3 float, End_Nitrogen_4 float, End_Nitrogen_5 float, End_Nitrogen_6 float, End_Nitrogen_7 float, End_Nitrogen_8 float, End_Nitrogen_9 float, End_Nitrogen_10 float, End_Nitrogen_11 float, End_Nitrogen_12 float, End_Nitrogen_13 float, End_Nitrogen_14 float, End_Nitrogen_15 float, End_Nitrogen_16 float", db);
            createTableWithId("user_table",
                    "User_Name text, Password text, Login integer, Gcm text, CloudUsage integer", db);
            createTableWithId("config_table",
                    "Unit_Mode integer, Water_Mode integer, Condition integer, Nitrox_Level float", db);
            createTableWithId("log_table",
                    "Update_Flag integer, Location text, Latitude double, Longitude double, Start_Datetime text, End_Datetime text, Dive_Time float, Maximum_Depth float, Average_Temperature float, Weather integer, Condition integer, Dive_Log text, Nitrox_Level float, Dive_Log_Count integer", db);
            // Rows are keyed by (_id, Log_Id), so _id only counts samples within one log; deleting
            // or renumbering a log cascades to its samples when foreign keys are on.
            createTable("dive_data_table",
                    "_id integer, Type integer, Elapsed_Time float, Depth float, Temperature float, Pressure float, Event_Name text, Event_Text text, Log_Id integer references log_table(_id) on delete cascade on update cascade, UNIQUE(`_id`, `Log_Id`)", db);
        }

        /**
         * Only logs the versions, so a version change leaves the schema unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.d("SQLiteOpenHelper", "onUpgrade oldVersion: " + oldVersion
                    + ", newVersion: " + newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // SQLite foreign key enforcement is a per-connection setting, so it is switched on
            // each time a writable connection opens; read-only connections are skipped.
            super.onOpen(db);
            // foreign key 기능 활성화 활성화
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        }

        /**
         * 테이블 삭제
         */
        public void dropTable(final String tableName, SQLiteDatabase db) {
            // IF EXISTS makes dropping a missing table a no-op; other errors are logged and
            // ignored.
            String sql = "DROP TABLE IF EXISTS " + tableName;
            Log.i("SQLiteOpenHelper", "createTable: SQL=" + sql);
            if (db == null) {
                Log.e("SQLiteOpenHelper", "db = NULL");
                return;
            }
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                Log.e("SQLiteOpenHelper", "Exception in execSQL: " + e);
            }
        }
    }

    /**
     * Runs a raw INSERT with the given column and value lists, which are placed into the SQL
     * verbatim. Returns the new row id from last_insert_rowid on the same connection, or -1 if the
     * database was null or anything threw.
     */
    public int insertRecord(String tableName, String columns, String values) {
        int result = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db == null) {
            Log.e("insertRecord", "db = NULL");
            return -1;
        }

        try {
            Log.d(TAG, "insert into " + tableName + " (" + columns + ") " + "values (" + values + ");");
            db.execSQL("insert into " + tableName + " (" + columns + ") "
                    + "values (" + values + ");");

            // 마지막으로 삽입한 Row Id를 구한다.
            Cursor cursor = db.rawQuery("select last_insert_rowid();", null);
            cursor.moveToFirst();
            result = cursor.getInt(0);

            cursor.close();
        } catch (Exception e) {
            Log.e("insertRecord", "Exception in execSQL: " + e);
            result = -1;
        }

        db.close();

        return result;
    }

    /**
     * Reads the user name like the other constructor but leaves user, moveManager and
     * mediaDirectory null, so generateThumbnails cannot run on an instance built this way.
     */
    public V1ToV1_0_1Reader(Context context) {
        this.context = context;

        dbHelper = new DbAccessHelper(context, "diveroid1.db", null, 1);
        readUserRecord();

        logs = new ArrayList<LogObject>();
        diveData = new ArrayList<DiveDataObject>();
        mediaObjects = new ArrayList<MediaObject>();

        calendar = Calendar.getInstance();
        displayDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Converts an old "yyyy.MM.dd HH:mm" text to "yyyy-MM-dd HH:mm:ss"; returns "" if it cannot be
     * parsed.
     */
    public String toDbDate(String date) {
        String dbDate = "";
        try {
            Date parsed = displayDateFormat.parse(date);
            dbDate = dbDateFormat.format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dbDate;
    }

    /**
     * Returns null when there is no context, "" when the URI query yields no row, otherwise the
     * DATA column of the first row.
     */
    public String getPathFromUri(Uri uri) {
        if (context == null) return null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return "";
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * Needs readLogs to have run: it returns null when logs is empty and returns the cached list
     * when samples were already read. Each sample's old Log_Id is replaced by the matching log's
     * new id, and the log's bottom temperature is lowered to the coldest sample. Image and video
     * samples with a file name also produce a MediaObject.
     */
    public ArrayList<DiveDataObject> readDiveData() {
        if (logs.size() == 0) {
            return null;
        }
        if (diveData.size() != 0) {
            return diveData;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + "dive_data_table";
        // Ordering by Log_Id keeps each log's samples together, so the log found for one row can
        // be reused for the rows after it.
        sql += " ORDER BY " + "Log_Id" + ", " + "_id";

        DiveDataObject obj;
        LogObject log = null;

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int index, index2, index3, index4;
        int index6, index7, index8, index9, index10;
        int cnt = cursor.getCount();
        for (int i = 0; i < cnt; i++) {
            obj = new DiveDataObject();
            index = cursor.getColumnIndex("_id");
            if (index >= 0) {
                obj.setDiveDataDbId(cursor.getInt(index));
            } else {
                Log.d("readLogRecord", "Dive_Log: index=" + index);
            }

            index2 = cursor.getColumnIndex("Log_Id");
            if (index2 >= 0) {
                obj.setDiveLogId(cursor.getInt(index2));
            } else {
                Log.d("readLogRecord", "Dive_Log: index=" + index2);
            }

            index3 = cursor.getColumnIndex("Temperature");
            if (index3 >= 0) {
                obj.setTemperature(cursor.getFloat(index3));
            } else {
                Log.d("readLogRecord", "Dive_Log: index=" + index3);
            }

            index4 = cursor.getColumnIndex("Type");
            if (index4 >= 0) {
                /*
                    2: camera
                    3: image
                    4: video
                */
                obj.setType(cursor.getInt(index4));
            } else {
                Log.d("readLogRecord", "Dive_Log: type=" + index4);
            }

            index6 = cursor.getColumnIndex("Elapsed_Time");
            if (index6 >= 0) {
                obj.setElapsedTime(cursor.getFloat(index6));
            } else {
                Log.d("readLogRecord", "Dive_Log: index=" + index6);
            }

            index7 = cursor.getColumnIndex("Depth");
            if (index7 >= 0) {
                obj.setDepth(cursor.getFloat(index7));
            } else {
                Log.d("readLogRecord", "Dive_Log: index=" + index7);
            }

            index8 = cursor.getColumnIndex("Pressure");
            if (index8 >= 0) {
                obj.setPressure(cursor.getFloat(index8));
            } else {
                Log.d("readLogRecord", "Dive_Log: index=" + index8);
            }

            index9 = cursor.getColumnIndex("Event_Name");
            if (index9 >= 0) {
                obj.setEventName(cursor.getString(index9));
            } else {
                Log.d("readLogRecord", "Dive_Log: index=" + index9);
            }

            index10 = cursor.getColumnIndex("Event_Text");
            if (index10 >= 0) {
                obj.setEventText(cursor.getString(index10));
            } else {
                Log.d("readLogRecord", "Dive_Log: index=" + index10);
            }

            // The lookup compares against the still-unmapped Log_Id; once found, the same log is
            // reused until the Log_Id changes.
            if (log == null || log.getv1LogId() != obj.getDiveLogId()) {
                for (LogObject obj1 : logs) {
                    if (obj1.getv1LogId() == obj.getDiveLogId()) {
                        obj.setDiveLogId(obj1.getLogID());
                        log = obj1;
                        break;
                    }
                }
            } else {
                obj.setDiveLogId(log.getLogID());
            }
            // Starting from 999999, each lower sample temperature replaces the stored value,
            // leaving the minimum.
            if (log.getLogBottomTemp() > obj.getTemperature()) {
                log.setLogBottomTemp(obj.getTemperature());
            }

            if (obj.getType() == 3 || obj.getType() == 4) {
                // An image or video sample with an empty file name is kept as type 2 and gets no
                // media entry.
                if (obj.getEventName().equals("")) {
                    obj.setType(2);
                } else {
                    MediaObject media = new MediaObject();
                    String name = obj.getEventName();
                    // The old sample row id and the new log id are both copied so matchMedia can
                    // find this sample again if the file is missing.
                    media.setDiveDataID(obj.getDiveDataDbId());
                    media.setFileType(obj.getType());
                    media.setFileName(name);
                    media.setLogID(log.getLogID());
                    Log.d(TAG, "eventName = " + obj.getEventName() + " logId=" + media.getLogID());
                    media.setDepth(obj.getDepth());
                    mediaObjects.add(media);
                }
            }

            diveData.add(obj);
            cursor.moveToNext();
        }

        cursor.close();
        if (db.isOpen())
            db.close();

        return diveData;
    }
}
