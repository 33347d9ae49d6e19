/*
 * Moves a signed-in user's data out of the device's local databases on a background thread, while
 * a progress dialog runs on the UI thread. doInBackground first reads every user, trip, log, dive
 * reading and media row from the default database into the lists below. It links logs to trips,
 * and readings and media to logs. It may then seed sample data, write the kept trips back through
 * insertMovedData, and hand the database files to localDBToFDB. Progress is sent as named stages,
 * each with a step total, plus one-step increments that onProgressUpdate turns into dialog
 * changes.
 */
package com.vallerix.divecomputer.android.untilogin.dbmove;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import app.database.DatabaseManager;
import app.cloud.FirebaseHelper;
import app.cloud.UserSync;
import app.session.SessionHolder;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * As an AsyncTask an instance can be executed only once; the lists are filled in doInBackground
 * and read by insertMovedData on the same background thread.
 */
public class d1_0_1toFDBMoveManager extends AsyncTask<Void, String, Void> {
    public Context context;
    public UserObject user;
    public Callback callback;
    /**
     * Called from onPostExecute on the UI thread after every stage, including the final status
     * merge, has returned.
     */
    public abstract static class Callback {
        public abstract void onComplete();
    }

    public ProgressDialog progressDialog;
    /**
     * Counts increments in the current stage and goes back to 0 whenever a new stage starts.
     */
    public int progressCount = 0;

    public ArrayList<UserObject> userList; //移行用にローカルのuser全取得
    public ArrayList<TripObject> tripList;  //移行用にローカルのtrip全取得

    /**
     * Media and dive lists hold the same objects that are attached to each log, so edits made
     * through mediaList reach the rows written from the logs.
     */
    public ArrayList<LogObject> logList; //移行用の一時的な変数
    public ArrayList<DiveDataObject> diveDataList; //同
    public ArrayList<MediaObject> mediaList; //同

    //サンプルログに付ける画像
    public int[] sampleLogImages = new int[]{
            R.drawable.sample_log_p1,
            R.drawable.sample_log_p2,
            R.drawable.sample_log_p3,
            R.drawable.sample_log_p4,
            R.drawable.sample_log_p5,
            R.drawable.sample_log_p6,
            R.drawable.sample_log_p7,
            R.drawable.sample_log_p8,
            R.drawable.sample_log_p9,
            R.drawable.sample_log_p10,
            R.drawable.sample_log_p11
    };

    //trueの場合はdatabaseを消さずにローカルDBの中身をユーザのFDBに移行する。
    public final boolean keepLocalData;



    /**
     * Only stores its arguments; loadSample makes doInBackground load sample data on every run,
     * and keepLocalData decides whether a first login deletes the default database file before the
     * data held in memory is written back.
     */
    public d1_0_1toFDBMoveManager(Context context,
                                         UserObject currentUser,
                                         boolean loadSample,
                                         boolean keepLocalData,
                                         Callback callback) {
        this.callback = callback;
        this.context = context;
        this.user = currentUser;
        this.keepLocalData = keepLocalData;

        this.loadSample = loadSample;

    }
    public boolean loadSample = false;        //サンプル画像を読み込まない or 読み込むかのフラグ

