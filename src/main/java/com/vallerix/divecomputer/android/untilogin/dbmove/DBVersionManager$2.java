package com.vallerix.divecomputer.android.untilogin.dbmove;

import android.os.Handler;

/**
 * Callback that runs after the first-release migration: it archives the XML data files, then runs
 * the d1_0_1toF move.
 */
public class DBVersionManager$2 extends FirstReleaseDBMoveManager.Callback {
    public final DBVersionManager manager;

    public DBVersionManager$2(DBVersionManager manager, Handler handler) {
        // Passing false makes dispatch call run on the AsyncTask background thread, so the
        // archiving and the move setup stay off the UI thread.
        super(handler, false);
        this.manager = manager;
    }

    @Override
    public void run() {
        // The folders are archived before the next step so needsMigration does not find them again
        // on the next start.
        XmlDataToDB.archiveDataFiles();
        new d1_0_1toFDBMoveManager(this.manager.context, this.manager.user, this.manager.mergeOldData, this.manager.keepOldDb, new d1_0_1toFDBMoveManager.Callback() {
            @Override
            public void onComplete() {
                DBVersionManager$2.this.manager.callback.onDone();
            }
        }).execute(new Void[0]);
    }
}
