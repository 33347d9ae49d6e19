package app.ble;

import android.util.Log;

import app.login.AppUtils;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;
import app.session.SessionHolder;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Turns button and device messages into calls on the shared diving session, with a two-minute
 * inactivity timer and a one-second hold detector; messages are routed by the session's mode.
 */
public class SessionMessageProcessor {
    public String logTag = "MsgProcessor";
    /**
     * Set while the centre button is held, so its release can tell a short press from a hold that
     * the repeat task has already handled.
     */
    public boolean buttonDown = false;
    public boolean upPending = false;
    public boolean downPending = false;
    public boolean finishPending = false;

    /**
     * Times are in seconds from AppUtils.elapsedSeconds(), and press durations are differences of
     * these values.
     */
    public float pressStartTime = 0;
    public float lastUpTime = 0;
    public float lastDownTime = 0;
    /**
     * At most one pending repeat task at a time; each release or down-button press cancels it and
     * sets it back to null.
     */
    public ScheduledFuture<?> repeatTask = null;
    public ScheduledFuture<?> timeoutTask = null;
    public ScheduledThreadPoolExecutor timeoutExecutor = new ScheduledThreadPoolExecutor(1);

    public SharedDivingSession session = null;
    public android.os.Handler uiHandler;
    public android.os.Handler messageHandler;
    public UartDiveReader callback = null;

    public static class MessageHandler extends android.os.Handler {
        public SessionMessageProcessor owner = null;

        public MessageHandler(SessionMessageProcessor theOwner) {
            this.owner = theOwner;
        }

        @Override
        public void handleMessage(android.os.Message packet) {
            if (this.owner != null) {
                // Mode 0 takes raw device packets; any other mode calls session.R() first and then
                // takes handler commands.
                if (this.owner.session.m() == 0) {
                    this.owner.dispatchDeviceMessage(packet);
                }
                else {
                    this.owner.session.R();
                    this.owner.dispatchHandlerMessage(packet);
                }
            }
        }
    }

    public void initialize() {
        session = SessionHolder.getDivingSession();
        this.messageHandler = new MessageHandler(this);

        // Starts the two-minute inactivity timer as soon as the handler exists.
        refreshTimeout();
    }

    public Runnable timeoutRunnable = new Runnable() {
        public void run() {
            try {
                if (!session.m0()) {
                    session.n(true);
                }
            }
            catch (Exception ex) {
                Log.d(logTag, ex.toString());
            }
        }
    };

    /**
     * Returns false when session.k0() was set; it then clears that state with n(false), and
     * callers treat false as a wake-up that consumes the input without acting.
     */
    public final boolean refreshTimeout() {
        boolean ok = true;
        // The old timer is cancelled and purged before a new one is scheduled, so only one timeout
        // runs at a time.
        if (timeoutTask != null) {
            timeoutTask.cancel(true);
            timeoutTask = null;

            timeoutExecutor.purge();
        }

        // The timer restarts on every call, so the timeout fires two minutes after the most recent
        // input.
        timeoutTask = timeoutExecutor.schedule(timeoutRunnable, 2, TimeUnit.MINUTES);
        if (session.k0()) {
            session.n(false);
            ok = false;
        }
        return ok;
    }

    public final void enableDisplay() {
        session.b();
        // If this call only woke the display, stop here rather than toggling again.
        if (!refreshTimeout()) {
            return;
        }

        if (session.m0()) {
            return;
        }

        session.n(true);
    }

    public ScheduledThreadPoolExecutor repeatExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Runs one second after a press; if the button is still held, it performs the long-press
     * action for whichever button is pending.
     */
    public Runnable repeatRunnable = new Runnable() {
        public void run() {
            if (buttonDown) {       // 화면 켜기
                enableDisplay();
            }
            else if (downPending) {
                session.b();
                if (!refreshTimeout()) {
                    return;
                }

                if (session.l0()) {
                    session.o(false);
                }
                else {
                    switch (session.o()) {
                        case 0:
                            if (session.n() == 1) {
                                session.o(true);
                            }
                            else if (session.n() == 2) {
                                if (session.m0()) {
                                    // Acts only when at least one second has passed since
                                    // session.J(); for example, J() = 10.4 and now = 11.2 gives
                                    // 0.8, so nothing happens.
                                    float timeDiff = AppUtils.elapsedSeconds() - session.J();
                                    if ( timeDiff >= 1) {
                                        session.v0();
                                    }
                                } else {
                                    session.v0();
                                    if (callback != null) {
                                        callback.sendSettings(0, true);
                                    }
                                }
                            }
                            break;
                        case 1:
                            session.h(session.E());
                            session.i(0);
                            break;
                        default:
                            break;
                    }
                }
            }
            else if (upPending) {
                if (!refreshTimeout()) {
                    return;
                }

                if (session.l0()) {
                    session.o(false);
                }
                else {
                    switch (session.o()) {
                        case 0:
                            session.a(true);
                            break;
                        case 1:
                            session.h(session.E());
                            session.i(0);
                            break;
                        default:
                            break;
                    }
                }
            }
            else if (finishPending) {
                sendStartSignal();
            }
        }
    };

