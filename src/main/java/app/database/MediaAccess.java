/*
 * Reads and writes the media table, where each row is keyed by its id and userId and may be tied
 * to a log and a dive reading. readMediaByLogId queries through the shared helper's readable
 * connection and maps columns onto a MediaObject, while insertMedia and updateFileName build SQL
 * literal strings for DatabaseManager's insertRecord and updateRecord, which open and close their
 * own connection.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vallerix.divecomputer.android.Objects.MediaObject;

import java.util.ArrayList;
import java.util.Arrays;

public class MediaAccess {
    public DatabaseHelper helper = null;
    public DatabaseManager manager = null;
    public MediaAccess(DatabaseHelper helper, DatabaseManager manager) {
        this.helper = helper;
        this.manager = manager;
    }
    /**
     * Tag for the debug line written for each row in readMediaByLogId.
     */
    public String tag = "ImageDbAccessManager";

    /**
     * createdDate is compared as text, so rows sort by date only when the stored format sorts the
     * same way as text, such as a year-first form. Returns one entry per row, empty when the log
     * has no media, and adds null for a row whose reading throws.
     */
    public ArrayList<MediaObject> readMediaByLogId(long logId){
        SQLiteDatabase db = helper.getReadableDatabase();
        String SQL = "SELECT * FROM " + "media" +
                " WHERE logId = " + logId + " ORDER BY createdDate";
        Cursor results = db.rawQuery(SQL, null);

        ArrayList<MediaObject> outData = new ArrayList<>();

        while(results.moveToNext()){
            int index = -1;
            MediaObject data = new MediaObject();
            try {
                index = results.getColumnIndex("id");
                // A missing id column is skipped silently, unlike the other columns, which log the
                // miss and keep the object's default.
                if (index >= 0) {
                    data.setMediaID(results.getLong(index));
                }
                index = results.getColumnIndex("fileName");
                if (index >= 0)
                    data.setFileName(results.getString(index));
                else
                    Log.e("readDiveDataRecord", "fileName: index=" + index);
                index = results.getColumnIndex("fileType");
                if (index >= 0)
                    data.setFileType(results.getInt(index));
                else
                    Log.e("readDiveDataRecord", "fileType: index=" + index);
                index = results.getColumnIndex("originFileName");
                if (index >= 0)
                    data.setOriginFileName(results.getString(index));
                else
                    Log.e("readDiveDataRecord", "originFileName: index=" + index);
                index = results.getColumnIndex("editValues");
                if (index >= 0)
                    data.setEditValues(results.getString(index));
                else
                    Log.e("readDiveDataRecord", "editValues: index=" + index);
                index = results.getColumnIndex("galleryThumbPath");
                if (index >= 0)
                    data.setGalleryThumbPath(results.getString(index));
                else
                    Log.e("readDiveDataRecord", "galleryThumbPath: index=" + index);
                index = results.getColumnIndex("location");
                if (index >= 0)
                    data.setLocation(results.getString(index));
                else
                    Log.e("readDiveDataRecord", "location: index=" + index);
                index = results.getColumnIndex("createdDate");
                if (index >= 0)
                    data.setCreatedDate(results.getString(index));
                else
                    Log.e("readDiveDataRecord", "createdDate: index=" + index);
                index = results.getColumnIndex("latitude");
                if (index >= 0)
                    data.setLatitude(results.getDouble(index));
                else
                    Log.e("readDiveDataRecord", "latitude: index=" + index);
                index = results.getColumnIndex("longitude");
                if (index >= 0)
                    data.setLongitude(results.getDouble(index));
                else
                    Log.e("readDiveDataRecord", "longitude: index=" + index);
                index = results.getColumnIndex("logId");
                if (index >= 0)
                    data.setLogID(results.getLong(index));
                else
                    Log.e("readDiveDataRecord", "logId: index=" + index);
                index = results.getColumnIndex("depth");
                if (index >= 0)
                    data.setDepth(results.getFloat(index));
                else
                    Log.e("readDiveDataRecord", "depth: index=" + index);
                index = results.getColumnIndex("commentCount");
                if (index >= 0)
                    data.setCommentCount(results.getInt(index));
                else
                    Log.e("readDiveDataRecord", "commentCount: index=" + index);
                index = results.getColumnIndex("recentCommentId");
                if (index >= 0)
                    data.setRecentCommentID(results.getLong(index));
                else
                    Log.e("readDiveDataRecord", "recentCommentId: index=" + index);
                // Read as a string although the column is declared integer; the cursor returns the
                // stored number in text form.
                index = results.getColumnIndex("userId");
                if (index >= 0)
                    data.setUserID(results.getString(index));
                else
                    Log.e("readDiveDataRecord", "userId: index=" + index);

                index = results.getColumnIndex("diveDataId");
                if (index >= 0)
                    data.setDiveDataID(results.getInt(index));
                else
                    Log.e("readDiveDataRecord", "diveDataId: index=" + index);

                Log.d(tag, "setMediaId=" + data.getMediaID());

            }catch(Exception   e){
                Log.e("readDiveDataRecord", "Exception in rawQuery: " + e);
                data = null;
            }
            outData.add(data);
        }
        results.close();
        db.close();
        return outData;
    }

    /**
     * Returns the new rowid, which is separate from the id column because media's primary key is
     * composite, or -1 when data is null or the insert fails, such as when the same id and userId
     * pair already exists.
     */
    public long insertMedia(MediaObject data){
        long result = -1;
        if(data == null){
            return result;
        }
        // The value string below must follow this column order exactly.
        String clause = "id, userId, diveDataId, fileName, fileType, originFileName, editValues, " +
                "galleryThumbPath , depth, location, createdDate, latitude, longitude, commentCount, " +
                "recentCommentId, logId";
        // text values are quoted, so embedded single quotes are doubled
        String values = data.getMediaID() + ","
                + (data.getUserID() == null ? "null" : "'" + data.getUserID().replace("'", "''") + "'")
                + ","  + data.getDiveDataID()
                + ",'" + String.valueOf(data.getFileName()).replace("'", "''") + "'," + data.getFileType()
                + ",'" + String.valueOf(data.getOriginFileName()).replace("'", "''")
                + "','" + String.valueOf(data.getEditValues()).replace("'", "''")
                + "','" + String.valueOf(data.getGalleryThumbPath()).replace("'", "''")
                + "'," + data.getDepth() + ",'" + String.valueOf(data.getLocation()).replace("'", "''")
                + "','" + String.valueOf(data.getCreatedDate()).replace("'", "''") + "'," + data.getLatitude()
                + "," + data.getLongitude() + "," + data.getCommentCount()
                + "," + data.getRecentCommentID() + "," + data.getLogID();

        // A null userId becomes SQL NULL, while a non-null one is quoted text that SQLite stores
        // as an integer in that integer column when it looks numeric; every other null text field
        // is stored as the text null through String.valueOf. A fileName of it's.jpg is written as
        // 'it''s.jpg'.
        result = manager.insertRecord("media", clause, values);
        if(result == -1){
            Log.e("insertLogRecord", "fail to create table media");
        }
        return result;
    }

    /**
     * Sets fileName on the row matching both userId and mediaId, the media primary key, quoting
     * and escaping the name; a null name is stored as the text null. Returns false only when the
     * update throws, not when no row matched.
     */
    public boolean updateFileName(int userId, long mediaId, String fileName) {
        return manager.updateRecord("media",
                new ArrayList<String>(Arrays.asList("fileName")),
                new ArrayList<String>(Arrays.asList("'" + String.valueOf(fileName).replace("'", "''") + "'")),
                "userId=" + userId + " AND id=" + mediaId);
    }
}
