/*
 * Reads and writes per-sample dive readings of a log in the diveData table. Reads use the shared
 * helper's readable connection directly, while inserts and updates are turned into SQL literal
 * strings and passed to DatabaseManager's insertRecord and updateRecord.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vallerix.divecomputer.android.Objects.DiveDataObject;

import java.util.ArrayList;
import java.util.Arrays;

public class DiveDataAccess {
    public DatabaseHelper helper = null;
    public DatabaseManager manager = null;
    public DiveDataAccess(DatabaseHelper helper, DatabaseManager manager) {
        this.helper = helper;
        this.manager = manager;
    }

    /**
     * Returns one entry per row, or an empty list when the log has none. A column missing from the
     * result is logged and leaves that field at the object's default, while an exception on a row
     * adds null in its place, so callers must allow null elements.
     */
    public ArrayList<DiveDataObject> readDiveDataByLogId(long logId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String SQL = "SELECT * FROM " + "diveData" +
                " WHERE logId = " + logId;
        Cursor results = db.rawQuery(SQL, null);
        ArrayList<DiveDataObject> outData = new ArrayList<>();

        while(results.moveToNext()){
            int index = -1;
            DiveDataObject data = new DiveDataObject();
            try {
                index = results.getColumnIndex("id");
                if (index >= 0)
                    data.setDiveDataDbId(results.getInt(index));
                index = results.getColumnIndex("Type");
                if (index >= 0)
                    data.setType(results.getInt(index));
                else
                    Log.e("readImageRecord", "Type: index=" + index);
                index = results.getColumnIndex("Elapsed_Time");
                if (index >= 0)
                    data.setElapsedTime(results.getFloat(index));
                else
                    Log.e("readImageRecord", "Elapsed_Time: index=" + index);
                index = results.getColumnIndex("Depth");
                if (index >= 0)
                    data.setDepth(results.getFloat(index));
                else
                    Log.e("readImageRecord", "Depth: index=" + index);
                index = results.getColumnIndex("Temperature");
                if (index >= 0)
                    data.setTemperature(results.getFloat(index));
                else
                    Log.e("readImageRecord", "Longitude: index=" + index);
                index = results.getColumnIndex("Pressure");
                if (index >= 0)
                    data.setPressure(results.getFloat(index));
                else
                    Log.e("readImageRecord", "Start_Datetime: index=" + index);
                index = results.getColumnIndex("Event_Name");
                if (index >= 0)
                    data.setEventName(results.getString(index));
                else
                    Log.e("readImageRecord", "Event_Name: index=" + index);
                index = results.getColumnIndex("Event_Text");
                if (index >= 0)
                    data.setEventText(results.getString(index));
                else
                    Log.e("readImageRecord", "Event_Text: index=" + index);
                index = results.getColumnIndex("logId");
                if (index >= 0)
                    data.setDiveLogId(results.getLong(index));
                else
                    Log.e("readImageRecord", "logId: index=" + index);
            }catch(Exception   e){
                Log.e("readImageRecord", "Exception in rawQuery: " + e);
                data = null;
            }
            outData.add(data);
        }
        results.close();
        db.close();
        return outData;
    }

    /**
     * Floats become SQL literals by string concatenation, so 12.5f is written as 12.5. logId and
     * id together select at most one row, since diveData is unique on that pair; true does not
     * mean a row matched.
     */
    public boolean updateDiveReading(long logId, int id, float depth, float pressure) {
        return manager.updateRecord("diveData",
                new ArrayList<String>(Arrays.asList("Depth", "Pressure")),
                new ArrayList<String>(Arrays.asList(depth + "", pressure + "")),
                "logId=" + logId + " AND id=" + id);
    }

    /**
     * Returns the new rowid, or -1 when data is null, in which case the database is not touched,
     * or when the insert fails, for example because the same id and logId pair is already stored.
     */
    public long insertDiveData(DiveDataObject data){
        long result = -1;
        if(data == null){
            return result;
        }
        // The value string below must follow this column order exactly.
        String clause = "id, Type, Elapsed_Time, Depth, Temperature, " +
                "Pressure, Event_Name, Event_Text, logId";
        // text values are quoted, so embedded single quotes are doubled
        String values = data.getDiveDataDbId() + "," + data.getType() + "," + data.getElapsedTime()
                + "," + data.getDepth() + "," + data.getTemperature()
                + "," + data.getPressure() + ",'" + String.valueOf(data.getEventName()).replace("'", "''")
                + "','" + String.valueOf(data.getEventText()).replace("'", "''") + "'," + data.getDiveLogId();

        // A null event name or text is stored as the text null, because String.valueOf turns a
        // null reference into that word before it is quoted.
        result = manager.insertRecord("diveData", clause, values);

        if(result == -1){
            Log.e("insertLogRecord", "fail to create table diveData");
        }
        return result;
    }
}