    /**
     * callback is called without a null check, so it must be supplied.
     */
    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        callback.onComplete();
    }

    /**
     * Seeds sample records from the raw resource into the offline database instance and saves
     * bundled images as media files; its stage allows 11 steps, one per photo, matching the 11
     * entries of sampleLogImages.
     */
    public final void loadSampleData() {
        publishStage("loadSampleData", 11);

        // The offline instance used for every write below is read only after this call.
        DatabaseManager.init(context, true);
        String currentUid = FirebaseHelper.getInstance().getCurrentUser().getUid();
        InputStream in = context.getResources().openRawResource(R.raw.sample_db_data);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        String line;
        int pCount = 0;
        long timeStamp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The trip cover is saved under a fixed file name and recycled at once, since only the
        // saved file is used afterwards.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.sample_trip_cover, options);
        MediaFileControl.saveBitmapWithThumbnail("SAMPLE_TRIP_COVER.jpg", image);
        image.recycle();

        try {
            while ((line = reader.readLine()) != null) {
                line.replace("\n", "");
                // For every line, whatever its prefix, everything after the first two characters
                // is handed to deleteRecord.
                String tableNameAndValues = line.substring(2);
                DatabaseManager.offlineInstance.deleteRecord(tableNameAndValues);

                if (line.startsWith("1")) {
                    // Values are taken from after the last '(' to the end and split on ", "; index
                    // 7 is the created date with quotes removed, and the text before the first
                    // comma is parsed as the id the photo is linked to, e.g. values starting "42,
                    // " give 42 as the media's second constructor argument.
                    String valueS = line.substring(line.lastIndexOf('(') + 1, line.length());
                    String[] valueE = valueS.split(", ");
                    String createdDate = valueE[7].replace("'", "");
                    Log.d("TEST", "valueS="+valueS+" createdDate="+createdDate);
                    long diveTripDbId = Long.parseLong(valueS.substring(0, valueS.indexOf(',')));
                    pCount++;
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // pCount is 1-based, so the n-th line starting with '1' uses
                    // sampleLogImages[n-1].
                    Bitmap bm = BitmapFactory.decodeResource(context.getResources(), sampleLogImages[pCount - 1], bitmapOptions);
                    // The current time both names the image file and becomes the media's id.
                    timeStamp = System.currentTimeMillis();
                    String imagePath = MediaFileControl.buildImageFileName(currentUid, timeStamp);
                    // The first photo also becomes the cover image of the fixed log whose readings
                    // are scaled after the loop.
                    if (pCount == 1) {
                        DatabaseManager.offlineInstance.logAccess.updateCoverImg(1506520822264L,
                                imagePath);
                    }
                    MediaFileControl.saveBitmapWithThumbnail(imagePath, bm);
                    // a photo of the log, named by the time stamp its file name carries; -1: no dive reading
                    MediaObject sampleMedia = new MediaObject(timeStamp, diveTripDbId, imagePath, MediaObject.MEDIA_DATA_PHOTO, createdDate, "", 0f, 0, 0);
                    sampleMedia.setDiveDataID(-1);
                    DatabaseManager.offlineInstance.mediaAccess.insertMedia(sampleMedia);
                    bm.recycle();
                    publishUpState();
                }
            }

            // Every reading of that same log has depth and pressure multiplied by 1.3, e.g. a
            // depth of 10.0 becomes 13.0.
            ArrayList<DiveDataObject> data = DatabaseManager.offlineInstance.diveDataAccess.readDiveDataByLogId(1506520822264L);
            for (DiveDataObject diveDataObject : data) {
                DatabaseManager.offlineInstance.diveDataAccess.updateDiveReading(1506520822264L, diveDataObject.getDiveDataDbId(), diveDataObject.getDepth() * 1.3f, diveDataObject.getPressure() * 1.3f);
            }
        } catch (FileNotFoundException e1) {
            // Read errors are only printed and the method returns normally, so doInBackground
            // carries on with whatever lines were already processed.
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //ローカルのtripのうち現在のDBにないものを、そのlog・media・diveDataと合わせて挿入する。
    public final void insertMovedData() {

        //tripListのNullチェック
        if (this.tripList == null) {
            // With no trips loaded nothing is written, not even users, and the media directory is
            // not moved.
            return;
        }
        //userListのNullチェック
        if (this.userList != null) {
            // Users are copied into the default database in list order, and entries whose uid is
            // "-1" are skipped.
            for (UserObject user : this.userList
                    ) {
                //nullユーザには書き換えさせない。
                if (!user.getUid().equals("-1")) {

                    Log.d("d1_0_1toFDBMoveManager", "@@@@@Uid=" + user.getUid() + " Email=" + user.getEmail());
                    DatabaseManager.defaultInstance.userAccess.insertUser(user);

                }
            }
        }

        //mediaListに現在のユーザのuidを書き込む。
        for (MediaObject media : this.mediaList
                ) {
            // These are the same objects attached to each log, so the media rows queued below
            // carry the current uid.
            media.setUserID(this.user.getUid());
        }
        List<DatabaseManager.RowValues> saveData = new ArrayList<DatabaseManager.RowValues>();
        // Trips already present in the default database; tripList is pruned against them so only
        // trips not found there get written.
        ArrayList<TripObject> curTripList = DatabaseManager.defaultInstance.tripAccess.loadTrips();
        Log.d("TEST@@", " gTripList=" + tripList.size() + "  curTripList=" + curTripList.size());
        int searchCnt = 0;
        int searchIdx = 0;
        // One forward pass in which searchIdx only grows. A current trip is compared until a
        // tripList entry either matches its id (that entry is removed and i steps back) or starts
        // later than it (the scan moves past it). Example: tripList [A, B] and curTripList [B],
        // with A starting no later than B: A scans B, continues and ends unmatched; B matches B
        // and is removed, leaving [A].
        for (int i = 0; i < tripList.size(); i++) {
            for (int j = searchIdx; j < curTripList.size(); j++) {
                searchCnt++;
                if (curTripList.get(j).getTripID() == tripList.get(i).getTripID()) {
                    // 消しこみ
                    tripList.remove(i);
                    i--;
                } else if (tripList.get(i).getTripStartDate().compareTo(curTripList.get(j).getTripStartDate()) <= 0) {
                    continue;
                }
                searchIdx = j + 1;
                break;
            }
        }
        Log.d("TEST@@", " gTripList=" + tripList.size() + "  curTripList=" + curTripList.size() + " searchCnt=" + searchCnt);

        // Each trip is inserted right away, while its logs, media and dive readings are queued as
        // table-name/row pairs for one batched insert.
        for (TripObject trip : tripList
                ) {
            DatabaseManager.defaultInstance.tripAccess.insertTrip(trip);

            ArrayList<LogObject> allLogs = trip.getLogs();
            for (int i = 0; i < allLogs.size(); i++) {
                LogObject item = allLogs.get(i);
                ContentValues logValues = item.getContentValues();
                saveData.add(new DatabaseManager.RowValues(
                        "log", logValues));
                ArrayList<MediaObject> medias = item.getMediaList();
                ArrayList<DiveDataObject> ddList = item.getDdList();
                for (int k = 0; k < medias.size(); k++) {
                    MediaObject media = medias.get(k);
                    ContentValues mediaValues = media.getContentValues();
                    saveData.add(new DatabaseManager.RowValues(
                            "media", mediaValues));
                }
                for (int k = 0; k < ddList.size(); k++) {
                    DiveDataObject diveData = ddList.get(k);
                    ContentValues diveDataValues = diveData.getContentValues();
                    saveData.add(new DatabaseManager.RowValues(
                            "diveData", diveDataValues));
                }
            }
        }
        // All queued rows go in inside one transaction, which commits when endTransaction follows
        // setTransactionSuccessful.
        SQLiteDatabase db = DatabaseManager.defaultInstance.helper.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < saveData.size(); i++) {
            db.insert(saveData.get(i).key, null, saveData.get(i).values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        // The same directory move runs again in moveOfflineDb when an offline database file
        // exists.
        MediaFileControl.moveUserDirectory(user.getEmail(), "Guest");
    }


    /**
     * Each call adds one step to the dialog's bar through onProgressUpdate on the UI thread.
     */
    public synchronized void publishUpState() {
        // UI スレッドにデータを引き渡す
        this.publishProgress("upState");
    }


    @Override
    public Void doInBackground(Void... arg0) {

        // A one-step stage, filled by the single increment that follows before the reads.
        publishStage("temporary D1_0_1AllData", 1);
        publishUpState();

        // Everything is read from the default database now, before the file may be deleted below,
        // so later writes use these in-memory copies.
        userList =DatabaseManager.defaultInstance.userAccess.loadUsers();

        tripList = DatabaseManager.defaultInstance.tripAccess.loadTrips();
        if(tripList!=null){

            // setLogsOf also sets each trip's dates, title and logs, which insertMovedData later
            // walks.
            logList = new ArrayList<LogObject>();
            for (TripObject trip:tripList
                    ) {
                //ここでTripごとにTripに紐づくLogたちを取得
                logList.addAll(setLogsOf(trip));
            }
            //LogListを元にDiveDataListとMediaListを取得する
            diveDataList = new ArrayList<DiveDataObject>();
            mediaList = new ArrayList<MediaObject>();
            for (LogObject log:logList) {
                // Readings and media are read per log id, attached to that log, and gathered into
                // the flat lists.
                ArrayList<DiveDataObject> ddList = DatabaseManager.defaultInstance.diveDataAccess.readDiveDataByLogId(log.getLogID());
                diveDataList.addAll(ddList);
                ArrayList<MediaObject> mList = DatabaseManager.defaultInstance.mediaAccess.readMediaByLogId(log.getLogID());
                mediaList.addAll(mList);
                log.setMediaList(mList);
                log.setDdList(ddList);
            }
        }
        // The session user supplies the login count and is read without a check, so it must be
        // set.
        UserObject tmpUser = SessionHolder.getCurrentUser();
        if (this.loadSample) {
            loadSampleData();
        }

        // Sample data is loaded at most once per run. It always loads when loadSample is set;
        // otherwise it loads only when this email's preference is still true (the default) and the
        // session login count is 0. After that the preference is cleared so later logins skip it.
        if(SharedPreferenceHelper.instance.getBoolean("isFirstLoginOf"+this.user.getEmail(),true, this.user.getEmail()) && tmpUser.getLoginCount()==0) {
            if (!this.loadSample) {
                loadSampleData();
            }
            SharedPreferenceHelper.instance.putBoolean("isFirstLoginOf"+this.user.getEmail(), false,this.user.getEmail());
        }

        // Copies the session count onto this.user, which picks the branch below.
        this.user.setLoginCount(tmpUser.getLoginCount());


        // Four steps: two come from the branch below when it moves data, two from the offline move
        // and the merge.
        publishStage("moveLocalData", 4);

        localDBToFDB mvAccess = new localDBToFDB(context, this.user);

        // A returning user has the remote count raised by one, and local data is moved only if the
        // default database held users.
        if(this.user!=null && this.user.getLoginCount()!=0) {
            UserSync.getInstance().setUserField("loginCount", this.user.getLoginCount()+1, null);
            if (userList.size() != 0) {
                this.insertMovedData();
                publishUpState();
                mvAccess.moveLocalDb();
                publishUpState();
            }
        }else{
            //初回ログイン時
            UserSync.getInstance().setUserField("loginCount", Integer.valueOf(1), null);
            // On first login the remote count is set to 1; unless keepLocalData is set, the
            // default database file is deleted first, and insertMovedData writes back the copies
            // loaded above.
            if (!this.keepLocalData) {
                DatabaseManager defaultDb = DatabaseManager.defaultInstance;
                String databaseName = defaultDb.helper.getDatabaseName();
                defaultDb.helper.context.deleteDatabase(databaseName);
            }
            this.insertMovedData();
            publishUpState();
            mvAccess.moveLocalDb();
            publishUpState();
        }

        // The offline move must come before mergeDivingStatus, which uses the totals both moves
        // gather and then clears both database instances.
        mvAccess.moveOfflineDb();
        publishUpState();
        mvAccess.mergeDivingStatus();
        publishUpState();

        return null;
    }

    private ArrayList<LogObject> setLogsOf(TripObject trip) {

        // The trip id is concatenated into the SQL, and rows come back ordered by startDate, which
        // the date assignment below relies on.
        SQLiteDatabase db = DatabaseManager.defaultInstance.logAccess.helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM log WHERE tripId = "+trip.getTripID()
                + " ORDER BY startDate",null);
        cursor.moveToFirst();

        ArrayList<LogObject> logs = new ArrayList<LogObject>();
        //cursorのcountはログ数
        int rows = cursor.getCount();
        String TAG = DatabaseManager.defaultInstance.logAccess.tag;
        Log.d(TAG, "readLogRecordInTrip::diveTripDbId = " + trip.getTripID() + "  rows = " + rows);


        // The count is read once, and readLog reads the current row before the cursor advances.
        for (int row = 0; row < rows; row++){
            logs.add(DatabaseManager.defaultInstance.logAccess.readLog(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        if(logs.size()!=0){
            // The trip starts at the earliest-starting log's start and ends at the end of the last
            // log in that order; the title joins both GUI strings with '~'.
            trip.setTripStartDate(logs.get(0).getLogStartDate());
            trip.setTripEndDate(logs.get(logs.size()-1).getLogEndDate());
            trip.setTripTitle(trip.getStartStringInGUI()+"~"+trip.getEndStringInGUI());
        }else{
            Log.d("d1_0_1toFDBMoveManager","Logout Trip has bug");
            // A trip with no logs keeps its dates and gets an empty title.
            trip.setTripTitle("");
        }
        trip.setLogs(logs);
        return logs;

    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Dialog errors are only logged, so the task still runs without a visible dialog.
        try {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setMessage("Check Data Backup");
            // Max of 1 holds until the first publishStage replaces it.
            this.progressDialog.setMax(1);
            this.progressDialog.setProgress(0);
            this.progressDialog.setCancelable(false);
            progressCount = 0;
            this.progressDialog.show();
        } catch (Exception e) {
            Log.e("ProgressError", "Error=" + e.getMessage());
        }
    }

    @Override
    public void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        try {
            // values[0] picks the kind: "changeStage" carries a message and a step total as text,
            // "upState" carries nothing else; any exception, such as a missing dialog, is logged
            // and that update dropped.
            if (values[0].equals("changeStage")) {
                progressDialog.setMessage(values[1]);
                progressDialog.setMax(Integer.parseInt(values[2]));
                progressDialog.setProgress(0);
                progressCount = 0;
            } else if (values[0].equals("upState")) {
                progressCount++;
                progressDialog.incrementProgressBy(1);

            }
        } catch (Exception e) {
            Log.e("Progress", "error=" + e.getMessage());
        }
    }

    public synchronized void publishStage(String stage, int cnt) {
        // The step total is sent as text because progress values are typed String, and
        // onProgressUpdate parses it back.
        this.publishProgress("changeStage", stage, cnt + "");
    }

}