    public final void dispatchDeviceMessage(android.os.Message packet) {
        switch (packet.what) {
            // 501 handles a disconnect: it notifies the callback and then resets the session with
            // j(true) and e().
            case 501:
                callback.handleDisconnect();
                session.j(true);
                session.e();
                break;

            case 502:
                session.c();
                session.n(false);
                break;

            case 1001:
                session.n(false);
                break;

            // 1002 stops the inactivity timer without rescheduling it, so the timeout is off until
            // the next refreshTimeout().
            case 1002:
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
                            pressStartTime = AppUtils.elapsedSeconds();
                            buttonDown = true;

                            // Only the first press schedules a repeat; a repeated key-down event
                            // does not stack another task.
                            if (repeatTask == null) {
                                repeatTask = repeatExecutor.schedule(repeatRunnable, 1, TimeUnit.SECONDS);
                            }
                        }
                        else if (keyPress == 0) {  // 중앙 버튼 뗌
                            if (buttonDown) {
                                // A release within one second of the press counts as a short
                                // press; a longer hold was already handled by the repeat task, so
                                // no action is repeated here.
                                if (AppUtils.elapsedSeconds() - pressStartTime < 1) {
                                    if (refreshTimeout()) {
                                        if (session.l0()) {
                                            session.o(false);
                                        }
                                        else if (session.m0()) {
                                            session.y0();
                                        }
                                        else {
                                            switch (session.o()) {
                                                case 0:
                                                    session.i(1);
                                                    break;
                                                case 1:
                                                    session.p(session.E() + 1);
                                                    break;
                                            }
                                        }
                                    }
                                }

                                // Cancel the pending hold action so it cannot fire after the
                                // release.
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

                        // Pending flags older than five seconds are cleared, so a stale press
                        // cannot turn a later release into an action.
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

                                if (repeatTask == null) {
                                    repeatTask = repeatExecutor.schedule(repeatRunnable, 1, TimeUnit.SECONDS);
                                }

                                if (session != null) {
                                    if (session.o() == 0) {
                                        if (session.n() == 1
                                                || ( (session.n() == 2) && session.m0()
                                           ) ) {
                                            // Short feedback call with 50 ms, made on an accepted
                                            // up press in mode 0 when n() is 1, or when n() is 2
                                            // and m0() holds.
                                            session.a(50L);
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
                            if ( (now - lastDownTime) > 0.3f ) {
                                downPending = true;
                                lastDownTime = now;

                                // A down press cancels any scheduled hold, so it never triggers
                                // the long-press branch; its action happens on release.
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
                            if (downPending) {
                                // The down-press window is 1.5 s and the up-press window is 1.0 s;
                                // a release after the window does nothing.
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

                            // Both flags are cleared on every release, whatever the release did.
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

    public final void dispatchHandlerMessage(android.os.Message packet) {
        if (packet.what == 1) {
            enableDisplay();
        }
        else if (packet.what == 0) {
            session.b();
            if (!refreshTimeout()) {
                return;
            }
            if (session.n() == 1 || session.n() == 2) {
                session.A0();
            }
        }
        else if (packet.what == 2) {
            performMainAction();
        }
        else if (packet.what == 4) {
            session.b();
            // Prefer a full disconnect through the Bluetooth listener; without one, reset the
            // session directly the same way a 501 packet does.
            BluetoothListener manager = SessionHolder.getBluetoothListener();
            if (manager != null) {
                manager.disconnect(true);
            }
            else if (SessionHolder.getDivingSession() != null) {
                SessionHolder.getDivingSession().j(true);
                SessionHolder.getDivingSession().e();
            }
        }
        else if (packet.what == 5) {
            performShortAction();
        }
        else if (packet.what == 6) {
            refreshTimeout();
        }
        else if (packet.what == 3) {
            if (!refreshTimeout()) {
                return;
            }
            session.b();
            // Advances n() by one; for example, n() = 1 sets h(2). No range check is done here.
            session.h(1 + session.n());
            return;
        }
        else if (packet.what == 7) {
            session.B0();
        }
    }

    public final void sendStartSignal() {
        BluetoothListener manager = SessionHolder.getBluetoothListener();
        if (manager != null) {
            manager.disconnect(true);
        }
    }

    public final void performShortAction() {
        session.b();
        if (!refreshTimeout()) {
            return;
        }

        if (session.l0()) {
            session.o(false);
        }
        else {
            switch (session.o()) {
                case 0:
                    session.a(true);
                    break;
                case 1:
                    session.h(session.E());
                    session.i(0);
                    break;
            }
        }
    }

    /**
     * Synchronized because this is called both from the handler thread (command 2) and from
     * device-packet releases.
     */
    public final synchronized void performMainAction() {
        session.b();
        if (!refreshTimeout()) {
            return;
        }

        if (session.l0()) {
            session.o(false);
        }
        else {
            switch (session.o()) {
                case 0:

                    switch (session.n()) {
                        case 0:
                            session.h(1);
                            break;

                        case 1:
                            // z0() runs only when t0() is false, so a repeat press does nothing
                            // while t0() holds.
                            if (!session.t0()) {
                                session.z0();
                            }
                            break;

                        // Both branches call v0(); only when m0() is false are settings also sent
                        // to the device.
                        case 2:
                            if (session.m0()) {
                                session.v0();
                            }
                            else {
                                session.v0();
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
                    session.h(session.E());
                    session.i(0);
                    break;
                default:
                    break;
            }
        }
    }

}
