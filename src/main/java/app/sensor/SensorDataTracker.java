package app.sensor;

import android.os.SystemClock;

/**
 * Keeps track of the sensor packets received from the Bluetooth mini device: how many arrived and
 * when the last one did.
 */
public final class SensorDataTracker {

    /**
     * Packets received since the process started.
     */
    public static volatile long receivedCount = 0;

    /**
     * SystemClock.elapsedRealtime() of the last packet, 0 before the first.
     */
    public static volatile long lastReceivedTime = 0;

    private SensorDataTracker() {
    }

    /**
     * Called once per sensor packet.
     */
    public static synchronized void onDataReceived() {
        receivedCount++;
        lastReceivedTime = SystemClock.elapsedRealtime();
    }
}
