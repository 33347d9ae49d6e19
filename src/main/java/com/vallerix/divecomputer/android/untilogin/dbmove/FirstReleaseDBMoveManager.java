/*
 * Moves first-release data into the current database as an AsyncTask, with a ProgressDialog on the
 * UI thread. If the first-release database file exists, onPreExecute shows the dialog.
 * doInBackground then reads logs, dive data and media through V1ToV1_0_1Reader, attaches all logs
 * to trip 0 and bulk-inserts them. markStageDone deletes that file and dispatches the callback
 * once both stages are marked. Otherwise, if XML data folders remain, onPreExecute starts a chain
 * that converts each folder with XmlDataToDB and runs a new instance after each one. Progress
 * travels as string arrays from publishStage and publishUpState to onProgressUpdate.
 */
package com.vallerix.divecomputer.android.untilogin.dbmove;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import app.database.DatabaseManager;
import app.database.TripAccess;

import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.Objects.UserObject;

import java.util.ArrayList;
import java.util.Arrays;

public class FirstReleaseDBMoveManager extends AsyncTask<Void, String, Void> {

    public DatabaseManager dbHelper;
    public V1ToV1_0_1Reader reader;
    public UserObject user;
    public Context context;
    public Callback callback;
    public ProgressDialog progressDialog;
    public int upCount = 0;
    /**
     * Index 0 and index 1 flag the two stages; markStageDone acts only when both are true.
     */
    public boolean[] stageDone = new boolean[2];
    public boolean migrationNeeded = true;
    public boolean chainStarted;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // This is decided on the UI thread before doInBackground runs, and doInBackground does
        // work only when it is true. The check also deletes any diveroid.db file.
        migrationNeeded = checkV1Database(context);
        chainStarted = false;
        if(migrationNeeded){
            Log.d("TEST","V1moveCheck");
            migrationNeeded = true;
            try {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("Check Data Backup");
                progressDialog.setMax(1);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                upCount = 0;
                progressDialog.show();
            }catch (Exception e) {
                Log.e("ProgressError", "Error="+e.getMessage());
            }
        } else {
            final String [] dataFolders = XmlDataToDB.listDataFolders();
            if(dataFolders.length != 0){
                // runOnUiThread is true, so run executes on the handler's thread when dispatched.
                // data holds the folder names and index holds the position of the next folder.
                final Callback self = new Callback(callback.handler, true) {
                    @Override
                    public void run() {
                        String[] folders = (String[]) data;
                        // With two folders, the first run moves index from 0 to 1 and converts
                        // folders[0], and the second moves it from 1 to 2 and converts folders[1].
                        // The third run finds index equal to the length and dispatches the outer
                        // callback.
                        if(index == folders.length){
                            callback.dispatch();
                        } else {
                            index++;
                            final Callback current = this;
                            new XmlDataToDB(context, folders[index - 1], new XmlDataToDB.Callback() {
                                @Override
                                public void onFinished() {
                                    // The new instance gets this chain callback as its own, so the
                                    // next step runs when that instance dispatches it.
                                    new FirstReleaseDBMoveManager(context, user, current).execute();
                                }
                            }).execute();
                        }
                    }
                };
                self.data = dataFolders;
                self.index = 0;
                self.dispatch();
                chainStarted = true;
            }
        }
    }



    @Override
    public void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        try {
            // values[0] selects the action. changeStage carries a message and a maximum as text
            // and resets the bar; upState advances the bar by one. Dialog errors are only logged.
            if (values[0].equals("changeStage")) {
                progressDialog.setMessage(values[1]);
                progressDialog.setMax(Integer.parseInt(values[2]));
                progressDialog.setProgress(0);
                upCount = 0;
            } else if (values[0].equals("upState")) {
                upCount++;
                progressDialog.incrementProgressBy(1);
            }
        } catch (Exception e){
            Log.e("Progress", "error="+e.getMessage());
        }
    }

    public void moveData(){
        int count = 3;
        // The read stage has a maximum of 3, one step for each reader call.
        this.publishStage("Read Data", count);
        ArrayList<LogObject> logList = reader.readLogs();
        publishUpState();
        ArrayList<DiveDataObject> ddList = reader.readDiveData();
        publishUpState();
        ArrayList<MediaObject> mediaList = reader.matchMedia(this.user.getUid());
        publishUpState();
        // With no logs, both stages are marked here, which deletes the first-release database file
        // and dispatches the callback without writing anything.
        if(logList.size() == 0){
            markStageDone(0);
            markStageDone(1);
        } else {
            // The update maximum is the media count plus one step per full hundred of logs, dive
            // data and media. For example, 250 logs, 1000 dive-data rows and 40 media give 40 + 2
            // + 10 + 0 = 52.
            count = mediaList.size();
            count += logList.size()/100;
            count += ddList.size()/100;
            count += mediaList.size()/100;
            this.publishStage("Update Data", count);
            reader.generateThumbnails();
            ArrayList<DatabaseManager.RowValues> rows = new ArrayList<>();
            Log.d("XmlDataToDB", "Size logList="+logList.size() + " ddList="+ddList.size() + " mediaList="+mediaList.size());

            TripAccess tripDA = dbHelper.tripAccess;
            TripObject trip;
            tripDA.db = tripDA.helper.getReadableDatabase();
            // Trip 0 collects every moved log. It is created when missing; otherwise its date
            // range is widened and its diveCount column rewritten.
            Cursor tCursor = tripDA.db.rawQuery("SELECT * FROM trip WHERE id=" + 0L, null);
            tCursor.moveToFirst();
            if(tCursor.getCount() > 0){
                trip = tripDA.readTrip(tCursor);
            } else {
                trip = null;
            }
            tCursor.close();
            tripDA.db.close();
            if(trip == null){ //if trip does not exist, create it.
                trip = new TripObject();
                trip.setTripID(0);
                // The first log's start and the last log's end bound the trip, so the range relies
                // on the order readLogs returns. logList is non-empty in this branch, so the size
                // check always picks the last index.
                trip.setTripStartDate(logList.get(0).getLogStartDate());
                trip.setTripEndDate(logList.get((logList.size() == 0 ? 0 : logList.size()-1)).getLogEndDate());
                trip.setTripTitle("기존LogList");
                tripDA.insertTrip(trip);
            } else {
                if(trip.getTripStartDate().compareTo(logList.get(0).getLogStartDate()) > 0){
                    trip.setTripStartDate(logList.get(0).getLogStartDate());
                }
                if(trip.getTripEndDate().compareTo(logList.get((logList.size() == 0 ? 0 : logList.size()-1)).getLogEndDate()) < 0){
                    trip.setTripEndDate(logList.get((logList.size() == 0 ? 0 : logList.size()-1)).getLogEndDate());
                }
                tripDA.updateTrip(trip);
                tripDA.database.updateRecord("trip",
                        new ArrayList<String>(Arrays.asList(new String[]{"diveCount"})),
                        new ArrayList<String>(Arrays.asList(new String[]{"" + trip.getTripDiveCount()})),
                        "id=" + trip.getTripID());
            }

            for(LogObject log : logList) {
                log.setLogTripId(trip.getTripID());
                rows.add(new DatabaseManager.RowValues("log", log.getContentValues()));
            }
            for(DiveDataObject dd : ddList){
                rows.add(new DatabaseManager.RowValues("diveData", dd.getContentValues()));
            }
            for(MediaObject media : mediaList){
                rows.add(new DatabaseManager.RowValues("media", media.getContentValues()));
            }
            //writing
            SQLiteDatabase db = dbHelper.helper.getWritableDatabase();
            // All rows go in one transaction, and the bar advances after every 100th row; for
            // example, 1,290 rows give 12 steps, at i = 99, 199 and so on up to 1199.
            // SQLiteDatabase.insert returns -1 for a failed row instead of throwing.
            db.beginTransaction();
            for(int i=0; i < rows.size(); ++i){
                db.insert(rows.get(i).key, null, rows.get(i).values);
                if(i % 100 == 99){
                    publishUpState();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            // Only stage 1 is marked here, so the callback is not dispatched until stage 0 is also
            // marked.
            markStageDone(1);
        }

    }

    @Override
    public Void doInBackground(Void ... params) {
        if(this.migrationNeeded) {
            reader = new V1ToV1_0_1Reader(context, user, this);
            // Fills the single step of the Check Data Backup bar that onPreExecute set up.
            publishUpState();
            moveData();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(migrationNeeded || !chainStarted) {

        }
    }

    public FirstReleaseDBMoveManager(Context context, UserObject user, Callback callback){
        this.callback = callback;
        this.context = context;
        this.user = user;
        // DatabaseManager must already be initialised, as DBVersionManager.migrate does before
        // building this.
        this.dbHelper = DatabaseManager.defaultInstance;
        this.progressDialog = new ProgressDialog(context);
        this.stageDone[0] = false;
        this.stageDone[1] = false;
    }

    public synchronized void publishUpState(){
        this.publishProgress("upState");
    }

    public synchronized void publishStage(String stageName, int maxProgress){
        this.publishProgress("changeStage", stageName, ""+maxProgress);
    }

    public static abstract class Callback implements Runnable {
        public boolean runOnUiThread;
        public Handler handler;
        /**
         * Free slots for chained callbacks. The folder chain in onPreExecute uses them to keep the
         * folder list and its position between runs.
         */
        public Object data;
        public int index;

        public Callback(Handler handler, boolean runOnUiThread){
            this.runOnUiThread =  runOnUiThread;
            this.handler = handler;
        }

        public abstract void run();

        /**
         * Posts to the handler, which then starts an AsyncTask. When runOnUiThread is true, run
         * executes in onPreExecute before the task starts; otherwise it runs in doInBackground on
         * a background thread.
         */
        public void dispatch() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new AsyncTask<Void, Void, Void>(){
                                @Override
                                protected Void doInBackground(Void... params) {
                                    if(!runOnUiThread){
                                        Callback.this.run();
                                    }
                                    return null;
                                }
                                @Override
                                protected void onPreExecute() {
                                    if(runOnUiThread){
                                        Callback.this.run();
                                    }
                                    super.onPreExecute();
                                }

                            }.execute();
                        }
                    });
        }
    }

    /**
     * Only on a call that finds both flags set does this delete the first-release database through
     * both the default instance's context and this context, close the dialog and dispatch the
     * callback.
     */
    public synchronized void markStageDone(int stage){
        this.stageDone[stage] = true;
        if(stageDone[0]) {
            if (stageDone[1]){
                DatabaseManager.defaultInstance.helper.context.deleteDatabase("diveroid1.db");
                context.deleteDatabase("diveroid1.db");
                try {
                    progressDialog.dismiss();
                }catch (Exception e) {
                    Log.e("ProgressError", "Error="+e.getMessage());
                }
                callback.dispatch();
            }
        }
    }

    /**
     * When XML data folders exist, the check short-circuits, so checkV1Database is not called and
     * diveroid.db is left in place.
     */
    public static boolean needsMigration(Context context){
        return XmlDataToDB.listDataFolders().length != 0 || checkV1Database(context);
    }

    /**
     * As a side effect of the check, any diveroid.db file is deleted. The result reports whether
     * the first-release database file exists.
     */
    public static boolean checkV1Database(Context context) {
        if(context.getDatabasePath("diveroid.db").exists()){
            context.deleteDatabase("diveroid.db");
        }
        return context.getDatabasePath("diveroid1.db").exists();
    }
}
