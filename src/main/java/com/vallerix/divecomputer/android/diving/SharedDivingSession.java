package com.vallerix.divecomputer.android.diving;

import app.session.SessionHolder;

import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the live state of one dive screen: sensor readings, view mode, alert flags and the camera
 * and dive managers that act on them.
 */
public class SharedDivingSession {

    public int computerMode;
    public int viewMode;
    public int previousViewMode;
    public int screenIndex;
    public float waterTemperature;
    public String[] tripNotes;
    public double battery;

    public float lastUpdateTime = 0.0F;
    public int diveTimerSeconds = 0;
    public float depthMeters = 0.0F;
    public float depthPressure = 0.0F;
    public float pressurePsi = 0.0F;
    public float velocity = 0.0F;
    public int gasO2Percent = 0;
    public int maxDepth = 0;
    public int altitude = 0;
    public int stopDepth = 0;
    public float ascentRate = 0.0F;
    public float descentRate = 0.0F;
    public double tripLatitude = 0.0;
    public double tripLongitude = 0.0;
    public RGBMOCM decoModel = null;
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
    public SharedDivingSession self = null;
    public float mLastFirstClickTime = 0.0F;
    public DivingStatusObject mDivingStatus = null;

    public float mCameraInterval = 1.0F;
    public CameraManager mCameraManager = null;
    public int mHousingMode = 0;
    public int mCurrentTab = 0;

    public List<Camera.Area> mCustomFocusArea = new ArrayList<Camera.Area>();
    public PointF mFocusPoint = new PointF();
    public boolean continuousAutoFocus = true;

    public Handler uiHandler = null;
    public Runnable uiRunnable = null;


    /**
     * Only stores the activity; the managers and settings are set up later by loadSettings, so
     * calls that use mDivingManager or mCameraManager must come after it.
     */
    public SharedDivingSession(DivingActivity activity) {
        self = this;
        mDivingActivity = activity;
    }

    public float getCameraInterval() {
        return mCameraInterval;
    }

    /**
     * Only camera view modes 1 and 2 reach the camera manager; mode 0 leaves the camera as it is.
     */
    public synchronized void resetCamera() {
        if (viewMode == 1 || viewMode == 2) {
            mCameraManager.switchCamera(viewMode);
        }
    }

    public PointF getFocusPoint() {
        return mFocusPoint;
    }

    /**
     * Returns false without touching the camera unless a camera view mode (1 or 2) is active.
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

    public void updateDepthFeet() {
        // The O2 share is passed as a fraction, so 32 percent nitrox becomes 0.32.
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

    public int getStopDepth() {
        return stopDepth;
    }

    public double getBatteryLevel() {
        return battery;
    }

    public float getRecordingTime() {
        return mCameraManager.getRecordingTime();
    }

    public RGBMOCM getDecoModel() {
        return decoModel;
    }

    public int getDecoStopTime() {
        return decoStopTime;
    }

    public int getSafetyStopTime() {
        return safetyStopTime;
    }

    public SimulationManager getSimulationManager() {
        return simulationManager;
    }

    public String[] getTripNotes() {
        return tripNotes;
    }

    /**
     * Falls back to 255 when no activity is attached.
     */
    public int getActivityBrightness() {
        return mDivingActivity != null ? mDivingActivity.getTargetBrightness() : 255;
    }

    public float getSensorPressure() {
        return pressurePsi;
    }

    public int getHousingMode() {
        return mHousingMode;
    }

    public boolean isDataStable() {
        return dataStable;
    }

    public float getWaterTemperature() {
        return waterTemperature;
    }

    public float getAscentRate() {
        return ascentRate;
    }

    public float getDescentRate() {
        return descentRate;
    }

