/*
 * Turns raw pressure and temperature readings into a logged dive. Each call to updateSensorData
 * converts pressure to depth against a sampled surface pressure and advances a scaled working
 * clock. It then feeds a tissue model held by the shared session and walks start, logging, alarm
 * and stop state machines, whose flags are mirrored onto that session by the sync and notify
 * methods. Depth samples, events and media collect in diveDataList and mediaList; signed-in users
 * have trip, log, samples and media written to the cloud as batched update maps once the dive is
 * confirmed, while guests get a local database record at the end. finishDiving saves the tissue
 * status and the dive unless the session is already saved, then resets through resetDive,
 * resetSession and syncSession in that order. saveState and resumeFromIntent carry a running dive
 * across a restart through an Intent plus cloud reloads, with the static isRestoring flag muting
 * the clock and data adds until restoreFromIntent finishes.
 */
package com.vallerix.divecomputer.android.diving;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import app.analytics.AnalyticsWrapper;
import app.cache.SyncDatabase;
import app.cloud.AlbumAccessManager;
import app.cloud.DbPaths;
import app.cloud.DiveDataSync;
import app.cloud.DiveStatusSync;
import app.cloud.FirebaseHelper;
import app.cloud.LogSync;
import app.cloud.MediaRecordWriter;
import app.cloud.MiniListWriter;
import app.cloud.TripSync;
import app.database.DatabaseManager;
import app.database.TripAccess;
import app.login.AppUtils;

import com.crashlytics.android.Crashlytics;
import app.session.SessionHolder;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Most state is public and mutable. The static clock, surface pressure, altitude samples and
 * isRestoring are shared by every instance and are reset by resetStatics, while per-dive instance
 * fields are reset by resetDive, which also restarts the clock.
 */
public class DivingManager {
    public Context context;

    /**
     * True from the start of finishDiving until the dive has been stored and reset.
     */
    public boolean isFinishing = false;
    /**
     * Result of the tissue model's decoStopTime at the current depth in feet, refreshed on every
     * reading; zero or below switches to deco mode, and 10 or less drives the surface alarm bands.
     */
    public int tissueStopLevel;
    public boolean isStatusInitialized;
    /**
     * Set once depth passes 0.5 m and samples start being kept; the dive itself is only confirmed
     * later, through isDiving.
     */
    public boolean isLoggingStart;
    /**
     * True while a confirmed dive sits at 1.5 m or shallower; surfaceStartTime holds the clock
     * second this began.
     */
    public boolean isSurfaceInterval;

    public boolean isDeepStopActive;
    /**
     * Stop state flags: deco mode for the deco machine; armed, in-band and pending for the safety
     * stop; holding and overshoot for the current deep stop; isStopping guarding finishDiving
     * against re-entry; fast ascent from checkFastAscent.
     */
    public boolean isDecoMode, isSafetyStop, isInSafetyStop, isStopOvershoot, isSafetyStopPending, isStopping, isFastAscent;
    public boolean isCriticalDepth;
    public boolean isStopHolding;
    public boolean isDecoHolding;
    public boolean isDecoOvershoot;
    public boolean isSafetyStopLeaving;

    public int temperature;	//current temperature, celcius
    /**
     * Whole seconds of working clock since divingStartTime; only refreshed while divingStartTime
     * is not negative, and resetDive sets it to -1.
     */
    public int elapsedDiveTime;	//duration of dive

    /**
     * Taken from SessionHolder in the constructor; nearly every method dereferences it, so it must
     * be set before any reading arrives.
     */
    public SharedDivingSession divingSession = null;
    public DivingManager self = this;
    /**
     * depth is metres from calculateDepth, depthFeet the same value in feet, pressure the raw
     * reading in bar.
     */
    public float depth, depthFeet, pressure;
    /**
     * Working-clock second of the last appended sample; a new sample is appended once more than 30
     * s have passed, otherwise the newest one is overwritten.
     */
    public float lastLogTime;
    /**
     * Working-clock second when depth first passed 0.5 m; -1 between dives.
     */
    public float divingStartTime;

    /**
     * Clock second of the last completed safety stop; within 600 s of it a stop is re-armed only
     * at 10 m rather than past 6.5 m.
     */
    public float lastSafetyStopEndTime;
    public int safetyStopDuration;//recorded as seconds
    /**
     * Remaining safety stop seconds kept when the diver reaches the stop band, so re-arming
     * resumes from it; cleared to 0 when the diver leaves toward the surface or deep water.
     */
    public int savedSafetyStopDuration;
    public float lastSafetyStopTime;

    /**
     * Seconds left at the current deep stop, counted down by clock time spent inside its band.
     */
    public int stopTimeLeft;
    public float lastDeepStopTime;
    /**
     * currentStopDepth is the deep stop in whole metres; decoStopDepth is decoCeilingFeet
     * converted to metres by truncation, so 20 ft gives 6 m.
     */
    public int currentStopDepth, decoStopDepth, decoCeilingFeet;
    public int decoStopDuration;
    public float lastDecoTime;
    public float lastOxygenTime;
    public boolean isOxygenToxic;
    public boolean isDecoDive;
    public boolean isRepeatDive;
    /**
     * Built once per dive in updateDivingStatus: index i is whole metres from 0 to 90, and the
     * value is the tissue model's runDecoSchedule result for that depth in feet, capped at 90;
     * updateDeepStop reads it by truncated depth.
     */
    public ArrayList<Integer> ceilingTable;
    /**
     * Five-entry window for checkFastAscent, holding depths in feet and times in dive seconds;
     * averaged once full, then refilled from index 0.
     */
    public float[] depthSamples;
    public float[] timeSamples;
    public int fastAscentSampleCount = 0;
    /**
     * Reference point of the previous fast-ascent window; after each window it takes the current
     * depth and time, not the window's averages.
     */
    public float previousAvgDepth;
    public float previousAvgTime;
    /**
     * Seconds on the AppUtils.elapsedSeconds clock, not the working clock, when the surface alarm
     * last fired; the sound is turned off once more than 5 s have passed.
     */
    public float lastAlarmTime;
    public boolean isAlarmActive;
    /**
     * Last surface alarm band (1, 3, 5 or 10, chosen from tissueStopLevel); a change of band
     * re-arms the alarm.
     */
    public int depthBand;
    /**
     * Eight-slot ring buffers for updateAscentRate, written at depthSampleCount modulo 8.
     */
    public float[] depthHistory;
    public float[] timeHistory;
    public int depthSampleCount = 0;
    /**
     * Metres per second, negative while rising; the session receives it converted to metres per
     * minute.
     */
    public float ascentRate = 0.0f;


    /////////////GET LIST OF DIVING/////////////////
    //////////////////////////////////////////////////
    public ArrayList<DiveDataObject> diveDataList = new ArrayList<>();
    /**
     * Returns the live list rather than a copy; other threads should lock on it, as this class
     * does.
     */
    public ArrayList<DiveDataObject> getDiveDataList() {
        return diveDataList;
    }

    ///////////////get time///////////////
    /////////////////////////////////////
    public static double systemWorkingTimeMillis;
    /**
     * Wall-clock millis at the previous tick; the accumulated working clock itself holds seconds,
     * scaled by DebugConstant.debugLevel.
     */
    public static long pastSystemTimeMillis;
    /**
     * False makes the next updateWorkingTime restart the clock at zero; resetDive and resetStatics
     * clear it.
     */
    public static boolean startSystemTimeSaved;

    /**
     * Static and synchronized, so every instance and thread shares one clock. Each call adds the
     * wall time since the previous call, in seconds, multiplied by DebugConstant.debugLevel: at
     * level 1, calls 1500 ms apart add 1.5. The first call after a restart only sets the base, and
     * while a restore is running it returns 0 without touching the clock.
     */
    public static synchronized float updateWorkingTime()
    {
        if( isRestoring ) return 0;
        if(!startSystemTimeSaved) //the first time function is called
        {
            startSystemTimeSaved = true;
            systemWorkingTimeMillis = 0;
            pastSystemTimeMillis = System.currentTimeMillis();
        }
        else
        {
            long currentTimeMillis = System.currentTimeMillis();
            systemWorkingTimeMillis += (currentTimeMillis-pastSystemTimeMillis) / 1000.0 * DebugConstant.debugLevel;
            pastSystemTimeMillis = currentTimeMillis;
        }
        Log.d("time",System.currentTimeMillis()+"");
        return (float)systemWorkingTimeMillis;
    }
    /**
     * Returns all static sampling and clock state to start values, so the next five readings
     * resample surface pressure and altitude; surface pressure goes back to 1013.25 hPa, and the
     * clock scale and depth multiplier go back to 1.
     */
    public void resetStatics() {
        startSystemTimeSaved = false;
        pastSystemTimeMillis = 0;
        systemWorkingTimeMillis = 0;
        isSurfacePressureSampled = false;
        isAltitudeSampled = false;
        surfacePressureSampleCount = 0;
        altitudeSampleCount = 0;
        altitude = 0;
        surfacePressureSamples = new float[5];
        altitudeSamples = new float[5];
        cachedAltitude = -1;
        surfaceHpaPressure = 1013.25f;
        DebugConstant.resetDefaults();
        DebugConstant.debugLevel = 1;
        DebugConstant.debugMode = 1;
    }


