/*
 * Hosts the video-mode screen and watches the linear-acceleration sensor to tell when the device
 * has been still. onCreateView inflates the layout, publishes its surface view through a static
 * field, and resolves the session and sensors. startSensing registers the listener, clears the
 * motion history and builds the ring and fade Runnables that startRadiusAnimation and
 * startAlphaAnimation later post, so it must run first. The active flag, cleared by stopSensing,
 * gates both animations and redrawVideo. After more than a second of low change in recent
 * acceleration magnitudes, the session is told no motion is detected.
 */
package com.vallerix.divecomputer.android.diving;

import app.session.SessionHolder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.login.AppUtils;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.customViews.AnimationView;
import com.vallerix.divecomputer.android.diving.customViews.VideoSurfaceView;
import com.vallerix.divecomputer.android.diving.customViews.VideoView;

public class VideoMode extends Fragment
        implements SensorEventListener {

    /**
     * Static, so getSurfaceHolder reflects the surface view of the most recently created instance
     * and returns null until one exists.
     */
    public static VideoSurfaceView surfaceView;

    public static SurfaceHolder getSurfaceHolder() {
        if (surfaceView != null) {
            return surfaceView.getHolder();
        } else {
            return null;
        }
    }

    public VideoView videoView = null;
    public AnimationView animationView = null;
    public boolean active = false;
    public SensorManager sensorManager;
    public Sensor motionSensor;
    public float outerRadius = 0;
    public float innerRadius = 0;
    public Runnable radiusAnimator = null;
    public Handler ringHandler;
    public float maxRadius, minRadius, radiusFrameDelay, radiusThreshold, radiusStep;
    public float alphaFrameDelay;
    public Handler alphaHandler;
    public float maxAlpha = 60;
    public float minAlpha = 0;
    public float alphaStep = 0;
    public float currentAlpha = 0;
    public Runnable alphaFader = null;
    public float lastStillTime = 0;
    public boolean isStill = true;
    public boolean motionTriggered = false;
    public float[] magnitudeHistory;
    public int sampleIndex = 0;
    public float lastSum = 0;
    public float scaleFactor = 0;
    public SharedDivingSession session;

    /**
     * Each lookup runs only while its field is unset, so the calls from onCreateView and
     * startSensing reuse the first results; a session scale factor of 0 is replaced by 1.
     */
    public void initSensors(Context context) {
        if (sensorManager == null)
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (motionSensor == null) {
            motionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        }
        if (scaleFactor == 0) {
            scaleFactor = SessionHolder.getDivingSession().getScaleFactor();
            if (scaleFactor == 0) {
                scaleFactor = 1.0f;
            }
        }
    }

    public void startSensing(Context context) {
        initSensors(context);
        lastStillTime = 0;
        lastSum = 0;
        sampleIndex = 0;
        if (sensorManager != null) {
            // The last argument is the sampling period in microseconds, which the system treats as
            // a hint.
            sensorManager.registerListener(this, motionSensor, 500);
        }
        magnitudeHistory = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        active = true;
        setupAlphaAnimation();
        setupRadiusAnimation();
    }

    public void startVideo() {
        if (videoView != null) {
            videoView.releaseBatteryCover();
        }
    }

    public void startRadiusAnimation() {
        if (ringHandler == null) {
            ringHandler = new Handler();
        } else {
            // Drops any pending post of the current radiusAnimator before restarting from the
            // outer edge.
            ringHandler.removeCallbacks(radiusAnimator);
        }
        innerRadius = 0;
        outerRadius = 80;
        ringHandler.post(radiusAnimator);
    }

    public void setupRadiusAnimation() {
        maxRadius = 80;
        minRadius = 0;
        radiusFrameDelay = 20;
        radiusThreshold = (maxRadius - minRadius) / 2;
        // With these values the threshold is 40 and the step 2, so a run started by
        // startRadiusAnimation moves inner up from 0 and outer down from 80 by 2 every 20 ms; on
        // the 20th frame both reach 40, are reset to 0, and the chain stops without reposting.
        radiusStep = radiusThreshold / radiusFrameDelay;
        outerRadius = 0;
        innerRadius = 0;
        radiusAnimator = new Runnable() {
            @Override
            public void run() {
                // When inactive the frame neither draws nor reposts, so stopSensing ends this
                // chain and the fade chain alike.
                if (active) {
                    innerRadius += radiusStep;
                    outerRadius -= radiusStep;
                    if (innerRadius >= radiusThreshold || outerRadius <= radiusThreshold) {
                        innerRadius = 0;
                        outerRadius = 0;
                    } else {
                        ringHandler.postDelayed(this, (long) radiusFrameDelay);
                    }
                    animationView.setInnerRadius(innerRadius);
                    animationView.setOuterRadius(outerRadius);
                    animationView.invalidate();
                }
            }
        };
    }

    public void setupAlphaAnimation() {
        alphaFrameDelay = 20;
        maxAlpha = 90;
        minAlpha = 0;
        // alphaStep is 90 / 20 = 4.5, so a fade started at 90 reaches 0 on its twentieth frame,
        // spaced 20 ms apart, where it is clamped and stops reposting.
        alphaStep = maxAlpha / alphaFrameDelay;
        currentAlpha = 0;
        alphaFader = new Runnable() {
            @Override
            public void run() {
                if (active) {
                    currentAlpha -= alphaStep;
                    if (currentAlpha > minAlpha) {
                        alphaHandler.postDelayed(this, (long) alphaFrameDelay);
                    } else {
                        currentAlpha = 0;
                    }
                    animationView.setBackgroundAlpha((int) currentAlpha);
                    animationView.invalidate();
                }
            }
        };
    }

    public void startAlphaAnimation() {
        if (alphaHandler == null) {
            alphaHandler = new Handler();
        } else {
            alphaHandler.removeCallbacks(alphaFader);
        }
        currentAlpha = maxAlpha;
        alphaHandler.post(alphaFader);
    }

    public void stopSensing() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        active = false;
    }

    public void redrawVideo() {
        if (active && videoView != null) {
            videoView.invalidate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.diving_video_mode, container, false);
        surfaceView = v.findViewById(R.id.videoSurfaceView);
        surfaceView.ensureSession();
        videoView = v.findViewById(R.id.video_view);
        animationView = v.findViewById(R.id.animation_view);
        session = SessionHolder.getDivingSession();
        // Resolves sensors early so startSensing finds them ready; the listener is registered only
        // in startSensing.
        initSensors(container.getContext());
        return v;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!session.isDiving() || session.isVideoActive()) {
            if(event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                float squareSum = 0;
                for (float axis : event.values) {
                    squareSum += Math.pow(axis, 2);
                }
                //sqrt
                float magnitude = (float) Math.sqrt(squareSum);
                magnitudeHistory[sampleIndex++] = magnitude;
                sampleIndex %= magnitudeHistory.length;
                float sum = 0;
                for (float value : magnitudeHistory) {
                    sum += value;
                }
                // Consecutive sums differ only in the slot just overwritten, so difference equals
                // the change between the new magnitude and the one it replaced ten samples
                // earlier; replacing 0.2 with 1.5 gives 1.3, which counts as movement.
                float difference = Math.abs(lastSum - sum);
                lastSum = sum;
                // Moving turns still as soon as a change stays below 1.0, stamping the time; still
                // turns moving on a change of 1.0 or more and re-arms the trigger.
                if (! isStill) {
                    if (difference < 1.0) {
                        isStill = true;
                        lastStillTime = AppUtils.elapsedSeconds();
                    }
                }
                else {
                    if (difference >= 1.0) {
                        isStill = false;
                        motionTriggered = false;
                    } else {
                        // The report fires once per still period, after more than one second of
                        // stillness; since startSensing resets lastStillTime to 0, the timing is
                        // measured from zero until the first moving-to-still change.
                        if (! motionTriggered && ((AppUtils.elapsedSeconds() - lastStillTime) > 1.0)) {
                            motionTriggered = true;
                            SessionHolder.getDivingSession().setMotionDetected(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
