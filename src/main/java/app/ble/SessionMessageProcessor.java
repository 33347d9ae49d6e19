/*
 * Turns Android messages into camera and session actions on the shared diving session.
 * MessageHandler sends each message to dispatchDeviceMessage, which takes raw link and key
 * packets, or to dispatchHandlerMessage, which takes numbered commands. Key packets set pending
 * flags and timestamps and schedule one delayed run of repeatRunnable for a held key; a release
 * inside a time window runs the short or main action instead. Most actions first call
 * refreshTimeout, which re-arms a two-minute suspend timer and drops the input when it had to wake
 * the session from power save. initialize must run before any message arrives.
 */
package app.ble;

import android.util.Log;

import app.login.AppUtils;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;
import app.session.SessionHolder;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SessionMessageProcessor {
    public String logTag = "MsgProcessor";
    /**
     * True between a key-69 press and its release in packet type 2. While it is true, later press
     * packets do not reset pressStartTime, and repeatRunnable treats the hold as a call to
     * enableDisplay.
     */
    public boolean buttonDown = false;
    /**
     * upPending and downPending are set by accepted type-3 presses. They are cleared on release,
     * or when that key's last press is 5 or more seconds old.
     */
    public boolean upPending = false;
    public boolean downPending = false;
    public boolean finishPending = false;

    /**
     * These times are seconds from AppUtils.elapsedSeconds(), compared as float differences.
     */
    public float pressStartTime = 0;
    public float lastUpTime = 0;
    public float lastDownTime = 0;
    /**
     * Holds the one pending run of repeatRunnable. Null means none is scheduled, and every
     * scheduling site checks for null, so at most one run is queued.
     */
    public ScheduledFuture<?> repeatTask = null;
    public ScheduledFuture<?> timeoutTask = null;
    /**
     * A single thread, so timeoutRunnable runs off the handler's thread.
     */
    public ScheduledThreadPoolExecutor timeoutExecutor = new ScheduledThreadPoolExecutor(1);

    public SharedDivingSession session = null;
    public android.os.Handler uiHandler;
    public android.os.Handler messageHandler;
    public UartDiveReader callback = null;

    /**
     * Ignores messages when owner is null. It reads owner.session on every message, so initialize
     * must have set session first.
     */
    public static class MessageHandler extends android.os.Handler {
        public SessionMessageProcessor owner = null;

        public MessageHandler(SessionMessageProcessor theOwner) {
            this.owner = theOwner;
        }

        @Override
        public void handleMessage(android.os.Message packet) {
            if (this.owner != null) {
                // The wired (UART) connection, type 0, takes raw device packets; any other calls
                // session.refreshStatus() first and then takes handler commands.
                if (this.owner.session.getConnectionType() == 0) {
                    this.owner.dispatchDeviceMessage(packet);
                }
                else {
                    this.owner.session.refreshStatus();
                    this.owner.dispatchHandlerMessage(packet);
                }
            }
        }
    }

    /**
     * session must be set before refreshTimeout, which calls session.isPowerSaveMode(). The
     * handler is created without a Looper argument, so the calling thread needs one.
     */
    public void initialize() {
        session = SessionHolder.getDivingSession();
        this.messageHandler = new MessageHandler(this);

        refreshTimeout();
    }

    /**
     * Fires two minutes after the latest refreshTimeout and suspends the camera unless it is
     * recording. Exceptions are logged rather than thrown, so a failing session call does not
     * escape into the executor.
     */
    public Runnable timeoutRunnable = new Runnable() {
        public void run() {
            try {
                if (!session.isRecording()) {
                    session.setCameraSuspended(true);
                }
            }
            catch (Exception ex) {
                Log.d(logTag, ex.toString());
            }
        }
    };

    /**
     * Returns false when the session was in power save; it then leaves it with
     * setCameraSuspended(false), and callers treat false as a wake-up that consumes the input
     * without acting.
     */
    public final boolean refreshTimeout() {
        boolean ok = true;
        // The old timer is cancelled with interruption and purged from the executor's queue, so
        // only one suspend task is pending at a time.
        if (timeoutTask != null) {
            timeoutTask.cancel(true);
            timeoutTask = null;

            timeoutExecutor.purge();
        }

        // The timer is re-armed before the power-save check, so even a wake-up press that returns
        // false restarts the two-minute countdown.
        timeoutTask = timeoutExecutor.schedule(timeoutRunnable, 2, TimeUnit.MINUTES);
        if (session.isPowerSaveMode()) {
            session.setCameraSuspended(false);
            ok = false;
        }
        return ok;
    }

    /**
     * After a wake-up, nothing more is done. Otherwise it suspends the camera at once unless
     * recording, doing now what the timer would do later.
     */
    public final void enableDisplay() {
        session.periodicFocus();
        if (!refreshTimeout()) {
            return;
        }

        if (session.isRecording()) {
            return;
        }

        session.setCameraSuspended(true);
    }

    public ScheduledThreadPoolExecutor repeatExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Runs once, about one second after it is scheduled; it does not repeat. It checks the flags
     * in a fixed order, buttonDown, downPending, upPending, finishPending, and acts only on the
     * first that is set.
     */
    public Runnable repeatRunnable = new Runnable() {
        public void run() {
            if (buttonDown) {       // 화면 켜기
                enableDisplay();
            }
            else if (downPending) {
                session.periodicFocus();
                if (!refreshTimeout()) {
                    return;
                }

                if (session.isFocusLocked()) {
                    session.setContinuousAutoFocus(true);
                }
                else {
                    // With the menu closed, view mode 1 turns continuous autofocus off, and view
                    // mode 2 toggles recording subject to the one-second guard below.
                    switch (session.getMenuState()) {
                        case 0:
                            if (session.getViewMode() == 1) {
                                session.setContinuousAutoFocus(false);
                            }
                            else if (session.getViewMode() == 2) {
                                if (session.isRecording()) {
                                    // Acts only when at least one second has passed since
                                    // recording started; for example, a start at 10.4 and now = 11.2
                                    // gives 0.8, so nothing happens.
                                    float timeDiff = AppUtils.elapsedSeconds() - session.getRecordingTime();
                                    if ( timeDiff >= 1) {
                                        session.toggleRecording();
                                    }
                                } else {
                                    // Settings are sent to the device only when this call starts a
                                    // recording.
                                    session.toggleRecording();
                                    if (callback != null) {
                                        callback.sendSettings(0, true);
                                    }
                                }
                            }
                            break;
                        case 1:
                            // With the menu open, the selected entry becomes the mode and the menu
                            // closes.
                            session.setMode(session.getSelectedMenu());
                            session.setMenuState(0);
                            break;
                        default:
                            break;
                    }
                }
            }
            else if (upPending) {
                // Apart from skipping periodicFocus, this branch follows the same steps as
                // performShortAction.
                if (!refreshTimeout()) {
                    return;
                }

                if (session.isFocusLocked()) {
                    session.setContinuousAutoFocus(true);
                }
                else {
                    switch (session.getMenuState()) {
                        case 0:
                            session.refocusCamera(true);
                            break;
                        case 1:
                            session.setMode(session.getSelectedMenu());
                            session.setMenuState(0);
                            break;
                        default:
                            break;
                    }
                }
            }
            else if (finishPending) {
                // Goes through sendStartSignal, which disconnects through the Bluetooth listener
                // if one is registered.
                sendStartSignal();
            }
        }
    };

    /**
     * Only code 2002 carries key data: arg1 is the packet type (2 or 3) and arg2 is the key code.
     * Unlisted codes are ignored.
     */
    public final void dispatchDeviceMessage(android.os.Message packet) {
        switch (packet.what) {
            // 501 handles a disconnect: it notifies the callback and then ends the session as a
            // manual disconnect.
            case 501:
                callback.handleDisconnect();
                // The manual-disconnect flag is set before endBleConnection is called.
                session.setManualDisconnect(true);
                session.endBleConnection();
                break;

            case 502:
                // Codes 502 and 1001 both lift camera suspension; 502 first reports the UART
                // disconnect.
                session.onUartDisconnected();
                session.setCameraSuspended(false);
                break;

            case 1001:
                session.setCameraSuspended(false);
                break;

            case 1002:
                // Cancels the suspend timer without interrupting it, so no auto-suspend happens
                // until the next refreshTimeout re-arms it.
                if (timeoutTask != null) {
                    timeoutTask.cancel(false);
                    timeoutTask = null;
                    timeoutExecutor.purge();
                }
                break;

            case 2002:
                int bluetoothPacketType = packet.arg1;
                int keyPress = packet.arg2;

                switch (bluetoothPacketType) {
                    case 2:
                        if (keyPress == 69) {       // 중앙 버튼
                            // Only the first press packet of a hold records the start time, so
                            // repeated press packets do not restart the one-second measure.
                            if (!buttonDown) {
                                pressStartTime = AppUtils.elapsedSeconds();
                            }
                            buttonDown = true;

                            // If the key is held past one second, repeatRunnable sees buttonDown
                            // and calls enableDisplay.
                            if (repeatTask == null) {
                                repeatTask = repeatExecutor.schedule(repeatRunnable, 1, TimeUnit.SECONDS);
                            }
                        }
                        else if (keyPress == 0) {  // 중앙 버튼 뗌
                            if (buttonDown) {
                                // Short press only. For example, a press at 20.0 released at 20.6
                                // gives 0.6, so the menu actions run; a release at 21.3 gives 1.3,
                                // so nothing runs here.
                                if (AppUtils.elapsedSeconds() - pressStartTime < 1) {
                                    if (refreshTimeout()) {
                                        if (session.isFocusLocked()) {
                                            session.setContinuousAutoFocus(true);
                                        }
                                        else if (session.isRecording()) {
                                            session.checkAutoCapture();
                                        }
                                        else {
                                            // Menu state 0 opens the menu by setting state 1, and
                                            // state 1 advances the selected entry by one. Any
                                            // other state does nothing.
                                            switch (session.getMenuState()) {
                                                case 0:
                                                    session.setMenuState(1);
                                                    break;
                                                case 1:
                                                    session.setSelectedMenu(session.getSelectedMenu() + 1);
                                                    break;
                                            }
                                        }
                                    }
                                }

                                // Cancelling on release keeps a press shorter than one second from
                                // also running repeatRunnable.
                                if (repeatTask != null) {
                                    repeatTask.cancel(false);
                                    repeatTask = null;
                                    repeatExecutor.purge();
                                }

                                buttonDown = false;
                            }
                        }
                        break;
                    case 3: {
                        float now = AppUtils.elapsedSeconds();

                        // Drops stale flags. For example, a last up press at 10.0 and now = 15.0
                        // gives 5.0, so upPending is cleared.
                        if ( (now - lastUpTime) >= 5) {
                            upPending = false;
                        }
                        if ( (now - lastDownTime) >= 5) {
                            downPending = false;
                        }

                        if (keyPress == 70) {      // 위쪽 버튼
                            // 0.3초 이내의 중복 입력은 무시
                            if ( (now - lastUpTime) > 0.3f && (now - lastDownTime) > 0.3f) {
                                upPending = true;
                                lastUpTime = now;

                                // Schedules the hold action, which repeatRunnable carries out
                                // through its upPending branch.
                                if (repeatTask == null) {
                                    repeatTask = repeatExecutor.schedule(repeatRunnable, 1, TimeUnit.SECONDS);
                                }

                                if (session != null) {
                                    if (session.getMenuState() == 0) {
                                        if (session.getViewMode() == 1
                                                || ( (session.getViewMode() == 2) && session.isRecording()
                                           ) ) {
                                            // Short feedback call with 50 ms, made on an accepted
                                            // up press with the menu closed in photo mode, or in
                                            // video mode while recording.
                                            session.vibrate(50L);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                lastUpTime = now;
                            }
                        }
                        else if (keyPress == 83) {      // 아래쪽 버튼
                            // The check uses only the time since the last down press. An accepted
                            // down press cancels any scheduled repeat, so an earlier up hold no
                            // longer fires.
                            if ( (now - lastDownTime) > 0.3f ) {
                                downPending = true;
                                lastDownTime = now;

                                if (repeatTask != null) {
                                    repeatTask.cancel(false);
                                    repeatTask = null;
                                    repeatExecutor.purge();
                                }
                            }
                            else
                            {
                                lastDownTime = now;
                            }
                        }
                        else if (keyPress == 0) {  // 버튼 뗌
                            // downPending is checked before upPending. For example, an up press at
                            // 3.0 released at 3.8 gives 0.8, under 1.0, so performShortAction
                            // runs; a release at 4.1 runs nothing here.
                            if (downPending) {
                                if ((now - lastDownTime) < 1.5f) {
                                    performMainAction();
                                }
                            }
                            else if (upPending) {
                                if ((now - lastUpTime) < 1.0f) {
                                    performShortAction();
                                }
                            }

                            if (repeatTask != null) {
                                repeatTask.cancel(false);
                                repeatTask = null;
                                repeatExecutor.purge();
                            }

                            // Both flags are cleared on any release, so the next press starts with
                            // no pending key.
                            upPending = false;
                            downPending = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;

            default:

                break;
        }
    }

    /**
     * Codes are taken from packet.what; unmatched codes do nothing.
     */
    public final void dispatchHandlerMessage(android.os.Message packet) {
        if (packet.what == 1) {
            enableDisplay();
        }
        else if (packet.what == 0) {
            session.periodicFocus();
            if (!refreshTimeout()) {
                return;
            }
            // resetCamera runs only in view modes 1 and 2.
            if (session.getViewMode() == 1 || session.getViewMode() == 2) {
                session.resetCamera();
            }
        }
        else if (packet.what == 2) {
            performMainAction();
        }
        else if (packet.what == 4) {
            session.periodicFocus();
            // Without a registered listener, the session is ended directly as a manual disconnect,
            // the same steps as code 501.
            BluetoothListener manager = SessionHolder.getBluetoothListener();
            if (manager != null) {
                manager.disconnect(true);
            }
            else if (SessionHolder.getDivingSession() != null) {
                SessionHolder.getDivingSession().setManualDisconnect(true);
                SessionHolder.getDivingSession().endBleConnection();
            }
        }
        else if (packet.what == 5) {
            performShortAction();
        }
        else if (packet.what == 6) {
            // Re-arms the timer and wakes the session from power save; the result is not used.
            refreshTimeout();
        }
        else if (packet.what == 3) {
            // Here refreshTimeout runs before periodicFocus, so a wake-up skips periodicFocus.
            if (!refreshTimeout()) {
                return;
            }
            session.periodicFocus();
            // Advances the view mode by one; for example, 1 sets 2. setMode wraps 3 back to 0.
            session.setMode(1 + session.getViewMode());
            return;
        }
        else if (packet.what == 7) {
            // Unlike most commands, this one does not refresh the timeout.
            session.toggleCameraFacing();
        }
    }

    public final void sendStartSignal() {
        // Does nothing when no listener is registered.
        BluetoothListener manager = SessionHolder.getBluetoothListener();
        if (manager != null) {
            manager.disconnect(true);
        }
    }

    /**
     * Reached from an up-key release and from command 5. It needs session to be set.
     */
    public final void performShortAction() {
        session.periodicFocus();
        if (!refreshTimeout()) {
            return;
        }

        if (session.isFocusLocked()) {
            session.setContinuousAutoFocus(true);
        }
        else {
            switch (session.getMenuState()) {
                case 0:
                    session.refocusCamera(true);
                    break;
                case 1:
                    session.setMode(session.getSelectedMenu());
                    session.setMenuState(0);
                    break;
            }
        }
    }

    /**
     * Synchronized on this instance, so concurrent callers, such as a down release and command 2,
     * run one at a time.
     */
    public final synchronized void performMainAction() {
        session.periodicFocus();
        if (!refreshTimeout()) {
            return;
        }

        if (session.isFocusLocked()) {
            session.setContinuousAutoFocus(true);
        }
        else {
            switch (session.getMenuState()) {
                case 0:

                    switch (session.getViewMode()) {
                        case 0:
                            // In view mode 0, pressing switches to mode 1 instead of capturing.
                            session.setMode(1);
                            break;

                        case 1:
                            // A photo is taken only when none is being captured, so a repeat
                            // press does nothing while one is.
                            if (!session.isCameraCapturing()) {
                                session.checkCapture();
                            }
                            break;

                        // Both branches toggle recording; only when it was not recording are
                        // settings also sent to the device.
                        case 2:
                            if (session.isRecording()) {
                                session.toggleRecording();
                            }
                            else {
                                session.toggleRecording();
                                if (callback != null) {
                                    callback.sendSettings(0, true);
                                }
                            }
                            break;

                        default:
                            break;

                    }
                    break;
                case 1:
                    // With the menu open, the main key applies the selected entry as the mode and
                    // closes the menu, as the short action does.
                    session.setMode(session.getSelectedMenu());
                    session.setMenuState(0);
                    break;
                default:
                    break;
            }
        }
    }

}