    ////////////Samling pressure at first ////////////////////
    /////////////////////////////////////////////////////////////
    // disregard the highest and the lowest value / 3
    public static float surfaceHpaPressure = 1013.25f;
    /**
     * First five raw readings in bar; sorted in place once full.
     */
    public static float[] surfacePressureSamples = new float[5];
    public static boolean isSurfacePressureSampled;
    public static int surfacePressureSampleCount;
    /**
     * Altitude from the standard pressure-altitude formula, in feet; passed to the tissue model
     * setup and saved with the dive status.
     */
    public static float altitude;
    /**
     * -1 until sampleAltitude has collected five readings.
     */
    public static float cachedAltitude = -1;
    /**
     * Main per-reading entry, synchronized on the manager, with pressure in bar. Order matters:
     * depth is set before brightness, the clock before elapsed dive time, and updateDivingStatus
     * runs before the stop checks because they read the tissueStopLevel it sets.
     */
    public synchronized void updateSensorData(float rawPressureBar, float rawTempCelsius) {
        // Demo mode skips surface sampling and keeps whatever surfaceHpaPressure already holds.
        if (!divingSession.isDemoMode()) {
            if (!isSurfacePressureSampled) {
                surfacePressureSamples[surfacePressureSampleCount++] = rawPressureBar;

                // nothing else is processed until all samples are collected
                if (surfacePressureSampleCount != 5) {
                    return;
                }
                isSurfacePressureSampled = true;
                // Sorting lets the loop drop the lowest and highest readings and average the
                // middle three, converted from bar to hPa: readings 1.010, 1.011, 1.012, 1.013 and
                // 1.020 average to 1.012, that is 1012 hPa.
                Arrays.sort(surfacePressureSamples);

                float m = 0;
                for (int i = 1; i < 4; i++) {
                    m += surfacePressureSamples[i];
                }
                float surfaceHpa = m / 3 * 1000;
                // Pressure-altitude formula against 1013.25 hPa; a negative mean makes the
                // fractional power NaN, which triggers the warning branch.
                altitude = (float) ((1.0 - Math.pow(surfaceHpa / 1013.25, 0.190284)) * 145366.45);

                if (Float.isNaN(altitude)) {
                    divingSession.showAlert(context.getString(R.string.repair_warning));
                } else {
                    // A mean above 1013.25 hPa gives a negative altitude. The measurement is then
                    // not kept: the current surfaceHpaPressure is used instead, replaced by the
                    // stored reading when that was saved less than 24 hours ago. For example, 1020
                    // hPa with no recent stored reading leaves the default 1013.25 and an altitude
                    // of 0.
                    if (altitude < 0) {
                        altitude = (float) ((1.0 - Math.pow(surfaceHpaPressure / 1013.25, 0.190284)) * 145366.45);
                        long prevTime = SharedPreferenceHelper.instance.getLong("updateTimeForSurfaceHpaPressure");
                        if (prevTime > 0 && System.currentTimeMillis() - prevTime < 1000 * 60 * 60 * 24) {
                            surfaceHpaPressure = SharedPreferenceHelper.instance.getFloat("surfaceHpaPressure");
                            altitude = (float) ((1.0 - Math.pow(surfaceHpaPressure / 1013.25, 0.190284)) * 145366.45);
                        }
                    } else {
                        // A non-negative altitude adopts the measured pressure and stores it with
                        // a timestamp, for the fallback above in later sessions.
                        surfaceHpaPressure = surfaceHpa;
                        SharedPreferenceHelper.instance.putLong("updateTimeForSurfaceHpaPressure", System.currentTimeMillis());
                        SharedPreferenceHelper.instance.putFloat("surfaceHpaPressure", surfaceHpaPressure);
                    }
                    divingSession.showAlert(context.getString(R.string.altitude_notification) + altitude);
                }
            }
        }
        // Depth is multiplied by DebugConstant.debugMode, which resetStatics sets to 1.
        pressure = rawPressureBar;
        depth = calculateDepth(rawPressureBar, rawTempCelsius, divingSession.isSaltWater())*DebugConstant.debugMode;
        depthFeet = depth/0.3048f;
        temperature = (int)rawTempCelsius;
        /////Check Brightness/////////////
        float dep = depth;
        int brightness = divingSession.getBrightness();
        // Screen brightness steps down with depth: 255 at exactly 0 m, 204 below 5 m, 153 below 20
        // m and 100 deeper; setBrightness is only called when the value changes.
        if ( dep == 0 ) {
            if ( brightness != 255 ) {
                divingSession.setBrightness(255);
            }
        } else if ( dep < 5 ) {
            if ( brightness != 204 ) {
                divingSession.setBrightness(204);
            }
        } else if ( dep < 20 ) {
            if ( brightness != 153 ) {
                divingSession.setBrightness(153);
            }
        } else {
            if ( brightness != 100 ) {
                divingSession.setBrightness(100);
            }
        }
        ///////////////////////////////////

        /////ELAPSED AND DIVING TIME//////
        elapsedTime = updateWorkingTime();
        // divingStartTime is -1 between dives, so elapsedDiveTime keeps its last value until
        // logging starts.
        if ( divingStartTime >= 0 ) {
            elapsedDiveTime = getDiveElapsedSeconds();
        }
        //////////////////////////////////

        ///////// Updating Object ////////
        updateDivingStatus();
        updateAscentRate();

        // Before a dive is confirmed, a logging phase starts past 0.5 m and turns into a dive at
        // 1.5 m after 10 s; rising above 0.2 m first discards it.
        if( !isDiving ) {
            if( !isLoggingStart ) {
                // Past 1 m, the session's own logging is started once it reports ready; this is
                // separate from the sample list kept here.
                if( depth > 1.0f ) {
                    if ( divingSession.isLoggingReady() ) {
                        divingSession.startLogging();
                    }
                }
                // The first reading past 0.5 m starts the sample log. It fixes the start on both
                // clocks, clears old samples, and seeds the list with a surface sample at 1.013
                // bar and 0 m plus the current reading, so replaceLastDiveData always has an entry
                // to overwrite.
                if( depth > 0.5f ) {
                    divingStartTime = elapsedTime;
                    lastDepthLogTime = divingStartTime;
                    elapsedDiveTime = getDiveElapsedSeconds();
                    Date logStartTime = new Date();
                    diveStartMillis = System.currentTimeMillis();
                    loggingStartDateTime = dateFormat.format(logStartTime);
                    synchronized( diveDataList ) {
                        diveDataList.clear();
                    }
                    addDepthData( 1.013f,0.0f, temperature, 0.0f );
                    addDepthData(pressure, depth, temperature, elapsedDiveTime );
                    if( isLoggingStart == false ) {
                        Crashlytics.log("@@@DivingManager logging start ");
                        isLoggingStart = true;
                    }

                    lastLogTime = (int)elapsedTime;
                }
            } else {
                // Both conditions must hold: a brief dip past 1.5 m within the first 10 s only
                // keeps adding samples.
                if( depth >= 1.5f ) {
                    if( elapsedDiveTime >= 10 ) {
                        if (SessionHolder.getNotifier() != null) {
                            SessionHolder.getNotifier().sendSettings(1, true);
                        }
                        divingSession.setVibrate(false);
                        // saveCloudDive runs before isDiving is set, so it writes the samples
                        // gathered before confirmation; from here on, addDepthData and addEvent
                        // push each new entry themselves.
                        saveCloudDive();

                        // Marks the analytics event for sending and starts timing it; logDiveEvent
                        // later fills and sends the same bundle.
                        AnalyticsWrapper logger = AnalyticsWrapper.getInstance((Context) null);
                        if ( logger != null ) {
                            Bundle backup = logger.bundleFor("DIVING_EVENT_V2");
                            backup.putBoolean("isNeedToSendEvent", true);
                            logger.recordStayTime("DIVING_EVENT_V2", 0xFFFFFFFF );
                        }
                        isDiving = true;
                        Crashlytics.log("@@@DivingManager diving start");
                        if (SessionHolder.getBluetoothListener() != null) {
                            if ( MiniListWriter.instance == null ) {
                                MiniListWriter.instance = new MiniListWriter();
                            }
                            // Records today as the last use of the paired device, keyed by its
                            // address with colons removed; this only runs when a Bluetooth
                            // listener is registered.
                            MiniListWriter.instance.updateRecentUsedDate(SessionHolder.getConfig().getPairedBleDevice().replaceAll(":",""), dateFormat.format(new Date()), null);
                        }
                    }
                    // One stored sample per 30 s of working clock. In between, the newest sample
                    // is overwritten, so the last entry always holds the latest reading; with
                    // readings every second from 0, the next sample is appended at 31.
                    if( elapsedTime - lastLogTime > 30 ) {
                        addDepthData(pressure, depth, temperature, elapsedDiveTime );
                    } else {
                        replaceDepthData(pressure, depth, temperature, elapsedDiveTime);
                    }
                } else if ( depth < 0.2f ) {
                    // Rising above 0.2 m before the dive is confirmed discards the logged samples
                    // and starts over; between 0.2 m and 1.5 m nothing is added.
                    resetDive();
                }
            }
        } else {
            if( elapsedTime - lastLogTime > 30 ) {
                addDepthData(pressure, depth, temperature, elapsedDiveTime );
            } else {
                replaceDepthData(pressure, depth, temperature, elapsedDiveTime);
            }
            // Alarm and stop checks run on every reading of a confirmed dive only; updateDecoStop
            // runs before the safety and deep stop checks, which return at once in deco mode.
            updateSurfaceAlarm();
            checkOxygenToxicity();
            checkFastAscent();
            updateDecoStop();
            updateSafetyStop();
            updateDeepStop();
            checkCriticalDepth();
            // When the session flags the diver as leaving the water, reaching 0.5 m clears that
            // flag and calls setStopAlarm with 4.
            if ( divingSession.isLeavingWater() ) {
                if ( depth <= 0.5f ) {
                    divingSession.setLeavingWater( false );
                    divingSession.setStopAlarm( 4 );
                }
            }

            //Checking the surface interval
            if ( depth <= 1.5f ) {
                // At 1.5 m or shallower, the first reading starts the surface interval, and 120 s
                // of working clock there ends the dive through stopDiving. Going deeper than 1.5 m
                // cancels it, so each later ascent starts a fresh 120 s.
                if ( !isSurfaceInterval ) {
                    isSurfaceInterval = true;
                    divingSession.setSurfaceInterval(true);
                    divingSession.setSurfaceStartTime((int)elapsedTime);
                    surfaceStartTime = (int)elapsedTime;
                } else if ( elapsedTime - surfaceStartTime >= 120 ) {
                    divingSession.setSurfaceInterval(false);
                    stopDiving();
                }
            } else {
                divingSession.setSurfaceInterval(false);
                isSurfaceInterval = false;
            }
        }

        //check max depth
        if( maxDepthFeet < depthFeet ) {
            // Runs for every reading, including the pre-dive phase; the temperature at the deepest
            // point is kept as the bottom temperature for the log.
            maxDepthFeet = depthFeet;
            maxDepth = depth;
            bottomTemperature = temperature;
        }
    }

    ////////////ALTITUDE SAMPLING///////////////////////////////


    public static float[] altitudeSamples = new float[5];
    /**
     * isAltitudeSampled and altitudeSampleCount track a second five-reading window, separate from
     * the surface pressure one.
     */
    public static boolean isAltitudeSampled;
    public static int altitudeSampleCount;
    /**
     * Averages the first five non-zero raw pressures in bar into cachedAltitude and returns it.
     * Zero readings are skipped, -1 comes back until five have arrived, and demo mode always
     * yields 77. All five values are averaged, so the sort does not change the result.
     */
    public float sampleAltitude(float rawPressureBar) {
        if (divingSession.isDemoMode()) {
            cachedAltitude = 77;
        } else if (!isAltitudeSampled && rawPressureBar != 0) {
            altitudeSamples[altitudeSampleCount++] = rawPressureBar;
            if (altitudeSampleCount == 5) {
                isAltitudeSampled = true;

                Arrays.sort(altitudeSamples);

                float m = 0;
                for (int i = 0; i < 5; i++) {
                    m += altitudeSamples[i];
                }

                cachedAltitude = m / 5;
            }
        }

        return cachedAltitude;
    }


    /**
     * Returns the same value as sampleAltitude, and each call also counts as one of its samples.
     */
    public float calculateAltitude(float rawPressureBar) {
        return sampleAltitude(rawPressureBar);
    }

    /////////////DIVING STATUS/////////////////////
    //////////////////////////////////////////////////
    public boolean isDiving;
    /**
     * Returns every per-dive field to its start value, clears the samples, replaces mediaList and
     * the ascent buffers, and restarts the working clock. It is the only place mediaList is
     * created, so it must run before media are added or restored. It ends with loadCurrentTrip so
     * a signed-in user has a trip ready, and it leaves static surface sampling and
     * pendingMediaList alone.
     */
    public void resetDive() {
        startSystemTimeSaved = false;
        mediaList = new ArrayList<>();
        isStatusInitialized = false;
        isDiving = false;
        isLoggingStart = false;
        isSurfaceInterval = false;
        isDeepStopActive = false;
        isDecoMode = false;
        isSafetyStop = false;
        isInSafetyStop = false;
        isStopOvershoot = false;
        isSafetyStopPending = false;
        isStopping = false;
        isFastAscent = false;
        isStopHolding = false;
        isDecoHolding = false;
        isDecoOvershoot = false;
        isDecoDive = false;
        isFinishing = false;
        isOxygenToxic = false;
        isCriticalDepth = false;
        isAlarmActive = false;
        tissueStopLevel = 0;
        // 20 °C is the temperature assumed until the next reading overwrites it.
        temperature = 20;
        lastLogTime = 0;
        divingStartTime = -1;
        lastCriticalDepthTime = 0;
        lastAlarmTime = 0;
        depthBand = 0;
        averageDepth = 0;
        averageTemperature = 0;
        pressure = 0;
        depth = 0;
        depthFeet = 0;
        violationVelocity = 0;
        surfaceStartTime = 0;
        violationTime = 0;
        maxDepthFeet = 0;
        maxDepth = 0;
        bottomTemperature = 0;
        tissueCalculationDepthFeet = 0;
        lastDepthLogTime = 0;
        lastSavedTime = 0;
        lastSavedDepthFeet = 0;
        lastPressureDepthFeet = 0;
        elapsedTime = 0;
        lastSafetyStopEndTime = 0;
        synchronized( diveDataList ) {
            diveDataList.clear();
        }
        diveStartMillis = 0;
        diveEndMillis = 0;
        loggingStartDateTime = "";
        loggingEndDateTime = "";
        currentStopDepth = 0;
        decoStopDepth = 0;
        decoCeilingFeet = 0;
        elapsedDiveTime = 0;
        safetyStopDuration = 0;
        savedSafetyStopDuration = 0;
        lastSafetyStopTime = 0;
        stopTimeLeft = 0;
        lastDeepStopTime = 0;
        decoStopDuration = 0;
        lastDecoTime = 0;
        lastOxygenTime = 0;
        isRepeatDive = false;
        ceilingTable = new ArrayList<>();
        depthSamples = new float[5];
        timeSamples = new float[5];
        fastAscentSampleCount = 0;
        previousAvgDepth = 0;
        previousAvgTime = 0;
        depthHistory = new float[8];
        timeHistory = new float[8];
        depthSampleCount = 0;
        ascentRate = 0;

        isFindNewPhotos = false;
        isFindNewVideo = false;
        isFirstMedia = false;

        loadCurrentTrip();
    }

    /**
     * Clears the alarm and stop displays on the session only; the manager's own flags are reset by
     * resetDive, which finishDiving runs first.
     */
    public void resetSession() {
        if (divingSession.isVibrating())
            divingSession.setVibrate(false);
        divingSession.setSurfaceMode(false);
        divingSession.setAlarmActive(false);
        divingSession.setDeepStopTarget(0);
        divingSession.setDeepStopDuration(0);
        divingSession.setFastAscent(false);
        divingSession.setStopState(false);
        divingSession.setDecoMode(false);
        divingSession.setDeepStopActive(false);
        divingSession.setSafetyStop(false);
    }

    /**
     * Pushes the manager's current stop, critical depth, oxygen and fast ascent state to the
     * session; after a reset, this shows the cleared state.
     */
    public final void syncSession()
    {
        syncSafetyStop();
        syncDeepStop();
        syncDecoStop();
        syncCriticalDepth();
        syncOxygenToxicity();
        divingSession.setFastAscent(isFastAscent);
    }

