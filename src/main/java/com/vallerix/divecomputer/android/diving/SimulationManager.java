/*
 * Plays a synthetic dive profile into the shared diving session, whose reference the constructor
 * fetches once. When called with seeking 0, setPlaying rebuilds the list of depth samples and
 * restarts at sample 0. A Handler-driven ticker then feeds one sample every 500 ms to applySample
 * and wraps back to the first sample at the end. Index, handler and ticker survive a pause, so
 * playing again with a nonzero seeking value resumes from the sample where the ticker stopped.
 */
package com.vallerix.divecomputer.android.diving;

import app.session.SessionHolder;

import android.os.Handler;

import java.util.ArrayList;

public class SimulationManager {
    public Handler handler = null;
    public Runnable ticker = null;
    public int index = 0;
    public ArrayList<SimulationData> dataPoints;
    public SharedDivingSession session = null;

    public SimulationManager() {
        session = SessionHolder.getDivingSession();
    }

    public class SimulationData {
        public float depth;
        public float temperature;
        public float pressure;

        /**
         * The fourth argument is accepted but not stored.
         */
        public SimulationData(float d, float t, float p, float ignored) {
            depth = d;
            temperature = t;
            pressure = p;
        }
    }

    public void setPlaying(boolean play, int seeking) {
        if (play) {
            if (seeking == 0) {
                DebugConstant.setDebugLevel(30);
                session.setMode(1);
                this.index = 0;
                dataPoints = new ArrayList<>();
                // cheap approximation of a profile
                int[] points = {10, 20, 30, 40, 50, 25, 24, 12, 12, 3, 3, 0};
                int minutes = 120;
                // m is the number of one-per-tick samples in each segment: 120 / 12 = 10, so the
                // twelve segments give 120 ramp samples, and with the seven trailing zeros the
                // list holds 127.
                int m = minutes / points.length;
                float slope;
                float runningDepth = 0;
                for (int point : points) {
                    // The slope is recomputed from the current running depth, so each segment
                    // starts where the last one ended; for the first, (10 - 0) / 10 = 1 yields
                    // depths 0 through 9 and leaves runningDepth at 10.
                    slope = (point - runningDepth) / m;
                    for (int x = 0; x < m; x++) {
                        dataPoints.add(new SimulationData(runningDepth, 23, 10, 278));
                        runningDepth += slope;
                    }
                }
                //extra zero depths at the end of the profile
                dataPoints.add(new SimulationData(0, 23, 10, 278));
                dataPoints.add(new SimulationData(0, 23, 10, 278));
                dataPoints.add(new SimulationData(0, 23, 10, 278));
                dataPoints.add(new SimulationData(0, 23, 10, 278));
                dataPoints.add(new SimulationData(0, 23, 10, 278));
                dataPoints.add(new SimulationData(0, 23, 10, 278));
                dataPoints.add(new SimulationData(0, 23, 10, 278));
            }
            if (handler != null) {
                handler.removeCallbacks(ticker);
            }
            handler = new Handler();
            ticker = new Runnable() {
                @Override
                public void run() {
                    session.applySample(dataPoints.get(index).depth, dataPoints.get(index).temperature, dataPoints.get(index).pressure);
                    if (++index == dataPoints.size()) {
                        index = 0;
                    }
                    // Re-posting itself every 500 ms keeps the tick running; calling
                    // setPlaying(true, ...) again removes the earlier ticker before starting anew.
                    handler.postDelayed(this, 500);
                }
            };
            handler.postDelayed(ticker, 500);
        } else {
            if (handler != null) {
                handler.removeCallbacks(ticker);
            }
        }
    }
}
