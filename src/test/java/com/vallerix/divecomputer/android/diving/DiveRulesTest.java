/*
 * Robolectric tests of the dive rules, run against the SharedDivingSession that DivingActivity
 * puts in SessionHolder when opened with connection type 1. Each test starts from a new config and
 * a faked last known GPS fix, and resetStatics is called on the manager. Helpers then either set
 * the static clock fields and feed pressure samples through updateSensorData, or write depth and
 * elapsed time straight into the manager before calling a single rule check. The session and the
 * DivingManager statics outlive each test, so a test that leaves extra state behind resets it
 * itself.
 */
package com.vallerix.divecomputer.android.diving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import app.session.SessionHolder;

import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.vallerix.divecomputer.android.Objects.DivingStatusObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dive computer's rules, on the session a diving screen (Bluetooth mini) holds. */
@RunWith(RobolectricTestRunner.class)
public class DiveRulesTest {
    private SharedDivingSession session;
    private DivingManager manager;

    @Before
    public void openDivingScreen() {
        // A new ConfigObject keeps settings from carrying over between tests.
        DiveroidApplication.Companion.setConfig(new ConfigObject());
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(9.9482);
        here.setLongitude(123.3701);
        // The fix has to be in place before the activity is built so the session picks it up as
        // the dive site.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DivingActivity.class).putExtra("ConnectionType", 1);
        Robolectric.buildActivity(DivingActivity.class, intent).setup();
        session = SessionHolder.getDivingSession();
        manager = session.mDivingManager;
        // Static DivingManager fields outlive each test instance, so they are cleared before every
        // test.
        manager.resetStatics();
    }

    // The dive clock, in seconds of working time.
    private void clock(float seconds) {
        // Time moves only when a test calls clock, and the seconds value goes straight into the
        // working time field.
        DivingManager.startSystemTimeSaved = true;
        DivingManager.pastSystemTimeMillis = System.currentTimeMillis();
        DivingManager.systemWorkingTimeMillis = seconds;
    }

    private void sample(float bar) {
        // Sends one reading down the same path as live sensor data, with the other two arguments
        // held fixed.
        session.updateSensorData(bar, 20, 100);
    }

    private void surface() {
        // Six readings at sea level pressure are enough to fix the surface pressure before any
        // descent sample.
        for (int i = 0; i < 6; i++) sample(1.013f);
    }

    // The diver at a depth (m) at a time (s of the dive clock).
    private void at(float depth, float seconds) {
        // Skips the pressure conversion, so a single rule method can be checked at an exact depth
        // and time.
        manager.depth = depth;
        manager.elapsedTime = seconds;
    }

    @Test
    public void theSurfacePressureIsTheMeanOfTheMiddleThreeOfFiveSamples() {
        // Sorted, these are 1.010, 1.011, 1.012, 1.013 and 1.050, and the middle three average
        // 1.012 bar, or 1012 hPa.
        for (float bar : new float[]{1.050f, 1.010f, 1.013f, 1.011f, 1.012f}) sample(bar);
        assertEquals(1012f, DivingManager.surfaceHpaPressure, 0.01f);
    }

    @Test
    public void aDescentCountsAsADiveAfter10sAt1_5mOrDeeperAndNotBefore() {
        surface();
        clock(0);
        // 0.8 m starts logging, 2 m at 9 s is still short of 10 s, and at 11.5 s the dive counts,
        // with its time read as 11.
        sample(manager.depthToPressure(0.8f, 20, false));
        clock(9);
        sample(manager.depthToPressure(2f, 20, false));
        assertFalse(session.isDiving());
        clock(11.5f);
        sample(manager.depthToPressure(2f, 20, false));
        assertTrue(session.isDiving());
        assertEquals(2f, session.getDepth(), 0.05f);
        assertEquals(11, session.getDiveTime());
    }

    @Test
    public void theNoDecoLimitShortensWithDepth() {
        surface();
        RGBMOCM model = session.getTissueModel();
        // decoStopTime takes feet, so 18 m becomes about 59.1 ft and 30 m about 98.4 ft.
        int at18 = model.decoStopTime(18 / 0.3048f), at30 = model.decoStopTime(30 / 0.3048f);
        assertTrue(at18 + " > " + at30, at18 > at30 && at30 > 0);
    }

    @Test
    public void aFastAscentOnTheLastDiveShortensTheNextDivesNoDecoLimit() {
        RGBMOCM model = session.getTissueModel();
        // the second dive 20 minutes after a first one of 20 m average depth
        model.setup(20, 0, 20, 20, 2, 21, new DivingStatusObject(), 0);
        int calm = model.decoStopTime(30 / 0.3048f);
        DivingStatusObject fast = new DivingStatusObject();
        // The two setups differ only in this recorded ascent violation on the previous dive.
        fast.setViolationTime(20);
        fast.setAverageVelocityDuringViolation(60);
        model.setup(20, 0, 20, 20, 2, 21, fast, 0);
        int fastAscent = model.decoStopTime(30 / 0.3048f);
        assertTrue(calm + " > " + fastAscent, calm > fastAscent);
    }