    /**
     * 1 for a first dive or after 12 hours; the previous number plus one for a repetitive dive;
     * unchanged when resuming within 10 minutes. It scales the fly time and decides whether the
     * total dive count grows.
     */
    public int diveNumber;
    public float averageTemperature;
    public float averageDepth;
    /**
     * Seconds spent in fast ascent. violationVelocity sums the feet risen in those windows, so
     * their ratio is the feet-per-second figure saved with the status.
     */
    public float violationTime;
    public float violationVelocity;
    public float maxDepthFeet;
    public float maxDepth;
    public float bottomTemperature;
    /**
     * Clock second of the last tissue integration step.
     */
    public float lastDepthLogTime;
    /**
     * Depth in feet at that step; the next step integrates from it.
     */
    public float tissueCalculationDepthFeet;
    public float lastSavedDepthFeet;
    /**
     * Depth in feet at the last compartment re-seed, compared with the current depth to force the
     * next one.
     */
    public float lastPressureDepthFeet;
    public float elapsedTime;
    /**
     * Whole clock second when the current surface interval began.
     */
    public int surfaceStartTime;
    /**
     * Keeps the tissue model current. The first call of each dive links it to the stored status of
     * the previous dive; later calls re-seed compartments and integrate depth segments. Every call
     * refreshes tissueStopLevel and, during a dive, saves the status at intervals.
     */
    public final void updateDivingStatus()
    {
        if( isStatusInitialized == false ) {
            float curDepth = depthFeet;

            DivingStatusObject status = divingSession.getDivingStatus();
            if (status == null) status = new DivingStatusObject();
            long lastDivingTime = status.getLastDivingMillisecond();
            float averageDepthOfLastDive = status.getAverageDepthOfLastDiving();
            Date nowTime = new Date();
            float lastDepth;
            float timeSinceLastDive;
            float prevTimeDiff;
            // With no stored dive, this is dive 1, with a 24-hour gap expressed in minutes (1440)
            // and no carried-over depth.
            if (lastDivingTime == 0) {
                diveNumber = 1;
                SharedPreferenceHelper.instance.putLong("prev_fly_time_millisecond", 0L);
                SharedPreferenceHelper.instance.putFloat("prev_time_diff_for_last_diving", 24 * 60);
                lastDepth = 0;
                timeSinceLastDive = 24 * 60;
                prevTimeDiff = 24 * 60;
            } else {
                // Minutes since the last saved status. Up to 10 minutes resumes that dive: same
                // number, violation totals rebuilt from the stored average, and the stored gap and
                // last depth used again.
                timeSinceLastDive = (nowTime.getTime() - lastDivingTime) / 60000.0f;
                if (timeSinceLastDive <= 10) {
                    diveNumber = status.getLastDivingNumber();
                    violationTime = status.getViolationTime();
                    violationVelocity = status.getAverageVelocityDuringViolation() * violationTime;
                    prevTimeDiff = SharedPreferenceHelper.instance.getFloat("prev_time_diff_for_last_diving");
                    lastDepth = SharedPreferenceHelper.instance.getFloat("last_diving_last_depth");
                } else {
                    // At 720 minutes (12 hours) or more, this is dive 1, and the stored tissue
                    // pressures and violation values are cleared. Between 10 and 720 minutes it is
                    // a repetitive dive numbered one higher. Both branches store the previous fly
                    // limit and the gap for later reads.
                    if (timeSinceLastDive >= 12 * 60) {
                        diveNumber = 1;
                        status.setTissuePressures("");
                        status.setAverageVelocityDuringViolation(0);
                        status.setViolationTime(0);
                        SharedPreferenceHelper.instance.putLong("prev_fly_time_millisecond", status.getAllowedFlyMillisecond());
                        SharedPreferenceHelper.instance.putFloat("prev_time_diff_for_last_diving", timeSinceLastDive);
                    } else {
                        diveNumber = status.getLastDivingNumber() + 1;
                        SharedPreferenceHelper.instance.putLong("prev_fly_time_millisecond", status.getAllowedFlyMillisecond());
                        SharedPreferenceHelper.instance.putFloat("prev_time_diff_for_last_diving", timeSinceLastDive);
                    }
                    prevTimeDiff = timeSinceLastDive;
                    lastDepth = 0;
                }
            }

            // Sets up the model from temperature, altitude, gap, the last dive's average depth,
            // dive number, nitrox level, stored status and the health setting. It then integrates
            // from the last depth to the current one over the minutes since the last saved status.
            divingSession.getTissueModel().setup( self.temperature, altitude, prevTimeDiff, averageDepthOfLastDive, diveNumber, divingSession.getNitroxLevel(), status ,SessionHolder.getConfig().getHealthCondition());
            divingSession.getTissueModel().integrateSegment(divingSession.getTissueModel().adjustDepth(lastDepth), divingSession.getTissueModel().adjustDepth(curDepth), timeSinceLastDive, false);
            divingSession.refreshStatus();

            ceilingTable.clear();
            // Example: i = 10 asks runDecoSchedule about 10 / 0.3048, about 32.8 ft, and stores
            // the result capped at 90.
            for ( int i = 0; i <= 90; i++) {
                int ceiling = divingSession.getTissueModel().runDecoSchedule( 0, i / 0.3048f );
                ceilingTable.add( Math.min( ceiling, 90 ) );
            }

            isStatusInitialized = true;
            // Compartments take the temperature in kelvin, here approximated as Celsius plus 273.
            divingSession.getTissueModel().initCompartments(temperature + 273, depthFeet);
        }

        // maxDepthFeet is only updated after this call, so a reading that sets a new maximum skips
        // this block; it also needs depth below 10 ft.
        if ( depthFeet > 10 && maxDepthFeet >= depthFeet ) {
            // Compartments are re-seeded at the maximum depth when depth has moved more than 10 ft
            // since the last re-seed, or more than 5 s have passed.
            if ( Math.abs(depthFeet - lastPressureDepthFeet) > 10){
                divingSession.getTissueModel().initCompartments(temperature + 273, maxDepthFeet);
                this.lastStatusSaveTime = this.elapsedTime;
                lastPressureDepthFeet = depthFeet;
            } else if ( elapsedTime - this.lastStatusSaveTime > 10 ) {
                divingSession.getTissueModel().initCompartments(temperature + 273, maxDepthFeet);
                this.lastStatusSaveTime = this.elapsedTime;
                lastPressureDepthFeet = depthFeet;
            } else if ( elapsedTime - this.lastStatusSaveTime > 5 ) {
                divingSession.getTissueModel().initCompartments(temperature + 273, maxDepthFeet);
                this.lastStatusSaveTime = this.elapsedTime;
                lastPressureDepthFeet = depthFeet;
            }

            // Integrates from the previous step's depth to now over the time since that step in
            // minutes (6 s gives 0.1). The depth is also stored, so a resume within 10 minutes
            // starts from it.
            if ( Math.abs( depthFeet - tissueCalculationDepthFeet ) > 10 || elapsedTime - lastDepthLogTime > 5 ) {
                divingSession.getTissueModel().integrateSegment(
                        divingSession.getTissueModel().adjustDepth(tissueCalculationDepthFeet),
                        divingSession.getTissueModel().adjustDepth(depthFeet), (elapsedTime - lastDepthLogTime) / 60, false);
                lastDepthLogTime = elapsedTime;
                tissueCalculationDepthFeet = depthFeet;
                SharedPreferenceHelper.instance.putFloat("last_diving_last_depth", tissueCalculationDepthFeet);
            }
        }
        // Evaluated on every reading, before and during a dive, so the surface alarm and deco
        // checks always see a current value.
        tissueStopLevel = divingSession.getTissueModel().decoStopTime(depthFeet);
        divingSession.setTissueStopLevel( tissueStopLevel );

        if ( isDiving ) {
            // During a dive, the status is saved when depth has changed by more than 10 ft or more
            // than 13 s have passed since the last save.
            if ( Math.abs(depthFeet - lastSavedDepthFeet) > 10 || elapsedTime - lastSavedTime > 13 ) {
                saveDivingStatus(false);
                lastSavedTime = elapsedTime;
                lastSavedDepthFeet = depthFeet;
            }
        }
    }


    public float lastSavedTime;
    public float lastStatusSaveTime;

    ////////////Update AscentRate///////////
    ////////////////////////////////////////////
    public final void updateAscentRate() {
        depthHistory[depthSampleCount % 8] = depth;
        // getDiveElapsedSeconds also ticks the working clock.
        timeHistory[depthSampleCount % 8] = getDiveElapsedSeconds();
        depthSampleCount++;

        if( depthSampleCount > 8 ) {
            int latestIndex = (depthSampleCount - 1) % 8;
            int oneAgoIndex = depthSampleCount % 8;
            float deltaDepth = depthHistory[latestIndex] - depthHistory[oneAgoIndex];
            float deltaTime = timeHistory[latestIndex] - timeHistory[oneAgoIndex];
            ascentRate = ( deltaDepth / deltaTime );
            divingSession.setAscentRate( ascentRate * -60 );
            divingSession.setDescentRate( ascentRate * 60 );
        }
    }

    /**
     * Static; set by resumeFromIntent and cleared by restoreFromIntent. While it is true, the
     * clock returns 0 and samples, events and media are dropped.
     */
    public static boolean isRestoring;
    /**
     * Appends a type 1 sample. It is pushed to the cloud only after the dive is confirmed, because
     * before that saveCloudDive writes the whole list at once.
     */
    public void addDepthData(float pressure, float depth, float temperature, float diveElapsedTime) {
        if ( isRestoring ) return;
        DiveDataObject dataObject = new DiveDataObject( 1, temperature, diveElapsedTime ,  depth,  pressure, "", "");
        addDiveData(dataObject, -1);
        if(isDiving) saveDiveDataToCloud(dataObject, null);
    }
    /**
     * Overwrites the newest entry with a fresh type 1 reading; nothing is sent to the cloud.
     */
    public void replaceDepthData(float pressure, float depth, float temperature, float diveElapsedTime) {
        if ( isRestoring ) return;
        replaceLastDiveData(new DiveDataObject(1, temperature, diveElapsedTime, depth, pressure , "", ""));
    }
    /**
     * Type 2 entries carry an event name and text, such as FastUp or Deco from the stop checks.
     */
    public void addEvent( float pressure, float depth, float temperature, float diveElapsedTime, String sType, String sText) {
        if ( isRestoring ) return;
        DiveDataObject dataObject = new DiveDataObject( 2, temperature, diveElapsedTime ,  depth,  pressure, sType, sText);
        addDiveData(dataObject,-1);
        if(isDiving) saveDiveDataToCloud(dataObject, null);
    }

    /**
     * pos -1 appends; any other value inserts there and shifts later entries. Both paths reset
     * lastLogTime, so an event or photo also delays the next 30 s sample.
     */
    public final void addDiveData( DiveDataObject dive, int pos )
    {
        synchronized( diveDataList ) {
            if ( pos == -1 ) {
                diveDataList.add(dive);
            } else {
                diveDataList.add( pos, dive);
            }
            lastLogTime = (int)elapsedTime;
        }
    }

    /**
     * Keeps the type and event fields of the entry being replaced, so a newest entry that is an
     * event or media item takes the new reading's values but keeps its kind. The list must not be
     * empty; the logging start seeds two entries before any replace.
     */
    public final void replaceLastDiveData( DiveDataObject dive )
    {
        synchronized( diveDataList ) {
            DiveDataObject lastObj = diveDataList.get(diveDataList.size() - 1);
            dive.setType(lastObj.getType());
            dive.setEventName(lastObj.getEventName());
            dive.setEventText(lastObj.getEventText());
            diveDataList.set(diveDataList.size() - 1, dive);
        }
    }
    /**
     * Media taken before the dive is confirmed; addPendingMedia moves them into the dive, and
     * finishDiving clears them. It is also the lock under which addPhoto and addVideo check
     * isDiving.
     */
    public ArrayList<MediaObject> pendingMediaList = new ArrayList<>();
    /**
     * Before a dive is confirmed, the photo is queued as type 3 with depth 0 and temperature
     * -1000, and gets no sample yet. During a dive it becomes a type 3 sample holding the file
     * name, plus a media object at the current depth and temperature, saved to the cloud at once.
     */
    public void addPhoto(String photoFileName) {
        if ( isRestoring ) return;
        MediaObject mediaObj = null;
        synchronized( pendingMediaList ) {
            if (!isDiving) {
                mediaObj = new MediaObject(System.currentTimeMillis(), photoFileName, 3, 0, 0, -1000);
                mediaObj.setCreatedDate(dateFormat.format(new Date()));
                pendingMediaList.add(mediaObj);
                return;
            }
        }

        DiveDataObject imgDive = new DiveDataObject(3, temperature, getDiveElapsedSeconds(), depth, pressure, photoFileName , "");
        addDiveData(imgDive,-1);

        mediaObj = new MediaObject( System.currentTimeMillis(),  photoFileName, 3, 0, depth, temperature );
        mediaObj.setCreatedDate(dateFormat.format(new Date()));
        mediaList.add(mediaObj);
        saveMediaToCloud(mediaObj, imgDive);
    }
    /**
     * Same flow as addPhoto with type 4, except that the sample stores the local path from
     * MediaFileControl rather than the bare file name.
     */
    public void addVideo(String videoFileName) {
        if ( isRestoring ) return;
        MediaObject mediaObj = null;
        synchronized( pendingMediaList ) {
            if (!isDiving) {
                mediaObj = new MediaObject(System.currentTimeMillis(), videoFileName, 4, 0, 0, -1000);
                mediaObj.setCreatedDate(dateFormat.format(new Date()));
                pendingMediaList.add(mediaObj);
                return;
            }
        }

        DiveDataObject videoDive = new DiveDataObject(4, temperature, getDiveElapsedSeconds(), depth, pressure, MediaFileControl.getLocalMediaPath(videoFileName, false), "");
        addDiveData(videoDive,-1);

        mediaObj = new MediaObject( System.currentTimeMillis(),  videoFileName, 4, 0, depth, temperature );

        mediaObj.setCreatedDate(dateFormat.format(new Date()));
        mediaList.add(mediaObj);

        saveMediaToCloud(mediaObj, videoDive);
    }
    /**
     * Unforced finish: shows messages, logs analytics and uploads before saving.
     */
    public synchronized void stopDiving() {
        finishDiving(false);
    }
    /**
     * Pushes the stop flag, depth and seconds to the session. The stop checks pass true when the
     * diver drifts out of a stop band, and false when a stop is reached, restarted or closed.
     */
    public final void notifyStopState(boolean isEntering, int stopDepth, int timeRemain ) {
        divingSession.setStopState( isEntering );
        divingSession.setStopDepth( stopDepth );
        divingSession.setStopDuration( timeRemain );
    }

