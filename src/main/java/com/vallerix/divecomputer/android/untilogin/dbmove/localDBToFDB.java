/*
 * Moves two local database files, the versioned default one and the offline one, into the user's
 * account, and combines their dive totals with the session's status. moveLocalDb and moveOfflineDb
 * each run only when their file exists. Each hands a database instance to DbMoveManager and adds
 * its totals into the shared divingStatus. mergeDivingStatus must come last: it adds those totals
 * to the session values, saves them, and clears both database instances.
 */
package com.vallerix.divecomputer.android.untilogin.dbmove;

import app.session.SessionHolder;

import android.content.Context;
import android.util.Log;

import app.database.DatabaseManager;
import app.cloud.DiveStatusSync;

import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;

public class localDBToFDB {
    public Context context;
    public UserObject user;
    public DbMoveManager dbMoveManager;
    /**
     * Stays null until a move runs, and mergeDivingStatus saves nothing while it is null.
     */
    public DivingStatusObject divingStatus;
    //総ダイブ回数などのダイビングステータスはこの中。

    public localDBToFDB(Context context, UserObject user) {
        this.context = context;
        this.user = user;
    }

    public void moveLocalDb(){
        // divingStatus is replaced here, so this must run before moveOfflineDb, which only creates
        // one when none exists.
        if(context.getDatabasePath("diveroid1_0_1.db").exists()) {
            //移行元データベースのステータス保持用。
            this.divingStatus = new DivingStatusObject();
            Log.d("TESTLOCALDBTOFDB", "moveStart");
            this.dbMoveManager = new DbMoveManager(DatabaseManager.defaultInstance, this.user, this.context);
            this.dbMoveManager.setUser(user);
            this.dbMoveManager.loadUserInfo(null);
            this.dbMoveManager.startMove();
            this.dbMoveManager.applyStatus(divingStatus, SharedPreferenceHelper.instance);
            this.dbMoveManager.moveSettings(null,SharedPreferenceHelper.instance);
            this.dbMoveManager.addTotals(divingStatus);
        }
    }

    public void mergeDivingStatus(){
        if(this.divingStatus!=null){

            //現在のユーザのダイビングステータスを取得する。
            DivingStatusObject tmpCurrentDivingStatus = SessionHolder.getDivingStatus();
            // With no session status, the moved totals are saved on their own.
            if(tmpCurrentDivingStatus==null){
                tmpCurrentDivingStatus = new DivingStatusObject();
            }
            //総ダイブ回数
            long ndt = tmpCurrentDivingStatus.getTotalDiveCount();
            // Counts and times are summed while depth and longest dive keep the larger value, e.g.
            // 10 session dives plus 3 moved give 13, and depths 25 and 30 give 30.
            ndt += this.divingStatus.getTotalDiveCount();
            tmpCurrentDivingStatus.setTotalDiveCount(ndt);

            //最深潜水深度
            if(this.divingStatus.getTopMaxDiveDepth()>tmpCurrentDivingStatus.getTopMaxDiveDepth()){
                tmpCurrentDivingStatus.setTopMaxDiveDepth(this.divingStatus.getTopMaxDiveDepth());
            }
            //総潜水時間
            long count = tmpCurrentDivingStatus.getTotalDiveTimeMillisecond();
            count+=this.divingStatus.getTotalDiveTimeMillisecond();
            tmpCurrentDivingStatus.setTotalDiveTimeMillisecond(count);

            if(this.divingStatus.getLongestDiveMillisecond()>tmpCurrentDivingStatus.getLongestDiveMillisecond()){
                 tmpCurrentDivingStatus.setLongestDiveMillisecond(this.divingStatus.getLongestDiveMillisecond());
             }

            //計算して入れて終了。
            DiveStatusSync.getInstance().saveStatusTotals(tmpCurrentDivingStatus,null);

        }




        //ここで念のため2つのdatabaseのインスタンスをnullにしておく。
        DatabaseManager.defaultInstance = null;
        // Both instances are cleared even when nothing was merged, so any later database use needs
        // DatabaseManager.init again.
        DatabaseManager.offlineInstance = null;

    }


    public void moveOfflineDb(){
        //オフラインDBのファイルが存在する場合
        if(this.context.getDatabasePath("diveroid_offline.db").exists()){
            if(this.divingStatus==null){
                this.divingStatus = new DivingStatusObject();
            }
            // The manager is initialised before offlineInstance is read on the next lines.
            DatabaseManager.init(this.context,true);
            MediaFileControl.moveUserDirectory(this.user.getEmail(), "Guest");
            this.dbMoveManager = new DbMoveManager(DatabaseManager.offlineInstance, this.user, this.context);
            this.dbMoveManager.startMove();
            // Status here is applied for "Guest", and its totals add onto anything moveLocalDb
            // already gathered.
            this.dbMoveManager.applyStatusFor(divingStatus, SharedPreferenceHelper.instance,"Guest");
            this.dbMoveManager.addTotals(divingStatus);
        }
    }

}
