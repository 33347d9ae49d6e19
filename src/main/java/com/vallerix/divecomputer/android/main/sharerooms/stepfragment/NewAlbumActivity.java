/*
 * Runs a three-step wizard that either creates an album or edits an existing one. onCreate picks
 * the mode by whether the launching intent carries an album. The inner adapter builds the step
 * fragments when the stepper asks for them, and the activity reads the cover, the selected logs
 * and the chosen buddies back through its getters. On completion the selected log ids are posted
 * to a cloud function. Only a reply of "OK" lets the callback save the cover, collect database
 * writes into one map, apply them in one update, add participants and finish with RESULT_OK. The
 * static mode field is shared across instances and is reset on each onCreate.
 */
package com.vallerix.divecomputer.android.main.sharerooms.stepfragment;

import app.session.SessionHolder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.cache.SyncDatabase;
import app.cloud.AlbumAccessManager;
import app.cloud.FirebaseHelper;
import app.net.PostRequestTask;
import app.util.LifeControlActivity;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.OnWizardListener;
import com.vallerix.divecomputer.android.main.logbooks.stepfragment.DayPickerActivity;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.stepstone.stepper.adapter.AbstractStepAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NewAlbumActivity extends LifeControlActivity implements StepperLayout.StepperListener, OnWizardListener {


    public StepperLayout stepperLayout;
    public MyStepperAdapter stepperAdapter;
    public RelativeLayout waitLayout;
    public NewAlbumActivity activity;
    // 1: new album, 2: modify an existing album
    public static int mode = 1;
    public AlbumObject album = null;
    public AlbumObject originalAlbum = null;
    /**
     * Acts only when the first step reports a cover and returns a non-null bitmap. The new file
     * name is derived from the album id. An older cover file is deleted only when its name
     * contains "COVER_", so an album whose cover came from a log photo keeps that photo file.
     * After the bitmap is written, the sync rows for the album are cleared again, whether or not
     * an old cover was deleted, before the new file name is recorded under the album id.
     */
    public static void saveAlbumCover(NewAlbumActivity activity) {

        if (activity.stepperAdapter.getStep1().hasCoverImage()) {

            Bitmap coverBitmap = activity.stepperAdapter.getStep1().getCoverBitmap();

            if (coverBitmap != null) {

                String coverImageFile = MediaFileControl.newCoverFileName("" + activity.album.getId());

                // A null or empty cover name skips deletion entirely.
                if (activity.album.getCoverImgFileName() != null && !activity.album.getCoverImgFileName().equals("")) {
                    if (activity.album.getCoverImgFileName().contains("COVER_")) {
                        MediaFileControl.deleteMedia(activity.album.getCoverImgFileName());
                        SyncDatabase.getInstance(activity.getApplicationContext()).deleteRows(activity.album.getId(),5);
                    }
                }

                // The name and owner are set on the album before the database calls in onCompleted
                // run, so those calls carry the new cover.
                activity.album.setCoverImgFileName(coverImageFile);
                activity.album.setCoverImgOwnerUid(FirebaseHelper.getInstance().getCurrentUser().getUid());


                MediaFileControl.saveScaledBitmap(coverImageFile, coverBitmap);
                MediaLoader.clearCache(activity.getApplicationContext());
                SyncDatabase.getInstance(activity.getApplicationContext()).deleteRows(activity.album.getId(),5);
                SyncDatabase.getInstance(activity.getApplicationContext()).addAlbumEntry(coverImageFile,activity.album.getId());

            }
        }
    }


    @Override
    public void onReturn() {
        finish();
    }

    public AlbumObject getAlbum(){return album;}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, and 9035 is the request code used by onSetPeriod, so only a
        // confirmed date pick updates the first step.
        if (resultCode == -1 && requestCode == 9035) {

            stepperAdapter.getStep1().setPeriod(data.getStringExtra("StartDateString"), data.getStringExtra("EndDateString"));


        }
    }

    @Override
    public void onBackPressed() {

        // Back moves one step toward the start; only on the first step does it cancel and close
        // the wizard.
        int step = stepperLayout.getCurrentStepPosition();
        if (step > 0) {
            stepperLayout.setCurrentStepPosition(step - 1);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onStepSelected(int newStepPosition) {

    }

    @Override
    public void onError(VerificationError verificationError) {

    }

    @Override
    public void setVerificationFailed(boolean fail) {
        if (stepperLayout!=null) {
            // Both buttons receive the negated flag, so an argument of true clears their
            // verification-failed state and false sets it.
            stepperLayout.setNextButtonVerificationFailed(!fail);
            stepperLayout.setCompleteButtonVerificationFailed(!fail);
        }

    }

    @Override
    public void onCompleted(View completeButton) {

        // The launching intent is reused as the result intent, so the caller gets back its own
        // extras plus the album and isNewAlbum.
        Intent intent = activity.getIntent();
        intent.putExtra("AlbumObject",album);

        waitLayout.setVisibility(View.VISIBLE);

        // Collects database paths and values so that most writes go out together in the single
        // updateValues call inside the callbacks.
        Map<String,Object> values = new HashMap<>();

        if (mode==2) {
            intent.putExtra("isNewAlbum",false);

            ArrayList<LogObject> newSelect = stepperAdapter.getStep2().getLogsInAlbum();
            // The clone keeps the old id list; originalAlbum's list is rebuilt once the server accepts.
            ArrayList<String> oldLogIds = (ArrayList<String>) originalAlbum.getLogIds().clone();
            ArrayList<String> newLogIds = new ArrayList<>();

            // With no selection from the second step, the removal list is emptied and newLogIds
            // stays empty.
            if (newSelect==null) {
                oldLogIds.clear();
                Log.d("NewAlbumActivity","ModeOfBuddyChange::newSelect==null");
            }
            else {
                for (LogObject logObject : newSelect) {
                    // newLogIds is filled before the matching loop because that loop strips
                    // matched entries out of newSelect, and the full selection is needed to
                    // rebuild originalAlbum's list.
                    newLogIds.add("" + logObject.getLogID());
                }

                // oldLogIds に残っているものは削除、newSelectに残っているものは追加される。
                // ともにおなじものが取り除かれる。
                for (int i=oldLogIds.size() -1 ; i>=0 ; i--) {
                    for (int j=newSelect.size()-1 ; j>=0 ; j--) {
                        // Both loops count down so that remove(i) and remove(j) never shift an
                        // index still to be visited. For old ids [1,2,3] and selected logs [2,4],
                        // the loop leaves oldLogIds as [1,3], the ids to remove, and newSelect as
                        // [4], the logs to add.
                        if (oldLogIds.get(i).equals("" + newSelect.get(j).getLogID())) {
                            newSelect.remove(j);
                            oldLogIds.remove(i);
                            break;
                        }
                    }
                }
            }

            PostRequestTask.PostCallback callback;

            callback = new PostRequestTask.PostCallback() {
                @Override
                public void onResponse(String result) {
                    // On any reply other than "OK" the overlay is hidden and an error toast shown;
                    // the wizard stays open and nothing is saved.
                    if (!result.equals("OK")) {
                        waitLayout.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),"ERR",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // originalAlbum's list is refilled in place rather than replaced, so any other
                    // holder of that list sees the new ids.
                    originalAlbum.getLogIds().clear();
                    originalAlbum.getLogIds().addAll(newLogIds);

                    ArrayList<UserObject> allowedBuddies = stepperAdapter.getStep3().getAdapterUsers();

                    // Strips from the third step's users every uid already in the album's buddy
                    // list, leaving only newcomers. The inner break removes just the first match.
                    // For buddies A,B and chosen users B,C, only C remains, and the count grows by
                    // one.
                    for (Iterator<UserObject>iterator = album.getBuddyArrayList().iterator();iterator.hasNext();) {
                        UserObject user = iterator.next();

                        for (Iterator<UserObject> iteratorInner = allowedBuddies.iterator(); iteratorInner.hasNext();) {
                            UserObject userAllow = iteratorInner.next();
                            if (user.getUid().equals(userAllow.getUid())) {
                                iteratorInner.remove();
                                break;
                            }
                        }
                    }
                    album.setNumOfParti((album.getNumOfParti()+allowedBuddies.size()));



                    // カバーのセーブ
                    saveAlbumCover(NewAlbumActivity.this);

                    // アルバム情報の保存
                    AlbumAccessManager.getInstance().updateAlbumInfo(album,values);
                    // At this point newSelect holds only the logs being added and oldLogIds only
                    // the ids being removed.
                    AlbumAccessManager.getInstance().addLogsToAlbum(album,newSelect,values);
                    AlbumAccessManager.getInstance().removeLogsFromAlbum(album.getId(),oldLogIds,values);

                    AlbumAccessManager.getInstance().updateCoverOwner(album,values);
                    AlbumAccessManager.getInstance().updateParticipantCount(album,values);

                    FirebaseHelper.getInstance().updateValues(values);
                    // addParticipants is given null instead of the map, so its writes are not part
                    // of the batch applied just above.
                    AlbumAccessManager.getInstance().addParticipants(album,allowedBuddies,null);

                    activity.setResult(RESULT_OK, activity.getIntent());

                    waitLayout.setVisibility(View.GONE);

                    finish();
                }
            };

            PostRequestTask task = new PostRequestTask(getApplicationContext(), "https://cloud-functions.example/append_logs_to_album", callback);

            // When no log is added, the network call is skipped and the callback runs at once on
            // this thread.
            if (newSelect.size() == 0) {
                callback.onResponse("OK");
            } else {
                ArrayList<String> logIds = new ArrayList<>();

                for (LogObject log : newSelect) {
                    logIds.add("" + log.getLogID());
                }

                task.execute(
                        "userID", StringUtil.currentUid(),
                        "logIDs", TextUtils.join(",", logIds),
                        "albumID", album.getId()
                );
            }




        }
        else {
            // In create mode the creator is the session user, and the album gets the id returned
            // by getUserRoot and state 1 before anything is posted.
            album.setCreatorUid(SessionHolder.getCurrentUser().getUid());

            album.setId(AlbumAccessManager.getInstance().getUserRoot());

            album.setMyState(1);

            intent.putExtra("isNewAlbum",true);
            PostRequestTask.PostCallback callback = new PostRequestTask.PostCallback() {

                @Override
                public void onResponse(String result) {
                    if (!result.equals("OK")) {
                        waitLayout.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "ERR", Toast.LENGTH_LONG).show();
                        return;
                    }

                    ArrayList<UserObject> allowedBuddies = stepperAdapter.getStep3().getAdapterUsers();

                    // The +1 counts the creator, who is added through addParticipant below. For
                    // example, two chosen buddies give 3.
                    album.setNumOfParti((allowedBuddies.size() + 1));

                    saveAlbumCover(NewAlbumActivity.this);

                    // setAlbumData gets null rather than the map, so that write is not part of the
                    // batched update below.
                    AlbumAccessManager.getInstance().setAlbumData(album,null);
                    AlbumAccessManager.getInstance().addLogsToAlbum(album,stepperAdapter.getStep2().getLogsInAlbum(),values);
                    AlbumAccessManager.getInstance().addParticipant(album,SessionHolder.getCurrentUser(),values);

                    FirebaseHelper.getInstance().updateValues(values);
                    AlbumAccessManager.getInstance().addParticipants(album,allowedBuddies,null);

                    activity.setResult(RESULT_OK, activity.getIntent());

                    waitLayout.setVisibility(View.GONE);


                    finish();

                }

            };


            PostRequestTask task = new PostRequestTask(getApplicationContext(), "https://cloud-functions.example/append_logs_to_album", callback);

            // The album's id list is rebuilt from the second step's selection. That list both
            // fills the request and is stored with the album.
            album.getLogIds().clear();
            for (LogObject log : stepperAdapter.getStep2().getLogsInAlbum()) {
                album.getLogIds().add(Long.toString(log.getLogID()));
            }

            if (album.getLogIds().size() == 0) {
                callback.onResponse("OK");
            } else {
                task.execute(
                        "userID", StringUtil.currentUid(),
                        "logIDs", TextUtils.join(",", album.getLogIds()),
                        "albumID", album.getId()
                );
            }

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.activity_new_album);
        stepperLayout = (StepperLayout) findViewById(R.id.stepperLayout);

        waitLayout = (RelativeLayout) findViewById(R.id.wait_mini_layout);


        Intent intent = getIntent();

        // The presence of a parcelable album in the intent is what switches the wizard into edit
        // mode.
        AlbumObject orig = intent.getParcelableExtra("AlbumObject");

        if (orig != null) {
            mode = 2;

            this.originalAlbum = orig;

            // Edits go to a clone, and the original is kept so that onCompleted can compare log
            // ids against it.
            album = orig.cloneRoom();
            // Each snapshot replaces the clone's buddy list with the node's children. onCompleted
            // relies on this list to filter out users who are already participants. Errors are
            // ignored.
            AlbumAccessManager.getInstance().listenAlbumNode(album.getId(), new FirebaseHelper.ValueCallback() {
                @Override
                public void onData(DataSnapshot dataSnapshot) {

                    ArrayList<UserObject> buddies = new ArrayList<>();
                    for (DataSnapshot buddy : dataSnapshot.getChildren()) {
                        buddies.add(buddy.getValue(UserObject.class));
                    }
                    album.setBuddyArrayList(buddies);
                }

                @Override
                public void onError(DatabaseError databaseError) {
                }
            });
        } else {
            mode = 1;
            album = new AlbumObject();

            album.setCreatorName(SessionHolder.getCurrentUser().getName());
            album.setCreatorUid(SessionHolder.getCurrentUser().getUid());

        }

        // The restored position is applied first; the setCurrentStepPosition call below then moves
        // the stepper to the StartPosition extra, which defaults to 0.
        int startingStepPosition = savedInstanceState != null ? savedInstanceState.getInt("position") : 0;

        stepperAdapter = new MyStepperAdapter(getSupportFragmentManager());
        stepperLayout.setAdapter(stepperAdapter, startingStepPosition);
        stepperLayout.setListener(this);

        stepperLayout.setCurrentStepPosition(intent.getIntExtra("StartPosition",0));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current step under the key that onCreate reads back.
        outState.putInt("position", this.stepperLayout.getCurrentStepPosition());
        super.onSaveInstanceState(outState);
    }

    /**
     * Forwards to the first step fragment, which must already have been created by the adapter.
     */
    public void onSetCoverImg(View view) {
        stepperAdapter.getStep1().onSetCoverImg(view);
    }

    public void onSetLocation(View view) {
        stepperAdapter.getStep1().onSetLocation(view);
    }

    /**
     * Seeds the date picker with the album's current dates. The picked range comes back through
     * onActivityResult under request code 9035.
     */
    public void onSetPeriod(View view) {
        Intent intent = new Intent(this,DayPickerActivity.class);

        intent.putExtra("StartDateString",album.getStartDate());
        intent.putExtra("EndDateString",album.getEndDate());

        startActivityForResult(intent, 9035);
    }



    /**
     * Supplies the wizard's three step fragments. Each field holds the last fragment created for
     * its position and stays null until createStep has run for that position.
     */
    public class MyStepperAdapter extends AbstractStepAdapter {

        public NewAlbumStep1 step1 = null;
        public NewAlbumStep2 step2 = null;
        public NewAlbumStep3 step3 = null;

        public MyStepperAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment createStep(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    step1 = NewAlbumStep1.newInstance();
                    fragment = step1;
                    break;
                case 1:
                    // The second step is given the album's current log ids as its starting
                    // selection.
                    step2 = NewAlbumStep2.newInstance(true, album.getLogIds());
                    fragment = step2;
                    break;
                case 2:
                    // In edit mode the buddy list may already have been replaced by the node
                    // listener set up in onCreate.
                    ArrayList<UserObject> buddies= album.getBuddyArrayList();
                    NewAlbumStep3 step = new NewAlbumStep3();
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("AlbumBuddyList",buddies);
                    step.setArguments(b);
                    step3 = step;
                    fragment = step;
                    break;
                default:
                    // Only positions 0 to 2 exist, matching getCount.
                    throw new IllegalArgumentException("Unsupported position: " + position);
            }
            return fragment;
        }

        public NewAlbumStep1 getStep1() {return step1;}
        public NewAlbumStep2 getStep2() {return step2;}
        public NewAlbumStep3 getStep3() {

            return step3;
        }
    }



}
