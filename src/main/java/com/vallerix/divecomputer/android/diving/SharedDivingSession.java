/*
 * Holds the whole live state of one dive screen (settings, sensor readings, stop and alarm flags,
 * camera, menu and connection state) and routes events between the diving activity, the diving
 * manager and the camera manager. loadSettings fills the settings from the cached cloud config, or
 * from local preferences when no user is signed in. It then creates the diving manager and tissue
 * model and resets the runtime fields; many methods dereference the managers without a null check,
 * so it must run first. Sensor readings enter through updateFromPressure or updateFromDepth, which
 * convert between pressure and depth and forward both values to the manager. Housing commands and
 * menu buttons go through setMode and setCameraSuspended, which keep viewMode, the activity's
 * screen and the camera preview in step. Every field is public, and ConfigCallback and
 * StatusCallback write them directly as well as through the setters.
 */
package com.vallerix.divecomputer.android.diving;

import app.session.SessionHolder;

import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.text.TextUtils;
import android.widget.Toast;

import app.cloud.FirebaseHelper;
import app.util.DiveUtils;
import app.login.AppUtils;

import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.diving.camera.CameraManager;
import com.google.firebase.auth.FirebaseUser;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class SharedDivingSession {

    /**
     * Flipped between 0 and 1 by toggleComputerMode, which also asks the activity for screen 25 or
     * 24.
     */
    public int computerMode;
    /**
     * Screen mode, kept in 0 to 2 by setMode: in sendCommand's shutter case, 1 takes photos and 2
     * toggles video recording.
     */
    public int viewMode;
    /**
     * The viewMode before the last setMode call that went past its early return.
     */
    public int previousViewMode;
    public int screenIndex;
    public float waterTemperature;
    public String[] tripNotes;
    public double battery;

    /**
     * Elapsed seconds of the last periodicFocus run; loadSettings resets it to 0.
     */
    public float lastUpdateTime = 0.0F;
    /**
     * Dive time in seconds: updateDiveData sets it from the wired computer's minutes, and it is
     * saved and restored under "divingTime".
     */
    public int diveTimerSeconds = 0;
    /**
     * depthMeters and depthPressure are set together by setMeters, updateFromDepth and
     * updateFromPressure, which keeps each pair consistent through the manager's conversions.
     */
    public float depthMeters = 0.0F;
    public float depthPressure = 0.0F;
    /**
     * The second reading of updateFromDepth and updateFromPressure; it is also passed to
     * depthToPressure by setMeters and to calculateDepthFeet.
     */
    public float pressurePsi = 0.0F;
    public float velocity = 0.0F;
    /**
     * Oxygen share in percent; every settings load replaces 0 with 21.
     */
    public int gasO2Percent = 0;
    /**
     * Starts at 0 and is set to 90 by loadSettings.
     */
    public int maxDepth = 0;
    /**
     * Set to -1 by loadSettings until the first reading arrives.
     */
    public int altitude = 0;
    public int stopDepth = 0;
    public float ascentRate = 0.0F;
    public float descentRate = 0.0F;
    public double tripLatitude = 0.0;
    public double tripLongitude = 0.0;
    /**
     * Replaced by a new instance on every loadSettings call.
     */
    public RGBMOCM decoModel = null;
    /**
     * Target of sendMessage and of the safety stop timer; null until setHandler, and cleared again
     * by clearHandler.
     */
    public Handler imagePageHandler = null;
    public boolean depthUpdate = false;
    public boolean simulation = false;
    public boolean cameraSuspended = false;
    public boolean optionsActive = false;
    public boolean safetyStopTimerOn = false;
    public boolean saltWater = false;
    public boolean metric = false;
    public boolean depthStop = false;
    public boolean dataStable = false;
    public boolean captureBlocked = false;
    public boolean surfaceShown = false;
    public boolean emergencyStop = false;
    public boolean stopAlertShown = false;
    public boolean safetyStop = false;
    public boolean violationShown = false;
    public boolean stopNoticeShown = false;
    public boolean dialogShown = false;
    public boolean screenLocked = false;
    public int safetyStopTime = 0;
    public int lastStopDepth = 0;
    public int tankVolumeSteps = 0;
    public int accumulatedInputs = 0;
    public int elapsedSeconds = 0;
    public int decoStopTime = 0;
    public int pendingActionFlag = 0;
    public int imageCount = 0;
    public int nextStopSeconds = 0;
    public boolean filterApplyOn = false;
    public boolean tripDetailsOpen = false;
    public SimulationManager simulationManager = null;
    public int displayMode = 0;
    public int ceilingFeet = 0;
    public int unitSystem = 0;

    public DivingActivity mDivingActivity = null;
    public DivingManager mDivingManager = null;
    /**
     * Points at this object, so the anonymous runnable in togglePeriodicUpdate can reach the
     * session.
     */
    public SharedDivingSession self = null;
    /**
     * Elapsed seconds of the last accepted refocusCamera call, used to drop calls less than 0.5 s
     * apart.
     */
    public float mLastFirstClickTime = 0.0F;
    public DivingStatusObject mDivingStatus = null;

    /**
     * Focus interval from the settings; 0 is replaced by 1 on load.
     */
    public float mCameraInterval = 1.0F;
    public CameraManager mCameraManager = null;
    public int mHousingMode = 0;
    public int mCurrentTab = 0;

    /**
     * setFocusAreas replaces the whole list with the caller's list instead of copying it.
     */
    public List<Camera.Area> mCustomFocusArea = new ArrayList<Camera.Area>();
    /**
     * A single instance that setFocusPoint changes in place, so a reference taken through
     * getFocusPoint follows later updates.
     */
    public PointF mFocusPoint = new PointF();
    public boolean continuousAutoFocus = true;

    /**
     * Handler and self-reposting runnable of the simulated-pressure loop in togglePeriodicUpdate.
     */
    public Handler uiHandler = null;
    public Runnable uiRunnable = null;

    public float heading = 0.0F;
    public float tiltX = 0.0F;
    public float tiltY = 0.0F;
    /**
     * No-stop time in minutes, read through getNdl and isNoDecoWarning.
     */
    public int tissueStopLevel = 0;
    public boolean deepStop = false;
    public int deepStopDepth = 0;
    public int deepStopTime = 0;
    public boolean deepHolding = false;
    public int decoStopDepth = 0;
    public boolean decoHolding = false;
    public boolean inSafetyStop = false;
    public int safetyStopDepth = 0;
    public boolean oxygenToxic = false;
    public boolean criticalDepth = false;
    public boolean alarm = false;
    public boolean leavingWater = false;
    public int surfaceStartTime = 0;
    public int stopAlarm = 0;
    public boolean vibrating = false;
    public boolean loggingStarted = false;
    public boolean sessionSaved = false;
    public int connectionType = 0;
    /**
     * bleConnected, connectionLost and manualDisconnect are updated together by setBleConnected
     * and setManualDisconnect.
     */
    public boolean bleConnected = false;
    public boolean connectionLost = false;
    public boolean manualDisconnect = false;
    /**
     * 1 while the mode menu is open; selectedMenu is the highlighted entry, kept in 0 to 2 for
     * non-negative input.
     */
    public int menuState = 0;
    public int selectedMenu = 0;
    /**
     * Created together with the session, so getCloudSession never returns null.
     */
    public CloudSession cloudSession = new CloudSession();


    /**
     * Only links the activity; the diving, camera and tissue objects are created later by
     * loadSettings.
     */
    public SharedDivingSession(DivingActivity activity) {
        self = this;
        mDivingActivity = activity;
    }

    public float getCameraInterval() {
        return mCameraInterval;
    }

    /**
     * Only the photo and video modes have a camera to switch. The session lock, also held by
     * setMode, makes a concurrent mode change wait until the switch is done.
     */
    public synchronized void resetCamera() {
        if (viewMode == 1 || viewMode == 2) {
            mCameraManager.switchCamera(viewMode);
        }
    }

    /**
     * Returns the live point rather than a copy.
     */
    public PointF getFocusPoint() {
        return mFocusPoint;
    }

    // Centre of the focus ring animation: the last focus point
    public PointF getAnimationCenter() {
        return getFocusPoint();
    }

    /**
     * Returns false in the computer mode without touching the camera; otherwise returns the camera
     * manager's result.
     */
    public synchronized boolean toggleCameraFacing() {
        if (viewMode != 1 && viewMode != 2) {
            return false;
        }
        return mCameraManager.toggleFrontCamera(viewMode);
    }

    public double getLatitude() {
        return tripLatitude;
    }

    /**
     * The percentage becomes a fraction for the manager: 32 % is passed as 0.32 together with
     * pressurePsi. Needs the manager created by loadSettings.
     */
    public void updateDepthFeet() {
        ceilingFeet = mDivingManager.calculateDepthFeet(gasO2Percent / 100.0f, pressurePsi);
    }

    public double getLongitude() {
        return tripLongitude;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public int getCeilingFeet() {
        return ceilingFeet;
    }

    /**
     * Entering oxygen toxicity refreshes the ceiling, so getOxygenToxicityDepth gives the depth at
     * which the gas reaches a ppO2 of 1.6.
     */
    public void setOxygenToxic(boolean oxygenToxic) {
        // Clearing the flag leaves ceilingFeet at its last computed value.
        this.oxygenToxic = oxygenToxic;
        if (oxygenToxic) {
            updateDepthFeet();
        }
    }

    public boolean isOxygenToxicity() {
        return oxygenToxic;
    }

    // In metres, although the ceiling field is named in feet
    public int getOxygenToxicityDepth() {
        return getCeilingFeet();
    }

    public int getStopDepth() {
        return stopDepth;
    }

    public int getBackStopDepth() {
        return getStopDepth();
    }

    public double getBatteryLevel() {
        return battery;
    }

    /**
     * Needs the camera manager created by loadSettings.
     */
    public float getRecordingTime() {
        return mCameraManager.getRecordingTime();
    }

    // The camera manager's recording time is the elapsed-seconds value at which recording started
    public float getRecordStartTime() {
        return getRecordingTime();
    }

    public RGBMOCM getDecoModel() {
        return decoModel;
    }

    public RGBMOCM getTissueModel() {
        return getDecoModel();
    }

    /**
     * Redraws the overlay after the dive status (tissue load, no-stop time) has changed; callable
     * from the sensor thread.
     */
    public void refreshStatus() {
        // Does nothing while the activity or its overlay view is still null.
        if (mDivingActivity != null && mDivingActivity.overlayView != null) {
            mDivingActivity.overlayView.postInvalidate();
        }
    }

    public int getDecoStopTime() {
        return decoStopTime;
    }

    // Deco stop: the manager reports the stop state, its depth, the remaining time in seconds and
    // whether the diver holds the stop depth.
    public void setDecoMode(boolean decoMode) {
        setEmergencyStop(decoMode);
    }

    public boolean isDecoStop() {
        return isEmergencyStop();
    }

    /**
     * Stored in decoStopTime, the same field that setDecoStopTime writes.
     */
    public void setDecoStopDuration(int seconds) {
        setDecoStopTime(seconds);
    }

    public void setDecoStopDepth(int decoStopDepth) {
        this.decoStopDepth = decoStopDepth;
    }

    public int getDecoStopDepth() {
        return decoStopDepth;
    }

    public void setDecoHolding(boolean decoHolding) {
        this.decoHolding = decoHolding;
    }

    // Deep stop, reported the same way as the deco stop
    public void setDeepStopActive(boolean deepStop) {
        this.deepStop = deepStop;
    }

    public boolean isDeepStop() {
        return deepStop;
    }

    public void setDeepStopDepth(int deepStopDepth) {
        this.deepStopDepth = deepStopDepth;
    }

    public void setDeepStopTarget(int depth) {
        setDeepStopDepth(depth);
    }

    public int getDeepStopDepth() {
        return deepStopDepth;
    }

    public void setDeepStopTime(int seconds) {
        this.deepStopTime = seconds;
    }

    public void setDeepStopDuration(int seconds) {
        setDeepStopTime(seconds);
    }

    public int getDeepStopTime() {
        return deepStopTime;
    }

    public void setDeepHolding(boolean deepHolding) {
        this.deepHolding = deepHolding;
    }

    public int getSafetyStopTime() {
        return safetyStopTime;
    }

    public SimulationManager getSimulationManager() {
        return simulationManager;
    }

    // Samples of the simulated dive: depth in metres, temperature in °C and the altitude value
    public void applySample(float depth, float temperature, float altitude) {
        setWaterTemperature(temperature);
        updateFromDepth(depth, temperature, altitude);
    }

    // The diver icon dragged in simulation sets the depth directly
    public void setSimulatedDepth(float depth) {
        setMeters(depth);
    }

    public String[] getTripNotes() {
        return tripNotes;
    }

    public int getActivityBrightness() {
        // Falls back to 255 while no activity is attached.
        return mDivingActivity != null ? mDivingActivity.getTargetBrightness() : 255;
    }

    public int getBrightness() {
        return getActivityBrightness();
    }

    public void setBrightness(int value) {
        setScreenBrightness(value);
    }

    public float getSensorPressure() {
        return pressurePsi;
    }

    public int getHousingMode() {
        return mHousingMode;
    }

    public int getHousingCode() {
        return getHousingMode();
    }

    public int getHousingIndex() {
        return getHousingMode();
    }

    /**
     * The mini's version from the settings; version 0 is the first Diveroid, driven by the mini's
     * buttons.
     */
    public int getDeviceVersion() {
        // Reads the cached config on each call and falls back to version 0 when there is none.
        ConfigObject configObject = SessionHolder.getConfig();
        return configObject != null ? configObject.getMiniVersion() : 0;
    }

    public boolean isDataStable() {
        return dataStable;
    }

    public float getWaterTemperature() {
        return waterTemperature;
    }

    public float getTemperature() {
        return getWaterTemperature();
    }

    public float getAscentRate() {
        return ascentRate;
    }

    public float getDescentRate() {
        return descentRate;
    }

    public float getDescentSpeed() {
        return getDescentRate();
    }

    /**
     * Loads the settings and diving status, then starts a fresh dive state; the activity must be
     * set, because both branches use it right away.
     */
    public void loadSettings() {
        AppUtils.elapsedSeconds();
        // Restarts the activity's loading counter before any settings are read.
        this.mDivingActivity.resetLoadingCount();

        FirebaseUser user = FirebaseHelper.getInstance().getCurrentUser();
        // The signed-in branch reads the cached config and status; the guest branch reads
        // preferences. The guest branch does not touch housing mode, focus interval or filter, so
        // they keep their current values.
        if (user == null) {
            // Without a signed-in user the settings come from the local preferences
            mDivingStatus = new DivingStatusObject();
            SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this.mDivingActivity);
            this.unitSystem = sharedPreferenceHelper.getInt("unitSystem");
            this.computerMode = sharedPreferenceHelper.getInt("diveComputerMode");
            this.gasO2Percent = sharedPreferenceHelper.getInt("nitrox");

            // The previous dive's status is rebuilt field by field from preferences, where the
            // signed-in branch takes a whole cached object.
            mDivingStatus.setLastDivingDate(sharedPreferenceHelper.getDate("lastDivingDate"));
            mDivingStatus.setAverageDepthOfLastDiving(sharedPreferenceHelper.getFloat("averageDepthOfLastDiving"));
            mDivingStatus.setLastDivingNumber(sharedPreferenceHelper.getInt("lastDivingNumber"));
            mDivingStatus.setTissuePressures(sharedPreferenceHelper.getString("tissuePressures", null));
            mDivingStatus.setAverageVelocityDuringViolation(sharedPreferenceHelper.getFloat("averageVelocityDuringViolation"));
            mDivingStatus.setViolationTime(sharedPreferenceHelper.getFloat("violationTime"));
            this.gasO2Percent = sharedPreferenceHelper.getInt("nitrox");
            // An unset nitrox value of 0 becomes air, 21 %.
            if ( this.gasO2Percent == 0 ) {
                this.gasO2Percent = 21;
            }
            // As in the signed-in branch, metric is true when unitSystem is 0.
            this.metric = (sharedPreferenceHelper.getInt("unitSystem") == 0);
            this.saltWater = (sharedPreferenceHelper.getInt("seaType") == 0);
        } else {
            // Uses the cached config without a database read; a missing config gives the defaults
            // of a new ConfigObject.
            ConfigObject configObject = SessionHolder.getConfig();
            if ( configObject == null ) {
                configObject = new ConfigObject();
            }
            this.unitSystem = configObject.getUnitSystem();
            this.computerMode = configObject.getComputerMode();
            this.mHousingMode = configObject.getHousingMode();
            this.gasO2Percent = configObject.getNitrox();
            if ( this.gasO2Percent == 0 ) {
                this.gasO2Percent = 21;
            }
            // A focus interval of 0 becomes 1, as in ConfigCallback.
            this.mCameraInterval = configObject.getFocusInterval();
            if ( this.mCameraInterval == 0.0f ) {
                this.mCameraInterval = 1;
            }
            this.metric = (this.unitSystem == 0);
            this.saltWater = (configObject.getSeaType() == 0);
            this.filterApplyOn = (configObject.isFilterApplyOn());

            // Falls back to an empty status so later code never sees null here.
            mDivingStatus = SessionHolder.getDivingStatus();
            if (mDivingStatus == null) {
                mDivingStatus = new DivingStatusObject();
            }
        }

        // Each call builds a new manager and tissue model and drops the previous ones, then resets
        // the dive in the new manager.
        this.mDivingManager = new DivingManager(this.mDivingActivity);
        this.decoModel = new RGBMOCM();
        this.mDivingManager.resetDive();
        // The camera manager is created only once and kept across later calls.
        if ( this.mCameraManager == null ) {
            this.mCameraManager = new CameraManager(this.mDivingActivity);
        }

        String rootDir = Environment.getExternalStorageDirectory()
                + "/OceanLens/.User/Guest";

        // Resets the runtime state: mode back to computer (0), readings zeroed, maxDepth set to
        // 90, altitude set to -1 until the first reading, and every alert and overlay flag
        // cleared.
        this.viewMode = 0;
        this.previousViewMode = 0;
        this.screenIndex = 0;
        this.mLastFirstClickTime = 0.0f;
        this.lastUpdateTime = 0;
        this.diveTimerSeconds = 0;
        this.depthMeters = 0;
        this.pressurePsi = 0;
        this.velocity = 0;
        this.ascentRate = 0;
        this.descentRate = 0;
        this.maxDepth = 90;
        this.altitude = -1;
        this.safetyStopTime = 0;
        this.lastStopDepth = 0;
        this.tankVolumeSteps = 0;
        this.accumulatedInputs = 0;
        this.nextStopSeconds = 0;
        this.ceilingFeet = 0;
        this.tripDetailsOpen = false;
        this.waterTemperature = 0;
        this.cameraSuspended = false;
        this.optionsActive = false;
        this.safetyStopTimerOn = false;
        this.captureBlocked = false;
        this.surfaceShown = false;
        this.emergencyStop = false;
        this.stopAlertShown = false;
        this.safetyStop = false;
        this.stopNoticeShown = false;
        this.dialogShown = false;
        this.screenLocked = false;
    }

    public boolean isStopNoticeShown() {
        return stopNoticeShown;
    }

    public boolean isCaptureBlocked() {
        return captureBlocked;
    }

    public boolean isDepthUpdateActive() {
        return depthUpdate;
    }

    public void setActivity(DivingActivity activity) {
        this.mDivingActivity = activity;
    }

    public boolean isEmergencyStop() {
        return emergencyStop;
    }

    public void setCriticalDepth(boolean criticalDepth) {
        this.criticalDepth = criticalDepth;
    }

    public boolean isCriticalDepth() {
        return criticalDepth;
    }

    // The no-stop alarm: set when a new no-stop band is entered, cleared after 5 seconds
    public void setAlarmSound(boolean alarm) {
        this.alarm = alarm;
    }

    public void setAlarmActive(boolean alarm) {
        setAlarmSound(alarm);
    }

    public boolean isAlarm() {
        return alarm;
    }

    /**
     * Acts only if the timer is still on. Clearing the flag first makes a second timeout do
     * nothing; the screen then changes to mode 27.
     */
    public void onSafetyStopTimeout() {
        if (safetyStopTimerOn) {
            setSafetyStopTimerOn(false);
            mDivingActivity.switchMode(27);
        }
    }

    public boolean isStopAlertShown() {
        return stopAlertShown;
    }

    public void setCaptureBlocked(boolean captureBlocked) {
        this.captureBlocked = captureBlocked;
    }

    public boolean isTripDetailsOpen() {
        return tripDetailsOpen;
    }

    public void clearHandler() {
        imagePageHandler = null;
    }

    public boolean isDiving() {
        // False before loadSettings has created the manager.
        if (mDivingManager == null) return false;
        return mDivingManager.isDiving();
    }

    // Simulated dives and the look-around screen (connection type 2) run without a real sensor
    public boolean isDemoMode() {
        return simulation || getConnectionType() == 2;
    }

    // The session starts logging once per dive, when the manager first sees a depth below 1 m
    public boolean isLoggingReady() {
        // True until startLogging, and true again after onDiveFinished.
        return !loggingStarted;
    }

    public void startLogging() {
        loggingStarted = true;
        Crashlytics.log("@@@SharedDivingSession logging start");
    }

    /**
     * Stops an ongoing dive before the manager's statics are reset, and only then asks the
     * activity to finish.
     */
    public void finishSession() {
        if (mDivingManager.isDiving()) {
            mDivingManager.stopDiving();
        }
        mDivingManager.resetStatics();
        mDivingActivity.postFinish();
    }

    public boolean isDepthStop() {
        return depthStop;
    }

    // Back-to-stop-depth: set while the diver has left a stop depth before the stop time ran out
    public void setStopState(boolean depthStop) {
        this.depthStop = depthStop;
    }

    public boolean isBackToStopDepth() {
        return isDepthStop();
    }

    public void setStopDuration(int seconds) {
        setNextStopSeconds(seconds);
    }

    public int getBackStopTime() {
        return getNextStopSeconds();
    }

    public void setNextStopSeconds(int nextStopSeconds) {
        this.nextStopSeconds = nextStopSeconds;
    }

    public boolean isSurfaceShown() {
        return surfaceShown;
    }

    public void setCurrentTab(int currentTab) {
        this.mCurrentTab = currentTab;
    }

    public boolean isFilterApplyOn() {
        return filterApplyOn;
    }

    public int getAltitude() {
        return altitude;
    }

    public boolean isMetric() {
        return metric;
    }

    public boolean isMetricUnit() {
        return isMetric();
    }

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
        // Calls invalidate directly, unlike refreshStatus, so it must run on the UI thread; it
        // also needs the overlay view to exist.
        mDivingActivity.overlayView.invalidate();
    }

    public boolean isContinuousAutoFocus() {
        return continuousAutoFocus;
    }

    public void setTripDetailsOpen(boolean tripDetailsOpen) {
        this.tripDetailsOpen = tripDetailsOpen;
    }

    public boolean isDialogShown() {
        return dialogShown;
    }

    public int getComputerMode() {
        return computerMode;
    }

    /**
     * A read with side effects: while any state in hasActiveState is shown, the camera is woken
     * first, which restarts the preview and switches the screen.
     */
    public boolean isCameraSuspended() {
        if (hasActiveState()) {
            setCameraSuspended(false);
        }
        return cameraSuspended;
    }

    /**
     * Power save: the suspended camera with the black screen; the overlays draw nothing else
     * while it lasts.
     */
    public boolean isPowerSaveMode() {
        return cameraSuspended;
    }

    public boolean isPowerSaving() {
        return isPowerSaveMode();
    }

    public boolean isBlackout() {
        return isPowerSaveMode();
    }

    public boolean isScreenOff() {
        return isPowerSaveMode();
    }

    public boolean isPaused() {
        return isPowerSaveMode();
    }

    public boolean isDrawingDisabled() {
        return isPowerSaveMode();
    }

    public boolean isCompassHidden() {
        return isPowerSaveMode();
    }

    public int getNextStopSeconds() {
        return nextStopSeconds;
    }

    public boolean isOptionsActive() {
        return optionsActive;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public boolean isRecording() {
        return mCameraManager.isRecording();
    }

    public boolean isVideoActive() {
        return isRecording();
    }

    /**
     * Needs the camera manager from loadSettings and flips between starting and stopping by its
     * current recording state.
     */
    public void toggleRecording() {
        if (mCameraManager.isRecording()) {
            mCameraManager.stopRecording();
        } else {
            mCameraManager.startRecording();
        }
    }

    /**
     * Puts the camera to sleep (preview stopped, screen 3) or wakes it back into the screen that
     * matches viewMode. Holds the session lock so it does not interleave with setMode.
     */
    public synchronized void setCameraSuspended(boolean cameraSuspended) {
        // Returning when nothing changes avoids stopping or starting the preview twice.
        if (this.cameraSuspended == cameraSuspended) {
            return;
        }
        this.cameraSuspended = cameraSuspended;
        if (this.cameraSuspended) {
            mCameraManager.stopPreview();
            mDivingActivity.switchMode(3);
        } else {
            mCameraManager.startPreview();
            if (viewMode == 1) {
                mDivingActivity.switchMode(1);
            } else if (viewMode == 2) {
                mDivingActivity.switchMode(2);
            } else {
                mDivingActivity.switchMode(0);
            }
            // Runs after the screen switch so the camera returns to the photo or video setup of
            // the current viewMode.
            mCameraManager.restoreMode(viewMode);
        }
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    // Compass style of the compass view: 0 draws the dial, any other value the arrow
    public int getOrientationDisplayStyle() {
        return getScreenIndex();
    }

    public boolean isSafetyStop() {
        return safetyStop;
    }

    public void setScreenLocked(boolean screenLocked) {
        this.screenLocked = screenLocked;
    }

    public boolean isViolationShown() {
        return violationShown;
    }

    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public boolean isSaltWater() {
        return saltWater;
    }

    public void setStopDepth(int stopDepth) {
        this.stopDepth = stopDepth;
    }

    public boolean isSimulation() {
        return simulation;
    }

    public int getLastStopDepth() {
        return lastStopDepth;
    }

    public boolean isSafetyStopTimerOn() {
        return safetyStopTimerOn;
    }

    public void setSafetyStopTimerOn(boolean safetyStopTimerOn) {
        this.safetyStopTimerOn = safetyStopTimerOn;
    }

    public boolean isCameraCapturing() {
        return this.mCameraManager.isCapturing();
    }

    public void setScreenBrightness(int value) {
        if (this.mDivingActivity != null) {
            this.mDivingActivity.scheduleBrightness(value);
        }
    }

    // True while any state is shown that keeps the camera from being suspended
    public boolean hasActiveState() {
        return surfaceShown || captureBlocked || dialogShown || emergencyStop || stopAlertShown || violationShown;
    }

    public ArrayList<DiveDataObject> getDiveDataList() {
        return this.mDivingManager.getDiveDataList();
    }

    public ArrayList<DiveDataObject> getDiveData() {
        return getDiveDataList();
    }

    // Refocuses the camera at most every two seconds
    public synchronized void periodicFocus() {
        // Focuses at most every 2 s. With lastUpdateTime at 10.0, a call at 11.5 does nothing and
        // a call at 12.0 focuses and stores 12.0. The time is stored before the finishing check,
        // so a skipped focus still waits another 2 s.
        if (AppUtils.elapsedSeconds() - lastUpdateTime >= 2.0f) {
            lastUpdateTime = AppUtils.elapsedSeconds();
            if (!isRecording()) {
                if (mDivingManager.isFinishing) {
                    return;
                }
                mCameraManager.autoFocusPreview();
            } else {
                mCameraManager.autoFocusRecording();
            }
        }
    }

    public DivingStatusObject getDivingStatus() {
        return mDivingStatus;
    }

    public void showChoice() {
        mDivingActivity.showChoicePopup();
    }

    // Ending the dive from a housing asks the diver to choose first
    public void closeDiving() {
        showChoice();
    }

    public void endDiving() {
        closeDiving();
    }

    public void requestDivingClose() {
        closeDiving();
    }

    public int getElapsedDiveTime() {
        return this.mDivingManager.getElapsedDiveTime();
    }

    /**
     * Needs setHandler to have been called, because the timer is posted to imagePageHandler. After
     * 30 s onSafetyStopTimeout acts only if the timer flag is still set.
     */
    public void scheduleSafetyStop() {
        setSafetyStopTimerOn(true);
        imagePageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSafetyStopTimeout();
            }
        }, 30000L);
    }

    public int getNitrox() {
        return gasO2Percent;
    }

    public int getNitroxLevel() {
        return getNitrox();
    }

    public int getOxygenPercent() {
        return getNitrox();
    }

    // No-stop time in minutes from the tissue model; zero or less means decompression
    public void setTissueStopLevel(int tissueStopLevel) {
        this.tissueStopLevel = tissueStopLevel;
    }

    public int getNdl() {
        return tissueStopLevel;
    }

    public int getNoDecompressionLimit() {
        return getNdl();
    }

    public int getNoDecoRemainingTime() {
        return getNdl();
    }

    // Warned when the no-stop time is down to 10 minutes or less
    public boolean isNoDecoWarning() {
        // 10 and 1 give true; 11 gives false, and so do 0 and below, which mean decompression.
        return tissueStopLevel > 0 && tissueStopLevel <= 10;
    }

    public void checkAutoCapture() {
        // Switches to screen 23 only while recording and only when the camera manager accepts the
        // capture.
        if (mCameraManager.isRecording() && mCameraManager.tryStartCapture()) {
            this.mDivingActivity.switchMode(23);
        }
    }

    public List<Camera.Area> getCustomFocusArea() {
        return mCustomFocusArea;
    }

    public List<Camera.Area> getFocusAreas() {
        return getCustomFocusArea();
    }

    public void checkCapture() {
        // No photo is taken while the manager is finishing the dive; screen 23 follows only if
        // takePhoto reports success.
        if (mDivingManager.isFinishing) return;
        boolean ready = mCameraManager.takePhoto();
        if (ready)
            mDivingActivity.switchMode(23);
    }

    public void vibrate(long l) {
        if (this.mDivingActivity != null) {
            this.mDivingActivity.vibrate(l);
        }
    }

    public boolean isVibrating() {
        return vibrating;
    }

    /**
     * The flag is stored either way; only true triggers a 400 ms vibration.
     */
    public void setVibrate(boolean vibrate) {
        this.vibrating = vibrate;
        if (vibrate) {
            vibrate(400L);
        }
    }

    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }

    public void setAscentRate(float ascentRate) {
        this.ascentRate = ascentRate;
    }

    public void setEmergencyStop(boolean emergencyStop) {
        this.emergencyStop = emergencyStop;
    }

    public int getAccumulatedInputs() {
        return accumulatedInputs;
    }

    /**
     * Moves to a screen mode and tells both the activity and the camera manager; displayMode
     * follows viewMode.
     */
    public synchronized void setMode(int mode) {
        if (this.mDivingActivity == null) {
            this.showToast("Loading");
            return;
        }

        // Compares the raw argument, so setMode(4) in mode 1 still runs the switch and records 1
        // as previousViewMode.
        if (mode == this.viewMode) return;
        this.previousViewMode = this.viewMode;
        // Negative input wraps to the last mode: setMode(-1) gives 2.
        if (mode < 0) {
            this.viewMode = 2;
        } else {
            // Wraps forward: 3 becomes 0, so sendCommand's "next mode" cycles 0, 1, 2, 0.
            this.viewMode = mode % 3;
        }
        if (this.viewMode == 1) {
            this.mDivingActivity.switchMode(1);
        } else if (this.viewMode == 2) {
            this.mDivingActivity.switchMode(2);
        } else {
            this.mDivingActivity.switchMode(0);
        }
        // The camera manager is switched after the activity, with the already wrapped mode.
        mCameraManager.switchMode(viewMode);
        this.displayMode = this.viewMode;
    }

    /**
     * A command from a housing control: 0 switches between back and front camera, 1 puts the
     * screen to sleep, 2 is the shutter, 3 moves to the next mode, 5 focuses, 6 wakes the screen
     * and 7 switches to the third (wide) camera. While the screen sleeps every command only wakes
     * it.
     */
    public void sendCommand(int command) {
        // While asleep, any command only wakes the screen and is not carried out.
        if (this.cameraSuspended) {
            setCameraSuspended(false);
            return;
        }
        switch (command) {
            case 0:
                resetCamera();
                break;
            case 1:
                // Sleep is refused while a video is recording.
                if (!isRecording()) {
                    setCameraSuspended(true);
                }
                break;
            case 2:
                // In the computer mode the shutter moves to the photo mode instead of shooting.
                if (this.viewMode == 0) {
                    setMode(1);
                } else if (this.viewMode == 1) {
                    // Ignored while a photo capture is still in progress.
                    if (!isCameraCapturing()) {
                        checkCapture();
                    }
                } else {
                    toggleRecording();
                }
                break;
            case 3:
                setMode(this.viewMode + 1);
                break;
            case 5:
                refocusCamera(true);
                break;
            case 7:
                toggleCameraFacing();
                break;
            // Any other code, including 4 and 6 while awake, does nothing.
            default:
                break;
        }
    }

    public void sendEvent(int command) {
        sendCommand(command);
    }

    /**
     * The mode menu (state 1 while open) lists computer, photo and video; the selected entry is
     * the mode it opens.
     */
    public int getMenuState() {
        return menuState;
    }

    public void setMenuState(int menuState) {
        this.menuState = menuState;
    }

    public int getSelectedMenu() {
        return selectedMenu;
    }

    public void setSelectedMenu(int selectedMenu) {
        // Wraps the highlight: from entry 2, the next button gives 3 % 3 = 0. A negative value
        // keeps its sign under Java's remainder.
        this.selectedMenu = selectedMenu % 3;
    }

    public boolean isMenuOpen() {
        return menuState == 1;
    }

    /**
     * Answers the open menu with one of two buttons: 0 moves to the next entry, 1 opens the
     * selected mode and closes the menu.
     */
    public void selectMenu(int button) {
        if (button == 0) {
            setSelectedMenu(selectedMenu + 1);
        } else {
            // The menu closes before setMode, so isWaitingForStart is already false when the new
            // mode's screen is requested.
            setMenuState(0);
            setMode(selectedMenu);
        }
    }

    public boolean isWaitingForStart() {
        return isMenuOpen();
    }

    public void sendRequest(int button) {
        selectMenu(button);
    }

    // Focus stays locked while continuous auto focus is off; either housing button releases it
    public boolean isFocusLocked() {
        return !isContinuousAutoFocus();
    }

    /**
     * The button value is not used; any button turns continuous auto focus back on.
     */
    public void releaseFocus(int button) {
        setContinuousAutoFocus(true);
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    public void setTankVolumeSteps(int tankVolumeSteps) {
        this.tankVolumeSteps = tankVolumeSteps;
    }

    public void setSurfaceShown(boolean surfaceShown) {
        this.surfaceShown = surfaceShown;
    }

    // The surface interval during a dive shows the surface state, which also wakes the camera
    public void setSurfaceInterval(boolean surfaceInterval) {
        setSurfaceShown(surfaceInterval);
    }

    public void setSurfaceMode(boolean surfaceMode) {
        setSurfaceShown(surfaceMode);
    }

    public void setSurfaceStartTime(int surfaceStartTime) {
        this.surfaceStartTime = surfaceStartTime;
    }

    // Leave mode: the diver is ascending to leave the water; the graph then shows the ascent rate
    public boolean isLeavingWater() {
        return leavingWater;
    }

    public void setLeavingWater(boolean leavingWater) {
        this.leavingWater = leavingWater;
    }

    public boolean isLeaveMode() {
        return isLeavingWater();
    }

    // Passes the code on to the handler set with setHandler
    public void setStopAlarm(int code) {
        // The code is stored even when no handler is set and the message is dropped.
        this.stopAlarm = code;
        sendMessage(code);
    }

    public void setDialogShown(boolean dialogShown) {
        this.dialogShown = dialogShown;
    }

    public void setOptionsActive(boolean optionsActive) {
        this.optionsActive = optionsActive;
    }

    public void setDisplayMode(int mode) {
        // Wraps like setMode, so 4 becomes 1. invalidate needs the UI thread and an existing
        // overlay view.
        this.displayMode = mode % 3;
        mDivingActivity.overlayView.invalidate();
    }

    public void setSafetyStop(boolean safetyStop) {
        this.safetyStop = safetyStop;
    }

    public void setInSafetyStop(boolean inSafetyStop) {
        this.inSafetyStop = inSafetyStop;
    }

    public void setSafetyStopDuration(int seconds) {
        setSafetyStopTime(seconds);
    }

    // The manager passes the safety stop depth in metres (5)
    public void setSafetyStopType(int depth) {
        this.safetyStopDepth = depth;
    }

    public int getSafetyStopDepth() {
        return safetyStopDepth;
    }

    public int getPendingActionFlag() {
        return pendingActionFlag;
    }

    public boolean isFlagSet() {
        // Any non-zero flag counts as set.
        return pendingActionFlag != 0;
    }

    public void setDecoStopTime(int decoStopTime) {
        this.decoStopTime = decoStopTime;
    }

    public float getVelocity() {
        return velocity;
    }

    public void showToast(final String message) {
        // Posts to the UI thread, so callers on any thread can use it; the activity must already
        // be attached.
        mDivingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mDivingActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showAlert(String message) {
        showToast(message);
    }

    public void setAccumulatedInputs(int accumulatedInputs) {
        this.accumulatedInputs = accumulatedInputs;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public int getDiveTime() {
        return getElapsedDiveTime();
    }

    public int getPreviousViewMode() {
        return previousViewMode;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setPendingActionFlag(int pendingActionFlag) {
        this.pendingActionFlag = pendingActionFlag;
    }

    public void setLastStopDepth(int lastStopDepth) {
        this.lastStopDepth = lastStopDepth;
    }

    public int getCameraSetting(int index) {
        return mCameraManager.getSetting(index);
    }

    public int getTankVolumeSteps() {
        return tankVolumeSteps;
    }

    public int getTankVolume() {
        return getTankVolumeSteps();
    }

    public void setViolationShown(boolean violationShown) {
        this.violationShown = violationShown;
    }

    // A fast ascent shows the slow-down warning
    public void setFastAscent(boolean fastAscent) {
        setViolationShown(fastAscent);
    }

    public boolean isSlowDown() {
        return isViolationShown();
    }

    public void setContinuousAutoFocus(boolean continuousAutoFocus) {
        this.continuousAutoFocus = continuousAutoFocus;
    }

    public void setSafetyStopTime(int safetyStopTime) {
        this.safetyStopTime = safetyStopTime;
    }

    // Current depth, capped at 60 m
    public float getCappedDepth() {
        // Depths above 60 m read as 60, so 72.5 gives 60.0; shallower depths pass through
        // unchanged.
        float depth = this.depthMeters;
        return depth > 60.0F ? 60.0F : depth;
    }

    public float getDepth() {
        return depthMeters;
    }

    public float getCurrentDepth() {
        return getDepth();
    }

    // The Mpac housing checks this against 2 where the other housings check the depth in metres
    public int getDiverCount() {
        return (int) getDepth();
    }

    public void startImageService(ArrayList<MediaObject> media) {
        // Does nothing without an activity; otherwise the list goes to the service as a
        // serializable extra under "mediaList".
        if (mDivingActivity == null)
            return;
        Intent intent = new Intent(mDivingActivity, ImageBackgroundProcessManager.class);
        intent.putExtra("mediaList", media);
        mDivingActivity.startService(intent);
    }

    // Uploading needs a signed-in user and image upload allowed in the settings
    public boolean isCloudEnabled() {
        ConfigObject configObject = SessionHolder.getConfig();
        return FirebaseHelper.getInstance().getCurrentUser() != null && configObject != null && configObject.isAvailableImgUpload();
    }

    public boolean isAutoUploadEnabled() {
        return isCloudEnabled();
    }

    // The media are already in the sync table; this starts their upload
    public void queueMediaUpload(ArrayList<MediaObject> media) {
        // An empty list starts no upload.
        if (!media.isEmpty()) {
            getCloudSession().upload();
        }
    }

    public CloudSession getCloudSession() {
        return cloudSession;
    }

    /**
     * Uploads the files waiting in the sync table through the background upload service.
     */
    public class CloudSession {
        /**
         * As an inner class it reads the session's current activity, and it returns when none is
         * attached.
         */
        public void upload() {
            if (mDivingActivity == null)
                return;
            // Named by class name, so the diving screen does not depend on the upload service's class
            Intent intent = new Intent();
            intent.setClassName(mDivingActivity, "com.vallerix.divecomputer.firebaseStorage.MediaUploadService");
            mDivingActivity.startService(intent);
        }
    }

    public void sendMessage(int messageID) {
        // Drops the message when no handler is set.
        if (imagePageHandler != null)
            imagePageHandler.sendEmptyMessage(messageID);
    }

    public void setWaterTemperature(float temperature) {
        this.waterTemperature = temperature;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setDataStable(boolean dataStable) {
        this.dataStable = dataStable;
    }

    public void showDisconnect() {
        mDivingActivity.showDisconnectPopup();
    }

    /**
     * How the dive screen gets its readings, as the activity was started: 0 the wired (UART)
     * computer, 1 the Bluetooth mini, 2 look-around without a sensor.
     */
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public int getConnectionMode() {
        return getConnectionType();
    }

    /**
     * A drop the user did not ask for counts as a lost connection until the mini connects again.
     */
    public void setBleConnected(boolean connected) {
        this.bleConnected = connected;
        // Losing the link without a manual disconnect marks it lost: connected false with
        // manualDisconnect false gives connectionLost true. Reconnecting clears it.
        this.connectionLost = !connected && !manualDisconnect;
    }

    public boolean isConnected() {
        return bleConnected;
    }

    public boolean isConnectionLost() {
        return connectionLost;
    }

    public void setManualDisconnect(boolean manualDisconnect) {
        this.manualDisconnect = manualDisconnect;
    }

    // The mini was disconnected on purpose, which ends the dive session
    public void endBleConnection() {
        finishSession();
    }

    public void onUartDisconnected() {
        // Only shows the disconnect popup; unlike endBleConnection it does not finish the session.
        showDisconnect();
    }

    public void logEvent(String event) {
        Crashlytics.log("@@@SharedDivingSession " + event);
    }

    // Feeds the session with simulated pressure data every 500 ms while enabled
    public void togglePeriodicUpdate(boolean enable) {
        // The Handler is created on the calling thread, which must have a Looper. Each tick
        // converts the current depthPressure with a fixed second reading of 25.0 and reposts
        // itself after 500 ms. Disabling removes the pending run of the current runnable.
        this.depthUpdate = enable;
        if ( enable ) {
            this.uiHandler = new Handler();
            this.uiRunnable = new Runnable() {
                @Override
                public void run() {
                    self.updateFromPressure(self.depthPressure, 25.0f, self.altitude);
                    uiHandler.postDelayed(this, 500L);
                }
            };
            this.uiHandler.postDelayed(this.uiRunnable, 500L);
        } else {
            if ( this.uiHandler != null ) {
                this.uiHandler.removeCallbacks(this.uiRunnable);
            }
        }
    }

    public void setMeters(float meters) {
        this.depthMeters = meters;
        // Needs the manager; the pressure is derived from the new depth together with the current
        // pressurePsi and water type.
        this.depthPressure = this.mDivingManager.depthToPressure(meters, this.pressurePsi, this.saltWater);
    }

    /**
     * One reading of the Bluetooth mini: absolute pressure in bar, water temperature in °C and the
     * mini's battery level in percent.
     */
    public void updateSensorData(float pressure, float temperature, int battery) {
        setBatteryLevel(battery);
        setWaterTemperature(temperature);
        updateFromPressure(pressure, temperature, pressure);
    }

    /**
     * One reading of the wired (UART) computer: absolute pressure in bar, its depth in metres and
     * dive minutes. The computer's depth is taken as it is, at the last temperature.
     */
    public void updateDiveData(float pressure, float depth, int diveMinutes) {
        // Minutes become seconds: 3 minutes gives 180 s.
        this.diveTimerSeconds = diveMinutes * 60;
        updateFromDepth(depth, this.waterTemperature, this.altitude);
    }

    public void setTripNotes(String[] tripNotes) {
        this.tripNotes = tripNotes;
    }

    /**
     * Converts a given depth to pressure with the new second reading, stores all values (altitude
     * truncated to whole units), then feeds the manager the derived pressure and the reading.
     */
    public void updateFromDepth(float meters, float pressure, float altitude) {
        this.depthPressure = this.mDivingManager.depthToPressure(meters, pressure, this.saltWater);
        this.depthMeters = meters;
        this.pressurePsi = pressure;
        this.altitude = (int) altitude;
        this.mDivingManager.updateSensorData(this.depthPressure, pressure);
    }

    public void setSimulation(boolean simulation, SimulationManager simulationManager) {
        this.simulation = simulation;
        this.simulationManager = simulationManager;
    }

    public void setHandler(Handler handler) {
        this.imagePageHandler = handler;
    }

    public void setDescentRate(float descentRate) {
        this.descentRate = descentRate;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    public void setComputerMode(int computerMode) {
        this.computerMode = computerMode;
    }

    // Mode change from the computer screen: switches between the compass and the graph
    public void changeMode() {
        toggleComputerMode();
    }

    public void prepareModeChange() {
        changeMode();
    }

    public void toggleComputerMode() {
        // Any value other than 0 switches back to 0 and screen 24.
        if (computerMode == 0) {
            computerMode = 1;
            mDivingActivity.switchMode(25);
        } else {
            computerMode = 0;
            mDivingActivity.switchMode(24);
        }
    }

    public void addVideo(String absolutePath) {
        this.mDivingManager.addVideo(absolutePath);
    }

    public void onVideoSaved(String fileName) {
        addVideo(fileName);
    }

    public void setStopNoticeShown(boolean stopNoticeShown) {
        this.stopNoticeShown = stopNoticeShown;
    }

    public void saveState(Intent intent) {
        // The manager writes its state first; if it declines, no session extras are added. The
        // keys must match those read in restoreState.
        if (!mDivingManager.saveState(intent)) {
            return;
        }
        intent.putExtra("divingTime", diveTimerSeconds);
        intent.putExtra("latitude", tripLatitude);
        intent.putExtra("longitude", tripLongitude);
        intent.putExtra("isSafetyStop", safetyStop);
        intent.putExtra("safetyStopTime", safetyStopTime);
    }

    /**
     * Saves the dive for a restart. The manager then ends the dive without writing its status and
     * log, because the restarted screen resumes it.
     */
    public void writeToIntent(Intent intent) {
        // Set before saveState, so it stays true even if the manager declines to save.
        sessionSaved = true;
        saveState(intent);
    }

    public boolean isSessionSaved() {
        return sessionSaved;
    }

    public int getViewMode() {
        return viewMode;
    }

    public int getMode() {
        return getViewMode();
    }

    public int getDivingMode() {
        return getViewMode();
    }

    public void setStopAlertShown(boolean stopAlertShown) {
        this.stopAlertShown = stopAlertShown;
    }

    /**
     * Turns one pressure reading into depth and altitude and passes the raw values to the manager.
     * Readings are ignored while the manager is finishing the dive.
     */
    public void updateFromPressure(float pressure, float sensorPressure, float altitude) {
        DivingManager manager = this.mDivingManager;
        if (manager.isFinishing) {
            return;
        }
        this.depthPressure = pressure;
        // The converted depth is multiplied by DebugConstant.depthScale before it is stored.
        this.depthMeters = manager.pressureToDepth(this.depthPressure, sensorPressure, this.saltWater) * DebugConstant.depthScale;
        this.pressurePsi = sensorPressure;
        this.altitude = (int) this.mDivingManager.calculateAltitude(altitude);
        this.mDivingManager.updateSensorData(pressure, sensorPressure);
        Log.d("SharedDivingSession", "" + pressure);
    }

    public void setLocation(double latitude, double longitude) {
        this.tripLatitude = latitude;
        this.tripLongitude = longitude;
        // The trip position is kept here for saveState and also handed to the manager.
        mDivingManager.setLocation(latitude, longitude);
    }

    public void addPhoto(String absolutePath) {
        this.mDivingManager.addPhoto(absolutePath);
    }

    public void onPhotoSaved(String fileName) {
        // The count for the current dive; onDiveFinished resets it to 0.
        imageCount++;
        addPhoto(fileName);
        // With the filter on in the settings, the red-tint service corrects the saved photo.
        if (isFilterApplyOn()) {
            ArrayList<MediaObject> media = new ArrayList<>();
            // The media entry carries the current time and the depth and temperature at the moment
            // the photo was saved.
            media.add(new MediaObject(System.currentTimeMillis(), fileName, 3, 0, depthMeters, waterTemperature));
            startImageService(media);
        }
    }

    public void refocusCamera(boolean triggerHousingMode) {
        // Drops calls less than 0.5 s after the last accepted one: after 3.0, a call at 3.4 is
        // ignored and one at 3.6 is accepted. In the computer mode nothing is focused, but the
        // time is still stored.
        float now = AppUtils.elapsedSeconds();
        if (now - mLastFirstClickTime < 0.5f) {
            return;
        }
        mLastFirstClickTime = now;

        int mode = this.viewMode;
        if (mode == 1) {
            mCameraManager.focusCamera((Camera.AutoFocusCallback) null);
            if (triggerHousingMode) {
                this.mDivingActivity.switchMode(22);
            }
        } else if (mode == 2) {
            if (isRecording()) {
                mCameraManager.focusCamera((Camera.AutoFocusCallback) null);
                if (triggerHousingMode) {
                    this.mDivingActivity.switchMode(22);
                }
            } else {
                mCameraManager.focusCamera((Camera.AutoFocusCallback) null);
                if (triggerHousingMode) {
                    this.mDivingActivity.switchMode(22);
                }
            }
        }
    }

    // The photo and video pages report when the phone has been held still; the camera refocuses
    public void onDeviceSteady(boolean triggerHousingMode) {
        refocusCamera(triggerHousingMode);
    }

    public void setMotionDetected(boolean motionDetected) {
        // Only the end of motion refocuses, and without asking for screen 22.
        if (!motionDetected) {
            refocusCamera(false);
        }
    }

    // Vertical swipes on the photo page: 0 (up) raises the exposure, 1 (down) lowers it
    public boolean isVerticalSwipeEnabled() {
        return viewMode == 1;
    }

    public void onVerticalSwipe(int direction) {
        // The direction goes to the camera unchanged; isVerticalSwipeEnabled is not checked here,
        // so callers check it first.
        mCameraManager.adjustExposure(direction);
    }

    // Heading and the filtered gravity from the computer page, read by the compass view
    public void setHeading(float heading) {
        this.heading = heading;
    }

    public float getHeading() {
        return heading;
    }

    public void setGravityX(float gravityX) {
        this.tiltX = gravityX;
    }

    public float getTiltX() {
        return tiltX;
    }

    public void setGravityY(float gravityY) {
        this.tiltY = gravityY;
    }

    public float getTiltY() {
        return tiltY;
    }

    // Display density, so the pages can scale their thresholds; 0 without an activity
    public float getScale() {
        if (mDivingActivity == null)
            return 0.0F;
        return mDivingActivity.getResources().getDisplayMetrics().density;
    }

    public float getScaleFactor() {
        return getScale();
    }

    public void showToast(final int resId) {
        mDivingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mDivingActivity, mDivingActivity.getString(resId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    // The summary of a finished dive: time, maximum and average depth, temperature
    public void showDiveSummary(String[] summary) {
        setTripNotes(summary);
        // Stores the summary as trip notes, then shows it joined with two spaces, so {"42 min",
        // "18 m"} shows as "42 min  18 m".
        showToast(TextUtils.join("  ", summary));
    }

    // A finished dive clears what the session counted for it, so the next dive starts afresh
    public void onDiveFinished() {
        loggingStarted = false;
        imageCount = 0;
        refreshStatus();
    }

    public void setFocusAreas(List<Camera.Area> areas) {
        // Keeps the caller's list itself, so later changes to it affect the focus areas.
        mCustomFocusArea = areas;
    }

    public void setFocusPoint(float x, float y) {
        // Updates the shared point in place rather than replacing it.
        PointF point = this.mFocusPoint;
        point.x = x;
        point.y = y;
    }

    public String getNearestShopName(double latitude, double longitude) {
        return DiveUtils.findNearestShopName(latitude, longitude, mDivingActivity);
    }

    public String getTripTitle(double latitude, double longitude) {
        return getNearestShopName(latitude, longitude);
    }

    public void setBatteryLevel(double value) {
        this.battery = value;
    }

    public void restoreState(Intent intent) {
        // The manager restores first; if it declines, the session fields stay untouched. Missing
        // extras default to 0 or false.
        if (!mDivingManager.restoreState(intent)) {
            return;
        }
        diveTimerSeconds = intent.getIntExtra("divingTime", 0);
        tripLatitude = intent.getDoubleExtra("latitude", 0.0);
        tripLongitude = intent.getDoubleExtra("longitude", 0.0);
        safetyStop = intent.getBooleanExtra("isSafetyStop", false);
        safetyStopTime = intent.getIntExtra("safetyStopTime", 0);
    }
}
