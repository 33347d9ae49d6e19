/*
 * Holds up to two process-wide managers, one for an offline database file and one for the default
 * file, each owning a DatabaseHelper and access objects that share it. The access objects send
 * writes through insertRecord, updateRecord and deleteRecord, which build SQL from caller-supplied
 * fragments and open and close a writable connection per call.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vallerix.divecomputer.android.SharedPreferenceHelper;

import java.util.ArrayList;

public class DatabaseManager {
    public static DatabaseManager defaultInstance;
    public static DatabaseManager offlineInstance;
    public TripAccess tripAccess;
    public LogAccess logAccess;
    public DiveDataAccess diveDataAccess;
    public MediaAccess mediaAccess;
    public UserAccess userAccess;
    public DatabaseHelper helper = null;

    /**
     * The offline manager is created only when offline is true, while the default one is created
     * on the first call either way; later calls leave existing instances as they are.
     */
    public static void init(Context context, boolean offline) {
        SharedPreferenceHelper.init(context);
        if (offline == true) {
            if (offlineInstance == null) {
                offlineInstance = new DatabaseManager();
                offlineInstance.openDatabases(context, offline);
            }
        }
        if (defaultInstance == null) {
            defaultInstance = new DatabaseManager();
            defaultInstance.openDatabases(context, false);
        }
    }

    /**
     * Both files open at schema version 6. Calling this again replaces the helper and every access
     * object; objects taken earlier keep the old helper.
     */
    public void openDatabases(Context context, boolean offline) {
        if (offline) {
            helper = new DatabaseHelper(context, "diveroid_offline.db", null, 6);
        } else {
            helper = new DatabaseHelper(context, "diveroid1_0_1.db", null, 6);
        }

        tripAccess = new TripAccess(helper, this);
        logAccess = new LogAccess(helper, this);
        diveDataAccess = new DiveDataAccess(helper, this);
        mediaAccess = new MediaAccess(helper, this);
        userAccess = new UserAccess(helper, this);
    }

    /**
     * clause lists column names and values the matching SQL literals, with text already quoted and
     * escaped by the caller. last_insert_rowid runs on the same connection, so the result is the
     * rowid, which for media and diveData is not their id column; -1 means failure.
     */
    public long insertRecord(String tableName, String clause, String values){
        long result = -1;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            Log.e("insertRecord", "db = NULL");
            return result;
        }
        try {
            String insertSql = "insert into " + tableName + " (" + clause + ") values (" + values + ");";
            Log.d("insertRecord", insertSql);
            db.execSQL(insertSql);
            String idQuery = "select last_insert_rowid();";
            Cursor cursor = db.rawQuery(idQuery, null);
            cursor.moveToFirst();
            result = cursor.getLong(0);
            cursor.close();

        }catch( Exception   e){
            Log.e("insertRecord", "Exception in execSQL: " + e);
            result = -1;
        }
        db.close();
        return result;
    }

    /**
     * clause and values are parallel lists, and WHERE follows the last pair, so values must be at
     * least as long as clause. Depth and Pressure with 12.5 and 3.0 and condition logId=7 AND id=3
     * give UPDATE diveData SET Depth=12.5, Pressure=3.0 WHERE logId=7 AND id=3;. An empty list
     * leaves an incomplete statement that fails with false; true does not mean a row matched.
     */
    public boolean updateRecord(String tableName, ArrayList<String> clause, ArrayList<String> values,
                                String condition) {
        boolean ret = true;
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            ret = false;
            return ret;
        }

        String SQL = "UPDATE " + tableName + " SET ";
        int index = 0;
        for (index = 0; index < clause.size(); index++) {
            SQL += clause.get(index) + "=" + values.get(index);
            if (index != (clause.size() - 1)) {
                SQL += ", ";
            } else {
                SQL += " WHERE " + condition + ";";
            }
        }
        try {
            Log.d("updateRecord", SQL);
            db.execSQL(SQL);
        }catch(Exception   e){
            Log.e("updateRecord", "Exception in execSQL: " + e);
            ret = false;
        }
        db.close();
        return ret;
    }

    /**
     * Runs the statement as given; true only means it raised no error.
     */
    public boolean deleteRecord(String SQL) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean ret = false;
        try {
            db.execSQL(SQL);
            ret = true;
        }catch(Exception   e){
            Log.e("deleteRecord", "Exception in execSQL: " + e);
        }
        db.close();
        return ret;
    }

    public static class RowValues {
        public String key = "";
        public ContentValues values = null;
        public RowValues(String k, ContentValues v) {
            key = k;
            values = v;
        }
    }

}
