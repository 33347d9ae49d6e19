/*
 * Reads and writes the userInfo table. loadUsers opens a readable database and turns every row
 * into a UserObject, highest id first, by looking up each column by name. It closes the cursor and
 * database before returning the list. insertUser builds a column list and a value list of SQL
 * literals in matching order and hands them to the DatabaseManager. Its result is returned
 * narrowed to int.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.StringUtil;

import com.vallerix.divecomputer.android.Objects.UserObject;

import java.util.ArrayList;

/*
* userInfo 테이블의 db접근
* SQLiteOpenHelper에서 SQLiteDateBase의 객체 얻기 위해서는 getReadDatabase()나 getWritableDatabase()를 이용하여 참조
* 이후에 cursor을 이용하여 직접접근하거나 raw query로 하고 insert는 Objects/UserObject을 이용하여 처리한다.
* */

public class UserAccess {

    public DatabaseHelper helper = null;
    public DatabaseManager database = null;

    public UserAccess(DatabaseHelper helper, DatabaseManager database) {
        this.helper = helper;
        this.database = database;
    }

    /**
     * The whole row conversion is written inline in the loop. A row whose conversion throws is
     * still added to the list as null. The list therefore has one entry per row, and callers can
     * meet null elements.
     */
    public ArrayList<UserObject> loadUsers() {
        // 쿼리를 실행해 반환된 데이터의 묶음인 커서를 얻어옵니다.
        SQLiteDatabase database = helper.getReadableDatabase();
        // This local database shadows the manager field of the same name and is closed at the end.
        Cursor cursor = database.rawQuery("SELECT * FROM userInfo ORDER BY id DESC", null);

        //커서는 데이터의 위치를 기억하는 특성을 가지고 있습니다.
        cursor.moveToFirst();

        //반환된 커서 갯수만큼 반복문을 돌면서 UserObject 타입의 객체를 만들고, 그것들을 list에 넣습니다.
        ArrayList<UserObject> ret = new ArrayList<>();
        // Loops by row count, so moveToFirst must come first and each pass must end with
        // moveToNext.
        for (int i = 0; i < cursor.getCount(); i++) {
            UserObject returnObject = null;
            try {
                returnObject = new UserObject();

                int idx = 0;

                // A missing id leaves uid unset without logging, unlike the other columns.
                idx = cursor.getColumnIndex("id");
                if(idx >= 0) {
                    // The integer id is stored as its decimal text, so 12 becomes "12".
                    returnObject.setUid(cursor.getInt(idx)+"");
                }

                idx = cursor.getColumnIndex("name");
                if(idx >= 0) {
                    returnObject.setName(cursor.getString(idx));
                } else {
                    Log.e("readLogRecord","name: index=" + idx);
                }

                idx = cursor.getColumnIndex("email");
                if(idx >= 0) {
                    returnObject.setEmail(cursor.getString(idx));
                } else {
                    Log.e("readLogRecord","email: index=" + idx);
                }

                idx = cursor.getColumnIndex("profileImgName");
                if(idx >= 0) {
                    returnObject.setCoverImg(cursor.getString(idx));
                } else {
                    Log.e("readLogRecord","profileImgName: index=" + idx);
                }

                idx = cursor.getColumnIndex("gender");
                if(idx >= 0) {
                    returnObject.setGender(cursor.getInt(idx));
                } else {
                    Log.e("readLogRecord","gender: index=" + idx);
                }


                idx = cursor.getColumnIndex("level");
                if(idx >= 0) {
                    returnObject.setLevel(cursor.getInt(idx));
                } else{
                    Log.e("readLogRecord","level: index=" + idx);
                }

                idx = cursor.getColumnIndex("divingAssociation");
                if(idx >= 0){
                    returnObject.setDivingAssociation(cursor.getInt(idx));
                } else {
                    Log.e("readLogRecord","divingAssociation: index=" + idx);
                }

                idx = cursor.getColumnIndex("buddyState");
                if(idx >= 0){
                    returnObject.setBuddyState(cursor.getInt(idx));
                }else {
                    Log.e("readLogRecord", "buddyState: index=" + idx);
                }

                idx = cursor.getColumnIndex("isInstructor");
                if(idx >= 0) {
                    returnObject.setIsInstructor(cursor.getInt(idx));
                } else{
                    Log.e("readLogRecord","isInstructor: index=" + idx);
                }

                idx = cursor.getColumnIndex("instructorNumber");
                if(idx >= 0){
                    returnObject.setInstructorNumber(cursor.getString(idx));
                }else{
                    Log.e("readLogRecord","instructorNumber: index=" + idx);
                }

                // maxDepth and avgDiveTime are read as float, while avgDepth, totalDiveTime and
                // maxDiveTime are read as int.
                idx = cursor.getColumnIndex("maxDepth");
                if(idx >= 0){
                    returnObject.setMaxDepth(cursor.getFloat(idx));
                }else{
                    Log.e("readLogRecord","Maximum_Depth: index=" + idx);
                }
                idx = cursor.getColumnIndex("avgDepth");
                if(idx >= 0){
                    returnObject.setAvgDepth(cursor.getInt(idx));
                }else{
                    Log.e("readLogRecord","avgDepth: index=" + idx);
                }
                idx = cursor.getColumnIndex("totalDiveTime");
                if(idx >= 0){
                    returnObject.setTotalDiveTime(cursor.getInt(idx));
                }else{
                    Log.e("readLogRecord","totalDiveTime: index=" + idx);
                }

                idx = cursor.getColumnIndex("maxDiveTime");
                if(idx >= 0){
                    returnObject.setMaxDiveTime(cursor.getInt(idx));
                }else{
                    Log.e("readLogRecord","maxDiveTime: index=" + idx);
                }

                idx = cursor.getColumnIndex("avgDiveTime");
                if(idx >= 0){
                    returnObject.setAvgDiveTime(cursor.getFloat(idx));
                }else{
                    Log.e("readLogRecord","avgDiveTime: index=" + idx);
                }

                idx = cursor.getColumnIndex("bloodGroup");
                if(idx >= 0) {
                    returnObject.setBloodGroup(cursor.getString(idx));
                } else {
                    Log.e("readLogRecord","bloodGroup: index=" + idx);
                }

                idx = cursor.getColumnIndex("contactName");
                if(idx >= 0) {
                    returnObject.setContactName(cursor.getString(idx));
                } else {
                    Log.e("readLogRecord","contactName: index=" + idx);
                }

                idx = cursor.getColumnIndex("contactNum");
                if(idx >= 0){
                    returnObject.setContactNum(cursor.getString(idx));
                }else{
                    Log.e("readLogRecord","contactNum: index=" + idx);
                }

                idx = cursor.getColumnIndex("regDate");
                if(idx >= 0) {
                    returnObject.setRegDate(cursor.getString(idx));
                } else {
                    Log.e("readLogRecord","regDate: index=" + idx);
                }
            } catch(Exception e){
                // The partly filled object is dropped, and null is added for this row.
                StringUtil.logException("Exception in rawQuery: ", e, "readLogRecord");
                returnObject = null;
            }

            ret.add(returnObject);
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
     * Returns -1 for a null object or when the manager reports -1. The id is written as the
     * literal 0, not the object's uid. privacy is fixed at 0 and fcmID is written as an empty
     * quoted literal; none of these three comes from the object.
     */
    public int insertUser(final UserObject recordObject) {

        if(recordObject == null){
            return -1;
        }
        // 21 columns. The value string below must list its values in this same order, because the
        // two strings are paired by position.
        String items = "id, name, email, profileImgName , gender , level , divingAssociation , privacy , buddyState , isInstructor , instructorNumber , maxDepth , avgDepth , totalDiveTime , maxDiveTime , avgDiveTime , bloodGroup , contactName , contactNum, fcmID, regDate";

        String values = "";
        // Text fields are single-quoted after escapeText doubles embedded quotes. Gender, level,
        // association, state and the depth and time figures are appended bare.
        values += 0 + ", '" + escapeText(recordObject.getName()) + "', '" + escapeText(recordObject.getEmail()) + "', '" + escapeText(recordObject.getCoverImg()) + "', " + recordObject.getGender() + ", " + recordObject.getLevel() + ", " + recordObject.getDivingAssociation() + ", 0, " + recordObject.getBuddyState() + ", " + recordObject.getIsInstructor() + ", '" + escapeText(recordObject.getInstructorNumber()) + "',"  + recordObject.getMaxDepth() + ", " + recordObject.getAvgDepth() + ", " + recordObject.getTotalDiveTime() + ", " + recordObject.getMaxDiveTime() + ", " + recordObject.getAvgDiveTime() + ", '" + escapeText(recordObject.getBloodGroup()) + "', '" + escapeText(recordObject.getContactName()) + "', '" + escapeText(recordObject.getContactNum()) + "', " + "''" + " , '" + escapeText(recordObject.getRegDate()) + "'";

        //return database.insert을 수행하고 그것을 리턴
        int return_id = -1;
        // insertRecord returns a long; the cast keeps only its low 32 bits, so a value beyond int
        // range would change.
        return_id = (int)database.insertRecord("userInfo", items, values);
        if(return_id == -1){
            Log.e("insertLogRecord","fail to create table userInfo");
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