    /**
     * Loads settings from local preferences when nobody is signed in, otherwise from the held
     * config, then resets all dive readings and flags for a fresh dive.
     */
    public void loadSettings() {
        AppUtils.elapsedSeconds();
        this.mDivingActivity.resetLoadingCount();

        FirebaseUser user = FirebaseHelper.getInstance().getCurrentUser();
        if (user == null) {
            // Without a signed-in user the settings come from the local preferences
            mDivingStatus = new DivingStatusObject();
            SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this.mDivingActivity);
            this.unitSystem = sharedPreferenceHelper.getInt("unitSystem");
            this.computerMode = sharedPreferenceHelper.getInt("diveComputerMode");
            this.gasO2Percent = sharedPreferenceHelper.getInt("nitrox");

            mDivingStatus.setLastDivingDate(sharedPreferenceHelper.getDate("lastDivingDate"));
            mDivingStatus.setAverageDepthOfLastDiving(sharedPreferenceHelper.getFloat("averageDepthOfLastDiving"));
            mDivingStatus.setLastDivingNumber(sharedPreferenceHelper.getInt("lastDivingNumber"));
            mDivingStatus.setTissuePressures(sharedPreferenceHelper.getString("tissuePressures", null));
            mDivingStatus.setAverageVelocityDuringViolation(sharedPreferenceHelper.getFloat("averageVelocityDuringViolation"));
            mDivingStatus.setViolationTime(sharedPreferenceHelper.getFloat("violationTime"));
            this.gasO2Percent = sharedPreferenceHelper.getInt("nitrox");
            // A stored nitrox of 0 means unset and falls back to 21 percent, the O2 share of air.
            if ( this.gasO2Percent == 0 ) {
                this.gasO2Percent = 21;
            }
            // In this branch metric is true when unitSystem is 0, while the signed-in branch
            // compares against DivingConstants.divingLevel.
            this.metric = (sharedPreferenceHelper.getInt("unitSystem") == 0);
            this.saltWater = (sharedPreferenceHelper.getInt("seaType") == 0);
        } else {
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
            this.mCameraInterval = configObject.getFocusInterval();
            // A zero interval is replaced by 1 so the camera interval is never zero.
            if ( this.mCameraInterval == 0.0f ) {
                this.mCameraInterval = 1;
            }
            this.metric = (this.unitSystem == DivingConstants.divingLevel);
            this.saltWater = (configObject.getSeaType() == 0);
            this.filterApplyOn = (configObject.isFilterApplyOn());

            mDivingStatus = SessionHolder.getDivingStatus();
            if (mDivingStatus == null) {
                mDivingStatus = new DivingStatusObject();
            }
        }

        // A new dive manager and deco model are made on every load, but an existing camera manager
        // is kept.
        this.mDivingManager = new DivingManager(this.mDivingActivity);
        this.decoModel = new RGBMOCM();
        this.mDivingManager.resetDive();
        if ( this.mCameraManager == null ) {
            this.mCameraManager = new CameraManager(this.mDivingActivity);
        }

        String rootDir = Environment.getExternalStorageDirectory()
                + "/OceanLens/.User/Guest";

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
        // The maximum depth starts at 90, not 0; altitude starts at -1.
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

    /**
     * Runs when the 30-second safety stop timer fires; does nothing if the timer was cancelled by
     * clearing safetyStopTimerOn first.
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

    /**
     * Returns false before loadSettings has created the dive manager.
     */
    public boolean isDiving() {
        if (mDivingManager == null) return false;
        return mDivingManager.isDiving();
    }

