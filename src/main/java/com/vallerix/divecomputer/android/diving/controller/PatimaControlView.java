/*
 * Turns touches on the dive screen into commands on the shared diving session and draws the
 * end-diving prompt, a power-save screen and the warning view, with all positions laid out on a
 * 737x414 design grid. onSizeChanged rescales everything: it recycles and reloads the icon bitmaps
 * and rebuilds the hit rectangles from the new width and height. On touch-down a finger gets its
 * hit rectangle, and handleBound is asked, without acting, whether that rectangle is active now.
 * On release the same method runs again with the action enabled, unless a long-press runnable has
 * already fired its own command and disabled every finger. The ready flag, guarded by lock, keeps
 * onDraw from drawing while bitmaps are replaced, and event code 26 starts a short offset
 * animation stepped on a Handler.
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
import com.vallerix.divecomputer.android.diving.DivingManager;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;

import java.util.ArrayList;
import java.util.List;

public class PatimaControlView extends FloatingViewLayout.ControlView {

    //移動の閾値
    public int moveThreshold = 200;
    /**
     * Set when a finger goes down in power-save mode, so the next release sends command 6 instead
     * of any button action; that touch skips hit testing entirely.
     */
    public boolean pendingModeChange = false;
    //閉じるボタンを操作した回数
    public int divingCloseCount = 0;
    /**
     * Time from System.currentTimeMillis; onDraw clears secondClosePending on the first frame
     * drawn more than 1500 ms after it.
     */
    public long secondCloseStartTime = 0L;
    /**
     * Reference layout size: every position and icon size below is written in these units and
     * converted to pixels by the scale methods, so changing them rescales the whole layout.
     */
    public float designWidth = 737.0f, designHeight = 414.0f;
    public boolean secondClosePending = false;

    public SharedDivingSession session;

    /**
     * Guards only ready, and onDraw draws its whole frame while holding it.
     */
    public final Object lock = new Object();  // 排他ロック用のロックオブジェクト
    /**
     * False from the start of releaseResources until loadResources finishes at a nonzero size;
     * onDraw draws nothing while it is false.
     */
    public boolean ready = true;

    //アイコン
    public Bitmap powerSaveIcon = null;
    /**
     * Each icon is null until loadResources decodes and scales it, and releaseResources recycles
     * it and nulls it again.
     */
    public Bitmap cameraModeIcon = null;
    public Bitmap computerModeIcon = null;
    public Bitmap videoModeIcon = null;

    public Bitmap sleepIcon = null;
    public Bitmap shutterNoneIcon = null;
    public Bitmap shutterClickIcon = null;
    public Bitmap videoShutterNoneIcon = null;
    public Bitmap videoShutterClickIcon = null;
    public Bitmap videoShutterRecordingIcon = null;
    public Bitmap endButtonIcon = null;
    public Bitmap photoOffMenuIcon = null;
    public Bitmap photoOnMenuIcon = null;
    public Bitmap symbolOffMenuIcon = null;
    public Bitmap symbolOnMenuIcon  = null;
    public Bitmap videoOffMenuIcon = null;
    public Bitmap videoOnMenuIcon = null;

    public Paint paint;
    /**
     * Event time of the last accepted finger-down; another down from any pointer within 300 ms of
     * it is ignored and does not move this time.
     */
    public long lastTouchTime = 0L;

    /**
     * One hit rectangle in pixels, the button it stands for, and the diving mode in which it is
     * live; mode -1 matches every mode.
     */
    public static class Bound {
        public Bound(BOUND type, int mode, RectF area) {
            this.type = type;
            this.mode = mode;
            this.area = area;
        }

        public enum BOUND {
            MENURIGHT,
            SELFIE,
            SHUTTER_IN_COMPUTERMODE,
            CAMERA,
            VIDEO,
            CAMERA_FOCUS,
            DIVING_CLOSE,
            DEBUG_TIME,
            MODECHANGE,
            DEBUG_BATTERY,
            DEBUG_TEST_DIVING_MODE,
            DEBUG_DIVINGALGO,
            NONE,
        }

        public BOUND type;
        public int mode;
        public RectF area;
    }

    //タップ(マルチタッチ込み)
    public int maxPointers = 10;
    /**
     * Per-pointer state indexed by pointer id; the arrays are sized from maxPointers when the
     * object is built, so onTouchEvent drops touches whose id is 10 or more.
     */
    public float[] downX = new float[maxPointers], downY = new float[maxPointers];
    public long[] downTime = new long[maxPointers];

    //どの部位がタップされたか
    public Bound.BOUND[] pressedBounds = new Bound.BOUND[maxPointers];
    /**
     * True while the finger's rectangle was active at touch-down and no long press, cancel or
     * other finger's completed action has disabled it; it is passed as doAction on release.
     */
    public boolean[] pressed = new boolean[maxPointers];

    //長押しで無効化
    public final Handler longPressHandler = new Handler();
    /**
     * Runs after the platform long-press timeout from a touch-down unless a handled release
     * removes it. It acts on the first pressed pointer whose rectangle has a long-press command:
     * CAMERA_FOCUS in diving mode 1 or 2 while not recording sends 7, MENURIGHT sends 1,
     * SHUTTER_IN_COMPUTERMODE prepares a mode change and sends 6, and CAMERA, or VIDEO while not
     * recording, sends 0. Pressed pointers checked before it are released without any action.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            for(int i=0; i < maxPointers; i++) {
                if (pressed[i]) {
                    pressed[i] = false;
                    // A close-button press was counted by handleBound at touch-down; undoing it
                    // brings the end text back to full brightness.
                    if(pressedBounds[i] == Bound.BOUND.DIVING_CLOSE) {
                        divingCloseCount--;
                    }

                    boolean rep = false;
                    if(pressedBounds[i] == Bound.BOUND.CAMERA_FOCUS && (session.getDivingMode() == 1 ||
                            session.getDivingMode() == 2) && !session.isRecording()) {
                        session.sendCommand(7);
                        pressed[i] = false;
                        rep = true;
                    }
                    // Setting the rectangle to NONE means the later release matches no button, so
                    // the tap action does not also run after the long-press command.
                    if(pressedBounds[i] == Bound.BOUND.MENURIGHT) {
                        pressedBounds[i] = Bound.BOUND.NONE;
                        session.sendCommand(1);
                        pressed[i] = false;
                        rep = true;
                    }
                    if(pressedBounds[i] == Bound.BOUND.SHUTTER_IN_COMPUTERMODE) {
                        pressedBounds[i] = Bound.BOUND.NONE;
                        session.prepareModeChange();
                        session.sendCommand(6);
                        pressed[i] = false;
                        rep = true;
                    }
                    if(pressedBounds[i] == Bound.BOUND.CAMERA || (pressedBounds[i] == Bound.BOUND.VIDEO && !session.isRecording())) {
                        pressedBounds[i] = Bound.BOUND.NONE;
                        session.sendCommand(0);
                        pressed[i] = false;
                        rep = true;
                    }
                    // Once a long-press command has fired, every other finger is disabled and the
                    // loop stops, so each run sends at most one command.
                    if(rep) {
                        //他の全指を無効化
                        resetPressed();
                        break;
                    }
                }
            }
        }
    };

    public Bound[] bounds;

    /**
     * scaleX and scaleY stretch each axis on its own, so the rectangles fill the view even when
     * its aspect differs from 737:414; on a 2000x1000 view, x 437 becomes about 1186 and y 113
     * about 273.
     */
    public float scaleX(float x) {
        return (x / designWidth) * width;
    }
    public float scaleY(float y) {
        return (y / designHeight) * height;
    }
    /**
     * scaleWidth and scaleHeight keep the design aspect by capping the usable width at height
     * times 737/414 and the usable height at width times 414/737. On a 2000x1000 view the width
     * cap is about 1780, so scaleWidth(80) is about 193 pixels. scaleHeight(80) uses the full 1000
     * and is also about 193, which keeps the icon square.
     */
    public float scaleWidth(float x) {
        float aspectWH = (float)designWidth / (float)designHeight;
        float correctWidth = (width > (height * aspectWH)) ? height * aspectWH : width;
        return (x / (float)designWidth) * correctWidth;
    }
    public float scaleHeight(float y) {
        float aspecttHW = (float)designHeight / (float)designWidth;
        float correctHeight = (height > (width * aspecttHW)) ? width * aspecttHW : height;
        return (y / (float)designHeight) * correctHeight;
    }

    /**
     * Disables every finger and clears the close-button count; pressedBounds and downTime keep
     * their values.
     */
    public final void resetPressed(){
        for(int i=0; i < maxPointers; i++) {
            pressed[i] = false;
        }
        divingCloseCount = 0;
    }

    /**
     * Takes the session from SessionHolder; the rectangles built here use the current width and
     * height and are built again in onSizeChanged once the view has a nonzero size.
     */
    public PatimaControlView(Context context) {
        super(context);

        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        session = SessionHolder.getDivingSession();

        new Handler();

        createBounds();
        initScrolling();
    }

    /**
     * All bitmaps and rectangles derive from the size, so a nonzero size releases the icons,
     * reloads them and rebuilds the rectangles, in that order. The release must come first because
     * loadResources only decodes icons that are null. A zero in either dimension keeps the old
     * ones.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;

        if(width != 0 && height != 0) {
            releaseResources();
            loadResources();
            createBounds();
        }
        warningView.setSize(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * Returns true for every event it keeps, so the view goes on receiving the gesture; it returns
     * false for pointer ids of 10 or more and for moves of a finger that is not pressed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The session is fetched again if it was null when the view was built.
        if (session == null) {
            session = SessionHolder.getDivingSession();
        }

        // Only the pointer whose action changed is handled: its index gives its id, and the id
        // indexes the per-pointer arrays.
        int ptIndex = e.getActionIndex();
        int ptId = e.getPointerId(ptIndex);
        float ptX = e.getX(ptIndex);
        float ptY = e.getY(ptIndex);

        if(ptId >= maxPointers)
            return false;

        switch(e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // In power-save mode a down is consumed and only flags the release to send command
                // 6; no rectangle is tested and the debounce time is not updated.
                if(session.isPowerSaveMode()) {
                    pendingModeChange = true;
                    return true;
                }

                // A down less than 300 ms after the last accepted one is consumed and ignored, so
                // a second finger landing quickly does nothing.
                if(lastTouchTime != 0 &&
                        (e.getEventTime() - lastTouchTime) < 300) {
                    return true;
                }
                lastTouchTime = e.getEventTime();

                downX[ptId] = ptX;
                downY[ptId] = ptY;
                downTime[ptId] = System.currentTimeMillis();

                // The hit test runs in array order, and the first rectangle that is live in the
                // current diving mode (or in every mode) and contains the point wins. handleBound
                // is then asked without acting, with identical down and up points. The finger is
                // marked pressed only if it reports handled, and a long-press timer is posted for
                // every accepted down. For DIVING_CLOSE this check already raises
                // divingCloseCount.
                pressedBounds[ptId] = null;
                for(Bound bound : bounds) {
                    if((bound.mode == session.getDivingMode() || bound.mode == -1) && bound.area.contains(ptX, ptY)) {
                        pressedBounds[ptId] = bound.type;
                        break;
                    }
                }

                //boundを押下している場合 pressedをtrueに
                if (pressedBounds[ptId] != null && handleBound(pressedBounds[ptId], false, ptX, ptX, ptY, ptY))
                    pressed[ptId] = true;
                else
                    pressed[ptId] = false;

                //一定時間長押し設定
                longPressHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are consumed only for a pressed finger; the release decides by comparing
                // its point with the down point, not by the path taken.
                if(!pressed[ptId]) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Completes a power-save touch: sends command 6 and skips button handling.
                if(pendingModeChange) {
                    pendingModeChange = false;
                    session.sendCommand(6);
                    return true;
                }
                // The button action runs only if the finger is still pressed. A handled release
                // cancels the pending long press and disables every finger, and this includes a
                // release that moved more than moveThreshold pixels on either axis. An unhandled
                // release leaves the timer posted.
                if(handleBound(pressedBounds[ptId], pressed[ptId], downX[ptId], ptX, downY[ptId], ptY)) {
                    longPressHandler.removeCallbacks(longPressRunnable);
                    //他の全指を無効化
                    for (int i = 0; i < maxPointers; i++) {
                        pressed[i] = false;
                    }
                    divingCloseCount = 0;
                }
                break;
            // A cancelled gesture only disables this finger; the long-press timer stays posted and
            // skips it.
            case MotionEvent.ACTION_CANCEL:
                pressed[ptId] = false;
                break;
        }
        return true;
    }

    /**
     * Reports whether the rectangle is active now and, when doAction is true, performs its tap
     * command. Movement larger than moveThreshold on either axis counts as handled without any
     * action. Within the threshold the first matching branch wins, and NONE, null and the debug
     * rectangles match none, so they give false. For example, a release 250 pixels from its down
     * point returns true and sends nothing.
     */
    public final boolean handleBound(Bound.BOUND bound, boolean doAction, float downX, float upX, float downY, float upY) {
        boolean handled = false;
        boolean diffSizeCheck = !(Math.abs(downX - upX) > moveThreshold) && !(Math.abs(downY - upY) > moveThreshold);
        if(diffSizeCheck) {
            // MENURIGHT sends command 3 only while not recording and with focus unlocked; while
            // recording with focus unlocked it matches no branch and is not handled.
            if((bound==Bound.BOUND.MENURIGHT) && (!session.isRecording()) && !session.isFocusLocked()) {
                    if (doAction) {
                        session.sendCommand(3);
                    }
                    handled = true;
                }
            else if(bound==Bound.BOUND.SHUTTER_IN_COMPUTERMODE) {
                if(doAction) {
                    session.sendCommand(3);
                }
                handled = true;
            }else if(bound==Bound.BOUND.SELFIE) {
                if(doAction) {
                    session.sendCommand(0);
                }
                handled = true;
            }
            else if(bound==Bound.BOUND.CAMERA || bound==Bound.BOUND.VIDEO) {
                if(doAction) {
                    session.sendCommand(2);
                }
                handled = true;
            }
            else if(bound==Bound.BOUND.DIVING_CLOSE) {
                // The close button is live only at depth below 2.0, the same test drawEndDiving
                // uses to show it. The count rises on the touch-down check and again on the acting
                // release, and any positive count dims the end text.
                if(session.getDepth() < 2.0f) {
                    divingCloseCount++;
                    if (doAction) {
                        session.endDiving();
                    }
                    handled = true;
                }
            }
            else if(bound == Bound.BOUND.MODECHANGE) {
                if(doAction) {
                    session.prepareModeChange();
                    session.sendCommand(6);
                }
                handled = true;
            }else if(bound == Bound.BOUND.CAMERA_FOCUS && !session.isFocusLocked()) {
                if(doAction) {
                    session.sendCommand(5);
                    {
                        float X = (float)(this.getWidth()/2);
                        float Y = (float)(this.getHeight()/2);
                        session.setFocusPoint(X, Y);

                        final int FOCUS_AREA_SIZE = 300;
                        // Maps the centre onto the camera's -1000..1000 area grid: X divided by
                        // the width is about 0.5, so left and top come out as 0 before
                        // toFocusCoordinate shifts them by half the area size.
                        int left = Float.valueOf((X / this.getWidth()) * 2000 - 1000).intValue();
                        int top = Float.valueOf((Y / this.getHeight()) * 2000 - 1000).intValue();
                        left = toFocusCoordinate(left, FOCUS_AREA_SIZE);
                        top = toFocusCoordinate(top, FOCUS_AREA_SIZE);

                        // With a 300 area this gives the rectangle -150..150 on both axes.
                        Rect areaRect1 = new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE); // specify an area in center of image
                        List<Camera.Area> focusList = new ArrayList<>();
                        Camera.Area focusArea = new Camera.Area(areaRect1, 800); // set weight to 80%
                        focusList.add(focusArea);
                        session.setFocusAreas(focusList);
                    }
                }
                handled = true;
                //カメラモードでのフォーカス解除
            }else if(bound == Bound.BOUND.MENURIGHT && session.isFocusLocked()) {
                if(doAction) {
                    session.releaseFocus(0);
                }
                handled = true;
            }
            //カメラモードでのフォーカス解除
            else if(bound == Bound.BOUND.CAMERA_FOCUS && session.isFocusLocked()) {
                if(doAction) {
                    session.releaseFocus(1);
                }
                handled = true;
            }
        } else {
            //閾値を超えて移動した場合も処理済みとする
            handled = true;
        }
        return handled;
    }

    /**
     * When the area fits inside plus or minus 1000, subtracts half of areaSize to turn a centre
     * coordinate into the area's left or top edge; with a 300 area, centre 0 gives -150.
     */
    public final int toFocusCoordinate(int coordinate, int areaSize) {
        if (Math.abs(coordinate) + areaSize / 2 > 1000) {
            if (coordinate > 0) {
                coordinate = 1000 - areaSize / 2;
            } else {
                coordinate = 1000 + areaSize / 2;
            }
        } else {
            coordinate -= areaSize / 2;
        }
        return coordinate;
    }


    /**
     * ready is cleared under the lock before any bitmap is recycled, so a draw that starts
     * afterwards returns without touching them; each icon is recycled and nulled so that
     * loadResources decodes it again.
     */
    @Override
    public void releaseResources() {
        synchronized (lock) {
            ready = false;
        }
        if(powerSaveIcon != null) {
            powerSaveIcon.recycle();
            powerSaveIcon = null;
        }
        if(cameraModeIcon != null) {
            cameraModeIcon.recycle();
            cameraModeIcon = null;
        }
        if(computerModeIcon != null) {
            computerModeIcon.recycle();
            computerModeIcon = null;
        }
        if(videoModeIcon != null) {
            videoModeIcon.recycle();
            videoModeIcon = null;
        }
        if(sleepIcon != null){
            sleepIcon.recycle();
            sleepIcon = null;
        }
        if(shutterNoneIcon != null){
            shutterNoneIcon.recycle();
            shutterNoneIcon = null;
        }
        if(shutterClickIcon != null){
            shutterClickIcon.recycle();
            shutterClickIcon = null;
        }
        if(videoShutterNoneIcon != null){
            videoShutterNoneIcon.recycle();
            videoShutterNoneIcon = null;
        }
        if(videoShutterClickIcon != null){
            videoShutterClickIcon.recycle();
            videoShutterClickIcon = null;
        }
        if(videoShutterRecordingIcon != null){
            videoShutterRecordingIcon.recycle();
            videoShutterRecordingIcon = null;
        }
        if(endButtonIcon != null){
            endButtonIcon.recycle();
            endButtonIcon = null;
        }
        if(photoOffMenuIcon != null) {
            photoOffMenuIcon.recycle();
            photoOffMenuIcon = null;
        }
        if(photoOnMenuIcon != null) {
            photoOnMenuIcon.recycle();
            photoOnMenuIcon = null;
        }
        if(symbolOffMenuIcon != null) {
            symbolOffMenuIcon.recycle();
            symbolOffMenuIcon = null;
        }
        if(symbolOnMenuIcon != null) {
            symbolOnMenuIcon.recycle();
            symbolOnMenuIcon = null;
        }
        if(videoOffMenuIcon != null) {
            videoOffMenuIcon.recycle();
            videoOffMenuIcon = null;
        }
        if(videoOnMenuIcon != null) {
            videoOnMenuIcon.recycle();
            videoOnMenuIcon = null;
        }
    }

    /**
     * Does nothing while either dimension is zero, so after a release ready stays false until a
     * real size arrives. Each icon that is still null is decoded at full resolution and scaled
     * from its design size with scaleWidth and scaleHeight. The decoded copy is then recycled
     * unless createScaledBitmap handed back that same bitmap because the size already matched.
     */
    @Override
    public void loadResources() {
        if(width != 0 && height != 0) {
            Bitmap tmpBitmap;

            Resources r = getResources();
            if(powerSaveIcon == null) {
                tmpBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_power_save);
                //73.7x112.42 scaled*0.5
                powerSaveIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(73.7f/2.0f), (int)scaleHeight(112.42f/2.0f), false);
                if(!powerSaveIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            // Half of 60x54 is 30x27 design units, which on a 2000x1000 view becomes about 72x65
            // pixels.
            if(cameraModeIcon == null) {
                //60x54 scaled*0.5
                tmpBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_mode_camera);
                cameraModeIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(60.0f*0.5f), (int)scaleHeight(54.0f*0.5f), false);
                if(!cameraModeIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            if(computerModeIcon == null) {
                //76x62 scaled*0.5
                tmpBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_mode_computer);
                computerModeIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(76.0f*0.5f), (int)scaleHeight(62.0f*0.5f), false);
                if(!computerModeIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            if(videoModeIcon == null) {
                //58x42 scaled*0.5
                tmpBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_mode_video);
                videoModeIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(58.0f*0.5f), (int)scaleHeight(42.0f*0.5f), false);
                if(!videoModeIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            if(sleepIcon == null) {
                //42x60 scaled*0.5
                tmpBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_sleep);
                sleepIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(42.0f*0.5f), (int)scaleHeight(60.0f*0.5f), false);
                if(!sleepIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            if(shutterNoneIcon == null) {
                //80x80
                tmpBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_camera_shutter_none);
                shutterNoneIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(80.0f), (int)scaleHeight(80.0f), false);
                if(!shutterNoneIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            if(shutterClickIcon == null) {
                //80x80
                tmpBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_camera_shutter_click);
                shutterClickIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(80.0f), (int)scaleHeight(80.0f), false);
                if(!shutterClickIcon.equals(tmpBitmap)) {
                    tmpBitmap.recycle();
                }
            }

            if(videoShutterNoneIcon == null){
                //80x80
                tmpBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_video_shutter_none);
                videoShutterNoneIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(80.0f), (int)scaleHeight(80.0f), false);
                if(!videoShutterNoneIcon.equals(tmpBitmap)) {
                    tmpBitmap.recycle();
                }
            }

            if(videoShutterClickIcon == null){
                tmpBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_video_shutter_click);
                videoShutterClickIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(80.0f), (int)scaleHeight(80.0f), false);
                if(!videoShutterClickIcon.equals(tmpBitmap)) {
                    tmpBitmap.recycle();
                }
            }

            if(videoShutterRecordingIcon == null){
                tmpBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_video_shutter_recording);
                videoShutterRecordingIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(80.0f), (int)scaleHeight(80.0f), false);
                if(!videoShutterRecordingIcon.equals(tmpBitmap)) {
                    tmpBitmap.recycle();
                }
            }

            if(endButtonIcon == null) {
                //26x23 / 52x46 scaled*0.5
                tmpBitmap= BitmapFactory.decodeResource(r, R.drawable.diving_end_btn);
                endButtonIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(26f), (int)scaleHeight(23f), false);
                if(!endButtonIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            if(photoOffMenuIcon == null) {
                //216.2x172 = 108.1x86
                tmpBitmap= BitmapFactory.decodeResource(r, R.drawable.divecomputer_menu_photo_off);
                photoOffMenuIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(108.1f), (int)scaleHeight(86.0f), false);
                if(!photoOffMenuIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            if(photoOnMenuIcon == null) {
                //216.2x172 = 108.1x86
                tmpBitmap= BitmapFactory.decodeResource(r, R.drawable.divecomputer_menu_photo_on);
                photoOnMenuIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(108.1f), (int)scaleHeight(86.0f), false);
                if(!photoOnMenuIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            if(videoOnMenuIcon == null) {
                //216.2x172 = 108.1x86
                tmpBitmap= BitmapFactory.decodeResource(r, R.drawable.divecomputer_menu_video_on);
                videoOnMenuIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(108.1f), (int)scaleHeight(86.0f), false);
                if(!videoOnMenuIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            if(videoOffMenuIcon == null) {
                //216.2x172 = 108.1x86
                tmpBitmap= BitmapFactory.decodeResource(r, R.drawable.divecomputer_menu_video_off);
                videoOffMenuIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(108.1f), (int)scaleHeight(86.0f), false);
                if(!videoOffMenuIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            if(symbolOffMenuIcon == null) {
                //216.2x172 = 108.1x86
                tmpBitmap= BitmapFactory.decodeResource(r, R.drawable.divecomputer_menu_symbol_off);
                symbolOffMenuIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(108.1f), (int)scaleHeight(86.0f), false);
                if(!symbolOffMenuIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            if(symbolOnMenuIcon == null) {
                //216.2x172 = 108.1x86
                tmpBitmap= BitmapFactory.decodeResource(r, R.drawable.divecomputer_menu_symbol_on);
                symbolOnMenuIcon = Bitmap.createScaledBitmap(tmpBitmap, (int)scaleWidth(108.1f), (int)scaleHeight(86.0f), false);
                if(!symbolOnMenuIcon.equals(tmpBitmap))
                    tmpBitmap.recycle();
            }

            // Drawing is re-enabled only after a load at a nonzero size completes.
            synchronized (lock) {
                ready = true;
            }
        }
    }

    public Handler handler;
    public Runnable scrollRunnable;

    //スクロールのステップ: 描画間隔あたりの変化量
    public float scrollStep = 0.0f;

    //現在のスクロールオフセット
    public float scrollOffset = 0.0f;
    /**
     * initScrolling overwrites these starting values from the constructor before any animation can
     * run.
     */
    public float scrollTotal = 225.0f;
    public float scrollMin = 0.0f;
    public float scrollIntervalMs;

    /**
     * Sets a 16 ms tick and a step of scrollTotal divided by 16, so one animation covers the whole
     * distance in 16 ticks: 242.25 / 16 = 15.140625 per tick.
     */
    public void initScrolling() {
        this.handler = new Handler();
        this.scrollIntervalMs = 16.0f;
        this.scrollTotal = 242.25f;
        this.scrollMin = 0.0f;
        this.scrollStep = this.scrollTotal / this.scrollIntervalMs;
        this.scrollOffset = 0.0f;
        this.scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick moves the offset toward scrollMin and reposts itself while the offset
                // is still above it; the tick that reaches or passes it snaps the offset to 0 and
                // stops. From 242.25 the 16th run lands exactly on 0 after 15 reposts, about 240
                // ms. Every run invalidates the view.
                scrollOffset -= scrollStep;
                if(scrollOffset > scrollMin) {
                    handler.postDelayed(this, (long)scrollIntervalMs);
                }
                else
                {
                    scrollOffset = 0.0f;
                }
                invalidate();
            }
        };
    }

    /**
     * Does nothing until DivingManager reports the surface pressure as sampled. Pending ticks are
     * removed before the offset is reset to scrollTotal, so a restart replaces the running chain
     * instead of adding a second one.
     */
    public void startScrollAnimation() {
        if(!DivingManager.isSurfacePressureSampled) {
            return;
        }
        if(handler != null) {
            handler.removeCallbacks(scrollRunnable);
            this.scrollOffset = scrollTotal;
            handler.post(scrollRunnable);
        }
    }

    /**
     * Builds every hit rectangle in pixels from design coordinates, so it must run again after
     * each size change. Order matters because onTouchEvent takes the first live match. The close
     * and focus rectangles are repeated for each mode because a Bound carries only one mode.
     */
    public final void createBounds() {
        float startX = 557.0f;
        float startY = 151.0f;
        // This local height of 113 is the design height of the top band and shadows the view's
        // height field, while scaleY still uses the field; the close rectangle therefore spans
        // design y 348 to 396.
        float height = 113.0f;
        // CAMERA_FOCUS ends 10 pixels above the bottom edge, not 10 design units, because the 10
        // is subtracted after scaling.
        this.bounds = new Bound[]{
                new Bound(Bound.BOUND.MENURIGHT, -1, new RectF(scaleX(437.0f), scaleY(0.0f), scaleX(designWidth), scaleY(height))),//メニューボタン
                new Bound(Bound.BOUND.SHUTTER_IN_COMPUTERMODE, 0, new RectF(scaleX(startX), scaleY(startY), scaleX(designWidth), scaleY(startY + 113.0f))),

                new Bound(Bound.BOUND.CAMERA, 1, new RectF(scaleX(startX), scaleY(startY), scaleX(designWidth), scaleY(startY + 113.0f))),
                new Bound(Bound.BOUND.VIDEO, 2, new RectF(scaleX(startX), scaleY(startY), scaleX(designWidth), scaleY(startY + 113.0f))),
                new Bound(Bound.BOUND.DIVING_CLOSE, 0, new RectF(scaleX(16.0f), scaleY(height+235.0f), scaleX(120.0f), scaleY(height+ 283.0f))), //閉じるボタン

                new Bound(Bound.BOUND.DIVING_CLOSE, 1, new RectF(scaleX(16.0f), scaleY(height+235.0f), scaleX(120.0f), scaleY(height+ 283.0f))),
                new Bound(Bound.BOUND.DIVING_CLOSE, 2, new RectF(scaleX(16.0f), scaleY(height+235.0f), scaleX(120.0f), scaleY(height+ 283.0f))),
                new Bound(Bound.BOUND.CAMERA_FOCUS, 1, new RectF(scaleX(startX), scaleY(startY+140.0f), scaleX(designWidth), scaleY(designHeight) - 10.0f)),

                new Bound(Bound.BOUND.CAMERA_FOCUS, 2, new RectF(scaleX(startX), scaleY(startY+140.0f), scaleX(designWidth), scaleY(designHeight) - 10.0f)),

                new Bound(Bound.BOUND.DEBUG_TIME, 0, new RectF(scaleX(23.0f), scaleY(25.0f), scaleX(161.0f), scaleY(68.0f))), //左上のデバッグエリア

                new Bound(Bound.BOUND.DEBUG_TEST_DIVING_MODE, 0, new RectF(scaleX(designWidth-90), scaleY(0.0f), scaleX(designWidth), scaleY(90.0f))), //右上のデバッグエリア

                new Bound(Bound.BOUND.DEBUG_BATTERY, 0, new RectF(scaleX(127.8f), scaleY(311.65f), scaleX(227.8f), scaleY(359.65f))), //バッテリーボタン

                new Bound(Bound.BOUND.DEBUG_DIVINGALGO, 0, new RectF(scaleX(360.0f), scaleY(98.0f), scaleX(415.0f), scaleY(338.0f)))
        };
    }

    /**
     * Draws the end text and button only at depth below 2.0, matching when the close rectangle
     * accepts touches. The text is drawn at alpha 100 while a close press is counted and opaque
     * otherwise, and secondClosePending swaps in the second-close string.
     */
    public final void drawEndDiving(Canvas canvas) {
        if(session.getDepth() < 2.0f) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);

            paint.setTextSize(scaleHeight(16.0f));
            if(divingCloseCount > 0) {
                paint.setColor(Color.argb(100, 255, 255, 255));
            }
            else {
                paint.setColor(Color.argb(255, 255, 255, 255));
            }
            paint.setTypeface(Typeface.SANS_SERIF);
            paint.setStyle(Paint.Style.FILL);
            String str = null;
            if(secondClosePending) {
                str = getResources().getString(R.string.diving_second_close);
            } else {
                str = getResources().getString(R.string.end_diving);
            }

            Rect bounds = new Rect();
            paint.getTextBounds(str, 0, str.length(), bounds);
            canvas.drawText(str, scaleX(48.0f), scaleY(377.0f), paint);
            canvas.drawBitmap(endButtonIcon, scaleX(16.0f), scaleY(360.0f), paint);
        }
    }

    /**
     * The whole frame is drawn while holding lock, so releaseResources cannot clear ready partway
     * through a frame, and nothing is drawn while ready is false.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            if (!ready) return;

            // Power-save mode covers the view in black and shows its icon and guide text in place
            // of the normal content.
            if (session.isPowerSaveMode()) {
                paint.setColor(Color.BLACK);
                canvas.drawRect(0, 0, width, height, paint);
                canvas.drawBitmap(powerSaveIcon, scaleX(350.0f), scaleY(160.0f), paint);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setAntiAlias(true);
                paint.setTextSize(scaleHeight(16.0f));
                paint.setColor(Color.argb(255, 255, 255, 255));
                paint.setTypeface(Typeface.SANS_SERIF);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(getResources().getString(R.string.diving_power_save_guide), scaleX(237.0f), scaleY(243.0f), paint);
            } else {
                // The second-close state expires only when a frame is drawn more than 1500 ms
                // after secondCloseStartTime, so clearing it depends on a redraw.
                if (secondClosePending) {
                    if ((System.currentTimeMillis() - secondCloseStartTime) > 1500) {
                        secondClosePending = false;
                    }
                }
                drawEndDiving(canvas);
                warningView.drawWarning(canvas);
            }
        }
    }

    /**
     * Only event code 26 is acted on, and it starts the offset animation; every other code is
     * ignored.
     */
    @Override
    public void onEventCode(int code) {
        if(code == 26) {
            startScrollAnimation();
        }
    }
}