    public int getElapsedDiveTime() {
        return elapsedDiveTime;
    }

    /**
     * Each call advances the shared clock, and the result is truncated to whole seconds.
     */
    public final int getDiveElapsedSeconds() {
        return (int)(updateWorkingTime()-divingStartTime);
    }

    /**
     * Oxygen partial pressure is the nitrox percentage over 100 times absolute pressure in bar:
     * 32% at 5 bar gives 1.6, which raises the alarm once. The event is skipped when the previous
     * raise was under 5 s ago. The alarm clears only once partial pressure is below 1.6 and at
     * least 3 s have passed since it was raised.
     */
    public final void checkOxygenToxicity() {
        if ( divingSession.getNitroxLevel()/100.0f * pressure >= 1.6f ) {
            if ( !isOxygenToxic ) {
                isOxygenToxic = true;
                if ( elapsedTime - lastOxygenTime >= 5 ) {
                    addEvent(pressure, depth, temperature, elapsedDiveTime, "OxigenToxication", "" );
                }
                // The alert goes through the notifier with code 0 when one is registered,
                // otherwise the phone vibrates for 400 ms; any ongoing vibration is stopped
                // afterwards, as in the other alerts.
                if (SessionHolder.getNotifier() != null) {
                    SessionHolder.getNotifier().sendSettings(0, true);
                } else {
                    divingSession.vibrate(400L);
                }
                if ( divingSession.isVibrating() ) {
                    divingSession.setVibrate(false);
                }
                lastOxygenTime = elapsedTime;
                syncOxygenToxicity();
            }
        } else {
            if ( elapsedTime - lastOxygenTime >= 3 ) {
                isOxygenToxic = false;
                syncOxygenToxicity();
            }
        }
    }

    public final void syncOxygenToxicity() {
        divingSession.setOxygenToxic(isOxygenToxic);
    }

    /**
     * Every five readings, compares the window's average depth in feet and time in seconds with
     * the previous reference point. A speed below -0.5 ft/s starts a fast ascent: going from 75 ft
     * to an average of 60 ft over 20 s gives -0.75. It ends at the first window at -0.5 or above,
     * and each window spent in fast ascent adds its rise and duration to the violation totals.
     */
    public final void checkFastAscent() {
        depthSamples[fastAscentSampleCount] = depthFeet;
        timeSamples[fastAscentSampleCount] = getDiveElapsedSeconds();
        fastAscentSampleCount++;

        if ( fastAscentSampleCount == 5 ) {
            float depthSum = 0;
            float timeSum = 0;

            for (int i = 0; i < 5; i++) {
                depthSum += depthSamples[i];
                timeSum += timeSamples[i];
            }
            // Dividing by the count, which is always 5 here, gives the window means.
            float curAvgDepth = depthSum / fastAscentSampleCount;
            float curAvgTime = timeSum / fastAscentSampleCount;
            averageVelocity = ( curAvgDepth - previousAvgDepth ) / ( curAvgTime - previousAvgTime );

            if ( !isFastAscent && averageVelocity < -0.5f ) {
                isFastAscent = true;
                if (SessionHolder.getNotifier() != null) {
                    SessionHolder.getNotifier().sendSettings(0, true);
                } else {
                    divingSession.vibrate(400L);
                }
                if ( divingSession.isVibrating() ) {
                    divingSession.setVibrate(false);
                }
                addEvent( pressure, depth, temperature, getDiveElapsedSeconds(), "FastUp", "" );
            } else if ( isFastAscent && averageVelocity >= -0.5f ) {
                isFastAscent = false;
            }

            divingSession.setFastAscent(isFastAscent);

            if ( isFastAscent ) {
                violationVelocity += -(curAvgDepth - previousAvgDepth);
                violationTime += curAvgTime - previousAvgTime;
            }
            fastAscentSampleCount = 0;
            // The next window is measured from the current depth and time rather than from this
            // window's averages.
            previousAvgDepth = depthFeet;
            previousAvgTime = getDiveElapsedSeconds();
        }
    }
    /**
     * Works from tissueStopLevel. Above 10 it silences everything; otherwise the level falls into
     * band 1, 3, 5 or 10, and entering a new band re-arms the alarm. An armed alarm alerts once
     * and turns the sound on, then turns it off once more than 5 s have passed. For example, a
     * level going from 4 to 3 moves from band 5 to band 3 and alerts again.
     */
    public final void updateSurfaceAlarm() {
        int stopLevel = tissueStopLevel;

        if ( stopLevel > 10 ) {
            if ( isAlarmActive ) divingSession.setAlarmSound(false);
            isAlarmActive = false;
            lastAlarmTime = 0;
            depthBand = 0;
            return;
        }

        if( stopLevel <= 1 ) {
            if ( depthBand != 1 ) {
                isAlarmActive = false;
                depthBand = 1;
            }
        } else if ( stopLevel <= 3 ) {
            if ( depthBand != 3 ) {
                isAlarmActive = false;
                depthBand = 3;
            }
        } else if ( stopLevel <= 5 ) {
            if ( depthBand != 5 ) {
                isAlarmActive = false;
                depthBand = 5;
            }
        } else if ( stopLevel <= 10 ) {
            if ( depthBand != 10 ) {
                isAlarmActive = false;
                depthBand = 10;
            }
        }

        if ( !isAlarmActive ) {
            isAlarmActive = true;
            lastAlarmTime = AppUtils.elapsedSeconds();
            if (SessionHolder.getNotifier() != null) {
                SessionHolder.getNotifier().sendSettings(0, true);
            } else {
                divingSession.vibrate(400L);
            }
            if ( divingSession.isVibrating() ) {
                divingSession.setVibrate(false);
            }
            divingSession.setAlarmSound(true);
        } else if ( AppUtils.elapsedSeconds() - lastAlarmTime > 5 ) {
            divingSession.setAlarmSound(false);
        }
    }

    /**
     * Inverse of calculateDepth: water density (1025 salt or 1000 fresh, minus 0.154 per °C) times
     * 9.8 over 100 gives hPa per metre, plus surface pressure, then bar, never below 1.01325. At
     * 10 m in salt water at 20 °C: 100.15 × 10 + 1013.25 = 2014.7 hPa, which is 2.015 bar.
     */
    public float depthToPressure( float rawDepthM, float tempC, boolean isSalt ) {
        float hpaPressure = ( ( isSalt ) ? 1025 : 1000 ) - tempC * 0.154f;
        hpaPressure *= 9.8f;
        hpaPressure /= 100;
        hpaPressure *= rawDepthM;
        hpaPressure += surfaceHpaPressure; //1013.25 = 1 atm
        hpaPressure /= 1000;
        return ( hpaPressure < 1.01325f ) ? 1.01325f : hpaPressure;
    }

    /**
     * Gauge pressure in hPa divided by hPa per metre of water: 2.0 bar in salt water at 20 °C with
     * the default surface pressure gives (2000 - 1013.25) / 100.15, about 9.85 m. Pressures below
     * the surface value give 0.
     */
    public float calculateDepth(float rawPressure, float rawTempCelsius, boolean isSaltwater ) {
        float pressure = rawPressure*1000;
        pressure -= surfaceHpaPressure; //1013.25 = 1 atm
        float kgCubicmeter = ( isSaltwater ) ? 1025 : 1000;
        kgCubicmeter -= rawTempCelsius *0.154f; //correct for water temperature
        float ret = pressure/((kgCubicmeter*9.8f)/100);
        return ( ret < 0 ) ? 0 : ret;
    }

    /**
     * Same result as calculateDepth, in metres.
     */
    public float pressureToDepth(float rawPressure, float rawTempCelsius, boolean isSaltwater) {
        return calculateDepth(rawPressure, rawTempCelsius, isSaltwater);
    }

    // depth at which the oxygen partial pressure reaches 1.6 bar for the given oxygen fraction
    public int calculateDepthFeet(float oxygenFraction, float rawTempCelsius) {
        // Goes through calculateDepth, so the result is whole metres: a fraction of 0.32 gives 5
        // bar, about 39 m in salt water at 20 °C.
        return (int)calculateDepth(1.6f / oxygenFraction,rawTempCelsius,divingSession.isSaltWater());
    }

    /**
     * Speed of the last fast-ascent window in feet per second, negative while rising.
     */
    public float averageVelocity;

    /**
     * Skipped in deco mode, where updateDecoStop drives the deep stop. When inactive, a 60 s stop
     * is set at half the depth (15 m from 30 m) once depth is 20 m or more and tissueStopLevel is
     * at most a tenth of ceilingTable's value. When active, the band is 1.5 m either side of the
     * stop, and time counts down only on readings after the first one inside it.
     */
    public final void updateDeepStop() {
        if ( isDecoMode ) return;
        if ( !isDeepStopActive ) {
            // Depth is truncated to whole metres; the table covers 0 to 90 m.
            int ceiling = ceilingTable.get((int) depth);
            if( tissueStopLevel <= ceiling/10.0f ) {
                if( depth >= 20.0f ) {
                    isDeepStopActive = true;
                    isStopHolding = false;
                    isStopOvershoot = false;
                    stopTimeLeft = 60;
                    safetyStopDuration = 180;
                    currentStopDepth = (int)(depth/2.0f);
                    syncDeepStop();
                    if (SessionHolder.getNotifier() != null) {
                        SessionHolder.getNotifier().sendSettings(0, true);
                    } else {
                        divingSession.vibrate(400L);
                    }
                    if ( divingSession.isVibrating() ) {
                        divingSession.setVibrate(false);
                    }
                    addEvent( pressure, depth, temperature, getDiveElapsedSeconds(), "DeepStop", "" );
                } else {
                    // Shallower than 20 m, meeting the condition only resets the safety stop
                    // duration to 180 s.
                    safetyStopDuration = 180;
                }
            }
        } else if( depth >= currentStopDepth-1.5
                && depth <=currentStopDepth+1.5 ) {
            if ( !isStopHolding ) {
                isStopHolding = true;
                isStopOvershoot = false;
                if ( divingSession.isVibrating() ) {
                    divingSession.setVibrate(false);
                }
                notifyStopState(false, currentStopDepth, stopTimeLeft);
                if (SessionHolder.getNotifier() != null) {
                    SessionHolder.getNotifier().sendSettings(0, true);
                } else {
                    divingSession.vibrate(400L);
                }
            } else {
                // stopTimeLeft is an int, so each subtraction truncates: 60 minus 0.9 s leaves 59.
                stopTimeLeft -= elapsedTime - lastDeepStopTime;
                if ( stopTimeLeft <= 0 ) {
                    isDeepStopActive = false;
                    isStopHolding = false;
                    isStopOvershoot = false;
                }
            }
            syncDeepStop();
            lastDeepStopTime = elapsedTime;
        } else {
            // Once overshot, going more than 6 m deeper or 3 m shallower than the stop restarts it
            // at 60 s.
            if ( isStopOvershoot && ( depth > currentStopDepth + 6 || depth < currentStopDepth - 3 ) ) {
                isStopOvershoot = false;
                stopTimeLeft = 60;
                notifyStopState(false, currentStopDepth, stopTimeLeft);
                return;
            }
            // Leaving the band after holding marks an overshoot and warns; without a hold, rising
            // more than 8 m above the stop drops it.
            if ( isStopHolding && !isStopOvershoot ) {
                isStopOvershoot = true;
                isStopHolding = false;
                syncDeepStop();
                notifyStopState(true,currentStopDepth, stopTimeLeft);
            } else if ( depth < currentStopDepth-8 ) {
                isDeepStopActive = false;
                isStopHolding = false;
                isStopOvershoot = false;
                syncDeepStop();
            }
        }
    }

