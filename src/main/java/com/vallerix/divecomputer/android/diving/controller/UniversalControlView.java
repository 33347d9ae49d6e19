/*
 * Turns touches on a full-screen diving overlay into session events and draws the end-dive prompt,
 * the power-save screen and warnings. Layout is written in a 737×414 design space; the scale
 * helpers map it to the current view size, and initBounds builds the tap rectangles from it,
 * partly split by the session's tank volume. A finger down finds the first matching rectangle and
 * pre-checks it through handleBound without sending; the matching up sends the event, while a
 * long-press task posted on each down can fire another action first. onSizeChanged reloads bitmaps
 * and rebuilds rectangles, with the lock and ready flag keeping onDraw off recycled bitmaps.
 */
package com.vallerix.divecomputer.android.diving.controller;

import app.session.SessionHolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;

import java.util.ArrayList;
import java.util.List;

/**
 * コントロールオーバーレイ
 */
public class UniversalControlView extends FloatingViewLayout.ControlView {

    /**
     * Stays null when SessionHolder had no session at construction time; onTouchEvent fetches it
     * again on the next touch, and onDraw draws nothing while it is null.
     */
    public SharedDivingSession session;

    public Paint paint;
    //tap判定処理中にほんの僅かにtouchMoveが発生した場合に、ボタンを押せていないと判定してしまわないための許容範囲
    public int touchSlop = 200;

    //マルチタッチに対応したタップ判定の位置記録
    public int pointerCount = 10;
    /**
     * These per-pointer arrays are indexed by pointer id, not by pointer index, so ids of
     * pointerCount or higher are rejected in onTouchEvent.
     */
    public float[] downX = new float[pointerCount];
    public float[] downY = new float[pointerCount];
    public long[] downTime = new long[pointerCount];
    /**
     * Null when a down hit no rectangle or fell in the dead zone; the long-press task writes NONE
     * into it after it fires some actions, so the matching up finds no handler branch.
     */
    public Bound.BOUND[] pressedBounds = new Bound.BOUND[pointerCount];
    /**
     * True only while a down landed on a rectangle that handleBound accepted; ACTION_MOVE is
     * refused for pointers where this is false.
     */
    public boolean[] pressed = new boolean[pointerCount];
    /**
     * Set by a down while power save is on, so that the next up sends event 6 whatever was
     * touched.
     */
    public boolean pendingSwitchMode = false;