    @Test
    public void deeperThan40mRaisesTheCriticalDepthAlarmWhichHolds3sAfterRising() {
        // The alarm is raised at 41 m and is still on 2 s after rising to 30 m, but off after 3 s.
        at(41, 100);
        manager.checkCriticalDepth();
        assertTrue(session.isCriticalDepth());
        at(30, 102);
        manager.checkCriticalDepth();
        assertTrue(session.isCriticalDepth());
        at(30, 103);
        manager.checkCriticalDepth();
        assertFalse(session.isCriticalDepth());
    }

    @Test
    public void risingFasterThanHalfAFootASecondOverFiveSamplesIsAFastAscent() {
        manager.divingStartTime = 0;
        for (int t = 0; t < 10; t++) {
            clock(t);
            // The first five samples hold 100 ft, so there is no alarm at t=4, while by t=9 the
            // window covers the 20 ft rise, far above 0.5 ft/s.
            manager.depthFeet = t < 5 ? 100 : 80;
            manager.checkFastAscent();
            if (t == 4) assertFalse(session.isSlowDown());
        }
        assertTrue(session.isSlowDown());
    }

    @Test
    public void aFastAscentKeptUpOverTheNextFiveSamplesStaysAFastAscent() {
        manager.divingStartTime = 0;
        for (int t = 0; t < 15; t++) {
            clock(t);
            // A steady 4 ft/s rise keeps each five-sample window fast, so both t=9 and t=14 flag.
            manager.depthFeet = 100 - 4 * t;
            manager.checkFastAscent();
            if (t == 9 || t == 14) assertTrue("t=" + t, session.isSlowDown());
        }
        // The session outlives this test, so the ascent windows start afresh for the next one.
        manager.resetDive();
    }

    @Test
    public void theSafetyStopIsArmedAt10mAndDoneAfter3MinutesBetween3_5And6_5m() {
        // Below 10 m arms the stop, and 5 m lies inside 3.5 to 6.5 m, so 281 − 100 = 181 s at 5 m
        // completes it.
        at(12, 0);
        manager.updateSafetyStop();
        assertTrue(session.isSafetyStop());
        at(5, 100);
        manager.updateSafetyStop();
        at(5, 281);
        manager.updateSafetyStop();
        assertFalse(session.isSafetyStop());
    }

    @Test
    public void aSafetyStopLeftForTheSurfaceEndsAfter3MinutesThere() {
        at(12, 0);
        manager.updateSafetyStop();
        at(5, 100);
        manager.updateSafetyStop();
        // Measured from 110 s at 1 m, the stop is still on at 90 s and off at 181 s.
        at(1, 110);
        manager.updateSafetyStop();
        at(1, 200);
        manager.updateSafetyStop();
        assertTrue(session.isSafetyStop());
        at(1, 291);
        manager.updateSafetyStop();
        assertFalse(session.isSafetyStop());
    }

    @Test
    public void theSavedTissuePressuresKeepEveryDigit() {
        surface();
        manager.saveDivingStatus(true);
        float[] pressures = session.getTissueModel().getNextTissuePressures();
        String[] saved = session.getDivingStatus().getTissuePressures().split(",");
        assertEquals(pressures.length, saved.length);
        // Matching the last entry against Float.toString shows the saved string was not rounded.
        assertEquals(Float.toString(pressures[pressures.length - 1]), saved[saved.length - 1]);
    }

    @Test
    public void theDescentSpeedIsTheDepthGainedOverTheLastEightSamplesPerMinute() {
        manager.divingStartTime = 0;
        for (int i = 0; i < 10; i++) {
            // The samples are 6 s apart and 1 m deeper each time, and the last eight gain 7 m in
            // 42 s, which is 10 m/min, or −10 as an ascent rate.
            clock(i * 6);
            manager.depth = i;
            manager.updateAscentRate();
        }
        assertEquals(10f, session.getDescentSpeed(), 0.01f);
        assertEquals(-10f, session.getAscentRate(), 0.01f);
    }

    @Test
    public void theDiveSiteIsWhereThePhoneLastKnewItselfToBe() {
        assertEquals(9.9482, session.getLatitude(), 1e-6);
        assertEquals(123.3701, session.getLongitude(), 1e-6);
        assertEquals("Diving in Moalboal", manager.location);
    }

    @Test
    public void aDipThatComesBackAbove0_2mBeforeTheDiveIsConfirmedIsDiscarded() {
        surface();
        clock(0);
        // The dip to 0.1 m at 5 s comes before the 10 s confirmation, so logging stops and no dive
        // data is kept.
        sample(manager.depthToPressure(0.8f, 20, false));
        assertTrue(manager.isLoggingStart);
        clock(5);
        sample(manager.depthToPressure(0.1f, 20, false));
        assertFalse(manager.isLoggingStart);
        assertFalse(session.isDiving());
        assertTrue(session.getDiveData().isEmpty());
    }
}
