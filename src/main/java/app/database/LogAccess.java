/*
 * Maps rows of the log table to and from LogObject instances. readLog copies each known column
 * from a cursor the caller has already positioned. insertLog builds a column list and a matching
 * value list and hands both to the DatabaseManager. updateCoverImg opens its own writable database
 * to rewrite one column by id. Text values go into the SQL as single-quoted literals after
 * escapeText, while most numbers are appended unquoted. No cursor or connection is kept between
 * calls; the helper and manager are supplied once by the constructor.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.StringUtil;

import com.vallerix.divecomputer.android.Objects.LogObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
* log 테이블의 db접근
* SQLiteOpenHelper에서 SQLiteDateBase의 객체 얻기 위해서는 getReadDatabase()나 getWritableDatabase()를 이용하여 참조
* 이후에 cursor을 이용하여 직접접근하거나 raw query로 하고 insert/update는 Objects/LogObject을 이용하여 처리한다.
* */

public class LogAccess {

    public DatabaseHelper helper = null;
    /**
     * Runs the inserts, and its helper supplies the writable database that updateCoverImg opens
     * and closes itself.
     */
    public DatabaseManager database = null;

    public String tag = "LogDBAccessManager";

    public LogAccess(DatabaseHelper helper, DatabaseManager database) {
        this.helper = helper;
        this.database = database;
    }