    public final void syncDeepStop() {
        divingSession.setDeepStopActive(isDeepStopActive);
        divingSession.setDeepStopTime(stopTimeLeft);
        divingSession.setDeepStopDepth( currentStopDepth );
        divingSession.setDeepHolding(isStopHolding);
    }

    /**
     * Deeper than 40 m raises the alarm once per crossing, and the event is logged only if the
     * previous raise was at least 5 s earlier. The alarm clears above 40 m once 3 s have passed
     * since it was raised.
     */
    public final void checkCriticalDepth() {
        if( depth > 40.0f ) {
            if ( !isCriticalDepth ) {
                isCriticalDepth = true;
                if (elapsedTime - lastCriticalDepthTime >= 5) {
                    addEvent(pressure, depth, temperature, elapsedDiveTime, "CriticalDepth", "");
                }

                lastCriticalDepthTime = elapsedTime;
                syncCriticalDepth();
                if (SessionHolder.getNotifier() != null) {
                    SessionHolder.getNotifier().sendSettings(0, true);
                } else {
                    divingSession.vibrate(400L);
                }
                if ( divingSession.isVibrating() ) {
                    divingSession.setVibrate(false);
                }
            }
        } else if ( isCriticalDepth ) {
            if ( elapsedTime - lastCriticalDepthTime >= 3 ) {
                isCriticalDepth = false;
                syncCriticalDepth();
            }
        }
    }

    public final void syncCriticalDepth()
    {
        divingSession.setCriticalDepth(isCriticalDepth );
    }

    public float lastCriticalDepthTime;

    /**
     * Skipped in deco mode. A stop is armed at 10 m, or past 6.5 m when more than 600 s have
     * passed since the last completed stop, with 180 s or the kept remaining time. Once armed, the
     * stop band is 3.5 to 6.5 m.
     */
    public final void updateSafetyStop() {
        if (isDecoMode) return;
        if (!isSafetyStop) {
            if (depth >= 10.0f ||
                    (depth > 6.5 && elapsedTime - lastSafetyStopEndTime > 600.0f)) {
                isSafetyStop = true;
                isInSafetyStop = false;
                isSafetyStopPending = false;
                isSafetyStopLeaving = false;
                lastSafetyStopTime = 0;
                surfaceEnterTime = 0;
                if (savedSafetyStopDuration != 0) {
                    safetyStopDuration = savedSafetyStopDuration;
                } else {
                    safetyStopDuration = 180;
                }
                syncSafetyStop();
            }
        } else {
            // The first reading in the band starts the stop, drops any deep stop and keeps the
            // duration for resuming; later readings count down by clock time since the previous
            // reading. At zero the stop is complete, and its time is recorded for the 600 s rule.
            if (depth >= 3.5f && depth <= 6.5f) {
                if (!isInSafetyStop) {
                    isInSafetyStop = true;
                    isSafetyStopPending = false;
                    if (isDeepStopActive) {
                        isDeepStopActive = false;
                        isStopHolding = false;
                        isStopOvershoot = false;
                        syncDeepStop();
                    }
                    if (divingSession.isVibrating()) {
                        divingSession.setVibrate(false);
                    }
                    if (savedSafetyStopDuration == 0) savedSafetyStopDuration = safetyStopDuration;
                    notifyStopState(false, 5, safetyStopDuration);
                    if (SessionHolder.getNotifier() != null) {
                        SessionHolder.getNotifier().sendSettings(0, true);
                    } else {
                        divingSession.vibrate(400L);
                    }
                } else {
                    // Truncated to whole seconds each reading, as with the deep stop.
                    safetyStopDuration -= elapsedTime - lastSafetyStopTime;
                    if (safetyStopDuration <= 0) {
                        isSafetyStop = false;
                        isInSafetyStop = false;
                        isSafetyStopPending = false;
                        lastSafetyStopEndTime = elapsedTime;
                    }
                }
                syncSafetyStop();
                lastSafetyStopTime = elapsedTime;
                isSafetyStopLeaving = false;
            } else if ((isSafetyStopPending || isInSafetyStop) && (depth <= 1.5f ||
                    depth >= 8.0f)) {
                // Leaving from the stop or pending state to 1.5 m or shallower, or to 8 m or
                // deeper, starts the leaving state and drops the kept duration, so the next arming
                // starts again at 180 s.
                isSafetyStopPending = false;
                isInSafetyStop = false;
                isSafetyStopLeaving = true;
                savedSafetyStopDuration = 0;
                surfaceEnterTime = elapsedTime;
                syncSafetyStop();
                notifyStopState(false, 5, safetyStopDuration);
            } else {
                // While leaving, reaching 10 m, or staying at 1.5 m or shallower for more than 180
                // s, cancels the stop.
                if (isSafetyStopLeaving) {
                    if (depth >= 10.0f ||
                            (elapsedTime - surfaceEnterTime > 180.0f && depth <= 1.5f)) {
                        isSafetyStop = false;
                        isInSafetyStop = false;
                        isSafetyStopPending = false;
                        isSafetyStopLeaving = false;
                        syncSafetyStop();
                        notifyStopState(false, 5, safetyStopDuration);
                        return;
                    }
                }
                // Drifting out of the band to between 1.5 and 3.5 m, or between 6.5 and 8 m,
                // pauses the stop as pending and warns; returning to the band resumes the
                // countdown where it stopped.
                if (isInSafetyStop && !isSafetyStopPending) {
                    isSafetyStopPending = true;
                    isInSafetyStop = false;
                    notifyStopState(true, 5, safetyStopDuration);
                }
            }
        }
    }

    public final void syncSafetyStop() {
        divingSession.setSafetyStop(isSafetyStop);
        divingSession.setInSafetyStop(isInSafetyStop);
        divingSession.setSafetyStopDuration(safetyStopDuration);
        divingSession.setSafetyStopType(5);
    }

    /**
     * Clock second when the leaving state began.
     */
    public float surfaceEnterTime;

    /**
     * Deco mode starts when tissueStopLevel reaches 0 or below. The first stop comes from
     * findFirstStop in feet, truncated to whole metres, with ascentTime times 60 as its duration.
     * A deep stop is placed halfway between the current depth and that stop, held 60 s when deeper
     * than 30.48 m and 120 s otherwise: at 36 m with a 6 m deco stop, it is 21 m for 120 s.
     */
    public final void updateDecoStop() {
        if ( !isDecoMode ) {
            if ( tissueStopLevel <= 0 ) {
                isDecoMode = true;
                isDecoDive = true;
                isDecoHolding = false;
                isDecoOvershoot = false;
                safetyStopDuration = 180;
                decoCeilingFeet = divingSession.getTissueModel().findFirstStop(depthFeet); //in ft
                decoStopDepth = (int)(decoCeilingFeet * 0.3048f); //in meter
                decoStopDuration = divingSession.getTissueModel().ascentTime(depthFeet, decoCeilingFeet) * 60;
                syncDecoStop();

                isDeepStopActive = true;
                isStopHolding = false;
                isStopOvershoot = false;
                currentStopDepth = (int)(depth-(depth - decoStopDepth) / 2.0f);
                stopTimeLeft = (currentStopDepth > 30.48f) ? 60 : 60*2;
                syncDeepStop();

                if (SessionHolder.getNotifier() != null) {
                    SessionHolder.getNotifier().sendSettings(0, true);
                } else {
                    divingSession.vibrate(400L);
                }
                if ( divingSession.isVibrating() ) {
                    divingSession.setVibrate(false);
                }
                addEvent( pressure, depth, temperature, elapsedDiveTime, "Deco", "" );
            }
        } else {
            if ( isDeepStopActive ) {
                // Near the surface, the upper edge of the band is the stop itself rather than 1.5
                // m above it: a 2 m stop gives a band from 2 m to 3.5 m.
                float upperDeepStop = currentStopDepth-1.5f < 1.5f ? currentStopDepth : currentStopDepth-1.5f;
                if( depth >= upperDeepStop && depth <= currentStopDepth+1.5f ) {
                    if (!isStopHolding ) {
                        isStopHolding = true;
                        isStopOvershoot = false;
                        if ( divingSession.isVibrating() ) {
                            divingSession.setVibrate(false);
                        }
                        notifyStopState( false, currentStopDepth, stopTimeLeft );
                    } else {
                        stopTimeLeft -= elapsedTime - lastDeepStopTime;
                        if ( stopTimeLeft <= 0 ) {
                            isDeepStopActive = false;
                            isStopHolding = false;
                            isStopOvershoot = false;

                            // still more than 30 ft above the deco stop: add another stop halfway down to it
                            if ( depth - decoStopDepth > 9.144f ) {
                                isDeepStopActive = true;
                                isStopHolding = false;
                                isStopOvershoot = false;
                                // Integer halving: from 21 m with a 6 m deco stop, the next stop
                                // is 21 - 7 = 14 m, held for 120 s.
                                currentStopDepth = currentStopDepth - ( currentStopDepth - decoStopDepth ) / 2;
                                stopTimeLeft = ( currentStopDepth > 30.48f ) ? 60 : 60 * 2;
                            }

                            if (SessionHolder.getNotifier() != null) {
                                SessionHolder.getNotifier().sendSettings(0, true);
                            } else {
                                divingSession.vibrate(400L);
                            }
                        }
                    }
                    syncDeepStop();
                    lastDeepStopTime = elapsedTime;
                } else if ( isStopOvershoot &&
                        ( depth > currentStopDepth + 6 || depth < currentStopDepth - 3 ) ) {
                    isStopOvershoot = false;
                    stopTimeLeft = ( currentStopDepth > 30.48f ) ? 60 : 60*2;
                    notifyStopState( false, currentStopDepth, stopTimeLeft );
                } else if ( isStopHolding && !isStopOvershoot ) {
                    isStopOvershoot = true;
                    isStopHolding = false;
                    syncDeepStop();
                    notifyStopState( true, currentStopDepth, stopTimeLeft );
                }
            }
            // The same near-surface clamp applies to the deco stop band.
            float upperDecoStop = decoStopDepth-1.5f < 1.5f ? decoStopDepth : decoStopDepth-1.5f;
            if ( depth >= upperDecoStop && depth <= decoStopDepth + 1.5f ) {
                // Reaching the band recomputes the duration from the current depth before the
                // countdown starts, and alerts.
                if (!isDecoHolding ) {
                    isDecoHolding = true;
                    isDecoOvershoot = false;
                    decoStopDuration = divingSession.getTissueModel().ascentTime(depthFeet, decoCeilingFeet) * 60;
                    syncDecoStop();
                    if ( divingSession.isVibrating() ) {
                        divingSession.setVibrate(false);
                    }
                    notifyStopState(false, decoStopDepth, decoStopDuration);

                    if (SessionHolder.getNotifier() != null) {
                        SessionHolder.getNotifier().sendSettings(0, true);
                    } else {
                        divingSession.vibrate(400L);
                    }
                } else {
                    // Counted down by clock time between readings in the band, truncated to whole
                    // seconds.
                    decoStopDuration -= elapsedTime - lastDecoTime;
                    if ( decoStopDuration <= 0 ) {
                        isDecoHolding = false;
                        isDecoOvershoot = false;
                        // next stop is computed from the stop that has just been completed
                        RGBMOCM tissueModel = divingSession.getTissueModel();
                        float lastDecoCeiling = decoCeilingFeet;
                        decoCeilingFeet = tissueModel.findFirstStop(lastDecoCeiling); //in ft
                        decoStopDepth = (int)(decoCeilingFeet * 0.3048f); //in meter
                        decoStopDuration = divingSession.getTissueModel().ascentTime(lastDecoCeiling, decoCeilingFeet) * 60;
                        // A ceiling of 0 ft ends deco mode; from the next reading, the safety and
                        // deep stop checks run again.
                        if ( decoCeilingFeet == 0 ) {
                            isDecoMode = false;
                        }
                    }
                    syncDecoStop();
                }
                lastDecoTime = elapsedTime;
            } else {
                // Once overshot, going more than 6 m deeper or 3 m shallower than the deco stop
                // clears the overshoot and re-sends the stop.
                if ( isDecoOvershoot &&
                        ( depth > decoStopDepth + 6 || depth < decoStopDepth - 3 ) ) {
                    isDecoOvershoot = false;
                    notifyStopState( false, decoStopDepth, decoStopDuration );
                    return;
                }
                if ( isDecoHolding && !isDecoOvershoot ) {
                    isDecoOvershoot = true;
                    isDecoHolding = false;
                    syncDecoStop();
                    notifyStopState( true, decoStopDepth, decoStopDuration );
                } else if ( !isStopHolding ) {

                    //while dives deeper than curDepth
                    int lastDecoCeiling = decoCeilingFeet;
                    // Outside the band and not holding either stop, the deco plan follows the
                    // current depth. A changed ceiling moves the deep stop halfway to the new deco
                    // stop, and a ceiling of 0 ends both deco mode and the deep stop.
                    decoCeilingFeet = divingSession.getTissueModel().findFirstStop(depthFeet); //in ft
                    decoStopDepth = (int)(decoCeilingFeet * 0.3048f); //in meter
                    decoStopDuration = divingSession.getTissueModel().ascentTime(depthFeet, decoCeilingFeet) * 60;

                    if ( decoCeilingFeet == 0 ) {
                        isDecoMode = false;
                        isDeepStopActive = false;
                    }

                    syncDecoStop();

                    if ( lastDecoCeiling != decoCeilingFeet ) {
                        currentStopDepth = (int)(depth-(depth - decoStopDepth) / 2.0f);
                        stopTimeLeft = (currentStopDepth > 30.48f) ? 60 : 60*2;
                        syncDeepStop();
                    }
                }
            }
        }

    }

