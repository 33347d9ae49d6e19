package com.vallerix.divecomputer.android.diving;

import app.login.AppUtils;
import app.ble.SessionMessageProcessor;
import app.ble.UartDiveReader;
import app.session.SessionHolder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallerix.divecomputer.DiveroidActivity;
import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.controller.FloatingViewLayout;
import com.vallerix.divecomputer.android.popup.SingleChoicePopup;
import com.vallerix.divecomputer.android.untilogin.InitialActivity;

/**
 * The diving screen. Owns the shared diving session, shows one of the computer, photo and video
 * pages under the housing control overlay, and carries out the session's screen requests
 * (switchMode codes, brightness, vibration, popups, finishing).
 *
 * Extra "ConnectionType": 0 = UART cable, 1 = Bluetooth mini, 2 = look-around (simulated dive).
 * A crash restart also carries "CrashInDiving" and the dive data written by the session.
 */
public class DivingActivity extends DiveroidActivity {

    // Pages in the order of the session's view modes: 0 computer, 1 photo, 2 video.
    private static final String[] PAGE_TAGS = { "computer", "photo", "video" };

    // Mode code for the suspended (sleeping) screen; no page is active then.
    private static final int MODE_SUSPENDED = 3;

    // The screen readouts are redrawn this often while the screen is in front.
    private static final long REFRESH_INTERVAL_MS = 500L;

    // The housing control overlay; the session redraws it through this field.
    public FloatingViewLayout overlayView;

    /**
     * Taken over from SessionHolder or made new in onCreate; set before any other method runs.
     */
    private SharedDivingSession session;

    private ComputerMode computerMode;
    private PhotoMode photoMode;
    private VideoMode videoMode;

    // The page shown (0 to 2), or MODE_SUSPENDED.
    private int shownMode = 0;
    /**
     * Full brightness until the session asks for another value.
     */
    private int targetBrightness = 255;
    /**
     * Pending loads in the loading overlay; changed only on the UI thread, through showLoading.
     */
    private int loadingCount = 0;
    /**
     * In AppUtils.elapsedSeconds units. It starts at 0, so the first capture comes once the
     * elapsed time reaches the camera interval: with an interval of 5 and an elapsed time of 12.3,
     * a frame is taken and the next is due at 17.3 or later.
     */
    private float lastAutoCapture;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HomeKeyLocker homeKeyLocker = new HomeKeyLocker();

