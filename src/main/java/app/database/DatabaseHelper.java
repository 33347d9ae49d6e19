/*
 * Creates and maintains the SQLite schema for users, trips, dive logs, per-log dive readings,
 * media, comments, marine inquiries and a query history, and copies the raw database file to and
 * from MediaFileControl.userDir. SQLiteOpenHelper calls onCreate for a new file, onOpen on each
 * connection to enable foreign keys, and onUpgrade on a version change, and dropAllTables feeds
 * back into onCreate. The backup and restore methods copy the file directly rather than through
 * SQL, using the stored context to find it.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.vallerix.divecomputer.android.imgapi.MediaFileControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept so the backup and restore methods can resolve the live database file with
     * getDatabasePath.
     */
    public Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Prepends an autoincrement integer id to the caller's column list, which goes in verbatim and
     * may carry table constraints. A null db is logged and skipped, and SQL errors are logged and
     * swallowed, so the caller gets no signal. Because of IF NOT EXISTS, an existing table keeps
     * its old columns even if columns has changed.
     */
    public final void createTable(String table_name, String columns, SQLiteDatabase db) {
        String SQL = "CREATE TABLE IF NOT EXISTS " + table_name + " " +
                "(id integer PRIMARY KEY autoincrement, " + columns + ")";
        Log.i("GlobalConfig", "createTable: SQL=" + SQL);
        if (db == null) {
            Log.e("createTable", "db = NULL");
            return;
        }
        try {
            db.execSQL(SQL);
            Log.d("createTable", "createTable SQL = " + SQL);
        }catch(Exception   e){
            Log.e("createTable", "Exception in execSQL: " + e);
        }
    }

    /**
     * Same as createTable but without the generated id, for tables that define their own key or
     * none.
     */
    public final void createTableWithoutPrimaryKey(String table_name, String columns, SQLiteDatabase db) {
        String SQL = "CREATE TABLE IF NOT EXISTS " + table_name + " " +
                "(" + columns + ")";
        Log.i("GlobalConfig", "createTable: SQL=" + SQL);
        if (db == null) {
            Log.e("createTable", "db = NULL");
            return;
        }
        try {
            db.execSQL(SQL);
            Log.d("createTable", "createTableWithoutPrimaryKey SQL = " + SQL);
        }catch(Exception   e){
            Log.e("createTable", "Exception in execSQL: " + e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("SQLiteOpenHelper", "version: " + db.getVersion());
        createTable("userInfo", "name text, email text, profileImgName text, gender text, " +
                "level text, divingAssociation text, privacy text, buddyState integer, " +
                "isInstructor integer, instructorNumber text, maxDepth float, avgDepth float, " +
                "totalDiveTime integer, maxDiveTime integer, avgDiveTime float, bloodGroup text, " +
                "contactName text, contactNum text, fcmID text, regDate text", db);

        // With no key, the same reqUserId and resUserId pair can be stored more than once.
        createTableWithoutPrimaryKey("userRelation", "reqUserId integer, resUserId integer, " +
                "state integer", db);

        createTable("trip", "title text, location text, startDate datetime DEFAULT CURRENT_TIMESTAMP, endDate datetime DEFAULT CURRENT_TIMESTAMP, coverImg text, diveCount integer, buddyList text", db);

        // tripId cascades from trip, so deleting or renumbering a trip does the same to its logs,
        // but only on connections where onOpen has enabled foreign keys.
        createTable("log", "logType integer, coverImg text , location text, latitude double, longitude double, altitude double, " +
                "startDate text, endDate text, divingTime integer, maxDepth float, bottomTemp float, averageTemp float, " +
                "weather integer, userState integer, visibility integer, divingType text, " +
                "divingNote text, airMix integer, exposureProtection integer, thickness integer, weights integer, nitroxLevel float, " +
                "tripId integer references trip(id) on delete cascade on update cascade, " +
                "commentCount integer, imgCount integer, logLike integer", db);

        // diveData keeps its own id; UNIQUE(id, logId) lets a reading id repeat across logs while
        // a second insert of the same pair in one log fails.
        createTableWithoutPrimaryKey("diveData", "id integer, Type integer, Elapsed_Time float, Depth float, " +
                "Temperature float, Pressure float, Event_Name text, Event_Text text, " +
                "logId integer" +
                " references log(id) on delete cascade on update cascade, UNIQUE(`id`, `logId`)", db);

        // Built by hand because media needs a composite primary key on id and userId instead of
        // createTable's autoincrement id; comment and marineInquiry reference media through that
        // pair.
        String SQL = "CREATE TABLE IF NOT EXISTS " + "media" + " ( ";
        SQL += "fileName text, fileType integer, originFileName text, editValues text, galleryThumbPath text, depth float, " +
                "location text, createdDate text, latitude double, longitude double, commentCount integer, " +
                "recentCommentId integer, diveDataId integer, logId integer " +
                "references log(id) on delete cascade on update cascade";
        SQL += ", id integer NOT NULL, userId integer, PRIMARY KEY ( id , userId ) )";
        Log.i("GlobalConfig", "createTable: SQL=" + SQL);
        try {
            db.execSQL(SQL);
            Log.d("createTable", "createTableInShare SQL = " + SQL);
        }catch(Exception   e){
            Log.e("createTable", "Exception in execSQL: " + e);
        }

        // Each comment points at one media row by its (id, userId) pair and is deleted with it
        // when foreign keys are on.
        createTable("comment", "message text,  createdDate datetime DEFAULT CURRENT_TIMESTAMP , " +
                "userId integer , mediaId integer, " +
                "FOREIGN KEY( mediaId, userId ) references media(id,userId) on delete cascade on update cascade", db);

        createTable("marineInquiry", "queryState integer, questMessage text, circleCenterX float, circleCenterY float, " +
                        "circleRadius float, " +
                        "thumbFileName text, userId integer, mediaId integer, " +
                        "FOREIGN KEY( mediaId, userId ) references media(id,userId) on delete cascade on update cascade",
                db);

        createTable("queryHistory", "actionType integer, action text, " +
                "tableID integer, actionDate datetime DEFAULT CURRENT_TIMESTAMP", db);
    }

    /**
     * Enables foreign key constraints on writable connections.
     * @param db The database.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (db.isReadOnly() == false) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Called when the database needs to be upgraded.
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("SQLiteOpenHelper", "onUpgrade oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // DatabaseManager opens both files at version 6, so an upgrade through it keeps every
        // table and its data; any other target version drops and rebuilds the schema.
        if (newVersion != 6) {
            dropAllTables(db);
        }
    }

    /**
     * Drops each of the nine tables, skipping any that do not exist, then rebuilds them empty
     * through onCreate, so every stored row is lost.
     */
    public void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "trip");
        db.execSQL("DROP TABLE IF EXISTS " + "media");
        db.execSQL("DROP TABLE IF EXISTS " + "diveData");
        db.execSQL("DROP TABLE IF EXISTS " + "log");
        db.execSQL("DROP TABLE IF EXISTS " + "comment");
        db.execSQL("DROP TABLE IF EXISTS " + "marineInquiry");
        db.execSQL("DROP TABLE IF EXISTS " + "userInfo");
        db.execSQL("DROP TABLE IF EXISTS " + "queryHistory");
        db.execSQL("DROP TABLE IF EXISTS " + "userRelation");
        onCreate(db);
    }

    /**
     * Restores from backup_<dbName>, the file backupDatabase writes. Returns true only when that
     * backup existed and was copied over the live file; unwritable external storage, a missing
     * backup or any exception gives false, and exceptions are only logged.
     */
    public boolean restoreDatabase(String dbName) {
        boolean result = false;

        try {
            if (!Environment.getExternalStorageDirectory().canWrite()) {
                return result;
            }

            // 현재 데이터베이스 경로 */
            File currentDB = context.getDatabasePath(dbName);
            // 백업할 데이터베이스경로 */
            String backupDBPath = MediaFileControl.userDir + File.separator + "backup_" + dbName;
            File backupDB = new File(backupDBPath);

            // The live file is first saved under the first unused dbdump_<index><dbName> name,
            // keeping earlier dumps; with dbName diver.db and dbdump_0diver.db and
            // dbdump_1diver.db present, the loop stops at index 2.
            if (currentDB.exists()) {
                int index = 0;
                File dumpDB = null;
                while (true) {
                    dumpDB = new File(MediaFileControl.userDir + File.separator + "dbdump_" + index + dbName);
                    if (dumpDB.exists() == false)
                        break;
                    index++;
                }
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(dumpDB).getChannel();
                // The output stream truncates the destination when opened, and transferFrom copies
                // src.size() bytes from position 0.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }

            // With no backup the live file stays as it was, though a dump of it may already be
            // written.
            if (backupDB.exists()) {
                FileChannel src = new FileInputStream(backupDB).getChannel();
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                result = true;
            }

        }catch(Exception   e){
            Log.e("SQLiteOpenHelper", e.toString());
        }

        if (result) {
            SQLiteDatabase db = getWritableDatabase();
            db.close();
        }
        return result;
    }

    /**
     * Copies the live database to backup_<dbName> plus a fixed suffix, beside the plain backup
     * without replacing it; restoreDatabase does not read this file. False when storage is
     * unwritable, the database file is missing or the copy throws.
     */
    public boolean backupDatabaseVersioned(String dbName) {
        boolean result = false;

        try {
            if (!Environment.getExternalStorageDirectory().canWrite()) return result;

            // 현재 데이터베이스 경로 */
            String currentDbPath = context.getDatabasePath(dbName).getPath();
            // 백업할 데이터베이스경로 */
            String backupDBPath = MediaFileControl.userDir + File.separator + "backup_" + dbName + "_1_0_1";
            backupDBPath = backupDBPath + "_Backup";

            File currentDB = new File(currentDbPath);
            File backupDB = new File(backupDBPath);

            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                result = true;
            }

        }catch(Exception   e){
            Log.e("SQLiteOpenHelper", e.toString());
        }

        return result;
    }

    /**
     * Overwrites backup_<dbName>, the file restoreDatabase reads back. True only after a completed
     * copy; a missing database file, unwritable storage or an exception gives false.
     */
    public boolean backupDatabase(String dbName) {
        boolean result = false;

        try {
            if (!Environment.getExternalStorageDirectory().canWrite()) return result;

            // 현재 데이터베이스 경로 */
            String currentDbPath = context.getDatabasePath(dbName).getPath();
            // 백업할 데이터베이스경로 */
            String backupDBPath = MediaFileControl.userDir + File.separator + "backup_" + dbName;

            File currentDB = new File(currentDbPath);
            File backupDB = new File(backupDBPath);

            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                result = true;
            }

        }catch(Exception   e){
            Log.e("SQLiteOpenHelper", e.toString());
        }

        return result;
    }
}