    /**
     * Reads only the row the cursor currently points at and never moves the cursor, so the caller
     * must position it and advance it. Each column is looked up by name. getColumnIndex gives -1
     * for a name absent from the result set; the field then keeps its LogObject default and an
     * error is logged, so a narrower SELECT still yields an object. Any exception from a getter or
     * setter discards the partly filled object and returns null.
     */
    public LogObject readLog(Cursor cursor){
        LogObject returnObject = null;
        try {
            returnObject = new LogObject();

            int idx = 0;

            // A missing id is skipped without a log entry, unlike every other column read here.
            idx = cursor.getColumnIndex("id");
            if(idx >= 0) {
                returnObject.setLogID(cursor.getLong(idx));
            }

            idx = cursor.getColumnIndex("logType");
            if(idx >= 0) {
                returnObject.setLogType(cursor.getInt(idx));
            } else {
                Log.e("readLogRecord","logType: index=" + idx);
            }

            idx = cursor.getColumnIndex("coverImg");
            if(idx >= 0){
                returnObject.setDbCoverImgFileName(cursor.getString(idx));
            } else {
                Log.e("readLogRecord","coverImg: index=" + idx);
            }

            idx = cursor.getColumnIndex("location");
            if(idx >= 0) {
                returnObject.setLogLocation(cursor.getString(idx));
            } else {
                Log.e("readLogRecord","location: index=" + idx);
            }

            idx = cursor.getColumnIndex("latitude");
            if(idx >= 0){
                returnObject.setLogLatitude(cursor.getDouble(idx));
            } else {
                Log.e("readLogRecord","latitude: index=" + idx);
            }

            idx = cursor.getColumnIndex("longitude");
            if(idx >= 0){
                returnObject.setLogLongitude(cursor.getDouble(idx));
            } else {
                Log.e("readLogRecord","Longitude: index=" + idx);
            }

            idx = cursor.getColumnIndex("altitude");
            if(idx >= 0){
                returnObject.setLogAltitude(cursor.getDouble(idx));
            } else {
                Log.e("readLogRecord","Altitude: index=" + idx);
            }

            idx = cursor.getColumnIndex("startDate");
            if(idx >= 0) {
                returnObject.setLogStartDate(cursor.getString(idx));
            } else {
                Log.e("readLogRecord","Start_Datetime: index=" + idx);
            }

            idx = cursor.getColumnIndex("endDate");
            if(idx >= 0) {
                returnObject.setLogEndDate(cursor.getString(idx));
            } else {
                Log.e("readLogRecord","endDate: index=" + idx);
            }

            idx = cursor.getColumnIndex("divingTime");
            if(idx >= 0) {
                returnObject.setLogDivingTime(cursor.getInt(idx));
            } else {
                Log.e("readLogRecord","divingTime: index=" + idx);
            }

            // maxDepth and nitroxLevel are read as float, while bottomTemp and averageTemp are
            // read as int.
            idx = cursor.getColumnIndex("maxDepth");
            if(idx >= 0){
                returnObject.setLogMaxDepth(cursor.getFloat(idx));
            }else{
                Log.e("readLogRecord","Maximum_Depth: index=" + idx);
            }

            idx = cursor.getColumnIndex("bottomTemp");
            if(idx >= 0){
                returnObject.setLogBottomTemp(cursor.getInt(idx));
            }else{
                Log.e("readLogRecord","bottomTemp: index=" + idx);
            }

            idx = cursor.getColumnIndex("averageTemp");
            if(idx >= 0) {
                returnObject.setLogAvgTemp(cursor.getInt(idx));
            } else {
                Log.e("readLogRecord","averageTemp: index=" + idx);
            }

            idx = cursor.getColumnIndex("weather");
            if(idx >= 0) {
                returnObject.setLogWeather(cursor.getInt(idx));
            } else {
                Log.e("readLogRecord","Weather: index=" + idx);
            }


            idx = cursor.getColumnIndex("userState");
            if(idx >= 0){
                returnObject.setLogUserState(cursor.getInt(idx));
            }else{
                Log.e("readLogRecord","userState: index=" + idx);
            }

            idx = cursor.getColumnIndex("visibility");
            if(idx >= 0){
                returnObject.setLogVisibility(cursor.getInt(idx));
            }else{
                Log.e("readLogRecord","Visibility: index=" + idx);
            }


            idx = cursor.getColumnIndex("divingType");
            if(idx >= 0){
                returnObject.setLogDivingType(cursor.getString(idx));
            }else{
                Log.e("readLogRecord","divingType: index=" + idx);
            }

            idx = cursor.getColumnIndex("divingNote");
            if(idx >= 0) {
                returnObject.setLogDivingNote(cursor.getString(idx));
            } else {
                Log.e("readLogRecord","divingNote: index=" + idx);
            }

            idx = cursor.getColumnIndex("airMix");
            if(idx >= 0){
                returnObject.setLogAirMix(cursor.getInt(idx));
            }else{
                Log.e("readLogRecord","Air_Consumption: index=" + idx);
            }

            idx = cursor.getColumnIndex("exposureProtection");
            if(idx >= 0) {
                returnObject.setLogExposureProtection(cursor.getInt(idx));
            } else {
                Log.e("readLogRecord","Exposure_Protection: index=" + idx);
            }

            idx = cursor.getColumnIndex("thickness");
            if(idx >= 0) {
                returnObject.setLogThickness(cursor.getInt(idx));
            } else{
                Log.e("readLogRecord","Thickness: index=" + idx);
            }

            idx = cursor.getColumnIndex("weights");
            if(idx >= 0) {
                returnObject.setLogWeights(cursor.getInt(idx));
            } else {
                Log.e("readLogRecord","Weights: index=" + idx);
            }

            idx = cursor.getColumnIndex("nitroxLevel");
            if(idx >= 0){
                returnObject.setLogNitroxLevel(cursor.getFloat(idx));
            }else{
                Log.e("readLogRecord","Nitrox_Level: index=" + idx);
            }

            // tripId is read as long, the same width as id, so it can hold a trip row id.
            idx = cursor.getColumnIndex("tripId");
            if(idx >= 0){
                returnObject.setLogTripId(cursor.getLong(idx));
            }else{
                Log.e("readLogRecord","tripId: index=" + idx);
            }

            idx = cursor.getColumnIndex("commentCount");
            if(idx >= 0) {
                returnObject.setCommentCount(cursor.getInt(idx));
            } else{
                Log.e("readLogRecord","commentCount: index=" + idx);
            }

            idx = cursor.getColumnIndex("imgCount");
            if(idx >= 0){
                returnObject.setImgCount(cursor.getInt(idx));
            } else{
                Log.e("readLogRecord","imgCount: index=" + idx);
            }

            idx = cursor.getColumnIndex("logLike");
            if(idx >= 0){
                returnObject.setLogLike(cursor.getInt(idx));
            }else{
                Log.e("readLogRecord","logLike: index=" + idx);
            }
        } catch(Exception e){
            StringUtil.logException("Exception in rawQuery: ", e, "readLogRecord");
            returnObject = null;
        }

        return returnObject;
    }