    /**
     * Posted in onResume and removed in onPause, so there is one chain of redraws, and only while
     * the screen is in front.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshViews();
            // While recording, a frame of the video is captured as a photo every camera interval.
            if (session.isRecording() && AppUtils.elapsedSeconds() - lastAutoCapture >= session.getCameraInterval()) {
                lastAutoCapture = AppUtils.elapsedSeconds();
                session.checkAutoCapture();
            }
            // Reposts itself; removeCallbacks in onPause ends the chain.
            handler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on for the whole dive, even with no touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // A missing extra means the UART cable.
        int connectionType = intent.getIntExtra("ConnectionType", 0);

        // A session still held from a dive in progress is taken over; otherwise a new one is
        // registered before loadSettings, because the managers it creates read it back.
        session = SessionHolder.getDivingSession();
        if (session != null) {
            // The session now reports to this screen, for example after a crash restart or a
            // recreated activity.
            session.setActivity(this);
        } else {
            session = new SharedDivingSession(this);
            session.setConnectionType(connectionType);
            // A mini whose link came up before this session was made is connected already.
            if (connectionType == 1 && SessionHolder.getBluetoothListener() != null) {
                // Without this the session would wait for a connect event that has already
                // happened.
                session.setBleConnected(SessionHolder.getBluetoothListener().connected);
            }
            DiveroidApplication.Companion.setDivingSession(session);
            session.loadSettings();
            if (intent.getBooleanExtra("CrashInDiving", false)) {
                // The saved dive carries its own site, so the last known location is not read.
                session.restoreState(intent);
            } else {
                // The dive site is where the phone last knew itself to be, at the surface.
                try {
                    // getLastKnownLocation may return null, and then the session keeps no site.
                    Location here = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (here != null) session.setLocation(here.getLatitude(), here.getLongitude());
                } catch (SecurityException e) {
                    // Without location permission the dive goes on without a site.
                    e.printStackTrace();
                }
            }
        }
        // Set on both paths, so a session taken over posts to this screen's main-thread handler,
        // not to the one it had before.
        session.setHandler(handler);

        // The wired computer (type 0) is read over the USB cable; its housing buttons drive the screen.
        if (connectionType == 0 && SessionHolder.getNotifier() == null) {
            SessionMessageProcessor processor = new SessionMessageProcessor();
            processor.initialize();
            UartDiveReader reader = new UartDiveReader(this, session, processor.messageHandler);
            // The processor and the reader point at each other; both links exist before the loop
            // starts.
            processor.callback = reader;
            // Registered before the loop starts, so onDestroy finds the reader through
            // SessionHolder and can stop it.
            DiveroidApplication.Companion.setDataStore(reader);
            reader.readerThread.StartRunning();
        }

        // The overlay and the pages read the session while they are created.
        setContentView(R.layout.activity_diving);
        overlayView = findViewById(R.id.floating_view_layout);

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager has restored the pages; looking them up by tag
        // keeps a second set from being stacked in the container.
        computerMode = (ComputerMode) fm.findFragmentByTag(PAGE_TAGS[0]);
        photoMode = (PhotoMode) fm.findFragmentByTag(PAGE_TAGS[1]);
        videoMode = (VideoMode) fm.findFragmentByTag(PAGE_TAGS[2]);
        // The three pages are always added together, so testing one of them is enough.
        if (computerMode == null) {
            computerMode = new ComputerMode();
            photoMode = new PhotoMode();
            videoMode = new VideoMode();
            // All pages stay added, so the camera surfaces of PhotoMode and VideoMode exist for
            // the camera manager; only the page of the current mode is shown.
            fm.beginTransaction()
                    .add(R.id.diving_fragment_container, computerMode, PAGE_TAGS[0])
                    .add(R.id.diving_fragment_container, photoMode, PAGE_TAGS[1])
                    .add(R.id.diving_fragment_container, videoMode, PAGE_TAGS[2])
                    .hide(photoMode)
                    .hide(videoMode)
                    .commitNow();
        }
        // A session taken over keeps the page it was on.
        shownMode = session.getViewMode();

        // Look-around mode plays a simulated dive profile instead of reading a device.
        if (connectionType == 2 && session.getSimulationManager() == null) {
            SimulationManager simulationManager = new SimulationManager();
            session.setSimulation(true, simulationManager);
            simulationManager.setPlaying(true, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the page again and restarts the sensors that onPause stopped.
        applyMode(shownMode);
        // The camera is held only while the screen is in front; the preview of a photo or video
        // mode starts again on it.
        session.getCameraManager().openCamera();
        session.getCameraManager().switchMode(session.getViewMode());
        // The locker is shown only where drawing over other apps is allowed: always before Android
        // M, and from M on only once the user has granted it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            homeKeyLocker.show(this);
        }
        handler.post(refreshRunnable);
    }

    @Override
    public void onPause() {
        // Undoes onResume: redraws stop first, so no stopped page is redrawn, and the camera is
        // released last.
        handler.removeCallbacks(refreshRunnable);
        homeKeyLocker.hide();
        stopPages();
        session.getCameraManager().releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // isFinishing is false on a configuration change. The session, reader and simulation then
        // stay held for the new screen to take over.
        if (isFinishing()) {
            // The dive screen is gone for good: the simulation stops and the session is let go,
            // so nothing takes it for a dive in progress any more.
            if (session.getSimulationManager() != null) {
                session.getSimulationManager().setPlaying(false, 0);
            }
            // The session stops posting to this screen's handler.
            session.clearHandler();
            UartDiveReader reader = SessionHolder.getNotifier();
            if (reader != null) {
                // The reader's loop ends before close takes the reader's lock, which the loop's reads need.
                if (reader.readerThread != null) {
                    // StopRunning must come first; closing while the loop still runs would wait on
                    // the lock the loop holds.
                    reader.readerThread.StopRunning();
                }
                reader.close();
                DiveroidApplication.Companion.setDataStore(null);
            }
            // Only this screen's own session is let go; one held by a newer screen stays.
            if (SessionHolder.getDivingSession() == session) {
                DiveroidApplication.Companion.setDivingSession(null);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back asks before ending the dive, like the housing's end button.
        showChoicePopup();
    }

    /**
     * Screen request from the session, from any thread. 0, 1, 2 show the computer, photo or
     * video page; 3 suspends the screen; 22 plays the focus ring; 23 the capture flash; 24 and 25
     * show the compass or the graph on the computer page; 27 (safety-stop timeout) and other
     * codes redraw the screen.
     */
    public void switchMode(final int mode) {
        // Session requests may come from reader or BLE threads; the pages are changed on the UI
        // thread only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mode) {
                    case 0:
                    case 1:
                    case 2:
                    case MODE_SUSPENDED:
                        applyMode(mode);
                        break;
                    case 22:
                        // Ignored on the computer page and while suspended.
                        if (shownMode == 1) {
                            photoMode.startRingAnimation();
                        } else if (shownMode == 2) {
                            videoMode.startRadiusAnimation();
                        }
                        break;
                    case 23:
                        if (shownMode == 1) {
                            photoMode.startAlphaAnimation();
                        } else if (shownMode == 2) {
                            videoMode.startAlphaAnimation();
                        }
                        break;
                    case 24:
                        // computerMode exists even while hidden, so this works from any page.
                        computerMode.showCompass(true);
                        break;
                    case 25:
                        computerMode.showCompass(false);
                        break;
                    default:
                        break;
                }
                // Every code, even one not listed, ends in a redraw.
                refreshViews();
            }
        });
    }

    /**
     * Loading overlay for pending loads: true counts one more load and shows it, false counts one
     * done and hides it when none is left.
     */
    public void showLoading(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counts are never below 0. After two true calls and one false the overlay stays;
                // the second false hides it. A false with nothing pending is ignored.
                if (show) {
                    loadingCount++;
                    showLoading();
                } else if (loadingCount > 0) {
                    loadingCount--;
                    if (loadingCount == 0) {
                        hideLoading();
                    }
                }
            }
        });
    }

    /**
     * Zeroes the count without hiding the overlay; a later false is then ignored.
     */
    public void resetLoadingCount() {
        loadingCount = 0;
    }

    /**
     * The screen brightness last asked for, 0 to 255.
     */
    public int getTargetBrightness() {
        return targetBrightness;
    }

    /**
     * Sets the window brightness (0 to 255) on the UI thread; getTargetBrightness returns the new
     * value at once.
     */
    public void scheduleBrightness(final int value) {
        // Stored before the post, so getTargetBrightness returns the new value before the window
        // has changed.
        targetBrightness = value;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Window brightness runs from 0 to 1: 255 gives 1.0, 128 gives about 0.50, 0 gives
                // 0.0.
                params.screenBrightness = value / 255f;
                getWindow().setAttributes(params);
            }
        });
    }

    public void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // When the device returns no vibrator, nothing happens.
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Finishes the screen on the UI thread; callable from any thread. The dive is over, so the
     * app's start routing leads back to the main screen (signed in or look-around).
     */
    public void postFinish() {
        // handler.post always queues, even when called on the UI thread, so finishing runs after
        // the current UI work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Let go first: the routing takes a held session for a dive in progress.
                DiveroidApplication.Companion.setDivingSession(null);
                startActivity(new Intent(DivingActivity.this, InitialActivity.class));
                finish();
            }
        });
    }

    /**
     * Asks whether to end the dive; ending finishes the session and then this screen.
     */
    public void showChoicePopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set to false again by the dismiss listener, which runs after either button and
                // after cancelling.
                session.setDialogShown(true);
                new AlertDialog.Builder(DivingActivity.this)
                        .setTitle(R.string.diving_end_popup_title)
                        .setMessage(R.string.diving_end_popup_message)
                        .setPositiveButton(R.string.diving_end_popup_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                session.finishSession();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                session.setDialogShown(false);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Tells that the dive computer's connection was lost; its button ends the dive.
     */
    public void showDisconnectPopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                session.setDialogShown(true);
                SingleChoicePopup popup = new SingleChoicePopup(DivingActivity.this).setType(3).setListener(new SingleChoicePopup.Listener() {
                    @Override
                    public void onRightBtn(View v) {
                        session.finishSession();
                    }
                });
                popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        session.setDialogShown(false);
                    }
                });
                popup.show();
            }
        });
    }

    // Shows the page of mode 0 to 2 and starts its sensors, or stops every page for MODE_SUSPENDED.
    private void applyMode(int mode) {
        // Set before anything else, so refreshViews and codes 22 and 23 see the new page even when
        // it is MODE_SUSPENDED.
        shownMode = mode;
        // Every page's sensors stop first, so at most the sensors of the page shown run.
        stopPages();
        if (mode == MODE_SUSPENDED) {
            return;
        }
        Fragment[] pages = { computerMode, photoMode, videoMode };
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i == mode) {
                transaction.show(pages[i]);
            } else {
                transaction.hide(pages[i]);
            }
        }
        // Requests can arrive after the state was saved; a plain commit would throw then, and the
        // page state is rebuilt from shownMode in onResume anyway.
        transaction.commitAllowingStateLoss();
        if (mode == 0) {
            computerMode.startSensors();
        } else if (mode == 1) {
            photoMode.startSensing(this);
        } else {
            videoMode.startSensing(this);
        }
    }

    private void stopPages() {
        computerMode.stopSensors();
        photoMode.stopSensing();
        videoMode.stopSensing();
    }

    // Redraws the overlay and the readouts of the page shown.
    private void refreshViews() {
        // Null until setContentView has run in onCreate.
        if (overlayView != null) {
            overlayView.invalidate();
        }
        // While suspended only the overlay is redrawn.
        if (shownMode == 0) {
            computerMode.updateViews();
        } else if (shownMode == 1) {
            photoMode.invalidateView();
        } else if (shownMode == 2) {
            videoMode.redrawVideo();
        }
    }
}
