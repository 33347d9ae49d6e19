/*
 * Second album wizard step, which reuses TripListFragment's trip list so the user can choose dive
 * logs for the album. newInstance passes whether the list is opened from an album, along with the
 * log IDs already in it. getLogsInAlbum later collects the LogObjects whose IDs are in the
 * inherited albumLogIds set. isValid always returns true, so verifyStep never blocks this step.
 */
package com.vallerix.divecomputer.android.main.sharerooms.stepfragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.main.logbooks.OnWizardListener;
import com.vallerix.divecomputer.android.main.logbooks.TripListFragment;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.HashSet;

public class NewAlbumStep2 extends TripListFragment implements Step {
    @Nullable
    public OnWizardListener wizardListener;

    public static NewAlbumStep2 newInstance(boolean isFromAlbum,ArrayList<String> myLogsInAlbum) {
        Bundle args = new Bundle();
        args.putBoolean("isFromAlbum", isFromAlbum);
        // Copied into a HashSet, which drops duplicate IDs and is Serializable for the Bundle.
        args.putSerializable("myLogsInAlbum", new HashSet<String>(myLogsInAlbum));
        NewAlbumStep2 fragment = new NewAlbumStep2();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public VerificationError verifyStep() {
        if(!isValid()){
            return new VerificationError("not available in newTripStep2");
        }else{
            return null;
        }
    }

    @Override
    public void onSelected() {
        //update UI when selected
        if(wizardListener!=null)wizardListener.setVerificationFailed(isValid());
    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    /**
     * Walks every inherited trip's logs in order, so the result keeps trip order and then log
     * order within each trip.
     */
    public ArrayList<LogObject> getLogsInAlbum(){
        ArrayList<LogObject> selected = new ArrayList<>();
        for(TripObject t : trips){
            for(LogObject l : t.getLogs()){
                // Each log ID is turned into a string to match the string IDs in the set.
                if(albumLogIds.contains(l.getLogID()+"")){
                    selected.add(l);
                }
            }
        }
        return selected;
    }

    @StringRes
    @Override
    public int getName() {
        return R.string.newshareroom_step2_title;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host implementing OnWizardListener is kept, and its failed flag is cleared on
        // attach.
        if(activity instanceof OnWizardListener){
            wizardListener = ((OnWizardListener) activity);
            wizardListener.setVerificationFailed(false);
        }
    }


    public boolean isValid(){
        //validate inselected logs  -  do nothing
        return true;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