    /**
     * Created on the constructing thread, so longPressTask runs on that thread's looper.
     */
    public final Handler handler;
    // 長押し判定
    public Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            // Runs once per down after the system long-press timeout unless an accepted up removed
            // it. Every pressed pointer is cleared; only the first one whose rectangle triggers an
            // action sends it, and then all pointers and counters are reset.
            for (int i = 0; i < pointerCount; i++) {
                if (pressed[i]) {
                    pressed[i] = false;
                    boolean changed = false;

                    // Undoes the increment that handleBound made on the down, so the end-dive text
                    // returns to full opacity after a long press.
                    if (pressedBounds[i] == Bound.BOUND.DIVING_CLOSE) {
                        divingCloseCount--;
                    }

                    // Long-press focus only applies in modes 1 and 2 and not while recording; the
                    // rectangle is not set to NONE, so the later up still reaches handleBound's
                    // focus branch.
                    if (pressedBounds[i] == Bound.BOUND.CAMERA_FOCUS
                            && (session.getDivingMode() == 1 || session.getDivingMode() == 2)
                            && !session.isRecording()) {
                        session.sendEvent(7);
                        pressed[i] = false;
                        changed = true;
                    }

                    // Setting NONE keeps the up from also sending the tap event for this menu
                    // rectangle.
                    if (pressedBounds[i] == Bound.BOUND.MENURIGHT) {
                        pressedBounds[i] = Bound.BOUND.NONE;
                        session.sendEvent(1);
                        pressed[i] = false;
                        changed = true;
                    }

                    // prepareModeChange is called before event 6, the same order handleBound uses
                    // for MODECHANGE.
                    if (pressedBounds[i] == Bound.BOUND.SHUTTER_IN_COMPUTERMODE) {
                        pressedBounds[i] = Bound.BOUND.NONE;
                        session.prepareModeChange();
                        session.sendEvent(6);
                        pressed[i] = false;
                        changed = true;
                    }

                    // VIDEO only reacts here while not recording; CAMERA always does. Both send
                    // event 0 instead of the tap event 2.
                    if (pressedBounds[i] == Bound.BOUND.CAMERA || (pressedBounds[i] == Bound.BOUND.VIDEO && !session.isRecording())) {
                        pressedBounds[i] = Bound.BOUND.NONE;
                        session.sendEvent(0);
                        pressed[i] = false;
                        changed = true;
                    }

                    // Stops after the first action so a second held finger cannot fire another one
                    // in the same run.
                    if (changed) {
                        resetPointers();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Incremented by handleBound on both the down check and the up, so one tap adds 2; cleared by
     * resetPointers.
     */
    public int shutterCount = 0;
    /**
     * Above zero between a down on the end-dive rectangle and the reset; drawEndButton dims the
     * text while it is positive.
     */
    public int divingCloseCount = 0;

    /**
     * タップ判定領域
     */
    public static class Bound {

        /**
         * NONE matches no handler branch, so a rectangle set to it does nothing on up. SLEEP,
         * SELFIE and MODECHANGE have branches in handleBound but no rectangle in initBounds.
         */
        public enum BOUND {
            MENURIGHT,
            SLEEP,
            SELFIE,
            SHUTTER_IN_COMPUTERMODE,
            CAMERA,
            VIDEO,
            CAMERA_FOCUS,
            DIVING_CLOSE,
            DEBUG_TIME,
            MODECHANGE,
            DEBUG_BATTERY,
            DEBUG_DEPTH,
            DEBUG_TEST_DIVING_MODE,
            DEBUG_DIVINGALGO,
            NONE
        }

        public BOUND type;
        /**
         * Diving mode in which the rectangle is active, compared with session.getDivingMode(); -1
         * makes it active in every mode.
         */
        public int mode;
        public RectF area;

        public Bound(BOUND type, int mode, RectF area) {
            this.type = type;
            this.mode = mode;
            this.area = area;
        }
    }

    /**
     * Order matters: a down takes the first active rectangle that contains the point, so the menu
     * rectangle wins over the debug one that overlaps it in the top-right corner.
     */
    public Bound[] bounds;

    public long lastDrawTime = 0;
    /**
     * Coordinates in initBounds, onDraw and drawEndButton are given in this 737×414 space.
     */
    public float designWidth = 737, designHeight = 414;

    /**
     * Stretches each axis on its own, so positions follow the view even when its aspect differs
     * from 737:414.
     */
    public float scaleX(float x) {
        return (x / designWidth) * (float) width;
    }

    public float scaleY(float y) {
        return (y / designHeight) * (float) height;
    }

    /**
     * Keeps the design aspect: the base is the view width, or height×737/414 when the view is
     * wider. For a 1474×414 view the base is 737, so scaleWidth(80) is 80; for 1474×828 it is
     * 1474, giving 160.
     */
    public float scaleWidth(float w) {
        float scaleFactoer = designWidth / designHeight;
        float baseSize = width > height * scaleFactoer ? height * scaleFactoer : width;
        return (w / designWidth) * baseSize;
    }

    /**
     * Mirror of scaleWidth: the base is the view height, or width×414/737 when the view is taller,
     * so scaled bitmaps keep their proportions.
     */
    public float scaleHeight(float h) {
        float scaleFactoer = designHeight / designWidth;
        float baseSize = height > width * scaleFactoer ? width * scaleFactoer : height;
        return (h / designHeight) * baseSize;
    }

    /**
     * Clears every pointer's pressed flag but leaves pressedBounds and down positions, which the
     * next down overwrites.
     */
    public void resetPointers() {
        for (int i = 0; i < pointerCount; i++) {
            pressed[i] = false;
        }
        shutterCount = 0;
        divingCloseCount = 0;
    }

    /**
     * Selects the second-close text in drawEndButton; onDraw clears it once more than 1500 ms have
     * passed since lastDrawTime.
     */
    public boolean showSecondClose = false;
    /**
     * Guards ready and the drawing in onDraw so releaseResources cannot mark the view not ready
     * halfway through a frame.
     */
    public final Object lock = new Object();
    /**
     * False from releaseResources until loadResources finishes; onDraw skips drawing meanwhile
     * because the bitmaps may be recycled or null.
     */
    public boolean ready = true;

    public UniversalControlView(Context context) {
        super(context);
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.paint.setAntiAlias(true);

        handler = new Handler();
        new Handler();
        final SharedDivingSession session = SessionHolder.getDivingSession();
        // Returning here leaves bounds null; onSizeChanged with a non-zero size or the first touch
        // builds it.
        if (session == null) {
            return;
        }
        this.session = session;

        initBounds();
    }

    public Bitmap powerSaveBitmap = null;
    public Bitmap cameraIconBitmap = null;
    public Bitmap computerIconBitmap = null;
    public Bitmap videoIconBitmap = null;
    public Bitmap sleepIconBitmap = null;
    public Bitmap shutterNoneBitmap = null;
    public Bitmap shutterClickBitmap = null;
    public Bitmap videoShutterNoneBitmap = null;
    public Bitmap videoShutterClickBitmap = null;
    public Bitmap videoShutterRecordingBitmap = null;
    public Bitmap endButtonBitmap = null;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All drawing happens inside the lock so ready cannot be cleared while bitmaps are in use.
        synchronized (lock) {
            if (!ready || session == null) {
                return;
            }

            // Power save replaces the whole overlay with a black screen, the icon and the guide
            // text, and returns before the end button or warnings are drawn.
            if (session.isPowerSaveMode()) {

                paint.setColor(Color.BLACK);
                canvas.drawRect(0, 0, width, height, paint);

                canvas.drawBitmap(powerSaveBitmap, scaleX(350), scaleY(160), paint);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setAntiAlias(true);
                paint.setTextSize(scaleHeight(16));
                paint.setColor(Color.argb(255, 255, 255, 255));
                paint.setTypeface(Typeface.SANS_SERIF);
                paint.setStyle(Paint.Style.FILL);
                String string = getResources().getString(R.string.diving_power_save_guide);
                canvas.drawText(string, scaleX(237), scaleY(243), paint);
                return;
            }

            if (showSecondClose) {
                if (System.currentTimeMillis() - lastDrawTime > 1500) {
                    showSecondClose = false;
                }
            }

            // Warnings are drawn after the end button, so they appear on top of it.
            drawEndButton(canvas);
            warningView.drawWarning(canvas);

            // Resets the shared paint after the frame, so settings from this frame do not carry
            // into the next.
            applyPaintSettings();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // A zero size is skipped because the scale helpers would produce zero-sized bitmaps and
        // collapsed rectangles.
        if (w != 0 && h != 0) {
            releaseResources();
            loadResources();
            initBounds();
        }
        warningView.setSize(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public long lastTouchTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //セッションが未取得の場合はタッチ時に取得し直す
        if (session == null) {
            session = SessionHolder.getDivingSession();
            initBounds();
        }

        // The action index picks the pointer that changed; with several fingers down, getX()
        // without an index would read the first finger instead.
        int index = event.getActionIndex();
        int pt = event.getPointerId(index);

        float x = event.getX(index);
        float y = event.getY(index);
        // Pointer ids are used as array indices, so ids of 10 or more are refused before any array
        // is touched.
        if (pt >= pointerCount) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // In power save no rectangle is tested; the down only arms the mode switch for the
                // coming up.
                if (session.isPowerSaveMode()) {
                    pendingSwitchMode = true;
                    return true;
                }

                //deadZone
                if (lastTouchTime == 0 || event.getEventTime() - lastTouchTime >= 600) {
                } else {
                    // Dead zone: a down less than 600 ms after the last accepted down is
                    // swallowed. With an accepted down at 1000 ms, one at 1400 ms is ignored, and
                    // since lastTouchTime is not updated, one at 1700 ms is accepted.
                    pressedBounds[pt] = null;
                    return true;
                }
                lastTouchTime = event.getEventTime();

                downX[pt] = x;
                downY[pt] = y;
                downTime[pt] = System.currentTimeMillis();

                // Cleared first so a down that misses every active rectangle leaves null rather
                // than the previous target.
                pressedBounds[pt] = null;
                for (Bound bound : bounds) {
                    if (bound.mode == session.getDivingMode() || bound.mode == -1) {
                        if (bound.area.contains(x, y)) {
                            pressedBounds[pt] = bound.type;
                            break;
                        }
                    }
                }

                // Passing the same point twice makes the tap check pass; register false means only
                // counters change and nothing is sent yet. A rectangle with no handler branch
                // yields false, so the pointer is not pressed.
                pressed[pt] = pressedBounds[pt] != null && handleBound(pressedBounds[pt], false, x, x, y, y);
                // Posted on every down, even when nothing was hit, so the task may run and find no
                // pressed pointer.
                handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Returning false for moves of unpressed pointers tells the framework this view
                // does not use them.
                if (!pressed[pt]) {
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Only this pointer's flag is cleared; the long-press task stays posted.
                pressed[pt] = false;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                // Power save takes precedence: the armed switch sends event 6 and no rectangle is
                // handled.
                if (pendingSwitchMode) {
                    pendingSwitchMode = false;
                    session.sendEvent(6);
                } else if (handleBound(pressedBounds[pt], true, downX[pt], x, downY[pt], y)) {
                    // Reached when the up produced an action or moved beyond touchSlop; the
                    // long-press task is cancelled so it cannot fire after the release.
                    handler.removeCallbacks(longPressTask);
                    resetPointers();
                }
                break;
            }
        }

        return true;
    }

    public void applyPaintSettings() {
        // reset() clears text size, colour, alignment and style, so anti-aliasing and bitmap
        // filtering are set again afterwards.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        int mode = session.getDivingMode();
        if (mode == 2) {
            session.isRecording();
        }
    }


    @Override
    public void releaseResources() {
        // Marked not ready before any bitmap is recycled, so a frame already waiting on the lock
        // returns without drawing.
        synchronized (lock) {
            ready = false;
        }

        if (powerSaveBitmap != null) {
            powerSaveBitmap.recycle();
            powerSaveBitmap = null;
        }

        if (cameraIconBitmap != null) {
            cameraIconBitmap.recycle();
            cameraIconBitmap = null;
        }

        if (computerIconBitmap != null) {
            computerIconBitmap.recycle();
            computerIconBitmap = null;
        }

        if (videoIconBitmap != null) {
            videoIconBitmap.recycle();
            videoIconBitmap = null;
        }

        if (sleepIconBitmap != null) {
            sleepIconBitmap.recycle();
            sleepIconBitmap = null;
        }

        if (shutterNoneBitmap != null) {
            shutterNoneBitmap.recycle();
            shutterNoneBitmap = null;
        }

        if (shutterClickBitmap != null) {
            shutterClickBitmap.recycle();
            shutterClickBitmap = null;
        }

        if (videoShutterNoneBitmap != null) {
            videoShutterNoneBitmap.recycle();
            videoShutterNoneBitmap = null;
        }

        if (videoShutterClickBitmap != null) {
            videoShutterClickBitmap.recycle();
            videoShutterClickBitmap = null;
        }

        if (videoShutterRecordingBitmap != null) {
            videoShutterRecordingBitmap.recycle();
            videoShutterRecordingBitmap = null;
        }

        if (endButtonBitmap != null) {
            endButtonBitmap.recycle();
            endButtonBitmap = null;
        }
    }

    @Override
    public void loadResources() {

        // Without a size the scaled dimensions would be zero; ready is left as it was.
        if (width == 0 || height == 0) {
            return;
        }

        Resources res = getResources();
        if (powerSaveBitmap == null) {
            // Each bitmap is decoded, scaled to its design size, and the source recycled.
            // createScaledBitmap may return the source itself when the size already matches, so
            // the source is recycled only when it is a different object.
            Bitmap saved = BitmapFactory.decodeResource(res, R.drawable.icon_power_save);
            powerSaveBitmap = Bitmap.createScaledBitmap(saved, (int) scaleWidth(36.85f), (int) scaleHeight(56.21f), false);
            if (!powerSaveBitmap.equals(saved)) {
                saved.recycle();
            }
        }

        if (cameraIconBitmap == null) {
            Bitmap saved = BitmapFactory.decodeResource(res, R.drawable.icon_diving_mode_camera);
            cameraIconBitmap = Bitmap.createScaledBitmap(saved, (int) scaleWidth(30), (int) scaleHeight(27), false);
            if (!cameraIconBitmap.equals(saved)) {
                saved.recycle();
            }
        }

        if (computerIconBitmap == null) {
            Bitmap saved = BitmapFactory.decodeResource(res, R.drawable.icon_diving_mode_computer);
            computerIconBitmap = Bitmap.createScaledBitmap(saved, (int) scaleWidth(38), (int) scaleHeight(31), false);
            if (!computerIconBitmap.equals(saved)) {
                saved.recycle();
            }
        }

        if (videoIconBitmap == null) {
            Bitmap saved = BitmapFactory.decodeResource(res, R.drawable.icon_diving_mode_video);
            videoIconBitmap = Bitmap.createScaledBitmap(saved, (int) scaleWidth(29), (int) scaleHeight(21), false);
            if (!videoIconBitmap.equals(saved)) {
                saved.recycle();
            }
        }


        if (sleepIconBitmap == null) {
            Bitmap saved = BitmapFactory.decodeResource(res, R.drawable.icon_diving_sleep);
            sleepIconBitmap = Bitmap.createScaledBitmap(saved, (int) scaleWidth(21), (int) scaleHeight(30), false);
            if (!sleepIconBitmap.equals(saved)) {
                saved.recycle();
            }
        }

        if (shutterNoneBitmap == null) {
            Bitmap saved = BitmapFactory.decodeResource(res, R.drawable.icon_diving_camera_shutter_none);
            shutterNoneBitmap = Bitmap.createScaledBitmap(saved, (int) scaleWidth(80), (int) scaleHeight(80), false);
            if (!shutterNoneBitmap.equals(saved)) {
                saved.recycle();
            }
        }


        if (shutterClickBitmap == null) {
            Bitmap saved = BitmapFactory.decodeResource(res, R.drawable.icon_diving_camera_shutter_click);
            shutterClickBitmap = Bitmap.createScaledBitmap(saved, (int) scaleWidth(80), (int) scaleHeight(80), false);
            if (!shutterClickBitmap.equals(saved)) {
                saved.recycle();
            }
        }


        if (videoShutterNoneBitmap == null) {
            Bitmap saved = BitmapFactory.decodeResource(res, R.drawable.icon_diving_video_shutter_none);
            videoShutterNoneBitmap = Bitmap.createScaledBitmap(saved, (int) scaleWidth(80), (int) scaleHeight(80), false);
            if (!videoShutterNoneBitmap.equals(saved)) {
                saved.recycle();
            }
        }

        if (videoShutterClickBitmap == null) {
            Bitmap saved = BitmapFactory.decodeResource(res, R.drawable.icon_diving_video_shutter_click);
            videoShutterClickBitmap = Bitmap.createScaledBitmap(saved, (int) scaleWidth(80), (int) scaleHeight(80), false);
            if (!videoShutterClickBitmap.equals(saved)) {
                saved.recycle();
            }
        }

        if (videoShutterRecordingBitmap == null) {
            Bitmap saved = BitmapFactory.decodeResource(res, R.drawable.icon_diving_video_shutter_recording);
            videoShutterRecordingBitmap = Bitmap.createScaledBitmap(saved, (int) scaleWidth(80), (int) scaleHeight(80), false);
            if (!videoShutterRecordingBitmap.equals(saved)) {
                saved.recycle();
            }
        }

        if (endButtonBitmap == null) {
            Bitmap saved = BitmapFactory.decodeResource(res, R.drawable.diving_end_btn);
            endButtonBitmap = Bitmap.createScaledBitmap(saved, (int) scaleWidth(26), (int) scaleHeight(23), false);
            if (!endButtonBitmap.equals(saved)) {
                saved.recycle();
            }
        }

        // Set only after every bitmap exists, so onDraw never meets a null bitmap that
        // loadResources would load.
        synchronized (lock) {
            ready = true;
        }
    }

    public void initBounds() {

        // scaleY of the design height equals the view height in pixels.
        float height = scaleY(designHeight);


        // Read from SessionHolder directly rather than from the session field.
        float tankVolume = (float) SessionHolder.getDivingSession().getTankVolume();
        // The right quarter of the view is split vertically by tank volume: with a tank volume of
        // 10, the menu spans 0 to 0.55 of the height, the shutter 0.55 to 0.74 and focus 0.74 to
        // the bottom. The shutter band exists once per mode 0, 1 and 2 with a different type.
        bounds = new Bound[]{

                //右上メニュー
                new Bound(Bound.BOUND.MENURIGHT, -1, new RectF(3 * scaleX(designWidth) / 4, 0, scaleX(designWidth), (tankVolume - 4.5f) / tankVolume * height)),
                //シャッター
                new Bound(Bound.BOUND.SHUTTER_IN_COMPUTERMODE, 0, new RectF(3 * scaleX(designWidth) / 4, (tankVolume - 4.5f) / tankVolume * height, scaleX(designWidth), (tankVolume - 2.6f) / tankVolume * height)),
                new Bound(Bound.BOUND.CAMERA, 1, new RectF(3 * scaleX(designWidth) / 4, (tankVolume - 4.5f) / tankVolume * height, scaleX(designWidth), (tankVolume - 2.6f) / tankVolume * height)),
                new Bound(Bound.BOUND.VIDEO, 2, new RectF(3 * scaleX(designWidth) / 4, (tankVolume - 4.5f) / tankVolume * height, scaleX(designWidth), (tankVolume - 2.6f) / tankVolume * height)),
                new Bound(Bound.BOUND.DIVING_CLOSE, 0, new RectF(scaleX(16), scaleY(348), scaleX(120), scaleY(396))),
                new Bound(Bound.BOUND.DIVING_CLOSE, 1, new RectF(scaleX(16), scaleY(348), scaleX(120), scaleY(396))),
                new Bound(Bound.BOUND.DIVING_CLOSE, 2, new RectF(scaleX(16), scaleY(348), scaleX(120), scaleY(396))),

                new Bound(Bound.BOUND.CAMERA_FOCUS, 1, new RectF(3 * scaleX(designWidth) / 4, (tankVolume - 2.6f) / tankVolume * height, scaleX(designWidth), scaleY(designHeight))),
                new Bound(Bound.BOUND.CAMERA_FOCUS, 2, new RectF(3 * scaleX(designWidth) / 4, (tankVolume - 2.6f) / tankVolume * height, scaleX(designWidth), scaleY(designHeight))),
                //debug
                new Bound(Bound.BOUND.DEBUG_TIME, 0, new RectF(scaleX(23), scaleY(25), scaleX(161), scaleY(68))),
                new Bound(Bound.BOUND.DEBUG_TEST_DIVING_MODE, 0, new RectF(scaleX(designWidth - 90), scaleY(0), scaleX(designWidth), scaleY(90))),
                new Bound(Bound.BOUND.DEBUG_BATTERY, 0, new RectF(scaleX(127.8f), scaleY(311.65f), scaleX(227.8f), scaleY(359.65f))),
                new Bound(Bound.BOUND.DEBUG_DEPTH, 0, new RectF(scaleX(designWidth / 2 - 50), scaleY(0), scaleX(designWidth / 2 + 50), scaleY(50))),
                new Bound(Bound.BOUND.DEBUG_DIVINGALGO, 0, new RectF(scaleX(360), scaleY(98), scaleX(415), scaleY(338))),
        };

    }

    public void drawEndButton(final Canvas canvas) {

        // The end-dive text and button appear only when the current depth is below 2; handleBound
        // applies the same limit to the close rectangle.
        if (session.getCurrentDepth() < 2) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setTextSize(scaleHeight(16));
            // Alpha 100 instead of 255 shows the close rectangle as held down while a touch on it
            // is still counted.
            if (divingCloseCount > 0) {
                paint.setColor(Color.argb(100, 255, 255, 255));
            } else {
                paint.setColor(Color.argb(255, 255, 255, 255));
            }
            paint.setTypeface(Typeface.SANS_SERIF);
            paint.setStyle(Paint.Style.FILL);
            String string;
            if (showSecondClose) {
                string = getResources().getString(R.string.diving_second_close);
            } else {
                string = getResources().getString(R.string.end_diving);
            }

            Rect bounds = new Rect();
            paint.getTextBounds(string, 0, string.length(), bounds);
            float right = bounds.width();
            canvas.drawText(string, scaleX(48), scaleY(377), paint);
            canvas.drawBitmap(endButtonBitmap, scaleX(16), scaleY(360), paint);
        }
    }

    // 移動量が許容範囲を超えた場合は何もせずtrueを返す。対象外の領域をタップした場合はfalseを返す
    public boolean handleBound(Bound.BOUND bound, boolean register, float lastX, float x, float lastY, float y) {
        // Stays true when the pointer moved beyond touchSlop, so a drag also ends the gesture in
        // onTouchEvent.
        boolean finish = true;

        // With touchSlop 200, a down at (100,100) and an up at (250,100) differ by 150 and count
        // as a tap; an up at (350,100) differs by 250 and does not.
        boolean isTapped = Math.abs(lastX - x) <= touchSlop && Math.abs(lastY - y) <= touchSlop;

        if (isTapped) {
            // Branch order matters: the menu and focus rectangles send events only when not
            // waiting for start, and the later branches send requests 0 and 1 while waiting.
            if (bound == Bound.BOUND.MENURIGHT && !session.isRecording() && !session.isWaitingForStart()) {
                if (register) session.sendEvent(3);
            } else if (bound == Bound.BOUND.SLEEP) {
                if (register) session.sendEvent(1);
            } else if (bound == Bound.BOUND.SHUTTER_IN_COMPUTERMODE) {
                if (register) session.sendEvent(3);
            } else if (bound == Bound.BOUND.SELFIE) {
                if (register) session.sendEvent(0);
            } else if (bound == Bound.BOUND.CAMERA || bound == Bound.BOUND.VIDEO) {
                // Counted before the register check, so both the down pre-check and the up add to
                // it.
                shutterCount++;
                if (register) {
                    session.sendEvent(2);
                }
            } else if (bound == Bound.BOUND.DIVING_CLOSE && session.getCurrentDepth() < 2) {
                // Gated by depth as in drawEndButton, so the close rectangle does nothing at depth
                // 2 or more even though it is active in every mode.
                divingCloseCount++;
                if (register) {
                    session.requestDivingClose();
                }
            } else if (bound == Bound.BOUND.MODECHANGE) {
                if (register) {
                    session.prepareModeChange();
                    session.sendEvent(6);
                }
            } else if (bound == Bound.BOUND.CAMERA_FOCUS && !session.isWaitingForStart()) {
                if (register) {
                    session.sendEvent(5);

                    // 0, 0 is center of 2000

                    float focusAreaSize = 300, areaBound = 1000;
                    // The focus point is always the view centre, not where the finger landed;
                    // integer division happens before the float conversion.
                    float cX = getWidth() / 2, cY = getHeight() / 2;
                    session.setFocusPoint(cX, cY);
                    // Maps a pixel to the -1000..1000 camera area space: the centre of a
                    // 1000-pixel-wide view, x=500, gives 500/1000×2000−1000 = 0.
                    cX = cX / (float) getWidth() * 2 * areaBound - areaBound;
                    cY = cY / (float) getHeight() * 2 * areaBound - areaBound;

                    // With the centre at 0 and size 300, clampOffset gives -150, so the focus
                    // rectangle is (-150,-150,150,150).
                    int left = clampOffset(Float.valueOf(cX).intValue(), Float.valueOf(focusAreaSize).intValue());
                    int top = clampOffset(Float.valueOf(cY).intValue(), Float.valueOf(focusAreaSize).intValue());
                    Rect focus = new Rect(left, top, left + Float.valueOf(focusAreaSize).intValue(), top + Float.valueOf(focusAreaSize).intValue());
                    List<Camera.Area> areas = new ArrayList<Camera.Area>();
                    // Weight 800 within Camera.Area's 1..1000 range.
                    areas.add(new Camera.Area(focus, 800));
                    session.setFocusAreas(areas);

                }
            } else if (bound == Bound.BOUND.MENURIGHT && session.isWaitingForStart()) {
                if (register) session.sendRequest(0);
            } else if (bound == Bound.BOUND.CAMERA_FOCUS && session.isWaitingForStart()) {
                if (register) session.sendRequest(1);
            } else {
                // Reached for null, NONE, debug rectangles, and for menu or focus cases excluded
                // by recording or waiting; false tells onTouchEvent that nothing was handled.
                finish = false;
            }
        }

        return finish;
    }

    /**
     * Turns a centre coordinate into the top or left edge of an area of the given size, pulled in
     * when the area would reach past 1000.
     */
    public int clampOffset(int center, int size) {
        int half = size / 2;
        // Without clamping the result is center minus half: center 0, size 300 gives -150. With
        // center 900 the area would reach 1050, so the edge becomes 1000−150 = 850.
        return Math.abs(center) + half > 1000 ? center > 0 ? 1000 - half : 1000 + half : center - half;
    }
}