    public final void syncDecoStop() {
        divingSession.setDecoMode( isDecoMode );
        divingSession.setDecoStopDuration( decoStopDuration );
        divingSession.setDecoStopDepth( decoStopDepth );
        divingSession.setDecoHolding( isDecoHolding );
    }


    /**
     * Wall-clock end, refreshed at each status save; diveStartMillis is set when logging starts.
     */
    public long diveEndMillis;
    public long diveStartMillis;
    /**
     * Both use the manager's yyyy-MM-dd HH:mm:ss format.
     */
    public String loggingStartDateTime;
    public String loggingEndDateTime;

    /**
     * Builds a new status from the session's stored one plus this dive and saves it: to
     * preferences under the Guest key for guests, or through DiveStatusSync otherwise.
     * resaveSession also copies it into the session's status. Called at intervals during the dive
     * and once from finishDiving.
     */
    public final void saveDivingStatus(boolean resaveSession) {
        // Tissue pressures are stored as one comma-separated string; the trailing comma is cut, so
        // the model must return at least one value.
        float[] nextPressures = divingSession.getTissueModel().getNextTissuePressures();
        String savingPressures = "";
        for ( float f : nextPressures ) {
            savingPressures += Float.toString(f) + ",";
        }
        savingPressures = savingPressures.substring(0, savingPressures.length() - 1 );
        DivingStatusObject savedDiveStatus = new DivingStatusObject();
        DivingStatusObject prevDiveStatus = divingSession.getDivingStatus();
        savedDiveStatus.update(prevDiveStatus);
        savedDiveStatus.setTissuePressures(savingPressures);
        diveEndMillis = System.currentTimeMillis();
        savedDiveStatus.setLastDivingMillisecond(diveEndMillis);
        if ( violationTime > 0 ) {
            savedDiveStatus.setAverageVelocityDuringViolation( violationVelocity / violationTime );
        }
        savedDiveStatus.setViolationTime(violationTime);
        savedDiveStatus.setLastDivingAltitude(altitude);
        // The remaining hours of the previous fly limit, whole hours by long division, are added
        // to noDecoTime / 60, which is multiplied by 1.5 from the second dive on. Example:
        // noDecoTime 300 gives 5, then 7.5 on a second dive; with 2 hours left the total truncates
        // to 9 and is raised to the 12-hour minimum. Deco dives get at least 18 hours, or 24 when
        // repeated.
        long flyMillis = SharedPreferenceHelper.instance.getLong("prev_fly_time_millisecond") - new Date().getTime();
        double flyHours = (flyMillis < 0 ? 0 : flyMillis) / (1000 * 60 * 60);
        long allowedFlyHours = (long) ((long) (divingSession.getTissueModel().noDecoTime() / 60f) * (diveNumber > 1 ? 1.5 : 1.0) + flyHours);
        if ( isDecoDive ) {
            if ( isRepeatDive ) {
                if ( allowedFlyHours < 24 ) allowedFlyHours = 24;
            } else if ( allowedFlyHours < 18 ) {
                allowedFlyHours = 18;
            }
        } else if ( allowedFlyHours < 12 ) {
            allowedFlyHours = 12;
        }
        Date newFlyDate = new Date( allowedFlyHours * 60L * 60L * 1000L + new Date().getTime() );
        savedDiveStatus.setAllowedFlyMillisecond( newFlyDate.getTime() );
        // Averages every stored sample, events and media entries included.
        synchronized( diveDataList ) {
            if( diveDataList.size() > 0 ) {
                float curAvgTemp = 0;
                float curAvgDepth = 0;
                for ( DiveDataObject dive : diveDataList ) {
                    curAvgTemp += dive.getTemperature();
                    curAvgDepth += dive.getDepth();
                }
                averageDepth = curAvgDepth / diveDataList.size();
                averageTemperature = curAvgTemp / diveDataList.size();
            }
        }
        SharedPreferenceHelper.instance.putFloat( "recent_temperature", averageTemperature );

        savedDiveStatus.setAverageDepthOfLastDiving( averageDepth );
        savedDiveStatus.setLastDivingNumber(diveNumber);
        // The total count grows only when the dive number changed, so a dive resumed within 10
        // minutes is not counted twice.
        if(prevDiveStatus.getLastDivingNumber() != diveNumber){
            long currentTotalDiveCountTemp = prevDiveStatus.getTotalDiveCount();
            savedDiveStatus.setTotalDiveCount(currentTotalDiveCountTemp + 1);
        }
        long currentTotalDiveTimeMilliseconds = prevDiveStatus.getTotalDiveTimeMillisecond();
        // Adds this dive's wall-clock duration to the total, and updates the record depth and the
        // longest dive when beaten.
        savedDiveStatus.setTotalDiveTimeMillisecond( currentTotalDiveTimeMilliseconds + (diveEndMillis - this.diveStartMillis));
        float topDepth = savedDiveStatus.getTopMaxDiveDepth();
        if( topDepth < this.maxDepth ) {
            savedDiveStatus.setTopMaxDiveDepth( this.maxDepth );
        }
        long longestDivingTime = savedDiveStatus.getLongestDiveMillisecond();
        if( longestDivingTime < diveEndMillis - this.diveStartMillis ) {
            savedDiveStatus.setLongestDiveMillisecond( diveEndMillis - this.diveStartMillis );
        }

        // Guests keep only these fields, in preferences under the Guest key.
        if ( isGuest() ) {
            SharedPreferenceHelper mgr = SharedPreferenceHelper.instance;
            mgr.putDate("lastDivingDate", savedDiveStatus.getLastDivingDate(), "Guest");
            mgr.putFloat("averageDepthOfLastDiving", savedDiveStatus.getAverageDepthOfLastDiving(), "Guest");
            mgr.putInt("lastDivingNumber", savedDiveStatus.getLastDivingNumber(), "Guest");
            mgr.putString("tissuePressures", savedDiveStatus.getTissuePressures(), "Guest");
            mgr.putFloat("averageVelocityDuringViolation", savedDiveStatus.getAverageVelocityDuringViolation(), "Guest");
            mgr.putFloat("violationTime", savedDiveStatus.getViolationTime(), "Guest");
            mgr.putDate("allowedFlyDate", savedDiveStatus.getAllowedFlyDate(), "Guest");
        } else {
            DiveStatusSync.getInstance().saveStatus(savedDiveStatus, null);
        }
        if ( resaveSession ) {
            divingSession.getDivingStatus().update(savedDiveStatus);
        }
    }

    ////////LOG SAVING////////////////////////
    ///////////////////////////////////////
    public TripObject currentTrip = null;
    /**
     * Set by saveCloudDive when the dive is confirmed; saveMediaToCloud and saveDiveDataToCloud
     * read it, so it must be set before they run for a signed-in user.
     */
    public LogObject currentLog = null;

    /**
     * Media of the current dive; created by resetDive, and null until resetDive first runs.
     */
    public ArrayList<MediaObject> mediaList;
    public String location = "";
    public SimpleDateFormat dateFormat = null;
    /**
     * True while currentTrip exists only locally; saveCloudDive pushes it and clears the flag, and
     * until then location and title changes go into it.
     */
    public boolean isTripPending;

    /**
     * Per-dive firsts for saveMediaToCloud: the first photo and the first video update their album
     * covers, and the first media of any kind sets the log cover.
     */
    public boolean isFindNewPhotos = false;
    public boolean isFindNewVideo = false;
    public boolean isFirstMedia = false;

    /**
     * Guest path of finishDiving: stores trip, log, samples and media in the local database, then
     * resets.
     */
    public void saveLocalDive() {
        DatabaseManager lm = DatabaseManager.defaultInstance;

        loggingEndDateTime = dateFormat.format(new Date());

        TripAccess tripAccess = lm.tripAccess;
        String startDate = loggingStartDateTime;
        tripAccess.db = tripAccess.helper.getReadableDatabase();
        // A local trip matches when it starts before two days after this dive's start and ends
        // after two days before it, newest first; SQLite's date() turns the start string into a
        // yyyy-MM-dd date, which is compared as text with the stored dates.
        String query = "SELECT * FROM trip WHERE startDate < date(?, '+2 days') AND endDate > date(?, '-2 days')  ORDER BY startDate DESC LIMIT 1";
        SQLiteDatabase db = tripAccess.db;
        TripObject t = null;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(startDate), String.valueOf(startDate)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            t = tripAccess.readTrip(cursor);
        }
        cursor.close();
        tripAccess.db.close();
        if(t == null) {
            t = new TripObject();

            t.setTripID(System.currentTimeMillis());
            t.setTripStartDate(loggingStartDateTime);
            t.setTripEndDate(loggingEndDateTime);
            t.setTripTitle(divingSession.getTripTitle(divingSession.getLatitude(), divingSession.getLongitude()));
            t.setCoverImgFileName("");
            t.setTripLocation(location);
            lm.tripAccess.insertTrip(t);
        } else {
            t.changeDate(loggingEndDateTime, loggingStartDateTime);
            lm.tripAccess.updateTrip(t);
        }

        LogObject log = new LogObject();
        log.setLogID(System.currentTimeMillis());
        log.setLogLongitude(divingSession.getLongitude());
        log.setLogLatitude(divingSession.getLatitude());
        log.setLogLocation(location);

        log.setLogStartDate(loggingStartDateTime);
        log.setLogEndDate(loggingEndDateTime);

        log.setLogDivingTime(getDiveElapsedSeconds() / 60);
        log.setLogMaxDepth(maxDepth);
        log.setLogAvgTemp(averageTemperature);
        log.setLogBottomTemp(bottomTemperature);
        // Visibility is stored as a random whole value from 10 to 29.
        log.setLogVisibility((int)(Math.random() * 20 + 10));
        log.setLogNitroxLevel(divingSession.getNitroxLevel());
        log.setImgCount( mediaList.size() );
        log.setLogTripId(t.getTripID());
        long logID = lm.logAccess.insertLog(log);


        ArrayList<Integer> mediaDiveDataID = new ArrayList<>();

        // Samples are numbered from 1 in list order, and the ids of type 3 and 4 entries are
        // collected in the same order for the media below.
        int index = 1;
        for( DiveDataObject p : diveDataList ) {
            p.setDiveLogId(logID);
            p.setDiveDataDbId(index++);  //Save diveDataID here
            if(p.getType()==4 || p.getType()==3)
                mediaDiveDataID.add(p.getDiveDataDbId());
            lm.diveDataAccess.insertDiveData(p);
        }

        Log.d("DIVING_MANAGER","Should be Same!!! mediaDDID size="+mediaDiveDataID.size()+"  mediaList="+mediaList.size());
        // Save Media data to media databse
        for(int i=0; i<mediaList.size(); ++i ){
            // Media are paired with those ids by position, so the i-th media object must have an
            // i-th photo or video sample.
            MediaObject m=mediaList.get(i);
            m.setDiveDataID(mediaDiveDataID.get(i));
            m.setLogID(logID);
            m.setMediaID(System.currentTimeMillis());
            m.setLocation(location);

            m.setLongitude(divingSession.getLongitude());
            m.setLatitude(divingSession.getLatitude());
            m.setUserID("-1");  //offline

            lm.mediaAccess.insertMedia(m);
        }

        // The lists are cleared before resetDive, which reloads the trip for the next dive.
        diveDataList.clear();
        mediaList.clear();

        resetDive();
        resetSession();
        syncSession();
        isFinishing = false;

