/*
 * Keeps a local SQLite queue of files to sync, in one table whose rows carry a file name plus
 * optional media, log, trip or album keys. The add methods first ask hasRow whether a matching row
 * exists, then insert through insertRow. insertRow fills the noDuple column so the table's unique
 * rule quietly drops exact repeats. insertMediaList builds its own statements and runs them in one
 * transaction. hasRow and deleteRows share one keyId code that picks the column to match, and
 * backupDatabase and restoreBackup copy the database file to and from the user directory.
 */
package app.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class SyncDatabase extends SQLiteOpenHelper {

  // DB Info
  private static final String TABLE_NAME = "syncTable";

  // ID column
  private static final String KEY_ID = "id";

  /**
   * Column names; noDuple holds a text key built from a row's inserted values, and the table keeps
   * it unique.
   */
  private static final String KEY_MEDIA_ID = "mediaID";
  private static final String KEY_FILENAME = "fileName";
  private static final String KEY_ALBUM_ID = "albumID";
  private static final String KEY_LOG_ID = "logID";
  private static final String KEY_TRIP_ID = "tripID";
  private static final String KEY_NO_DUPLE = "noDuple";

  private static final String DATABASE_NAME = "diveroid_sync.db";
  private static final int DATABASE_VERSION = 4;



  public static SyncDatabase instance;
  /**
   * Only the first call's context builds the helper; later calls return that instance and ignore
   * their argument.
   */
  public static SyncDatabase getInstance(Context context) {
      if (instance == null) instance = new SyncDatabase(context, DATABASE_NAME, null, DATABASE_VERSION);
      return instance;
  }

  public SyncDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);

  };

  // Doubles single quotes so a value can sit inside an SQL string literal
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.d("DatabaseForSync", "version: "+db.getVersion());
    // With ON CONFLICT IGNORE, an insert whose noDuple equals an existing row's adds nothing and
    // raises no error.
    String createTable =
     "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
      KEY_ID + " integer PRIMARY KEY autoincrement, " +
      KEY_FILENAME + " text" + ", " +
      KEY_MEDIA_ID + " integer" + ", " +
      KEY_LOG_ID + " integer" + ", " +
      KEY_TRIP_ID + " integer" + ", " +
      KEY_ALBUM_ID + " text" + ", " +
      KEY_NO_DUPLE + " text" + ", " + "UNIQUE (" + KEY_NO_DUPLE + ") ON CONFLICT IGNORE" +
      ")";

    Log.i("GlobalConfig", "createTable: SQL=" + createTable);

    try {
      db.execSQL(createTable);
      Log.d("createTable", "createTable SQL = " + createTable);
    } catch (Exception ex) {
      Log.d("createTable", "Exception in execSQL: " + ex.getMessage());
    }
  }
  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
    super.onOpen(db);
    if (!db.isReadOnly()) {
      db.execSQL("PRAGMA foreign_keys=ON;");
    }
  }
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // An upgrade keeps no data: the table and all queued rows are dropped, then recreated empty by
    // onCreate.
    String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
    db.execSQL(sql);
    onCreate(db);
  }

  /**
   * fields is a comma-separated column list and values the matching SQL literals, already quoted
   * and escaped; the noDuple column is appended to both. Errors from execSQL are logged and
   * swallowed, so callers cannot tell a failed insert from a successful one.
   */
  public final synchronized void insertRow(String fields, String values){
    SQLiteDatabase db = this.getWritableDatabase();

    // noDuple is '+' plus values with every quote removed: values "'a.jpg', 9" gives noDuple
    // '+a.jpg, 9', so the same values inserted twice yield one row.
    String SQL = "INSERT INTO " + TABLE_NAME + "(" + fields + ", " + "noDuple" + ") " + "values" + " (" + values + ", " + "'+" + values.replace("'","") + "'" + ")";
    try {
      db.execSQL(SQL);

    } catch (Exception e) {
      Log.d("DatabaseForSync", "INSERT is crushed::"+ e.getMessage());
    }
  }

  /**
   * Uses the fixed ids -123 and -124 as a single slot: while a row with id -123 exists, the call
   * does nothing. For "a.jpg" it stores rows (-123, "a.jpg") and (-124, "thumb_a.jpg"); a name
   * already containing "thumb_" gets no second row.
   */
  public void addFileIfAbsent(String fileName) {
      if (!hasRow(-123, -123)) {
          insertRow(KEY_ID + ", " + KEY_FILENAME, "-123, '" + escapeSql(fileName) + "'");

          if (!fileName.contains("thumb_") && !hasRow(-124, -124)) {
              insertRow(KEY_ID + ", " + KEY_FILENAME, "-124, 'thumb_" + escapeSql(fileName) + "'");
          }
      }
  }

  /**
   * Only media with file type 3 are queued, each as a row for the file and a row for its "thumb_"
   * copy. noDuple is filled the way insertRow fills it, so a row already queued is not added
   * again.
   */
  public void insertMediaList(ArrayList<MediaObject> mediaList) {
    ArrayList<String> inserts = new ArrayList<>();
    for (MediaObject media : mediaList) {
      if (media.getFileType() != 3) continue;
      // Each string is the tail of an INSERT: column list, closing parenthesis and values, with
      // the caller adding the final parenthesis. File "a.mp4" with mediaID 5 and logID 7 gives
      // noDuple '+a.mp4, 5, 7', the same key insertRow makes from addMediaEntry's values.
      String values =
              KEY_FILENAME + ", " + KEY_MEDIA_ID + ", " + KEY_LOG_ID + ", " + KEY_NO_DUPLE
              + ") "
              + "values (" + "'" + escapeSql(media.getFileName()) + "', "
                      + Long.toString(media.getMediaID()) + ", "
                      + Long.toString(media.getLogID()) + ", "
                      + "'+" + media.getFileName().replace("'", "") + ", " + media.getMediaID() + ", " + media.getLogID() + "'";
      inserts.add(values);

      // Its noDuple key '+thumb_a.mp4, 5, 7' keeps it distinct from the file's own row.
      values =
              KEY_FILENAME + ", " + KEY_MEDIA_ID + ", " + KEY_LOG_ID + ", " + KEY_NO_DUPLE
              + ") "
              + "values (" + "'thumb_" + escapeSql(media.getFileName()) + "', "
              + Long.toString(media.getMediaID()) + ", "
              + Long.toString(media.getLogID()) + ", "
              + "'+thumb_" + media.getFileName().replace("'", "") + ", " + media.getMediaID() + ", " + media.getLogID() + "'";
      inserts.add(values);

    }

    SQLiteDatabase db = getWritableDatabase();
    // All rows of the list are written in one transaction, committed at endTransaction because
    // setTransactionSuccessful was called first; an empty list commits nothing.
    db.beginTransaction();
    for (String insert : inserts) {
      db.execSQL("INSERT INTO " + TABLE_NAME + "(" + insert + ")");
    }
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  // TRIP
  public void addTripEntry(String fileName, long tripID) {
    if (!hasRow(tripID, 4)) {
      insertRow(KEY_FILENAME + ", " + KEY_TRIP_ID, "'" + escapeSql(fileName) + "', " + tripID);
    }
  }

  public void addAlbumEntry(String fileName, String albumID) {
    // Same rule as addTripEntry, keyed on albumID.
    if (!hasRow(albumID, 5)) {
      insertRow(KEY_FILENAME + ", " + KEY_ALBUM_ID, "'" + escapeSql(fileName) + "', '" + escapeSql(albumID) + "'");
    }
  }

  public void addMediaEntry(String fileName, long mediaID, long logID) {
      // The check is by file name alone; a new name also gets a "thumb_" row with the same media
      // and log ids, unless it already contains "thumb_".
      if (!hasRow(fileName, 6)) {
          insertRow(KEY_FILENAME + ", " + KEY_MEDIA_ID + ", " + KEY_LOG_ID, "'" + escapeSql(fileName) + "', " + mediaID + ", " + logID);

          if (!fileName.contains("thumb_")) {
              insertRow(KEY_FILENAME + ", " + KEY_MEDIA_ID + ", " + KEY_LOG_ID, "'thumb_" + escapeSql(fileName) + "', " + mediaID + ", " + logID);
          }
      }
  }

  /**
   * Keys must match the cast of their case: Integer for 1, Long for 2 to 4, String for 5 and 6, or
   * a ClassCastException is thrown. An unlisted keyId adds no WHERE and deletes every row.
   */
  public void deleteRows(Object key, int keyId) {
      SQLiteDatabase db = this.getWritableDatabase();

      String SQL = "DELETE FROM " + TABLE_NAME;

      switch (keyId) {
          case -123:
          case -124:
              // The -123/-124 cases append the key as text, so a key of any type works there.
              SQL += " WHERE " + KEY_ID + "=" + key;
              break;

          case 1: // id
              SQL += " WHERE " + KEY_ID + "=" + (int) key;
              break;
          case 2: // mediaID
              SQL += " WHERE " + KEY_MEDIA_ID + "=" + (long) key;
              break;
          case 6: // fileName
              SQL += " WHERE " + KEY_FILENAME + "='" + escapeSql((String) key) + "'";
              break;
          case 3: // logID
              SQL += " WHERE " + KEY_LOG_ID + "=" + (long) key;
              break;
          case 4: // tripID
              SQL += " WHERE " + KEY_TRIP_ID + "=" + (long) key;
              break;
          case 5: // albumID
              SQL += " WHERE " + KEY_ALBUM_ID + "='" + escapeSql((String) key) + "'";
              break;
      }

      db.execSQL(SQL);
  }



  /**
   * Uses the same keyId codes and casts as deleteRows; an unlisted keyId matches any row, so the
   * result is true whenever the table is non-empty.
   */
  public final boolean hasRow(Object key, int keyId) {
      SQLiteDatabase db = this.getWritableDatabase();

      String SQL = "SELECT * FROM " + TABLE_NAME;

      switch (keyId) {
          case -123:
          case -124:
              SQL += " WHERE " + KEY_ID + "=" + key;
              break;

          case 1: // id
              SQL += " WHERE " + KEY_ID + "=" + (int) key;
              break;
          case 2: // mediaID
              SQL += " WHERE " + KEY_MEDIA_ID + "=" + (long) key;
              break;
          case 6: // fileName
              SQL += " WHERE " + KEY_FILENAME + "='" + escapeSql((String) key) + "'";
              break;
          case 3: // logID
              SQL += " WHERE " + KEY_LOG_ID + "=" + (long) key;
              break;
          case 4: // tripID
              SQL += " WHERE " + KEY_TRIP_ID + "=" + (long) key;
              break;
          case 5: // albumID
              SQL += " WHERE " + KEY_ALBUM_ID + "='" + escapeSql((String) key) + "'";
              break;
      }
      // LIMIT 1 keeps the count at 0 or 1, so only existence is tested.
      SQL += " LIMIT 1";
      Cursor c = db.rawQuery(SQL, null);

      c.moveToFirst();
      boolean hasRow = c.getCount() > 0;
      c.close();
      return hasRow;
  }

    /**
     * Copies the database file to "backup_" plus DATABASE_NAME in the user directory. Returns true
     * only after a copy, and false when external storage is not writable, the source is missing or
     * an exception is logged.
     */
    public boolean backupDatabase(Context con) {
        try {

            if (Environment.getExternalStorageDirectory().canWrite()) {
                String sourcepath = con.getDatabasePath(DATABASE_NAME).getPath();

                String destpath = MediaFileControl.userDir + File.separator + "backup_" + DATABASE_NAME;

                File sourceFile = new File(sourcepath);
                File destFile = new File(destpath);

                if (sourceFile.exists()){
                    FileChannel source = new FileInputStream(sourceFile).getChannel();
                    FileChannel destination = new FileOutputStream(destFile).getChannel();
                    destination.transferFrom(source, 0, source.size());
                    source.close();
                    destination.close();
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            Log.e("DatabaseForSync", e.toString());
        }
        return false;

    }

    public boolean restoreBackup(Context con) {
        boolean successRestore = false;

        try {

            if (Environment.getExternalStorageDirectory().canWrite()) {
                String sourcepath = con.getDatabasePath(DATABASE_NAME).getPath();

                String destpath = MediaFileControl.userDir + File.separator + "backup_" + DATABASE_NAME;

                File destFile = new File(destpath);
                File sourceFile = new File(sourcepath);

                if (destFile.exists()){
                    // The helper's open connection is closed before its file is overwritten.
                    close();
                    FileChannel source = new FileInputStream(destFile).getChannel();
                    FileChannel destination = new FileOutputStream(sourceFile).getChannel();
                    destination.transferFrom(source, 0, source.size());
                    source.close();
                    destination.close();
                    successRestore = true;
                }
            }
        }
        catch (Exception e) {
            Log.e("DatabaseForSync", e.toString());
        }

        // Opening once after the copy lets SQLiteOpenHelper check the restored file's version,
        // running onUpgrade if it is older, before closing again.
        if(successRestore) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.close();
        }
        return successRestore;

    }

}