    /**
     * Returns -1 for a null object or when the manager reports -1, and otherwise the value
     * insertRecord gives back. The id comes from the object and is written explicitly, not left
     * for the database to assign.
     */
    public long insertLog(final LogObject recordObject) {
        if(recordObject == null){
            return -1;
        }

        // 27 column names. The value string below must list its values in exactly this order,
        // because the two strings are paired by position in one INSERT.
        String items = "id, logType , coverImg , location , latitude , longitude , altitude, startDate , endDate , divingTime , maxDepth , bottomTemp , averageTemp , weather , userState , visibility , divingType , divingNote , airMix , exposureProtection , thickness , weights , nitroxLevel , tripId, commentCount , imgCount , logLike ";

        String values = "";
        // String fields are wrapped in single quotes after escapeText doubles any embedded quote,
        // so a location of Jo's Reef becomes 'Jo''s Reef'. Latitude, longitude and altitude are
        // doubles but are also quoted, so they are passed as text literals. The remaining numeric
        // fields are appended bare, separated by commas.
        values += recordObject.getLogID() + "," + recordObject.getLogType() + ", '" + escapeText(recordObject.getDbCoverImgFileName()) + "', '" + escapeText(recordObject.getLogLocation()) + "','" + recordObject.getLogLatitude() +  "','" + recordObject.getLogLongitude() + "','" + recordObject.getLogAltitude() + "','" + escapeText(recordObject.getLogStartDate()) + "','" + escapeText(recordObject.getLogEndDate()) + "'," + recordObject.getLogDivingTime() + "," + recordObject.getLogMaxDepth() + "," + recordObject.getLogBottomTemp() + "," + recordObject.getLogAvgTemp() + "," + recordObject.getLogWeather() + "," + recordObject.getLogUserState() + "," + recordObject.getLogVisibility() +  ",'" + escapeText(recordObject.getLogDivingType()) + "','" + escapeText(recordObject.getLogDivingNote()) + "'," + recordObject.getLogAirMix() + "," + recordObject.getLogExposureProtection() + "," + recordObject.getLogThickness() + "," + recordObject.getLogWeights() + "," + recordObject.getLogNitroxLevel() + "," + recordObject.getLogTripId() + "," + recordObject.getCommentCount() + "," + recordObject.getImgCount() + "," + recordObject.getLogLike();

        //return database.insert을 수행하고 그것을 리턴
        long return_id = -1;
        // Table name, column list and value list go to the manager as three separate strings.
        return_id = database.insertRecord("log", items, values);
        if(return_id == -1){
            Log.e("insertLogRecord","fail to create table log");
            return -1;
        }

        return return_id;
    }

    /**
     * Writes a new cover image name into one log row and returns whether the statement ran. The
     * item, value and where lists are parallel and are read with the same index in the loop, so
     * any added column needs a matching entry in all three. For logId 7 and coverImg a'b.jpg the
     * query is UPDATE log SET coverImg = 'a''b.jpg' WHERE id=7.
     */
    public boolean updateCoverImg(long logId, String coverImg){
        List<String> items = Arrays.asList("coverImg");
        ArrayList<String> items_array = new ArrayList<>(items);

        // The value carries its own quotes because it is spliced verbatim after the equals sign.
        List<String> values = Arrays.asList(StringUtil.concat("'", escapeText(coverImg), "'"));
        ArrayList<String> values_array = new ArrayList<>(values);

        List<String> whereClause = Arrays.asList("id=" + logId);
        ArrayList<String> whereClause_array = new ArrayList<>(whereClause);

        // 데이터베이스 매니저가 가진 helper로 쓰기용 db를 얻는다
        SQLiteDatabase db = this.database.helper.getWritableDatabase();

        for(int index = 0; index < items_array.size(); index ++) {
            Log.i("updateRecord","item=" + items_array.get(index) + ", value=" + values_array.get(index));

            // Checked before any query is built; returning here leaves nothing to close.
            if(db == null) {
                Log.e("updateRecord","db = NULL");
                return false;
            }

            String query = "UPDATE log SET " + items_array.get(index) + " = " + values_array.get(index) + " WHERE " + whereClause_array.get(index);
            try {
                Log.d("updateRecord", query);
                db.execSQL(query);
            } catch (Exception e) {
                StringUtil.logException("Exception in execSQL: ", e, "updateRecord");
                // The connection is closed on the failure path too, before false is returned.
                db.close();
                return false;
            }
        }
        // Closed once, after every item in the lists has been written.
        db.close();
        return true;
    }

    /**
     * Doubles each single quote so the text stays inside one SQL string literal; null is passed
     * through unchanged as null.
     */
    private static String escapeText(String text) {
        return text == null ? null : text.replace("'", "''");
    }
}
