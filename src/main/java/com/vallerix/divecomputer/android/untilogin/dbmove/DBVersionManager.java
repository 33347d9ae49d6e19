/*
 * Runs the local database migration chain and reports completion through Callback.onDone. When
 * first-release data exists (XML data folders or the first-release database file),
 * FirstReleaseDBMoveManager runs first, and AfterFirstReleaseMove then starts
 * d1_0_1toFDBMoveManager. Otherwise d1_0_1toFDBMoveManager runs at once. The user, context,
 * keepOldDb and mergeOldData fields are passed unchanged to those managers.
 */
package com.vallerix.divecomputer.android.untilogin.dbmove;

import android.content.Context;
import android.os.Handler;

import app.database.DatabaseManager;

import com.vallerix.divecomputer.android.Objects.UserObject;

public class DBVersionManager {
    public UserObject user;
    public Context context;
    public final boolean keepOldDb;
    public Callback callback;
    public boolean mergeOldData = false;

    public abstract static class Callback {
        public abstract void onDone();
    }


    public DBVersionManager(UserObject user, Context context, boolean keepOldDb, Callback callback){
        this.user = user;
        this.context = context;
        this.keepOldDb = keepOldDb;
        this.callback = callback;
    }

    public void migrate(){

        // This has to run before either manager is built, because FirstReleaseDBMoveManager takes
        // DatabaseManager.defaultInstance in its constructor.
        DatabaseManager.init(context, false);

        if(FirstReleaseDBMoveManager.needsMigration(context)){
            // The first-release path hands off to AfterFirstReleaseMove, which starts the d1_0_1toF
            // move itself once the earlier data has been written.
            new FirstReleaseDBMoveManager(context, user, new AfterFirstReleaseMove(this, new Handler())).execute();
        } else {
            new d1_0_1toFDBMoveManager(context, user, mergeOldData, keepOldDb , new d1_0_1toFDBMoveManager.Callback() {
                @Override
                public void onComplete() {
                    DBVersionManager.this.callback.onDone();
                }
            }).execute();
        }
    }



    private static class AfterFirstReleaseMove extends FirstReleaseDBMoveManager.Callback {
        public final DBVersionManager manager;

        public AfterFirstReleaseMove(DBVersionManager manager, Handler handler) {
            // Passing false makes dispatch call run on the AsyncTask background thread rather than
            // before the task starts.
            super(handler, false);
            this.manager = manager;
        }

        @Override
        public void run() {
            // This runs once the first-release move has dispatched this callback. It archives the
            // XML data files before the next move begins.
            XmlDataToDB.archiveDataFiles();
            new d1_0_1toFDBMoveManager(this.manager.context, this.manager.user, this.manager.mergeOldData, this.manager.keepOldDb, new d1_0_1toFDBMoveManager.Callback() {
                @Override
                public void onComplete() {
                    AfterFirstReleaseMove.this.manager.callback.onDone();
                }
            }).execute(new Void[0]);
        }
    }
}
