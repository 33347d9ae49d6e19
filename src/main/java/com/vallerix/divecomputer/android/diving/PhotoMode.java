/*
 * Runs the dive computer's photo screen, where device motion drives the interface. The fragment
 * inflates the camera, photo and animation views, then `startSensing` registers for linear
 * acceleration and, when `accelerometerEnabled` is set, for the accelerometer. `onSensorChanged`
 * feeds both streams: accelerometer tilt is filtered and accumulated to step the past-photo list
 * one item at a time. Linear-acceleration magnitudes drive a still/moving state machine that calls
 * `onDeviceSteady(false)` on the diving session once per still period. The ring and fade
 * animations run as self-reposting runnables on handlers and stop when `running` is cleared by
 * `stopSensing`.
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
import android.transition.Fade;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.login.AppUtils;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.customViews.AnimationView;
import com.vallerix.divecomputer.android.diving.customViews.CameraSurfaceView;
import com.vallerix.divecomputer.android.diving.customViews.PhotoView;
import com.vallerix.divecomputer.utils.ZoomCenterCardLayoutManager;

public class PhotoMode extends Fragment implements SensorEventListener
{

    public SensorManager        sensorManager;
    public Sensor               linearSensor;
    public Sensor               accelerometer;
    public SharedDivingSession  session;
    public ViewGroup            rootView;
    public static CameraSurfaceView cameraView;
    public PhotoView            photoView;
    public RecyclerView         photoList;
    /**
     * Maps each `Surface` rotation constant to a degree value, filled once in the static block
     * below.
     */
    public static final SparseIntArray rotationByIndex;

    public AnimationView animationView = null;
    public Handler       ringHandler;
    public boolean     running              = false;
    public float       outerRadius          = 0;
    public float       innerRadius          = 0;
    public Runnable    ringRunnable         = null;
    public float       ringMaxRadius;
    public float       ringMinRadius;
    public float       ringMidRadius;
    public float       ringDelta;
    public float       ringStep;
    public Handler     alphaHandler;
    public float       maxAlpha             = 60.0f;
    public float       minAlpha             = 0.0f;
    public float       alphaDelta           = 0.0f;
    public float       alphaStep;
    public float       alpha                = 0;
    public Runnable    alphaRunnable        = null;

    public float       lastStillTime = 0;
    public boolean     isStill       = true;
    public boolean     shakeTriggered = false;

    private static final float SHAKE_SENSITIVITY = 1.0f;
    public int         historyIndex         = 0;
    public float       lastMagnitudeSum     = 0.0f;
    public float[]     magnitudeHistory;
    public float scale                  = 0.f;

    static
    {
        rotationByIndex = new SparseIntArray();
        rotationByIndex.append(Surface.ROTATION_0, 90);
        rotationByIndex.append(Surface.ROTATION_90, 0);
        rotationByIndex.append(Surface.ROTATION_180, 270);
        rotationByIndex.append(Surface.ROTATION_270, 180);

    }

    public PhotoMode()
    {
    }

    /**
     * Each lookup happens only while its field is still null or zero, so repeated calls keep the
     * existing manager, sensors and scale.
     */
    public void initSensors(Context context)
    {
        if (sensorManager == null)
        {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (linearSensor == null)
        {
            linearSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        }
        if (accelerometer == null)
        {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (scale == 0.f)
        {
            // A session scale of 0 is replaced by 1, so `scale` is never left at zero after this
            // block.
            scale = SessionHolder.getDivingSession().getScale();
            if (scale == 0.f)
            {
                scale = 1.f;
            }
        }
    }

    public void startSensing(Context context)
    {
        // Must come first, because registration below needs `sensorManager` and the sensor fields.
        initSensors(context);

        lastStillTime = AppUtils.elapsedSeconds();
        lastMagnitudeSum = 0;
        historyIndex = 0;

        // sampling period in microseconds
        if (sensorManager != null)
        {
            sensorManager.registerListener(this, linearSensor, 500);
        }
        // The accelerometer, which feeds list scrolling, is only registered when
        // `accelerometerEnabled` was set before this call.
        if (accelerometerEnabled && sensorManager != null)
        {
            sensorManager.registerListener(this, accelerometer, 500);
        }

        // Ten slots form a ring buffer of recent motion magnitudes, cleared on every start so
        // earlier sessions do not affect the first differences.
        magnitudeHistory = new float[] { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
        isStill = true;
        shakeTriggered = false;
        running = true;
        // Both runnables are rebuilt here, so the `start...Animation` methods only work after
        // `startSensing` has run at least once.
        initAlphaAnimation();
        initRingAnimation();
    }

    public void refreshPhotoView()
    {
        if (photoView != null)
        {
            photoView.recycleBitmaps();
        }
    }

    /**
     * Any queued run is removed first, so a restart never leaves two copies of the runnable
     * animating at once.
     */
    public void startRingAnimation()
    {
        if (ringHandler == null)
        {
            // A `Handler` built without arguments binds to the calling thread's looper.
            ringHandler = new Handler();
        }
        else
        {
            ringHandler.removeCallbacks(ringRunnable);
        }
        innerRadius = ringMinRadius;
        outerRadius = ringMaxRadius;
        ringHandler.post(ringRunnable);
    }

    /**
     * With these values the midpoint is 40 and each step moves 2 units. Starting from inner 0 and
     * outer 80, the radii meet after 20 runs spaced 20 ms apart, which takes about 400 ms. Both
     * radii are then reset to 0.
     */
    public void initRingAnimation()
    {
        ringMaxRadius = 80.0f;
        ringMinRadius = 0.0f;
        ringStep = 20.0f;
        ringMidRadius = (ringMaxRadius - ringMinRadius) / 2.0f;
        ringDelta = ringMidRadius / ringStep;
        outerRadius = 0;
        innerRadius = 0;
        // inner and outer radii move toward each other until they meet in the middle
        ringRunnable = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    innerRadius += ringDelta;
                    outerRadius -= ringDelta;
                    if (innerRadius >= ringMidRadius || outerRadius <= ringMidRadius) {
                        innerRadius = 0;
                        outerRadius = 0;
                    } else {
                        ringHandler.postDelayed(this, (long) ringStep);
                    }
                    animationView.setInnerRadius(innerRadius);
                    animationView.setOuterRadius(outerRadius);
                    animationView.invalidate();
                }
            }
        };
    }

    public void initAlphaAnimation()
    {
        // The fade delta is 255/14, about 18.2 per tick. Ticks are 14 ms apart, so a fade from 255
        // reaches 0 in about 14 ticks, roughly 200 ms.
        alphaStep = 14.0f;
        maxAlpha = 255.0f;
        minAlpha = 0.0f;
        alphaDelta = (maxAlpha / alphaStep);

        alpha = 20.0f;
        // fades the background out step by step
        alphaRunnable = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    alpha -= alphaDelta;
                    if (alpha > minAlpha) {
                        alphaHandler.postDelayed(this, (long) alphaStep);
                    } else {
                        alpha = 0;
                    }
                    animationView.setBackgroundAlpha((int) alpha);
                    animationView.invalidate();
                }
            }
        };
    }

    public void startAlphaAnimation()
    {
        if (alphaHandler == null)
        {
            alphaHandler = new Handler();
        }
        else
        {
            alphaHandler.removeCallbacks(alphaRunnable);
        }
        // Each start jumps to full opacity, overriding the value set in `initAlphaAnimation`.
        alpha = maxAlpha;
        alphaHandler.post(alphaRunnable);
    }

    public void stopSensing()
    {
        if (sensorManager != null)
        {
            sensorManager.unregisterListener(this);
        }
        // Clearing `running` turns any run already dequeued into a no-op. The `removeCallbacks`
        // calls drop the runs that are still queued.
        running = false;
        if (ringHandler != null)
        {
            ringHandler.removeCallbacks(ringRunnable);
        }
        if (alphaHandler != null)
        {
            alphaHandler.removeCallbacks(alphaRunnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = (ViewGroup) inflater.inflate(R.layout.diving_photo_mode, container, false);
        // `cameraView` is static, so it holds the view from whichever instance was created most
        // recently.
        cameraView = rootView.findViewById(R.id.cameraSurfaceView);
        cameraView.pause();
        photoView = rootView.findViewById(R.id.photo_view);
        animationView = rootView.findViewById(R.id.animation_view);

        ImageView imageViewTmp = new ImageView(rootView.getContext());
        photoList = new RecyclerView(rootView.getContext());
        LinearLayoutManager layoutManager = new ZoomCenterCardLayoutManager(rootView.getContext(),
                                                                            LinearLayoutManager.HORIZONTAL,
                                                                            false);
        // The list is horizontal and reversed. Later positions are reached by incrementing
        // `currentPosition` in `onSensorChanged`.
        layoutManager.setReverseLayout(true);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(new PastPhotoAdapter());
        photoList.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.shadow_color));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                                    FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        photoList.setLayoutParams(params);
        Fade animationIn   = new Fade(Fade.IN);
        Fade animationOut  = new Fade(Fade.OUT);
        // `session` is only set here, and `onSensorChanged` reads it without a null check, so
        // sensing must start after the view is created.
        session = SessionHolder.getDivingSession();
        initSensors(container.getContext());
        return rootView;
    }

    @Override
    public void onLowMemory()
    {

        super.onLowMemory();
    }

    public float filteredTilt = 0.0f;
    public float scrollAccumulator = 0.0f;
    public int currentPosition = 0;

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // While the session is paused, every event is ignored, so neither scrolling nor steadiness
        // detection advances.
        if (session.isPaused())
        {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            // low-pass filtered tilt, accumulated until it is large enough to scroll the list
            filteredTilt = 0.97f * filteredTilt + (1.0f - 0.97f) * event.values[1];
            scrollAccumulator += filteredTilt;
            if (Math.abs(scrollAccumulator) > 170.0f) {
                // A negative accumulation moves to the next position and a positive one to the
                // previous. The list ends are guarded, and the accumulator resets either way.
                if (scrollAccumulator < 0) {
                    if (currentPosition < photoList.getAdapter().getItemCount() - 1) {
                        photoList.smoothScrollToPosition(++currentPosition);
                    }
                } else {
                    if (currentPosition > 0) {
                        photoList.smoothScrollToPosition(--currentPosition);
                    }
                }
                scrollAccumulator = 0.0f;
            }
        }
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION)
        {
            float sum = 0f;
            for (float x : event.values) {
                sum += Math.pow(x, 2);
            }
            float m = (float) Math.sqrt(sum);
            // Writing into the ring buffer overwrites the sample from ten events earlier.
            magnitudeHistory[historyIndex++] = m;
            historyIndex %= magnitudeHistory.length;
            float avg = 0f;
            for (float x : magnitudeHistory) {
                avg += x;
            }
            // Despite its name, `avg` is the window sum. The change between consecutive sums
            // therefore equals the new magnitude minus the overwritten one. For example, a new
            // value of 1.5 replacing 0.2 gives a diff of 1.3, which reaches the sensitivity of 1.0
            // and counts as movement.
            float diff = Math.abs(lastMagnitudeSum - avg);
            lastMagnitudeSum = avg;
            // fires once after the device has been held steady for more than a second
            if (!isStill)
            {
                if (diff < SHAKE_SENSITIVITY)
                {
                    isStill = true;
                    // The one-second steadiness timer restarts whenever motion settles.
                    lastStillTime = AppUtils.elapsedSeconds();
                }
            }
            else
            {
                if (diff >= SHAKE_SENSITIVITY)
                {
                    isStill = false;
                    // Movement re-arms the trigger so the next still period can fire again.
                    shakeTriggered = false;
                }
                else
                {
                    if (!shakeTriggered && AppUtils.elapsedSeconds() - lastStillTime > 1)
                    {
                        shakeTriggered = true;
                        if (SessionHolder.getDivingSession() != null)
                        {
                            SessionHolder.getDivingSession().onDeviceSteady(false);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
    /**
     * Only refreshes the list when accelerometer scrolling is enabled and the list has been built.
     */
    public void notifyListChanged() {
        if (accelerometerEnabled && photoList != null) {
            photoList.getAdapter().notifyDataSetChanged();
        }
    }

    public void invalidateView()
    {
        // Redraws are skipped whenever sensing is stopped.
        if (running && photoView != null)
        {
            photoView.invalidate();
        }
    }

    public boolean accelerometerEnabled = false;

}
