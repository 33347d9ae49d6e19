/*
 * Draws a touch overlay over a diving session and turns taps on its regions into session calls.
 * Positions are given in a 737×414 design space and mapped to the view's pixel size. Touch
 * handling runs in three steps: a down event finds the first matching Bound for the session's
 * current mode. dispatchBound is then called with fire=false, which only updates the pressed-state
 * counters; the up event calls it again with fire set to whether the pointer is still active.
 * onSizeChanged drives releaseResources, loadResources and buildBounds, and onDraw reads the
 * bitmaps they produce under the shared lock.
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

public class MpacControlView extends FloatingViewLayout.ControlView {
    /**
     * Maximum distance in raw touch pixels, on either axis, between down and up for a press to
     * count as a tap; beyond it, dispatchBound returns true without acting.
     */
    public int moveTolerance = 200;
    /**
     * Set by any down event in power-save mode, so that the matching up sends command 6 instead of
     * hit-testing a region.
     */
    public boolean modeChangePending = false;
    /**
     * Greater than zero while the end-diving region is held; drawOverlay then dims the end-diving
     * text.
     */
    public int divingCloseCount = 0;
    public int cameraPressCount = 0;
    /**
     * Compared in onDraw against the clock, so the second-close text is cleared more than 1500 ms
     * after this time.
     */
    public long lastTapTime = 0;
    /**
     * Size of the design space that every drawing position and Bound rectangle is written in;
     * toPxX/toPxY stretch it to the view.
     */
    public float designWidth = 737f;
    public float designHeight = 414f;
    /**
     * A touch region: an action type, the session mode it is live in (-1 means any mode) and its
     * rectangle in current view pixels.
     */
    public static class Bound {
        public enum BOUND{
            MENURIGHT,
            SLEEP,SELFIE,CAMERA,VIDEO,
            CAMERA_FOCUS,
            DIVING_CLOSE,DEBUG_TIME,MODECHANGE,
            DEBUG_BATTERY,
            DEBUG_TEST_DIVING_MODE,
            DEBUG_DIVINGALGO
        }
        public BOUND type;
        public int mode;
        public android.graphics.RectF area;
        public Bound(BOUND type,int mode,android.graphics.RectF area){
            this.type = type;
            this.mode=mode;
            this.area = area;
        }
    }
    public Bound[] bounds;
    public Paint paint;
    public SharedDivingSession session;
    /**
     * Instance field initializers, including the pointer arrays and the handler field, run before
     * this body, so buildBounds can rely on them.
     */
    public MpacControlView(Context context) {
        super(context);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        session = SessionHolder.getDivingSession();
        Handler handler=new Handler();
        buildBounds();
    }

    /**
     * Stretches each axis on its own: with width 1474, design x 587 becomes 587/737*1474 = 1174.
     */
    public float toPxX(float x){
        return x / designWidth * width;
    }
    public float toPxY(float y){
        return y/ designHeight * height;
    }

    /**
     * Scales a size uniformly, using the largest design-aspect box that fits, so icons keep their
     * shape when the view is wider than the design space. With a 2000×414 view, height*ratio is
     * about 737, which is less than 2000, so the base is 737 and sizes stay at design scale.
     */
    public float scaleWidth(float w){
        final float aspectRatio=designWidth/ designHeight;
        float base = width > height *aspectRatio ? height*aspectRatio:width;
        return  w / designWidth * base;
    }
    /**
     * Mirror of scaleWidth for heights: the base is the smaller of the view height and
     * width*414/737.
     */
    public float scaleHeight(float h){
        final float aspectRatio=designHeight/ designWidth;
        float base = height > width *aspectRatio ? width*aspectRatio:height;
        return  h / designHeight* base;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Holding the lock keeps loadResources/releaseResources from swapping bitmaps mid-draw;
        // drawReady is false while they are recycled.
        synchronized(lock) {
            if (!drawReady) return;

            // Power-save mode replaces the whole overlay with a black screen, icon and guide text,
            // and returns before any other layer is drawn.
            if (session.isPowerSaveMode()){

                paint.setColor(Color.BLACK);
                canvas.drawRect(0, 0, width,height, paint);
                canvas.drawBitmap(powerSaveIcon,toPxX(350),toPxY(160),paint);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setAntiAlias(true);
                paint.setTextSize(scaleHeight(16));
                paint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
                paint.setTypeface(Typeface.SANS_SERIF);
                paint.setStyle(Paint.Style.FILL); // 塗りつぶし

                canvas.drawText(getResources().getString(R.string.diving_power_save_guide),toPxX(237),toPxY(243),paint);

                return;
            }
            // The second-close text is only a transient prompt; it reverts to the normal
            // end-diving text once 1500 ms pass without a tap.
            if (showSecondClose){
                if(System.currentTimeMillis()-lastTapTime>1500) {
                    showSecondClose=false;
                }
            }

            // Drawing order sets stacking: overlay first, then warnings, then the mode icon on
            // top.
            drawOverlay(canvas);

            warningView.draw(canvas);

            drawModeIcon(canvas);
        }

    }

    /**
     * Bitmap sizes and Bound rectangles both depend on width and height, so both are rebuilt on a
     * real size change. A zero size skips this, because loadResources would return early anyway.
     */
    @Override
    public void onSizeChanged(int w, int h, int old_w, int old_h) {
        width = w;
        height = h;
        if(w!=0 && h!=0) {
            // Release must come first: loadResources only decodes fields that are null, so
            // old-size bitmaps would otherwise be kept.
            releaseResources();
            loadResources();
            buildBounds();
        }

        warningView.setSize(w,h);
        super.onSizeChanged(w, h, old_w, old_h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Re-fetches the session if it was null at construction time.
        if (session == null) {
            session = SessionHolder.getDivingSession();
        }
        int index = ev.getActionIndex();
        int id = ev.getPointerId(index);
        float x = ev.getX(index);
        float y = ev.getY(index);
        // The per-pointer arrays hold maxPointers entries, so higher pointer ids are refused
        // rather than indexed.
        if (id >= maxPointers) return false;
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // In power-save mode, any press is consumed and only arms the mode-change command
                // for the release.
                if (session.isPowerSaveMode()){
                    modeChangePending=true;
                    return true;
                }
                // Debounce: a down within 600 ms of the last accepted down is swallowed.
                // lastTouchTime is only updated for accepted downs, so a burst of taps cannot
                // extend the window.
                if (lastTouchTime != 0 && ev.getEventTime() - lastTouchTime < 600) return true;
                lastTouchTime = ev.getEventTime();

                downX[id] = x;
                downY[id] = y;
                downTime[id] = ev.getEventTime();

                pressedBounds[id] = null;
                // The first match in array order wins, so specific buttons listed before the
                // full-screen CAMERA_FOCUS region take priority over it. A null result means
                // nothing was hit.
                for (Bound b : bounds) {
                    if ((b.mode == session.getMode() || b.mode == -1) && b.area.contains(x, y)) {
                        pressedBounds[id] = b.type;
                        break;
                    }
                }

                // Touch 直後に start させる処理を見送る
                pointerActive[id] = pressedBounds[id] != null && dispatchBound(pressedBounds[id], false, x, x, y, y);

                // If the press is still held after the system long-press timeout,
                // longPressRunnable deactivates it so the release fires nothing.
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());

                break;
            case MotionEvent.ACTION_MOVE:
                // Down した区界外では無視
                if (!pointerActive[id]) return false;

                // Each move while the pointer is active reports a direction: 0 when the finger is
                // above its down point, 1 when below; no event is sent at equal y.
                if (session.isVerticalSwipeEnabled() && y < downY[id]) {
                    session.onVerticalSwipe(0);
                    return true;
                } else if (session.isVerticalSwipeEnabled() && y > downY[id]) {
                    session.onVerticalSwipe(1);
                }
                // 移動による領域外確定は UP に任せる
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:

                // Completes a press that began in power-save mode; this check comes before
                // hit-testing, so no region action runs for it.
                if (modeChangePending) {
                    modeChangePending = false;
                    session.sendCommand(6);
                    return true;
                }

                // fire is true only if the pointer is still active, meaning it was not cancelled,
                // long-pressed or refused on down. A true result, which also covers drags past the
                // tolerance, cancels the pending long press and clears every pointer and counter.
                if(dispatchBound(pressedBounds[id], pointerActive[id], downX[id], x, downY[id], y)){
                    handler.removeCallbacks(longPressRunnable);
                    resetPointers();
                }
                break;
            // A cancelled gesture leaves its pointer inactive, so a later up cannot fire its
            // region.
            case MotionEvent.ACTION_CANCEL:
                pointerActive[id] = false;
                break;
        }

        return true;
    }
    @Override
    public void releaseResources() {
        // drawReady is cleared under the lock before any recycle, so onDraw stops using the
        // bitmaps before they become invalid.
        synchronized(lock) {
            drawReady = false;
        }

        if (powerSaveIcon != null) {
            powerSaveIcon.recycle();
            powerSaveIcon = null;
        }
        if (cameraIcon != null) {
            cameraIcon.recycle();
            cameraIcon = null;
        }
        if (computerIcon != null) {
            computerIcon.recycle();
            computerIcon = null;
        }
        if (videoIcon != null) {
            videoIcon.recycle();
            videoIcon = null;
        }
        if (sleepIcon != null) {
            sleepIcon.recycle();
            sleepIcon = null;
        }
        if (cameraShutterNone!=null){
            cameraShutterNone.recycle();
            cameraShutterNone=null;
        }
        if (cameraShutterClick!=null){
            cameraShutterClick.recycle();
            cameraShutterClick=null;
        }
        if (videoShutterNone!=null){
            videoShutterNone.recycle();
            videoShutterNone=null;
        }
        if (videoShutterClick!=null){
            videoShutterClick.recycle();
            videoShutterClick=null;
        }
        if (videoShutterRecording!=null){
            videoShutterRecording.recycle();
            videoShutterRecording=null;
        }
    }

    @Override
    public void loadResources() {
        // Scaled sizes are zero for an unsized view, and Bitmap.createScaledBitmap rejects
        // non-positive dimensions, so loading waits for a real size.
        if(width==0 || height==0)
            return;
        Resources resources = getResources();
        if (powerSaveIcon == null) {
            Bitmap tmp = BitmapFactory.decodeResource(resources, R.drawable.icon_power_save);
            powerSaveIcon = Bitmap.createScaledBitmap(tmp, (int)scaleWidth(36.85f), (int)scaleHeight(56.21f), false);
            // createScaledBitmap may hand back the source bitmap when no scaling is needed, so the
            // decoded bitmap is recycled only when a separate copy was made.
            if (!powerSaveIcon.equals(tmp)) tmp.recycle();
        }

        if (cameraIcon == null) {
            Bitmap tmp = BitmapFactory.decodeResource(resources, R.drawable.icon_diving_mode_camera);
            cameraIcon = Bitmap.createScaledBitmap(tmp, (int)scaleWidth(30), (int)scaleHeight(27), false);
            if (!cameraIcon.equals(tmp)) tmp.recycle();
        }
        if (computerIcon == null) {
            Bitmap tmp = BitmapFactory.decodeResource(resources, R.drawable.icon_diving_mode_computer);
            computerIcon = Bitmap.createScaledBitmap(tmp, (int)scaleWidth(38), (int)scaleHeight(31), false);
            if (!computerIcon.equals(tmp)) tmp.recycle();
        }
        if (videoIcon == null) {
            Bitmap tmp = BitmapFactory.decodeResource(resources, R.drawable.icon_diving_mode_video);
            videoIcon = Bitmap.createScaledBitmap(tmp, (int)scaleWidth(29), (int)scaleHeight(21), false);
            if (!videoIcon.equals(tmp)) tmp.recycle();
        }
        if (sleepIcon == null) {
            Bitmap tmp = BitmapFactory.decodeResource(resources, R.drawable.icon_diving_sleep);
            sleepIcon = Bitmap.createScaledBitmap(tmp, (int)scaleWidth(21), (int)scaleHeight(30), false);
            if (!sleepIcon.equals(tmp)) tmp.recycle();
        }

        if (cameraShutterNone==null){
            Bitmap tmp=BitmapFactory.decodeResource(resources,R.drawable.icon_diving_camera_shutter_none);
            cameraShutterNone = Bitmap.createScaledBitmap(tmp, (int) scaleWidth(80), (int) scaleHeight(80), false);
            if (!cameraShutterNone.equals(tmp)) tmp.recycle();
        }
        if (cameraShutterClick==null){
            //camera shutterクリック時の画像
            Bitmap tmp=BitmapFactory.decodeResource(resources,R.drawable.icon_diving_camera_shutter_click);
            cameraShutterClick= Bitmap.createScaledBitmap(tmp, (int) scaleWidth(80), (int) scaleHeight(80), false);
            if (!cameraShutterClick.equals(tmp)) tmp.recycle();
        }
        if (videoShutterNone==null){
            //video画像
            Bitmap tmp=BitmapFactory.decodeResource(resources,R.drawable.icon_diving_video_shutter_none);
            videoShutterNone = Bitmap.createScaledBitmap(tmp, (int) scaleWidth(80), (int) scaleHeight(80), false);
            if (!videoShutterNone.equals(tmp)) tmp.recycle();
        }
        if (videoShutterClick==null){
            //video shutterクリック時の画像
            Bitmap tmp=BitmapFactory.decodeResource(resources,R.drawable.icon_diving_video_shutter_click);
            videoShutterClick = Bitmap.createScaledBitmap(tmp, (int) scaleWidth(80), (int) scaleHeight(80), false);
            if (!videoShutterClick.equals(tmp)) tmp.recycle();
        }
        if (videoShutterRecording==null){
            //video recording時の画像
            Bitmap tmp=BitmapFactory.decodeResource(resources,R.drawable.icon_diving_video_shutter_recording);
            videoShutterRecording = Bitmap.createScaledBitmap(tmp, (int) scaleWidth(80), (int) scaleHeight(80), false);
            if (!videoShutterRecording.equals(tmp)) tmp.recycle();
        }

        if (endButtonIcon == null) {
            Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.diving_end_btn);
            endButtonIcon = Bitmap.createScaledBitmap(tmp, (int)scaleWidth(26), (int)scaleHeight(23), false);
            if (!endButtonIcon.equals(tmp)) tmp.recycle();
        }


        // Marks the bitmaps usable only after every one has been loaded.
        synchronized(lock) {
            drawReady = true;
        }
    }
    /**
     * Rectangles are converted to pixels using the current width and height, so they must be
     * rebuilt after each size change. Array order is the hit-test priority. MENURIGHT, the first
     * entry, is live in every mode and runs from design y 301 to the bottom edge. The CAMERA_FOCUS
     * entries cover the whole view in modes 1 and 2 and catch any tap that no earlier button
     * takes.
     */
    public final void buildBounds(){
        // ハードコーディング
        bounds = new Bound[] {
                new Bound(Bound.BOUND.MENURIGHT,-1,new android.graphics.RectF(toPxX(587),toPxY(301),toPxX(704),toPxY(designHeight))),
                new Bound(Bound.BOUND.SLEEP,1,new android.graphics.RectF(toPxX(587),toPxY(10),toPxX(704),toPxY(123))),
                new Bound(Bound.BOUND.SLEEP,2,new android.graphics.RectF(toPxX(587),toPxY(10),toPxX(704),toPxY(123))),
                new Bound(Bound.BOUND.CAMERA,1,new android.graphics.RectF(toPxX(587),toPxY(151),toPxX(704),toPxY(264))),
                new Bound(Bound.BOUND.VIDEO,2,new android.graphics.RectF(toPxX(587),toPxY(151),toPxX(704),toPxY(264))),

                new Bound(Bound.BOUND.DIVING_CLOSE,0,new android.graphics.RectF(toPxX(16),toPxY(348),toPxX(120),toPxY(396))),
                new Bound(Bound.BOUND.DIVING_CLOSE,1,new android.graphics.RectF(toPxX(16),toPxY(348),toPxX(120),toPxY(396))),
                new Bound(Bound.BOUND.DIVING_CLOSE,2,new android.graphics.RectF(toPxX(16),toPxY(348),toPxX(120),toPxY(396))),

                new Bound(Bound.BOUND.CAMERA_FOCUS,1,new android.graphics.RectF(toPxX(0),toPxY(0.0f),toPxX(designWidth),toPxY(designHeight))),
                new Bound(Bound.BOUND.CAMERA_FOCUS,2,new android.graphics.RectF(toPxX(0),toPxY(0.0f),toPxX(designWidth),toPxY(designHeight))),

                new Bound(Bound.BOUND.MODECHANGE,0,new android.graphics.RectF(toPxX(456),toPxY(141),toPxX(636),toPxY(309))),

                new Bound(Bound.BOUND.DEBUG_TIME,0,new android.graphics.RectF(toPxX(23),toPxY(25),toPxX(161),toPxY(68))),
                new Bound(Bound.BOUND.DEBUG_TEST_DIVING_MODE,0,new android.graphics.RectF(toPxX(designWidth-90),toPxY(0),toPxX(designWidth),toPxY(90))),
                new Bound(Bound.BOUND.DEBUG_BATTERY,0,new android.graphics.RectF(toPxX(127.8f),toPxY(311.65f),toPxX(227.8f),toPxY(359.65f))),
                new Bound(Bound.BOUND.DEBUG_DIVINGALGO,0,new android.graphics.RectF(toPxX(360),toPxY(98),toPxX(415),toPxY(338))),
        };
    }

    public long lastTouchTime = 0;
    /**
     * Sets the length of the five per-pointer arrays below, all indexed by pointer id.
     */
    public int maxPointers = 10;
    public float[] downX = new float[maxPointers];
    public float[] downY = new float[maxPointers];
    public Bound.BOUND[] pressedBounds = new Bound.BOUND[maxPointers];
    public boolean[] pointerActive = new boolean[maxPointers];
    public long[] downTime = new long[maxPointers];
    /**
     * Leaves pressedBounds as they are; only the active flags and the two pressed-state counters
     * are cleared.
     */
    public final void resetPointers(){
        for (int i=0;i<maxPointers;i++){
            pointerActive[i] = false;
        }

        cameraPressCount=0;
        divingCloseCount=0;
    }

    public boolean showSecondClose=false;
    public final void drawOverlay(Canvas canvas) {

        // The end-diving text and button are drawn, and can be tapped through dispatchBound, only
        // while fewer than two divers are in the session.
        if (session.getDiverCount()<2) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setTextSize(scaleHeight(16));
            // While the end-diving region is held, the text is drawn with alpha 0x64 (100 of 255)
            // as pressed feedback.
            if(divingCloseCount>0){

                paint.setColor(Color.argb(0x64, 0xff, 0xff, 0xff));
            } else {
            paint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        }
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setStyle(Paint.Style.FILL); // 塗りつぶし

            String textString;
            if (showSecondClose){
                textString = getResources().getString(R.string.diving_second_close);
            } else {
                textString = getResources().getString(R.string.end_diving);
            }

            Rect bounds=new Rect();
            paint.getTextBounds(textString, 0, textString.length(), bounds);

            canvas.drawText(textString, toPxX(48), toPxY(377), paint);
            canvas.drawBitmap(endButtonIcon,toPxX(16),toPxY(348+12),paint);
        }
        Bitmap bitmap;
        // Mode 1 shows the camera shutter and mode 2 the video shutter. Each uses its click image
        // while cameraPressCount is above zero; other modes draw no shutter.
        switch (session.getMode()){
            case 1:

                // Reset clears the text size, colour and alignment set for the end-diving label
                // before bitmaps are drawn.
                paint.reset();
                paint.setFilterBitmap(true);
                paint.setDither(true);

                //camera shutterクリック時のみ。
                if(cameraPressCount>0) {
                    bitmap = cameraShutterClick;
                } else {
                    bitmap = cameraShutterNone;
                }

                canvas.drawBitmap(bitmap, toPxX(606), toPxY(167.9f), paint);
                canvas.drawBitmap(sleepIcon, toPxX(635),toPxY(50), paint);
                break;

            case 2:
                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                // While recording, only the recording shutter is drawn and the sleep icon is left
                // out.
                if (session.isRecording()){
                    bitmap = videoShutterRecording;
                    canvas.drawBitmap(bitmap, toPxX(606), toPxY(167.9f), paint);
                } else {
                    canvas.drawBitmap(sleepIcon, toPxX(635),toPxY(50), paint);
                    //video shutterクリック時のみ。
                    if(cameraPressCount>0) {
                        bitmap = videoShutterClick;
                    } else {
                        bitmap = videoShutterNone;
                    }
                    canvas.drawBitmap(bitmap, toPxX(606), toPxY(167.9f), paint);
                }
                break;
        }
    }

    /**
     * Draws one icon near the bottom-right corner for the current mode. In mode 2 the icon is
     * hidden while recording; modes outside 0–2 draw nothing.
     */
    public void drawModeIcon(Canvas canvas){

        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        switch (session.getMode()) {
            case 0:
                canvas.drawBitmap(cameraIcon, toPxX(632), toPxY(356), paint);
                break;
            case 1:
                canvas.drawBitmap(videoIcon,  toPxX(632), toPxY(356), paint);
                break;
            case 2:
                if (!session.isRecording()){
                    canvas.drawBitmap(computerIcon, toPxX(626), toPxY(350), paint);
                }
                break;
        }
    }

    /**
     * Returns false when the region has no action in the current state, so a down on it leaves the
     * pointer inactive. This happens for MENURIGHT while recording, DIVING_CLOSE with two or more
     * divers, the DEBUG entries and a null source. Press counters are bumped on every in-tolerance
     * call, whether or not fire is set, and commands are sent only when fire is true.
     */
    public final boolean dispatchBound(Bound.BOUND source,boolean fire,float sx,float x,float sy,float y) {
        // On down the start and end points are the same, so this is always true there; it only
        // matters on release.
        boolean inDelta = !(Math.abs(sx - x) > moveTolerance || Math.abs(sy - y) > moveTolerance);

        // A drag beyond the tolerance counts as handled, so the caller resets state, but nothing
        // is sent and no counter is bumped.
        if (!inDelta) return true;

        // When recording, MENURIGHT matches none of the branches and ends up returning false.
        if (source == Bound.BOUND.MENURIGHT && !session.isRecording()) {
            if (fire) session.sendCommand(3);
        } else if (source == Bound.BOUND.SLEEP) {
            if (fire) session.sendCommand(1);
        } else if (source == Bound.BOUND.SELFIE) {
            if (fire) session.sendCommand(0);
        } else if (source == Bound.BOUND.CAMERA || source == Bound.BOUND.VIDEO) {

            // The counter drives the shutter's pressed image until resetPointers or
            // longPressRunnable brings it back down.
            cameraPressCount++;
            if (fire) session.sendCommand(2);

        } else if (source == Bound.BOUND.DIVING_CLOSE && session.getDiverCount()<2) {
            divingCloseCount++;
            if(fire) {
                session.endDiving();
            }

        } else if( source == Bound.BOUND.MODECHANGE ){
            if(fire) {
                session.prepareModeChange();
                session.sendCommand(6);
            }
        } else if( source == Bound.BOUND.CAMERA_FOCUS ){
            // Maps the touch to the camera focus space, which runs from -1000 to 1000 on each
            // axis. For example, with a view 1000 px wide and x = 250, the value is 0.25*2000-1000
            // = -500. Clamped with size 300, that gives a left edge of -650, so the area spans
            // -650 to -350.
            if(fire){
                session.sendCommand(5);
                session.setFocusPoint(x,y);
                int focusRange = 300;
                // タッチ位置をカメラのフォーカス座標系(-1000..1000)に変換
                int focusX = clampFocusCoord(Float.valueOf((x / getWidth()) * 2000 - 1000).intValue(), focusRange);
                int focusY = clampFocusCoord(Float.valueOf((y / getHeight()) * 2000 - 1000).intValue(), focusRange);
                Rect touchRect = new Rect(focusX, focusY, focusX + focusRange, focusY + focusRange);
                List<Camera.Area> areas = new ArrayList<>();
                // 800 is the Camera.Area weight, which that API requires to be within 1 to 1000.
                areas.add(new Camera.Area(touchRect, 800));
                session.setFocusAreas(areas);
            }
            // Returns true even when fire is false, so a down on the focus region keeps the
            // pointer active for the release.
            return true;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns the low edge of a size-wide square centred on coord, pulled back when it would pass
     * ±1000. Normally the result is coord - size/2.
     */
    public final int clampFocusCoord(int coord, int size){
        int absolute = Math.abs(coord);
        int focusRadius = (size/2);
        // For size 300: coord 900 gives 900+150 > 1000, so it returns 1000-300 = 700 and the
        // square spans 700 to 1000. Coord -900 returns -1000+150 = -850.
        if ((absolute + focusRadius) > 1000){
            return coord > 0 ? 1000 - size : -1000 + focusRadius;
        } else {
            return coord - focusRadius;
        }
    }

    /**
     * Shared by onDraw, loadResources and releaseResources to guard drawReady and the bitmap
     * fields.
     */
    public final Object lock = new Object();
    /**
     * When false, onDraw draws nothing; loadResources sets it true and releaseResources sets it
     * false.
     */
    public boolean drawReady = true;
    public Bitmap powerSaveIcon = null;
    public Bitmap cameraIcon = null;
    public Bitmap computerIcon = null;
    public Bitmap videoIcon = null;
    public Bitmap sleepIcon = null;

    public Bitmap cameraShutterNone = null;
    public Bitmap cameraShutterClick = null;

    public Bitmap videoShutterNone = null;
    public Bitmap videoShutterClick = null;
    public Bitmap videoShutterRecording = null;

    public Bitmap endButtonIcon=null;

    /**
     * Created with the view, so the long-press callback runs on the thread that built this view.
     */
    public final Handler handler = new Handler();
    /**
     * Runs once the long-press timeout elapses after a down. It deactivates every active pointer
     * and undoes the counter increment its down made, so pressed visuals revert and the release
     * fires no command.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i=0;i<maxPointers;i++){
                if (pointerActive[i]) {
                    pointerActive[i] = false;
                    // Only pointers that were active had their counters bumped on down, so
                    // decrementing here keeps each counter balanced.
                    if (pressedBounds[i]==Bound.BOUND.DIVING_CLOSE){
                        divingCloseCount--;
                    }
                    if (pressedBounds[i]==Bound.BOUND.CAMERA||pressedBounds[i]==Bound.BOUND.VIDEO){
                        cameraPressCount--;
                    }
                }
            }
        }
    };
}