    /**
     * Stops a running dive before clearing the manager's statics, then asks the activity to
     * finish.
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

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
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
     * Reading this also resumes the camera when any active state is shown, so the getter may
     * restart the preview and switch the screen mode.
     */
    public boolean isCameraSuspended() {
        if (hasActiveState()) {
            setCameraSuspended(false);
        }
        return cameraSuspended;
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

    /**
     * Does nothing when the value is unchanged, so preview and screen mode switch only once per
     * change. Resuming restores the screen mode that matches viewMode.
     */
    public synchronized void setCameraSuspended(boolean cameraSuspended) {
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
            mCameraManager.restoreMode(viewMode);
        }
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    public int getScreenIndex() {
        return screenIndex;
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

    // Refocuses the camera at most every two seconds
    public synchronized void periodicFocus() {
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

    public int getElapsedDiveTime() {
        return this.mDivingManager.getElapsedDiveTime();
    }

    /**
     * Needs imagePageHandler to be set; the timeout is 30000 ms, that is 30 seconds.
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

    public void checkAutoCapture() {
        if (mCameraManager.isRecording() && mCameraManager.tryStartCapture()) {
            this.mDivingActivity.switchMode(23);
        }
    }

    public List<Camera.Area> getCustomFocusArea() {
        return mCustomFocusArea;
    }

    public void checkCapture() {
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
     * Negative modes map to 2 and others wrap with mod 3, so 4 becomes 1; a mode equal to the
     * current one is ignored before previousViewMode is touched.
     */
    public synchronized void setMode(int mode) {
        if (this.mDivingActivity == null) {
            this.showToast("Loading");
            return;
        }

        if (mode == this.viewMode) return;
        this.previousViewMode = this.viewMode;
        if (mode < 0) {
            this.viewMode = 2;
        } else {
            this.viewMode = mode % 3;
        }
        if (this.viewMode == 1) {
            this.mDivingActivity.switchMode(1);
        } else if (this.viewMode == 2) {
            this.mDivingActivity.switchMode(2);
        } else {
            this.mDivingActivity.switchMode(0);
        }
        mCameraManager.switchMode(viewMode);
        // Keeps the overlay display mode in step with the view mode.
        this.displayMode = this.viewMode;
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

    public void setDialogShown(boolean dialogShown) {
        this.dialogShown = dialogShown;
    }

    public void setOptionsActive(boolean optionsActive) {
        this.optionsActive = optionsActive;
    }

    /**
     * Wraps into 0 to 2, so 5 becomes 2, and redraws the overlay.
     */
    public void setDisplayMode(int mode) {
        this.displayMode = mode % 3;
        mDivingActivity.overlayView.invalidate();
    }

    public void setSafetyStop(boolean safetyStop) {
        this.safetyStop = safetyStop;
    }

    public int getPendingActionFlag() {
        return pendingActionFlag;
    }

    public void setDecoStopTime(int decoStopTime) {
        this.decoStopTime = decoStopTime;
    }

    public float getVelocity() {
        return velocity;
    }

    /**
     * Posts to the UI thread so it can be called from any thread.
     */
    public void showToast(final String message) {
        mDivingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mDivingActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setAccumulatedInputs(int accumulatedInputs) {
        this.accumulatedInputs = accumulatedInputs;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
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

    public void setViolationShown(boolean violationShown) {
        this.violationShown = violationShown;
    }

    public void setContinuousAutoFocus(boolean continuousAutoFocus) {
        this.continuousAutoFocus = continuousAutoFocus;
    }

    public void setSafetyStopTime(int safetyStopTime) {
        this.safetyStopTime = safetyStopTime;
    }

    // Current depth, capped at 60 m
    public float getCappedDepth() {
        float depth = this.depthMeters;
        return depth > 60.0F ? 60.0F : depth;
    }

    public void startImageService(ArrayList<MediaObject> media) {
        if (mDivingActivity == null)
            return;
        Intent intent = new Intent(mDivingActivity, ImageBackgroundProcessManager.class);
        intent.putExtra("mediaList", media);
        mDivingActivity.startService(intent);
    }

    /**
     * Messages are dropped silently when no handler is set.
     */
    public void sendMessage(int messageID) {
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

    // Feeds the session with simulated pressure data every 500 ms while enabled
    public void togglePeriodicUpdate(boolean enable) {
        this.depthUpdate = enable;
        if ( enable ) {
            this.uiHandler = new Handler();
            this.uiRunnable = new Runnable() {
                @Override
                public void run() {
                    // The sensor pressure is held at 25 in this loop.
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
        // Uses the current pressurePsi, so the depth pressure follows the last sensor reading.
        this.depthPressure = this.mDivingManager.depthToPressure(meters, this.pressurePsi, this.saltWater);
    }

    public void setTripNotes(String[] tripNotes) {
        this.tripNotes = tripNotes;
    }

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

    public void toggleComputerMode() {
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

    public void setStopNoticeShown(boolean stopNoticeShown) {
        this.stopNoticeShown = stopNoticeShown;
    }

    /**
     * Nothing is written when the manager refuses to save, so restoreState sees only the manager's
     * data or nothing.
     */
    public void saveState(Intent intent) {
        if (!mDivingManager.saveState(intent)) {
            return;
        }
        intent.putExtra("divingTime", diveTimerSeconds);
        intent.putExtra("latitude", tripLatitude);
        intent.putExtra("longitude", tripLongitude);
        intent.putExtra("isSafetyStop", safetyStop);
        intent.putExtra("safetyStopTime", safetyStopTime);
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setStopAlertShown(boolean stopAlertShown) {
        this.stopAlertShown = stopAlertShown;
    }

    /**
     * Ignored while the dive manager is finishing. Depth is scaled by DebugConstant.depthScale
     * after conversion.
     */
    public void updateFromPressure(float pressure, float sensorPressure, float altitude) {
        DivingManager manager = this.mDivingManager;
        if (manager.isFinishing) {
            return;
        }
        this.depthPressure = pressure;
        this.depthMeters = manager.pressureToDepth(this.depthPressure, sensorPressure, this.saltWater) * DebugConstant.depthScale;
        this.pressurePsi = sensorPressure;
        this.altitude = (int) this.mDivingManager.calculateAltitude(altitude);
        this.mDivingManager.updateSensorData(pressure, sensorPressure);
        Log.d("SharedDivingSession", "" + pressure);
    }

    public void setLocation(double latitude, double longitude) {
        this.tripLatitude = latitude;
        this.tripLongitude = longitude;
        mDivingManager.setLocation(latitude, longitude);
    }

    public void addPhoto(String absolutePath) {
        this.mDivingManager.addPhoto(absolutePath);
    }

    /**
     * Taps closer than 0.5 s apart are ignored, and only camera modes 1 and 2 focus.
     */
    public void refocusCamera(boolean triggerHousingMode) {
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

    public void showToast(final int resId) {
        mDivingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mDivingActivity, mDivingActivity.getString(resId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setFocusAreas(List<Camera.Area> areas) {
        mCustomFocusArea = areas;
    }

    public void setFocusPoint(float x, float y) {
        PointF point = this.mFocusPoint;
        point.x = x;
        point.y = y;
    }

    public String getNearestShopName(double latitude, double longitude) {
        return DiveUtils.findNearestShopName(latitude, longitude, mDivingActivity);
    }

    public void setBatteryLevel(double value) {
        this.battery = value;
    }

    /**
     * Missing extras fall back to zero or false.
     */
    public void restoreState(Intent intent) {
        if (!mDivingManager.restoreState(intent)) {
            return;
        }
        diveTimerSeconds = intent.getIntExtra("divingTime", 0);
        tripLatitude = intent.getDoubleExtra("latitude", 0.0);
        tripLongitude = intent.getDoubleExtra("longitude", 0.0);
        safetyStop = intent.getBooleanExtra("isSafetyStop", false);
        safetyStopTime = intent.getIntExtra("safetyStopTime", 0);
    }

    public void setDiveInProgress(boolean diveInProgress) {
    }

    public void setContinuousFocusEnabled(boolean continuousFocus) {
    }

    public void setFlashSetStatus(boolean flag) {
    }

    public void setLocationSaved(boolean saved) {
    }

    public void setTotalDiveSeconds(int totalDiveSeconds) {
    }
}
