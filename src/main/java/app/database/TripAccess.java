/*
 * Maps rows of the trip table to and from TripObject instances. loadTrips opens a readable
 * database and passes each row to readTrip, newest start date first. It then closes both the
 * cursor and the database. updateTrip and insertTrip build quoted SQL value strings and delegate
 * to the DatabaseManager. Text fields are single-quoted with embedded quotes doubled, and
 * insertTrip leaves empty date columns out entirely.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.StringUtil;

import com.vallerix.divecomputer.android.Objects.TripObject;

import java.util.ArrayList;
import java.util.Arrays;

/*
* trip 테이블의 db접근
* SQLiteOpenHelper에서 SQLiteDateBase의 객체 얻기 위해서는 getReadDatabase()나 getWritableDatabase()를 이용하여 참조
* 이후에 cursor을 이용하여 직접접근하거나 raw query로 하고 insert/update는 Objects/TripObject을 이용하여 처리한다.
* */

public class TripAccess {

    public DatabaseHelper helper = null;
    public DatabaseManager database = null;
    public SQLiteDatabase db = null;

    public String tag = "TripDbAccessManager";

    public TripAccess(DatabaseHelper helper, DatabaseManager database) {
        this.helper = helper;
        this.database = database;
    }

    /**
     * The local variable database shadows the manager field of the same name. It holds the
     * helper's readable connection, which is closed before returning.
     */
    public ArrayList<TripObject> loadTrips() {
        // 쿼리를 실행해 반환된 데이터의 묶음인 커서를 얻어옵니다.
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM trip ORDER BY startDate DESC", null);

        //커서는 데이터의 위치를 기억하는 특성을 가지고 있습니다.
        cursor.moveToFirst();

        //반환된 커서 갯수만큼 반복문을 돌면서 TripObject 타입의 객체를 만들고, 그것들을 list에 넣습니다.
        ArrayList<TripObject> ret = new ArrayList<>();
        // Loops by row count rather than by moveToNext's result, so moveToFirst must run first and
        // each pass must end with a move.
        for (int i = 0; i < cursor.getCount(); i++) {
            TripObject _log = readTrip(cursor);
            ret.add(_log);
            Log.d(tag, "TripDate Check start=" + _log.getTripStartDate() + " end="+_log.getTripEndDate());
            cursor.moveToNext();
        }

        //커서를 종료시켜줍니다.
        cursor.close();

        //데이터 베이스를 닫아줍니다.
        if (database.isOpen()) {
            database.close();
        }

        return ret;
    }

    /**
     * Rewrites six columns of the row whose id equals the object's id, passing parallel column and
     * value lists to the manager and returning what updateRecord reports. Location and title
     * double their quotes inline, the other text fields use escapeText, and diveCount goes in as a
     * bare number.
     */
    public boolean updateTrip(TripObject trip){
        return database.updateRecord("trip",
                new ArrayList<>(Arrays.asList("location","startDate","endDate","title","coverImg", "diveCount"
                        )),
                new ArrayList<>(Arrays.asList(
                        "'" + trip.getTripLocation().replace("'","''") + "'",
                        "'" + escapeText(trip.getTripStartDate()) + "'",
                        "'" + escapeText(trip.getTripEndDate()) + "'",
                        "'" + trip.getTripTitle().replace("'","''") + "'",
                        "'" + escapeText(trip.getCoverImgFileName()) + "'",
                        trip.getTripDiveCount() + ""
                )),
                "id=" + trip.getTripID()
        );
    }

    /**
     * Uses the same read-by-name pattern as the log reader. Absent columns are logged and skipped,
     * a missing id silently, and any exception yields null. The cursor is not moved.
     */
    public TripObject readTrip(Cursor cursor){
        TripObject returnObject = null;
        try {
            returnObject = new TripObject();

            int idx = 0;

            idx = cursor.getColumnIndex("id");
            if(idx >= 0) {
                returnObject.setTripID(cursor.getLong(idx));
            }

            idx = cursor.getColumnIndex("title");
            if(idx >= 0) {
                returnObject.setTripTitle(cursor.getString(idx));
            } else {
                Log.e(tag,"title: index=" + idx);
            }

            idx = cursor.getColumnIndex("location");
            if(idx >= 0) {
                returnObject.setTripLocation(cursor.getString(idx));
            } else {
                Log.e(tag,"location: index=" + idx);
            }

            idx = cursor.getColumnIndex("startDate");
            if(idx >= 0) {
                returnObject.setTripStartDate(cursor.getString(idx));
            } else{
                Log.e(tag,"startDate: index=" + idx);
            }

            idx = cursor.getColumnIndex("endDate");
            if(idx >= 0){
                returnObject.setTripEndDate(cursor.getString(idx));
            } else{
                Log.e(tag,"endDate: index=" + idx);
            }

            idx = cursor.getColumnIndex("coverImg");
            if(idx >= 0) {
                returnObject.setCoverImgFileName(cursor.getString(idx));
            }else{
                Log.e(tag,"coverImg: index=" + idx);
            }
        } catch(Exception e){
            StringUtil.logException("Exception in rawQuery: ", e, tag);
            returnObject = null;
        }

        return returnObject;
    }

    /**
     * An empty startDate or endDate drops both its column name and its value, so that column is
     * left out of the INSERT. Each optional value segment starts with ' , ', which closes the
     * previous literal and opens its own, and the final ', ' closes whichever literal came last.
     * With id 3, title Bob's, location Jeju, empty start, end E, cover c.jpg and 2 dives, the
     * values string is 3, 'Bob''s', 'Jeju' , 'E', 'c.jpg',2.
     */
    public long insertTrip(TripObject tripObject){
        if(tripObject == null){
            return -1;
        }

        long tripID = tripObject.getTripID();
        String title = tripObject.getTripTitle();
        String location = tripObject.getTripLocation();
        String startDate = tripObject.getTripStartDate();
        String endDate = tripObject.getTripEndDate();
        String coverImg = tripObject.getCoverImgFileName();
        int diveCount = tripObject.getTripDiveCount();

        // The trailing comma after location is followed either by an optional date column or by
        // coverImg, so the list stays well formed in all four date cases.
        String items = "id, title , location ,";
        items += startDate.equals("") ? "" : "startDate, ";
        items += endDate.equals("") ? "" : "endDate, ";
        items += "coverImg , diveCount ";

        String values = "";
        values += tripID + ", '" + title.replace("'","''") + "', '" + location.replace("'", "''");
        values += (startDate.equals("") ? "" : StringUtil.concat("' , '", escapeText(startDate)));
        values += (endDate.equals("") ? "" : StringUtil.concat("' , '", escapeText(endDate)));
        values += "', '" + escapeText(coverImg) + "'," + diveCount;

        //return database.insert을 수행하고 그것을 리턴
        long return_id = -1;
        // -1 from the manager is passed on as failure; any other value is returned as it came.
        return_id = database.insertRecord("trip", items, values);
        if(return_id == -1){
            Log.e("insertLogRecord","fail to create table trip");
            return -1;
        }

        return return_id;
    }

    /**
     * Doubles each single quote so the text stays inside one SQL string literal; null is passed
     * through as null.
     */
    private static String escapeText(String text) {
        return text == null ? null : text.replace("'", "''");
    }
}