        divingSession.showMessage(R.string.diving_finished);
    }

    /**
     * Signed-in path of finishDiving: records the media in SyncDatabase, queues them for upload
     * when auto upload is on, shows a summary and resets. Samples and the log were already written
     * during the dive.
     */
    public final void finishCloudDive() {
        SyncDatabase.getInstance(context).insertMediaList(mediaList);
        if (divingSession.isAutoUploadEnabled()) {
            ArrayList<MediaObject> uploadList = new ArrayList<>();
            // A copy is queued because mediaList is cleared right after.
            uploadList.addAll(mediaList);
            divingSession.queueMediaUpload(uploadList);
        }
        diveDataList.clear();
        mediaList.clear();
        String[] summary = new String[4];
        summary[0] = getDiveElapsedSeconds() / 60 + context.getString(R.string.unit_divetime);
        if (divingSession.isMetricUnit()) {
            summary[1] = (int) maxDepth + "m";
        } else {
            summary[1] = (int) maxDepthFeet + "ft";
        }
        // Average depth is truncated before conversion: 12.7 m becomes 12, shown as ceil(39.37) =
        // 40 ft.
        summary[2] = divingSession.isMetricUnit() ? (int) averageDepth + "m"
                : (int) Math.ceil((int) averageDepth / 0.3048f) + "ft";
        // The average temperature is kept in Celsius and converted to Fahrenheit only for display.
        summary[3] = divingSession.isMetricUnit() ? String.format("%d\u02daC", (int) averageTemperature)
                : String.format("%d\u02daF", (int) AppUtils.toFahrenheit(averageTemperature));
        divingSession.showDiveSummary(summary);
        divingSession.onDiveFinished();
        resetDive();
        resetSession();
        syncSession();
        isFinishing = false;
        divingSession.showMessage(R.string.diving_finished);
    }

    /**
     * Creates a trip dated now that exists only locally; isTripPending makes saveCloudDive push
     * it.
     */
    public final void createTrip() {
        currentTrip = new TripObject();
        currentTrip.setTripID(System.currentTimeMillis());
        currentTrip.setTripStartDate(dateFormat.format( new Date() ));
        currentTrip.setTripEndDate(dateFormat.format( new Date() ));
        currentTrip.setTripTitle(divingSession.getTripTitle(divingSession.getLatitude(), divingSession.getLongitude()));
        currentTrip.setCoverImgFileName("");
        currentTrip.setTripLocation(location);
        isTripPending = true;
    }

    /**
     * Static entry point used by the anonymous callbacks in loadCurrentTrip.
     */
    public static void createTripOf(DivingManager context) {
        context.createTrip();
    }

    /**
     * A guest is anyone without a signed-in user in FirebaseHelper.
     */
    public final boolean isGuest() {
        return FirebaseHelper.getInstance().getCurrentUser() == null;
    }

    /**
     * Signed-in users only, and only while no trip is held. The callback runs later: it scans the
     * returned trips from the last, skips deleted ones, and takes the first trip that spans now,
     * otherwise the trip whose start or end lies closest to now within two days. With no match, a
     * new pending trip is created, as on an error or exception.
     */
    public void loadCurrentTrip() {
        if (isGuest()) {
            return;
        }
        if(currentTrip == null) {
            try {
                FirebaseHelper.getInstance().addChildListener(DbPaths.tripsPath, "tripEndMillisecond", 5,
                        new FirebaseHelper.ValueCallback() {
                            @Override
                            public void onData(DataSnapshot snapshot) {
                                if (snapshot.hasChildren()) {
                                    ArrayList<TripObject> trips = new ArrayList<>();

                                    for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                                        TripObject trip = childSnapshot.getValue(TripObject.class);
                                        trips.add(trip);
                                    }
                                    long currentTime = System.currentTimeMillis();
                                    float minDist = 1.728E08f;   // 2 days in milliseconds
                                    for (int i = trips.size() - 1; i >= 0; i--) {
                                        TripObject trip = trips.get(i);
                                        if (trip.isDeleted()) {
                                            continue;
                                        }
                                        if (trip.getTripStartMillisecond() < currentTime &&
                                                currentTime < trip.getTripEndMillisecond()) {
                                            currentTrip = trip;
                                            break;
                                        }
                                        // Example: a trip that ended 1 day ago (8.64E7 ms) beats
                                        // one that ended 1.5 days ago, and one that ended 3 days
                                        // ago is never chosen.
                                        float temp = Math.min(
                                                (float) Math.abs(currentTime - trip.getTripEndMillisecond()),
                                                (float) Math.abs(currentTime - trip.getTripStartMillisecond()));
                                        if (temp > -1.728E08f && temp < 1.728E08f &&
                                                temp > -minDist && temp < minDist) {
                                            minDist = temp;
                                            currentTrip = trip;
                                        }
                                    }

                                }
                                if (currentTrip == null) {
                                    createTripOf(DivingManager.this);
                                }
                            }

                            @Override
                            public void onError(DatabaseError error) {
                                Log.e("DIVING_MANAGER", error.getMessage(), error.toException());
                                createTripOf(DivingManager.this);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                createTrip();
            }
        }
    }

    /**
     * Runs once, when a dive is confirmed. For signed-in users it pushes a pending trip, writes
     * the trip's start and end values, creates the log with an id from the start time with
     * timezone offset, and applies all of this as one update map. It then writes the first sample,
     * moves pending media in after it, and writes the remaining samples. For guests these writes
     * return at once, but the pending media still join the lists for the local save.
     */
    public final void saveCloudDive() {
        if(!isGuest()) {
            HashMap<String, Object> updates = new HashMap<>();
            if(currentTrip == null) {
                createTrip();
            }
            if(isTripPending) {
                isTripPending = false;
                TripSync.getInstance().setTrip(currentTrip, null);
            }

            currentTrip.changeDate(loggingStartDateTime, loggingStartDateTime);
            TripSync.getInstance().setTripStartValues(currentTrip.getTripID(), currentTrip.getTripStartDate(), currentTrip.getTripStartMillisecond(), updates);
            TripSync.getInstance().setTripEndValues(currentTrip.getTripID(), currentTrip.getTripStartDate(), currentTrip.getTripStartMillisecond(), updates);

            if(!isGuest()) {
                double longitude = divingSession.getLongitude();
                double latitude = divingSession.getLatitude();
                LogObject log = new LogObject();
                log.setLogID(AppUtils.withTimezoneOffset(diveStartMillis));
                log.setLogUid(FirebaseHelper.getInstance().getCurrentUser().getUid());
                log.setLogLocation(location);
                log.setLogStartDate(loggingStartDateTime);
                log.setLogLongitude(longitude);
                log.setLogLatitude(latitude);
                log.setLogVisibility((int)(Math.random() * 20 + 10));
                log.setLogNitroxLevel(divingSession.getNitroxLevel());
                log.setLogTripId(currentTrip.getTripID());
                currentLog = log;
                LogSync.getInstance().saveLogAndTrip(currentLog,updates);
            }
            // The map is applied at the root in one updateChildren call unless
            // FirebaseHelper.overrideActive is set.
            FirebaseHelper.getInstance().init();
            if(!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(updates);
            }
        }

        HashMap<String, Object> updates = new HashMap<>();
        DiveDataObject firstDive = diveDataList.get(0);
        saveDiveDataToCloud(firstDive, updates);
        // addPendingMedia inserts from index 1 and returns the index after the last one, so this
        // loop skips the first sample and the media entries saved by saveMediaToCloud: samples s0
        // and s1 with two pending media become s0, m1, m2, s1, and the loop starts at 3.
        int diveDataListIe = addPendingMedia();
        for( ; diveDataListIe < diveDataList.size(); diveDataListIe++ ) {
            DiveDataObject scanDive = diveDataList.get(diveDataListIe);
            saveDiveDataToCloud(scanDive, updates);
        }

        FirebaseHelper.getInstance().init();
        if(!FirebaseHelper.overrideActive) {
            FirebaseHelper.rootRef.updateChildren(updates);
        }
    }

    /**
     * Each queued media object becomes a sample with its file type, time 0, depth 0 and pressure
     * 1013.25, inserted right after the first sample in queue order, then added to mediaList and
     * saved. Returns 1 when nothing is queued.
     */
    public final int addPendingMedia() {
        synchronized( pendingMediaList ){
            int ret = 1;
            for (MediaObject mediaObj : pendingMediaList) {
                DiveDataObject diveDataObj = new DiveDataObject( mediaObj.getFileType(), temperature, 0.0f, 0.0f, 1013.25f, mediaObj.getFileName(), "");
                addDiveData(diveDataObj, ret);
                mediaList.add(mediaObj);
                saveMediaToCloud(mediaObj, diveDataObj);
                ++ret;
            }
            return ret;
        }
    }


    /**
     * Signed-in users only; needs currentLog and currentTrip. It gathers the media's sample, media
     * record, album and cover changes and the log image count into one update map, applies it,
     * then adds a local sync entry.
     */
    public final void saveMediaToCloud(MediaObject mediaObj,DiveDataObject diveDataObj) {
        if(isGuest()) {
            return;
        }
        HashMap<String, Object> updates = new HashMap<>();
        double longitude = divingSession.getLongitude();
        double latitude = divingSession.getLatitude();

        saveDiveDataToCloud(diveDataObj, updates);

        mediaObj.setLogID(currentLog.getLogID());
        mediaObj.setDiveDataID(diveDataObj.getDiveDataDbId());
        mediaObj.setLocation(this.location);
        mediaObj.setLatitude(latitude);
        mediaObj.setLongitude(longitude);
        mediaObj.setUserID(currentLog.getLogUid());

        if ( !isFindNewPhotos && mediaObj.getMediaType() == MediaObject.MEDIA_DATA_PHOTO ) {
            AlbumAccessManager.getInstance().updateCoverImageFile("photos", mediaObj.getFileName(), updates);
            isFindNewPhotos = true;
        } else if ( !isFindNewVideo && mediaObj.getMediaType() == MediaObject.MEDIA_DATA_VEDIO ) {
            AlbumAccessManager.getInstance().updateCoverImageFile("videos", mediaObj.getFileName(), updates);
            isFindNewVideo = true;
        }
        if (!isFirstMedia) {
            isFirstMedia = true;
            // The cover is the file name with .mp4 replaced by .jpeg, so a video uses its
            // thumbnail and a photo name stays unchanged; the trip cover is only set while still
            // empty.
            String thumbnail = mediaObj.getFileName().replace(".mp4", ".jpeg");
            if(currentTrip.getCoverImgFileName().equals("")) {
                currentTrip.setCoverImgFileName(thumbnail);
                TripSync.getInstance().setCoverImage(currentTrip, updates);
            }
            currentLog.setCoverImgFileName(thumbnail);
            LogSync.getInstance().saveCoverImage(currentLog, updates);
        }
        MediaRecordWriter.getInstance().updateMediaData(mediaObj, updates);

        currentLog.setImgCount(this.mediaList.size());
        LogSync.getInstance().saveImgCount(currentLog, updates);

        FirebaseHelper.getInstance().init();
        if(!FirebaseHelper.overrideActive) {
            FirebaseHelper.rootRef.updateChildren(updates);
        }

        if( mediaObj.getMediaType() == MediaObject.MEDIA_DATA_PHOTO ) {
            // Photos are recorded by file name, videos by their thumb_ jpeg name.
            SyncDatabase.getInstance(context).addMediaEntry(mediaObj.getFileName(), mediaObj.getMediaID(), mediaObj.getLogID());
        } else {
            SyncDatabase.getInstance(context).addMediaEntry("thumb_" + mediaObj.getFileName().replace(".mp4", ".jpeg"), mediaObj.getMediaID(), mediaObj.getLogID());
        }
    }

    /**
     * Signed-in users only. The sample's id is its index in diveDataList at the time of the call.
     * The same map also receives the running average temperature, the trip end and the log
     * statistics.
     */
    public final void saveDiveDataToCloud(DiveDataObject dive, Map<String, Object> updates) {
        if(isGuest()) {
            return;
        }
        dive.setDiveLogId(currentLog.getLogID());
        dive.setDiveDataDbId(diveDataList.indexOf(dive));

        DiveDataSync.getInstance().saveDiveData(dive, updates);

        // update log
        if(diveDataList.size() == 1) {
            averageTemperature = dive.getTemperature();
        } else {
            // Running average over the list size, treating this sample as the newest: a size of 3,
            // an average of 20 and a reading of 17 °C give (2 × 20 + 17) / 3 = 19.
            averageTemperature = (diveDataList.size() - 1) * averageTemperature;
            averageTemperature += dive.getTemperature();
            averageTemperature /= diveDataList.size();
        }
        loggingEndDateTime = dateFormat.format(new Date());

        // update trip
        currentTrip.changeDate(loggingEndDateTime, "");
        TripSync.getInstance().setTripEndValues(currentTrip.getTripID(), currentTrip.getTripEndDate(),
                currentTrip.getTripEndMillisecond(), updates);

        // update log
        currentLog.setLogEndDate(loggingEndDateTime);
        currentLog.setLogDivingTime(getDiveElapsedSeconds() / 60);
        currentLog.setLogMaxDepth(maxDepth);
        currentLog.setLogAvgTemp(averageTemperature);
        currentLog.setLogBottomTemp(bottomTemperature);
        LogSync.getInstance().saveDiveStats(currentLog, updates);
    }

    /**
     * Only a trip not yet pushed takes the new title.
     */
    public void updateTripTitle( double latitude, double longitude ) {
        if ( isTripPending ) {
            currentTrip.setTripTitle(divingSession.getTripTitle(latitude, longitude));
        }
    }

    /**
     * Names the dive place after the nearest dive shop of the position, for the trip, log and
     * media saved from now on; a trip not yet saved also takes the name as its title.
     */
    public void setLocation(double latitude, double longitude) {
        String name = divingSession.getTripTitle(latitude, longitude);
        location = (name != null) ? name : "";
        // Only a pending trip takes the new location; a trip already pushed keeps its own.
        if ( isTripPending ) {
            currentTrip.setTripLocation(location);
        }
        updateTripTitle(latitude, longitude);
    }

    /**
     * Keeps the application context, which outlives any activity that created the manager; the
     * English-locale format is used for every start and end string, including the local trip
     * query.
     */
    public DivingManager(Context context1) {
        context = context1.getApplicationContext();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH );
        divingSession = SessionHolder.getDivingSession();
        isTripPending = false;
    }

    public boolean isDiving() {
        return isDiving;
    }

    /**
     * Sends the dive analytics event with currentLog's figures; any exception is swallowed, so
     * analytics cannot interrupt finishDiving. Stay ratios are each entry's share of the sum of
     * all entries but the last, as percentages, and the housing name is taken from a fixed table
     * by housing index. Afterwards the bundle is replaced and refilled for the next dive.
     */
    public final void logDiveEvent() {
        if(currentLog == null) {
            return;
        }
        try {
            AnalyticsWrapper logger = AnalyticsWrapper.getInstance((Context) null);
            if (logger != null) {
                Bundle backup = logger.bundleFor("DIVING_EVENT_V2");
                backup.putInt("LOG_diving_time", currentLog.getLogDivingTime());
                backup.putInt("LOG_MAX_depth", (int) currentLog.getLogMaxDepth());
                backup.putFloat("LOG_AVG_temperature", currentLog.getLogAvgTemp());
                backup.putFloat("LOG_bottom_temperature", currentLog.getLogBottomTemp());
                backup.putString("LOG_Nitrox_level", "" + (int) currentLog.getLogNitroxLevel());
                backup.putInt("LOG_Img_count", currentLog.getImgCount());

                backup.putBoolean("isNeedToSendEvent", divingSession.isFlagSet());
                long factors[] = logger.bundleFor("DIVING_EVENT_V2").getLongArray("loggingFragmentStayTime");
                float loadFactors[] = null;
                if (factors != null) {
                    loadFactors = new float[factors.length - 1];
                    float totalTime = 0;
                    for (int i = 0; i < factors.length - 1; i++) {
                        totalTime += factors[i];
                    }
                    for (int i = 0; i < loadFactors.length; i++) {
                        loadFactors[i] = factors[i] / totalTime;
                    }
                }
                if (loadFactors != null) {
                    backup.putFloat("STAY_RATIO_DIVECOMPUTER", loadFactors[0]*100);
                    backup.putFloat("STAY_RATIO_PHOTO", loadFactors[1]*100);
                    backup.putFloat("STAY_RATIO_VIDEO", loadFactors[2]*100);
                    backup.putFloat("STAY_RATIO_BACKGROUND", loadFactors[loadFactors.length-1]*100);
                }
                if(divingSession.getHousingCode() == 0){
                    backup.putString("HOUSING_TYPE", "HOUSING_TYPE");
                    logger.firebaseAnalytics.setUserProperty("recent_use_housing","FIRST_DIVEROID");
                } else {
                    String housings[] = {"FIRST_DIVEROID", "DEBUG", "mPac", "", "", "", "", "", "Patima", "", "", "Universial", "Xpoovv"};
                    backup.putString("HOUSING_TYPE", housings[divingSession.getHousingIndex()]);
                    String housing = housings[divingSession.getHousingIndex()];
                    logger.firebaseAnalytics.setUserProperty("recent_use_housing", housing);
                }
                logger.logEvent("DIVING_EVENT_V2", true);
                logger.bundles.put("DIVING_EVENT_V2", new Bundle());
                logger.addOsInfo("DIVING_EVENT_V2");
                logger.fetchDivingStatus("DIVING_EVENT_V2");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Re-entry is blocked by isStopping until resetDive clears it. The unforced path shows a
     * message, logs analytics, blocks the calling thread for 2 s while holding the manager's lock,
     * and starts a cloud upload; a forced finish from saveState skips those steps and the final
     * notifier signal. A dive still in deco is marked as a repeat before the status save, so its
     * fly limit is at least 24 hours. When the session is already saved, nothing is stored and
     * only the reset runs.
     */
    public synchronized void finishDiving(boolean isForenced) {
        if ( isStopping ) return;
        divingSession.setVibrate( true );

        isStopping = true;
        isFinishing = true;

        if (!isForenced) {
            divingSession.showMessage(R.string.diving_finishing);
            logDiveEvent();

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(divingSession.isCloudEnabled()) {
                divingSession.getCloudSession().upload();
            }
        }
        boolean wasSafetyStop = isSafetyStop;
        boolean wasDeepStop = isDeepStopActive;
        if ( this.isDecoMode ) {
            this.isRepeatDive = true;
        }
        if (!divingSession.isSessionSaved()) {
            this.saveDivingStatus(true);
            if ( isGuest() ) {
                saveLocalDive();
            } else {
                finishCloudDive();
            }
        } else {
            resetDive();
            resetSession();
            syncSession();
            isFinishing = false;
            divingSession.showMessage(R.string.diving_finished);
        }

        // Media queued before a confirmed dive do not carry over to the next dive.
        synchronized(pendingMediaList) {
            pendingMediaList.clear();
        }

        divingSession.setVibrate( false );
        if ( !isForenced && SessionHolder.getNotifier() != null ) {
            SessionHolder.getNotifier().sendSettings(2, true);
        }
    }

    /**
     * Static entry point used by the callbacks in resumeFromIntent.
     */
    public static void restoreFromIntentOf(DivingManager context, Intent intent) {
        context.restoreFromIntent(intent);
    }

    /**
     * Same as resumeFromIntent.
     */
    public boolean restoreState(Intent intent) {
        return resumeFromIntent(intent);
    }

    /**
     * Returns false unless the state was saved during a dive. Otherwise it mutes the clock and
     * data adds, then loads trip, log, samples and media asynchronously. restoreFromIntent runs
     * after the media query or on the first error, while the trip and log callbacks may arrive at
     * any time; the method returns true before any data has arrived.
     */
    public boolean resumeFromIntent(Intent intent) {
        if ( !intent.getBooleanExtra("isDivingStart", false) ) {
            return false;
        }

        final long tripID = intent.getLongExtra("tripID", 0);
        final long logID = intent.getLongExtra("logID", 0);

        isRestoring = true;

        TripSync.getInstance().listenToTrip(tripID, new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot snapshot) {
                DivingManager.this.currentTrip = snapshot.getValue(TripObject.class);
            }

            @Override
            public void onError(DatabaseError error) {
            }
        });

        LogSync.getInstance().loadLog(tripID, logID, new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot snapshot) {
                DivingManager.this.currentLog = snapshot.getValue(LogObject.class);
            }

            @Override
            public void onError(DatabaseError error) {
            }
        });

        DiveDataSync.getInstance().loadDivesOfLog(logID, new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot snapshot) {
                // Restored samples are appended in snapshot order to whatever the list already
                // holds.
                for (DataSnapshot diveSnapshot : snapshot.getChildren()) {
                    DiveDataObject dive = diveSnapshot.getValue(DiveDataObject.class);
                    Log.d("DIVING_MANAGER",""+dive.getDiveDataDbId());
                    DivingManager.this.diveDataList.add(dive);
                }

                MediaRecordWriter.getInstance().queryByLogId(logID, new FirebaseHelper.ValueCallback() {
                    @Override
                    public void onData(DataSnapshot mediaSnapshot) {
                        for (DataSnapshot childSnapshot : mediaSnapshot.getChildren()) {
                            MediaObject media = childSnapshot.getValue(MediaObject.class);
                            // Deleted media and media with id 0 are not restored.
                            if (media.isDeleted() || media.getMediaID() == 0) {
                                continue;
                            }
                            DivingManager.this.mediaList.add(media);
                        }
                        restoreFromIntentOf(DivingManager.this, intent);
                    }

                    @Override
                    public void onError(DatabaseError error) {
                        restoreFromIntentOf(DivingManager.this, intent);
                    }
                });
            }

            @Override
            public void onError(DatabaseError error) {
                restoreFromIntentOf(DivingManager.this, intent);
            }
        });
        return true;
    }

    /**
     * Stores only the flag and returns false when not diving. Otherwise it stores the clock,
     * surface, stop and maximum depth state plus the trip and log ids, then ends the dive here
     * through the forced finish.
     */
    public boolean saveState(Intent intent)
    {
        intent.putExtra("isDivingStart", isDiving );
        if ( !isDiving ) {
            return false;
        }
        intent.putExtra("isSurfacePressureSamplingCompleted",isSurfacePressureSampled);
        intent.putExtra("altitude",altitude);
        intent.putExtra("surfaceHpaPressure", surfaceHpaPressure);
        // Keeping pastSystemTimeMillis means the first tick after restoring adds all wall time
        // since the last tick before saving, including the time in between.
        intent.putExtra("startSystemTimeSaved",startSystemTimeSaved);
        intent.putExtra("pastSystemTimeMillis",pastSystemTimeMillis);
        intent.putExtra("systemWorkingTimeMillis",systemWorkingTimeMillis);
        intent.putExtra("divingStartTime",divingStartTime);
        intent.putExtra("lastSafetyStopEndTime",lastSafetyStopEndTime);
        intent.putExtra("safetyStopDuration",safetyStopDuration);
        intent.putExtra("DivingManagerisSafetyStop",isSafetyStop);
        intent.putExtra("loggingStartDateTime",loggingStartDateTime);
        intent.putExtra("maxDepthFeet",maxDepthFeet);
        intent.putExtra("maxDepth",maxDepth);
        intent.putExtra("bfTissueCalculationDepthFeet",tissueCalculationDepthFeet);
        intent.putExtra("isLoggingStart",isLoggingStart);
        intent.putExtra("startMillisecond",diveStartMillis);
        intent.putExtra("endMillisecond",diveEndMillis);
        intent.putExtra("isFindNewPhotos",isFindNewPhotos);
        intent.putExtra("isFindNewVideo",isFindNewVideo);
        intent.putExtra("isFirstMedia",isFirstMedia);

        if(currentTrip != null) {
            intent.putExtra("tripID", currentTrip.getTripID());
        }
        if(currentLog != null) {
            intent.putExtra("logID", currentLog.getLogID());
        }
        finishDiving(true);
        return true;
    }
    /**
     * Overwrites static and dive fields from the Intent, then always marks the dive as running and
     * lifts isRestoring so readings flow again. Missing extras fall back to 0, false or null; a
     * missing surface pressure leaves 0 hPa.
     */
    public final void restoreFromIntent(Intent intent)
    {
        isDiving = intent.getBooleanExtra("isDivingStart",false);
        isSurfacePressureSampled = intent.getBooleanExtra("isSurfacePressureSamplingCompleted",false);
        altitude = intent.getFloatExtra("altitude",0);
        surfaceHpaPressure = intent.getFloatExtra("surfaceHpaPressure",0);
        startSystemTimeSaved = intent.getBooleanExtra("startSystemTimeSaved",false);
        pastSystemTimeMillis = intent.getLongExtra("pastSystemTimeMillis",0);
        systemWorkingTimeMillis = intent.getDoubleExtra("systemWorkingTimeMillis",0);
        divingStartTime = intent.getFloatExtra("divingStartTime",0);
        lastSafetyStopEndTime = intent.getFloatExtra("lastSafetyStopEndTime",0);
        safetyStopDuration = intent.getIntExtra("safetyStopDuration",0);
        isSafetyStop = intent.getBooleanExtra("DivingManagerisSafetyStop",false);
        loggingStartDateTime = intent.getStringExtra("loggingStartDateTime");
        maxDepthFeet = intent.getFloatExtra("maxDepthFeet",0);
        maxDepth = intent.getFloatExtra("maxDepth",0);
        tissueCalculationDepthFeet = intent.getFloatExtra("bfTissueCalculationDepthFeet",0);
        isLoggingStart = intent.getBooleanExtra("isLoggingStart",false);
        diveStartMillis = intent.getLongExtra("startMillisecond",0);
        diveEndMillis = intent.getLongExtra("endMillisecond",0);
        isFindNewPhotos = intent.getBooleanExtra("isFindNewPhotos",false);
        isFindNewVideo = intent.getBooleanExtra("isFindNewVideo",false);
        isFirstMedia = intent.getBooleanExtra("isFirstMedia",false);

        isDiving = true;
        isRestoring = false;
    }
}
