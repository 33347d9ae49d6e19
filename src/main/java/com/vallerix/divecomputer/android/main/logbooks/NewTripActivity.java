/*
 * Runs a one-step stepper whose single fragment, NewTripStep1, edits the trip held by this
 * activity. When editing, the working trip comes from cloneTrip with the original's logs set on
 * it; a new trip takes its id from the current time in ms. Click handlers declared in the step's
 * layout land here and are forwarded to the step, except the period picker. Its result goes back
 * to the step, and the step's validation then enables or disables Next and Complete. onCompleted
 * saves any chosen cover bitmap to a file named after the trip id, then writes either the edited
 * trip's details or the whole new trip.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.cloud.TripSync;
import app.util.LifeControlActivity;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.stepstone.stepper.adapter.AbstractStepAdapter;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.stepfragment.DayPickerActivity;
import com.vallerix.divecomputer.android.main.logbooks.stepfragment.NewTripStep1;

/**
 * Wizard that creates a trip, or edits the one passed in "TripEditObject" (editMode 2). Started by
 * the trip list with request 9031. Complete writes the trip to the cloud and returns RESULT_OK
 * with "isNewTrip" and the trip in "NewTrip" or "EditedTrip".
 */
public class NewTripActivity extends LifeControlActivity implements StepperLayout.StepperListener, OnWizardListener {

    /** 1 = new trip, 2 = edit the trip passed in. Read by the steps. */
    public static int editMode = 1;

    public StepperLayout stepperLayout;
    public MyStepperAdapter stepperAdapter;
    /**
     * In edit mode this is the object returned by orig.cloneTrip(), with orig's logs set on it.
     */
    public TripObject trip;

    public TripObject getTrip() {
        return trip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_trip);
        stepperLayout = findViewById(R.id.stepperLayout);

        TripObject orig = getIntent().getParcelableExtra("TripEditObject");
        if (orig != null) {
            editMode = 2;
            trip = orig.cloneTrip();
            // The logs are set from the original after cloneTrip, so the edited trip keeps its log
            // list.
            trip.setLogs(orig.getLogs());
        } else {
            editMode = 1;
            trip = new TripObject();
            // The creation time in ms becomes the trip id, which later also names the cover file.
            trip.setTripID(System.currentTimeMillis());
        }

        stepperAdapter = new MyStepperAdapter(getSupportFragmentManager());
        stepperLayout.setListener(this);
        stepperLayout.setAdapter(stepperAdapter, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9035 is the period picker started by onSetPeriod
        if (resultCode == RESULT_OK && requestCode == 9035 && data != null) {
            stepperAdapter.getStep1().setTripDates(data.getStringExtra("StartDateString"), data.getStringExtra("EndDateString"));
            // The new dates are validated at once, so Next and Complete follow the period just
            // picked.
            setVerificationFailed(stepperAdapter.getStep1().validateInput());
        }
    }

    // XML onClick handlers of fragment_newtrip_step1
    public void onSetCoverImg(View view) {
        // step1 stays null until createStep has run, so these handlers rely on the step already
        // being shown.
        stepperAdapter.getStep1().onSetCoverImg(view);
    }

    public void onSetLocation(View view) {
        stepperAdapter.getStep1().onSetLocation(view);
    }

    public void onSetPeriod(View view) {
        Intent intent = new Intent(this, DayPickerActivity.class);
        // The current period is passed in so the picker starts from it.
        intent.putExtra("StartDateString", trip.getTripStartDate());
        intent.putExtra("EndDateString", trip.getTripEndDate());
        startActivityForResult(intent, 9035);
    }

    /** true = the step's input is valid, so Next/Complete are enabled. */
    @Override
    public void setVerificationFailed(boolean fail) {
        if (stepperLayout != null) {
            // Inverted: an argument of true clears the failed state of both buttons, and false
            // sets it. For example, setVerificationFailed(true) calls
            // setNextButtonVerificationFailed(false).
            stepperLayout.setNextButtonVerificationFailed(!fail);
            stepperLayout.setCompleteButtonVerificationFailed(!fail);
        }
    }

    @Override
    public void onCompleted(View completeButton) {
        NewTripStep1 step1 = stepperAdapter.getStep1();
        // A cover is written only when the step reports one as set and returns a bitmap. The file
        // is named from the trip id, the bitmap is saved scaled, the media cache is cleared to
        // drop any image already loaded under that name, and the file name is stored on the trip.
        if (step1.isCoverImgSet()) {
            Bitmap coverBitmap = step1.getCoverBitmap();
            if (coverBitmap != null) {
                String coverImageFile = MediaFileControl.newCoverFileName("" + trip.getTripID());
                MediaFileControl.saveScaledBitmap(coverImageFile, coverBitmap);
                MediaLoader.clearCache(getApplicationContext());
                trip.setCoverImgFileName(coverImageFile);
            }
        }

        Intent intent = new Intent();
        // Edit mode writes through setTripDetails and a new trip through setTrip. Both pass no
        // callback, and the screen finishes right after without waiting for the write.
        if (editMode == 2) {
            TripSync.getInstance().setTripDetails(trip, null);
            intent.putExtra("isNewTrip", false);
            intent.putExtra("EditedTrip", trip);
        } else {
            TripSync.getInstance().setTrip(trip, null);
            intent.putExtra("isNewTrip", true);
            intent.putExtra("NewTrip", trip);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onError(VerificationError verificationError) {
    }

    @Override
    public void onStepSelected(int newStepPosition) {
    }

    @Override
    public void onReturn() {
        // Back on the first and only step cancels the wizard, returning no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * One step: the trip's period, title, cover and location.
     */
    public class MyStepperAdapter extends AbstractStepAdapter {

        public NewTripStep1 step1 = null;

        public MyStepperAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With a single step, that step's button is Complete.
            return 1;
        }

        @Override
        public Fragment createStep(int position) {
            // Each call makes a new fragment and overwrites step1, so getStep1 returns the one
            // created last.
            step1 = NewTripStep1.newInstance();
            return step1;
        }

        public NewTripStep1 getStep1() {
            return step1;
        }
    }
}
