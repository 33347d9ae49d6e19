/*
 * Draws a diving-mode overlay and turns touches on it into commands for the shared diving session.
 * Sizes come from a 737×414 design layout scaled to the view. onSizeChanged records the size,
 * recycles and reloads every bitmap, and rebuilds the touch regions, while drawLock and drawReady
 * keep onDraw away from the bitmaps during that swap. onTouchEvent hit-tests each down against the
 * regions valid for the session's mode, and handleBound decides on release whether a tap fires. A
 * long-press runnable can fire a different command first and clear the press, and event code 26
 * starts a short frame-by-frame scroll animation.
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

/**
 * The fields width, height and warningView used below are not declared here and come from the
 * inherited control view. The session is fetched from SessionHolder and may be null at
 * construction, so onDraw and onTouchEvent repeat the lookup.
 */
public class XpoovvControlView extends FloatingViewLayout.ControlView {
    /**
     * Posts scrollRunnable frames; it stays null until initScrollAnimation runs, which
     * startScrollAnimation checks.
     */
    public Handler animHandler;
    /**
     * Delay between scroll frames in milliseconds; it also divides scrollDistance to give
     * scrollStep, so one run lasts as many frames as this value (16).
     */
    public float animFrameMillis;
    /**
     * Touch regions in view pixels, rebuilt by initBounds on each size change and searched in
     * array order.
     */
    public Bound[] bounds;
    /**
     * Largest distance in view pixels, along either axis, that a finger may travel between down
     * and up for the touch still to count as a tap.
     */
    public int threshold = 200;
    /**
     * Set by a down during power saving; the next up sends command 6 instead of handling any
     * region.
     */
    public boolean wakeArmed = false;
    /**
     * Counts DIVING_CLOSE presses not yet resolved, and while above zero drawEndDiving dims the
     * end-diving text. It is reset by clearPressed and by a handled release, and decremented when
     * a long press fires on that region.
     */
    public int divingCloseCount = 0;
    /**
     * Compared with the clock in onDraw to drop secondCloseArmed after 1500 ms.
     */
    public long lastDrawTime = 0L;
    /**
     * Reference layout size in which all hard-coded coordinates and icon sizes below are
     * expressed.
     */
    public float designWidth = 737.0f;
    public float designHeight = 414.0f;
    /**
     * Chooses the second-close text in drawEndDiving.
     */
    public boolean secondCloseArmed = false;
    /**
     * Guards drawReady so onDraw does not read the bitmap fields while releaseResources has
     * recycled them and loadResources has not yet refilled them.
     */
    public final Object drawLock = new Object();
    public boolean drawReady = true;
    /**
     * Each bitmap is scaled to the current view size in loadResources and recycled in
     * releaseResources; each stays null until the view has a non-zero size.
     */
    public Bitmap powerSaveIcon = null;
    public Bitmap cameraModeIcon = null;
    public Bitmap computerModeIcon = null;
    public Bitmap videoModeIcon = null;
    public Bitmap sleepIcon = null;
    public Bitmap shutterNoneIcon = null;
    public Bitmap shutterClickIcon = null;
    public Bitmap videoShutterNoneIcon = null;
    public Bitmap videoShutterClickIcon = null;
    public Bitmap videoShutterRecordingIcon = null;
    public Bitmap endDivingButton = null;
    public Bitmap menuPhotoOffIcon = null;
    public Bitmap menuPhotoOnIcon = null;
    public Bitmap menuSymbolOffIcon = null;
    public Bitmap menuSymbolOnIcon = null;
    public Bitmap menuVideoOffIcon = null;
    public Bitmap menuVideoOnIcon = null;
    /**
     * Event time of the last accepted down; downs less than 300 ms after it are ignored.
     */
    public long lastTouchTime = 0L;
    public Paint paint;
    public SharedDivingSession session;
    /**
     * Size of the per-pointer arrays below, which are indexed by pointer ID rather than by pointer
     * index.
     */
    public int maxPointers = 10;
    public float[] touchDownX;
    /**
     * Down position per pointer, kept until the matching up so handleBound can measure the travel.
     */
    public float[] touchDownY;
    public long[] touchDownTime;
    /**
     * Region each pointer went down on, or null when it hit none; set to NONE once a long press
     * has acted on it.
     */
    public Bound.BOUND[] pressedBounds;
    /**
     * True while a pointer rests on a region that handleBound accepts. It is cleared by a cancel,
     * a handled release, clearPressed or a fired long press, and that last case keeps the release
     * from also firing the tap action.
     */
    public boolean[] pressedFlags;
    public final Handler longPressHandler;
    public Runnable longPressRunnable;
    /**
     * Scroll state: scrollRemaining counts down from scrollDistance by scrollStep each frame and
     * stops at scrollMin.
     */
    public float scrollDistance;
    public float scrollMin;
    public float scrollStep;
    public float scrollRemaining;
    public Runnable scrollRunnable;

    public XpoovvControlView(Context context) {
        super(context);
        this.touchDownX = new float[this.maxPointers];
        this.touchDownY = new float[this.maxPointers];
        this.touchDownTime = new long[this.maxPointers];
        this.pressedBounds = new Bound.BOUND[this.maxPointers];
        this.pressedFlags = new boolean[this.maxPointers];
        this.longPressHandler = new Handler();
        // Runs after the system long-press timeout that follows a down. It acts on the first
        // still-pressed pointer whose region has a long-press action and then stops. A pointer
        // whose region has no long-press action only loses its pressed flag, so its release fires
        // nothing.
        this.longPressRunnable = new Runnable() {
            public void run() {
                for (int i = 0; i < XpoovvControlView.this.maxPointers; i++) {
                    if (XpoovvControlView.this.pressedFlags[i]) {
                        // Clearing the flag first means the later release reaches handleBound with
                        // pressedFlag false, so the tap command is not sent as well.
                        XpoovvControlView.this.pressedFlags[i] = false;
                        if (XpoovvControlView.this.pressedBounds[i] == Bound.BOUND.DIVING_CLOSE) {
                            // Undoes the count that the down added for this region.
                            XpoovvControlView.this.divingCloseCount = XpoovvControlView.this.divingCloseCount - 1;
                        }

                        boolean redraw = false;
                        // A long press on the top-right region sends command 1 instead of the
                        // tap's command 3.
                        if (XpoovvControlView.this.pressedBounds[i] == Bound.BOUND.MENURIGHT) {
                            // NONE makes the later release match no region, so handleBound returns
                            // false there.
                            XpoovvControlView.this.pressedBounds[i] = Bound.BOUND.NONE;
                            XpoovvControlView.this.session.sendCommand(1);
                            XpoovvControlView.this.pressedFlags[i] = false;
                            redraw = true;
                        }

                        // A long press on the computer-mode shutter switches the mode and sends
                        // command 6.
                        if (XpoovvControlView.this.pressedBounds[i] == Bound.BOUND.SHUTTER_IN_COMPUTERMODE) {
                            XpoovvControlView.this.pressedBounds[i] = Bound.BOUND.NONE;
                            XpoovvControlView.this.session.changeMode();
                            XpoovvControlView.this.session.sendCommand(6);
                            XpoovvControlView.this.pressedFlags[i] = false;
                            redraw = true;
                        }

                        // && binds tighter than ||, so CAMERA always qualifies and VIDEO only when
                        // not recording; both send command 0 instead of the tap's command 2.
                        if (XpoovvControlView.this.pressedBounds[i] == Bound.BOUND.CAMERA || XpoovvControlView.this.pressedBounds[i] == Bound.BOUND.VIDEO && !XpoovvControlView.this.session.isRecording()) {
                            XpoovvControlView.this.pressedBounds[i] = Bound.BOUND.NONE;
                            XpoovvControlView.this.session.sendCommand(0);
                            XpoovvControlView.this.pressedFlags[i] = false;
                            redraw = true;
                        }

                        // After one action every pointer is released and the count is reset, so at
                        // most one long-press command fires per timeout.
                        if (redraw) {
                            XpoovvControlView.this.clearPressed();
                            return;
                        }
                    }
                }

            }
        };
        // Provisional values; initScrollAnimation, called at the end of this constructor, sets the
        // values actually used.
        this.scrollDistance = 225.0F;
        this.scrollMin = 0.0F;
        this.scrollStep = 0.0F;
        this.scrollRemaining = 0.0F;
        this.scrollRunnable = null;
        // Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths bitmaps drawn at a scale.
        this.paint = new Paint(2);
        this.paint.setAntiAlias(true);
        this.session = SessionHolder.getDivingSession();
        new Handler();
        // If width and height are still zero here, every region collapses to a point until
        // onSizeChanged rebuilds them.
        this.initBounds();
        this.initScrollAnimation();
    }

    // Maps an x coordinate of the design layout to the current view width.
    public float toViewX(float value) {
        // Example: in a 1474-pixel-wide view, design x 350 maps to 350 / 737 × 1474 = 700.
        return value / this.designWidth * (float)this.width;
    }

    // Maps a y coordinate of the design layout to the current view height.
    public float toViewY(float value) {
        return value / this.designHeight * (float)this.height;
    }

    /**
     * Scales a design width by the largest 737:414 box that fits in the view, so icons keep their
     * design aspect ratio instead of stretching with the view. Example: in a 1600×720 view, 720 ×
     * 737/414 ≈ 1281.7 is below 1600, so a width of 80 becomes 80 / 737 × 1281.7 ≈ 139.1.
     */
    public float scaleIconWidth(float base) {
        float ratio = this.designWidth / this.designHeight;
        float minVal = (float)this.width;
        if ((float)this.width > (float)this.height * ratio) {
            minVal = (float)this.height * ratio;
        }

        return base / this.designWidth * minVal;
    }

    /**
     * Counterpart for heights and text sizes: in the same 1600×720 view, 1600 × 414/737 ≈ 898.8
     * exceeds 720, so 720 is used and 80 becomes 80 / 414 × 720 ≈ 139.1, which matches the width
     * and keeps square icons square.
     */
    public float scaleIconHeight(float base) {
        float ratio = this.designHeight / this.designWidth;
        float minVal = (float)this.height;
        if ((float)this.height > (float)this.width * ratio) {
            minVal = (float)this.width * ratio;
        }

        return base / this.designHeight * minVal;
    }

    /**
     * Releases every pointer's pressed flag and resets the close count. pressedBounds is left as
     * it is, so a later release still names its region but runs with pressedFlag false.
     */
    public final void clearPressed() {
        for(int i = 0; i < this.maxPointers; ++i) {
            this.pressedFlags[i] = false;
        }

        this.divingCloseCount = 0;
    }

    /**
     * Does nothing until DivingManager.isSurfacePressureSampled is set. Removing any pending frame
     * before refilling scrollRemaining restarts a running animation from the full distance rather
     * than starting a second frame chain.
     */
    public void startScrollAnimation() {
        if (!DivingManager.isSurfacePressureSampled) {
            return;
        } else {
            if (this.animHandler != null) {
                this.animHandler.removeCallbacks(this.scrollRunnable);
                this.scrollRemaining = this.scrollDistance;
                this.animHandler.post(this.scrollRunnable);
            }

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The session may not exist yet when the view first draws; without one, nothing is drawn.
        if (this.session == null) {
            this.session = SessionHolder.getDivingSession();
            if (this.session == null) {
                return;
            }
        }
        // releaseResources must take this lock to clear drawReady, so a frame that is already
        // drawing finishes before any bitmap is recycled.
        synchronized(this.drawLock) {
            if (!this.drawReady) {
                return;
            }

            // Power saving replaces the whole overlay with an opaque black fill (-16777216 is
            // 0xFF000000), the power-save icon and a guide line.
            if (this.session.isPowerSaving()) {
                this.paint.setColor(-16777216);
                canvas.drawRect(0.0F, 0.0F, (float)this.width, (float)this.height, this.paint);
                canvas.drawBitmap(this.powerSaveIcon, this.toViewX(350.0F), this.toViewY(160.0F), this.paint);
                String title = this.getResources().getString(R.string.diving_power_save_guide);
                this.paint.setTextAlign(Paint.Align.LEFT);
                this.paint.setAntiAlias(true);
                this.paint.setTextSize(this.scaleIconHeight(16.0F));
                this.paint.setColor(Color.argb(255, 255, 255, 255));
                this.paint.setTypeface(Typeface.SANS_SERIF);
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawText(title, this.toViewX(237.0F), this.toViewY(243.0F), this.paint);
            } else {
                // Drops the second-close prompt once more than 1500 ms have passed since
                // lastDrawTime.
                if (this.secondCloseArmed && System.currentTimeMillis() - this.lastDrawTime > 1500L) {
                    this.secondCloseArmed = false;
                }

                // The warning view is drawn last, so it lies on top of the end-diving control.
                this.drawEndDiving(canvas);
                this.warningView.draw(canvas);
            }

        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored before reloading because the scale helpers and toViewX/toViewY read these fields.
        this.width = w;
        this.height = h;
        // With a zero dimension every scaled size would be zero, so loading waits for a real size.
        if (this.width != 0 && this.height != 0) {
            // Releasing first empties every bitmap field, so loadResources, which fills only null
            // fields, decodes all of them again at the new scale.
            this.releaseResources();
            this.loadResources();
            this.initBounds();
        }

        // The warning view is resized even for a zero size.
        this.warningView.setSize(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike in onDraw, the result of this lookup is not checked, so the session must exist by
        // the first touch.
        if (session == null) {
            session = SessionHolder.getDivingSession();
        }

        // 今回検出されたタッチのインデックスとIDと座標を取得
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        float x = event.getX(index);
        float y = event.getY(index);

        // 今回検出されたタッチの最大ID越え
        if (pointerId > this.maxPointers) {
            return false;
        }

        // タッチイベントの種類を取得
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // 最初のタッチ
            case MotionEvent.ACTION_POINTER_DOWN: // 2本目以降のタッチ

                // During power saving a down only arms a wake, and the matching up sends command
                // 6.
                if (this.session.isPowerSaving()) {
                    this.wakeArmed = true;
                    break;
                } else if (this.lastTouchTime == 0L || event.getEventTime() - this.lastTouchTime >= 300L) {
                    this.lastTouchTime = event.getEventTime();
                    this.touchDownX[pointerId] = x;
                    this.touchDownY[pointerId] = y;
                    this.touchDownTime[pointerId] = System.currentTimeMillis();
                    Bound[] allBounds = this.bounds;
                    int count = allBounds.length;
                    Bound.BOUND found = null;

                    // First match wins, and a region counts when it is tagged with the session's
                    // mode or with -1 for every mode. Example: in mode 1, a touch in the right
                    // quarter of the width and the second quarter of the height matches CAMERA,
                    // not SHUTTER_IN_COMPUTERMODE or VIDEO, which share the same rectangle.
                    for(int j = 0; j < count; ++j) {
                        Bound area = allBounds[j];
                        if ((area.cameraId == this.session.getMode() || area.cameraId == -1) && area.area.contains(x, y)) {
                            found = area.type;
                            break;
                        }
                    }

                    this.pressedBounds[pointerId] = found;
                    // A dry run of handleBound with no travel and pressedFlag false sends nothing
                    // and only reports whether the region is active now. Its one side effect is
                    // that a DIVING_CLOSE down at depth below 2.0 raises divingCloseCount, which
                    // dims the end-diving text while the finger is held.
                    this.pressedFlags[pointerId] = this.pressedBounds[pointerId] != null && this.handleBound(this.pressedBounds[pointerId], false, x, x, y, y);
                    // Every accepted down schedules the long-press check; only a handled release
                    // removes it.
                    this.longPressHandler.postDelayed(this.longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    break;
                }

                return true;

            case MotionEvent.ACTION_MOVE:
                // Moves of a pointer with no active region are reported as not consumed.
                if (!this.pressedFlags[pointerId]) {
                    return false;
                }

                return true;

            case MotionEvent.ACTION_CANCEL:
                // Only this pointer is released; a pending long-press runnable will skip it.
                this.pressedFlags[pointerId] = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // A wake tap ends here, without any region handling.
                if (this.wakeArmed) {
                    this.wakeArmed = false;
                    this.session.sendCommand(6);
                    break;
                }

                // Real run of handleBound with the stored down position. It returns true both when
                // an action ran and when the finger moved more than threshold, so a drag still
                // cancels the long press and releases all pointers; when it returns false nothing
                // is cleared.
                if (this.handleBound(this.pressedBounds[pointerId], this.pressedFlags[pointerId], this.touchDownX[pointerId], x, this.touchDownY[pointerId], y)) {
                    this.longPressHandler.removeCallbacks(this.longPressRunnable);

                    for(int i = 0; i < this.maxPointers; ++i) {
                        this.pressedFlags[i] = false;
                    }

                    this.divingCloseCount = 0;
                    break;
                }
        }

        return true;
    }

    @Override
    public void releaseResources() {
        // drawReady is cleared under the lock before any recycling, so onDraw stops touching the
        // bitmaps first; it stays false until loadResources completes.
        synchronized(this.drawLock) {
            this.drawReady = false;
        }

        // Each field is set to null after recycling, so loadResources rebuilds it and a recycled
        // bitmap is neither drawn nor recycled twice.
        if (this.powerSaveIcon != null) {
            this.powerSaveIcon.recycle();
            this.powerSaveIcon = null;
        }

        if (this.cameraModeIcon != null) {
            this.cameraModeIcon.recycle();
            this.cameraModeIcon = null;
        }

        if (this.computerModeIcon != null) {
            this.computerModeIcon.recycle();
            this.computerModeIcon = null;
        }

        if (this.videoModeIcon != null) {
            this.videoModeIcon.recycle();
            this.videoModeIcon = null;
        }

        if (this.sleepIcon != null) {
            this.sleepIcon.recycle();
            this.sleepIcon = null;
        }

        if (this.shutterNoneIcon != null) {
            this.shutterNoneIcon.recycle();
            this.shutterNoneIcon = null;
        }

        if (this.shutterClickIcon != null) {
            this.shutterClickIcon.recycle();
            this.shutterClickIcon = null;
        }

        if (this.videoShutterNoneIcon != null) {
            this.videoShutterNoneIcon.recycle();
            this.videoShutterNoneIcon = null;
        }

        if (this.videoShutterClickIcon != null) {
            this.videoShutterClickIcon.recycle();
            this.videoShutterClickIcon = null;
        }

        if (this.videoShutterRecordingIcon != null) {
            this.videoShutterRecordingIcon.recycle();
            this.videoShutterRecordingIcon = null;
        }

        if (this.endDivingButton != null) {
            this.endDivingButton.recycle();
            this.endDivingButton = null;
        }

        if (this.menuPhotoOffIcon != null) {
            this.menuPhotoOffIcon.recycle();
            this.menuPhotoOffIcon = null;
        }

        if (this.menuPhotoOnIcon != null) {
            this.menuPhotoOnIcon.recycle();
            this.menuPhotoOnIcon = null;
        }

        if (this.menuSymbolOffIcon != null) {
            this.menuSymbolOffIcon.recycle();
            this.menuSymbolOffIcon = null;
        }

        if (this.menuSymbolOnIcon != null) {
            this.menuSymbolOnIcon.recycle();
            this.menuSymbolOnIcon = null;
        }

        if (this.menuVideoOffIcon != null) {
            this.menuVideoOffIcon.recycle();
            this.menuVideoOffIcon = null;
        }

        if (this.menuVideoOnIcon != null) {
            this.menuVideoOnIcon.recycle();
            this.menuVideoOnIcon = null;
        }

    }

    @Override
    public void loadResources() {
        // A zero size skips loading and leaves drawReady as it was.
        if (this.width != 0 && this.height != 0) {
            Resources res = this.getResources();
            if (this.powerSaveIcon == null) {
                // Each icon is decoded at its resource size and scaled to its design size for this
                // view with filtering off. The decoded copy is then recycled unless
                // createScaledBitmap returned that same bitmap, which it does when the size
                // already matches.
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.icon_power_save);
                // intValue truncates, so in the 1600×720 view above a width of 36.85 becomes 36.85
                // / 737 × 1281.7 ≈ 64.1, which gives 64 pixels.
                this.powerSaveIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(36.85F)).intValue(), Float.valueOf(this.scaleIconHeight(56.21F)).intValue(), false);
                if (!this.powerSaveIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.cameraModeIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.icon_diving_mode_camera);
                this.cameraModeIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(30.F)).intValue(), Float.valueOf(this.scaleIconHeight(27.F)).intValue(), false);
                if (!this.cameraModeIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.computerModeIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.icon_diving_mode_computer);
                this.computerModeIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(38.F)).intValue(), Float.valueOf(this.scaleIconHeight(31.F)).intValue(), false);
                if (!this.computerModeIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.videoModeIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.icon_diving_mode_video);
                this.videoModeIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(29.F)).intValue(), Float.valueOf(this.scaleIconHeight(21.F)).intValue(), false);
                if (!this.videoModeIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.sleepIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.icon_diving_sleep);
                this.sleepIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(21.F)).intValue(), Float.valueOf(this.scaleIconHeight(30.F)).intValue(), false);
                if (!this.sleepIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            // The shutter images, including the recording one, all scale to the same 80×80 design
            // size.
            if (this.shutterNoneIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.icon_diving_camera_shutter_none);
                this.shutterNoneIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(80.F)).intValue(), Float.valueOf(this.scaleIconHeight(80.F)).intValue(), false);
                if (!this.shutterNoneIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.shutterClickIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.icon_diving_camera_shutter_click);
                this.shutterClickIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(80.F)).intValue(), Float.valueOf(this.scaleIconHeight(80.F)).intValue(), false);
                if (!this.shutterClickIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.videoShutterNoneIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.icon_diving_video_shutter_none);
                this.videoShutterNoneIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(80.F)).intValue(), Float.valueOf(this.scaleIconHeight(80.F)).intValue(), false);
                if (!this.videoShutterNoneIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.videoShutterClickIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.icon_diving_video_shutter_click);
                this.videoShutterClickIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(80.F)).intValue(), Float.valueOf(this.scaleIconHeight(80.F)).intValue(), false);
                if (!this.videoShutterClickIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.videoShutterRecordingIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.icon_diving_video_shutter_recording);
                this.videoShutterRecordingIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(80.F)).intValue(), Float.valueOf(this.scaleIconHeight(80.F)).intValue(), false);
                if (!this.videoShutterRecordingIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.endDivingButton == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.diving_end_btn);
                this.endDivingButton = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(26.F)).intValue(), Float.valueOf(this.scaleIconHeight(23.F)).intValue(), false);
                if (!this.endDivingButton.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            // The six menu images share a design size of 108.1×86.
            if (this.menuPhotoOffIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.divecomputer_menu_photo_off);
                this.menuPhotoOffIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(108.1F)).intValue(), Float.valueOf(this.scaleIconHeight(86.F)).intValue(), false);
                if (!this.menuPhotoOffIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.menuPhotoOnIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.divecomputer_menu_photo_on);
                this.menuPhotoOnIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(108.1F)).intValue(), Float.valueOf(this.scaleIconHeight(86.F)).intValue(), false);
                if (!this.menuPhotoOnIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.menuVideoOnIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.divecomputer_menu_video_on);
                this.menuVideoOnIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(108.1F)).intValue(), Float.valueOf(this.scaleIconHeight(86.F)).intValue(), false);
                if (!this.menuVideoOnIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.menuVideoOffIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.divecomputer_menu_video_off);
                this.menuVideoOffIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(108.1F)).intValue(), Float.valueOf(this.scaleIconHeight(86.F)).intValue(), false);
                if (!this.menuVideoOffIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.menuSymbolOffIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.divecomputer_menu_symbol_off);
                this.menuSymbolOffIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(108.1F)).intValue(), Float.valueOf(this.scaleIconHeight(86.F)).intValue(), false);
                if (!this.menuSymbolOffIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            if (this.menuSymbolOnIcon == null) {
                Bitmap tmpBmp = BitmapFactory.decodeResource(res, R.drawable.divecomputer_menu_symbol_on);
                this.menuSymbolOnIcon = Bitmap.createScaledBitmap(tmpBmp, Float.valueOf(this.scaleIconWidth(108.1F)).intValue(), Float.valueOf(this.scaleIconHeight(86.F)).intValue(), false);
                if (!this.menuSymbolOnIcon.equals(tmpBmp)) {
                    tmpBmp.recycle();
                }
            }

            // Drawing resumes only after every bitmap field has been filled.
            synchronized(this.drawLock) {
                this.drawReady = true;
            }

        }
    }

    /**
     * Must run before startScrollAnimation can act, since animHandler is null until here.
     * scrollStep = 242.25 / 16 = 15.140625, so the 16th frame brings scrollRemaining exactly to 0
     * and ends the chain: one immediate frame plus 15 delays of 16 ms, about 240 ms.
     */
    public void initScrollAnimation() {
        // Bound to the looper of the thread that constructs the view, so every frame runs there.
        this.animHandler = new Handler();
        this.animFrameMillis = 16.0F;
        this.scrollDistance = 242.25F;
        this.scrollMin = 0.0F;
        this.scrollStep = this.scrollDistance / this.animFrameMillis;
        this.scrollRemaining = 0.0F;
        this.scrollRunnable = new Runnable() {
            public void run() {
                XpoovvControlView view = XpoovvControlView.this;
                view.scrollRemaining = view.scrollRemaining - XpoovvControlView.this.scrollStep;
                // The runnable reposts itself while above scrollMin, the last frame clamps the
                // value to 0, and every frame, the last one included, invalidates the view.
                if (XpoovvControlView.this.scrollRemaining > XpoovvControlView.this.scrollMin) {
                    XpoovvControlView.this.animHandler.postDelayed(this, (long)XpoovvControlView.this.animFrameMillis);
                } else {
                    XpoovvControlView.this.scrollRemaining = 0.0F;
                }

                XpoovvControlView.this.invalidate();
            }
        };
    }

    /**
     * Builds the regions in view pixels from the current size. The right quarter of the width is
     * split into four rows at height quarters: MENURIGHT for every mode on top, then the shutter
     * for the active mode, then CAMERA_FOCUS and WIDE for modes 1 and 2. Example: for 1474×828 the
     * column starts at 1105.5 and the rows break at 207, 414 and 621. Earlier entries win where
     * regions overlap.
     */
    public final void initBounds() {
        Bound[] newBounds = new Bound[]{
                new Bound(Bound.BOUND.MENURIGHT, -1, new RectF(toViewX(this.designWidth) * 3.0F / 4.0F, 0.0F, this.toViewX(this.designWidth), this.toViewY(this.designHeight * 0.25F))),
                new Bound(Bound.BOUND.SHUTTER_IN_COMPUTERMODE, 0, new RectF(this.toViewX(this.designWidth) * 3.0F / 4.0F, this.toViewY(this.designHeight * 0.25F), this.toViewX(this.designWidth), this.toViewY(this.designHeight * 0.5F))),
                new Bound(Bound.BOUND.CAMERA, 1, new RectF(this.toViewX(this.designWidth) * 3.0F / 4.0F, this.toViewY(this.designHeight * 0.25F), this.toViewX(this.designWidth), this.toViewY(this.designHeight * 0.5F))),
                new Bound(Bound.BOUND.VIDEO, 2, new RectF(this.toViewX(this.designWidth) * 3.0F / 4.0F, this.toViewY(this.designHeight * 0.25F), this.toViewX(this.designWidth), this.toViewY(this.designHeight * 0.5F))),
                new Bound(Bound.BOUND.DIVING_CLOSE, 0, new RectF(this.toViewX(16.0F), this.toViewY(348.0F), this.toViewX(120.0F), this.toViewY(396.0F))),
                new Bound(Bound.BOUND.DIVING_CLOSE, 1, new RectF(this.toViewX(16.0F), this.toViewY(348.0F), this.toViewX(120.0F), this.toViewY(396.0F))),
                new Bound(Bound.BOUND.DIVING_CLOSE, 2, new RectF(this.toViewX(16.0F), this.toViewY(348.0F), this.toViewX(120.0F), this.toViewY(396.0F))),
                new Bound(Bound.BOUND.CAMERA_FOCUS, 1, new RectF(this.toViewX(this.designWidth) * 3.0F / 4.0F, this.toViewY(this.designHeight * 0.5F), this.toViewX(this.designWidth), this.toViewY(this.designHeight * 0.75F))),
                new Bound(Bound.BOUND.CAMERA_FOCUS, 2, new RectF(this.toViewX(this.designWidth) * 3.0F / 4.0F, this.toViewY(this.designHeight * 0.5F), this.toViewX(this.designWidth), this.toViewY(this.designHeight * 0.75F))),
                new Bound(Bound.BOUND.WIDE, 1, new RectF(this.toViewX(this.designWidth) * 3.0F / 4.0F, this.toViewY(this.designHeight * 0.75F), this.toViewX(this.designWidth), this.toViewY(this.designHeight))),
                new Bound(Bound.BOUND.WIDE, 2, new RectF(this.toViewX(this.designWidth) * 3.0F / 4.0F, this.toViewY(this.designHeight * 0.75F), this.toViewX(this.designWidth), this.toViewY(this.designHeight))), new Bound(Bound.BOUND.DIVING_CLOSE, 0, new RectF(this.toViewX(16.0F), this.toViewY(348.0F), this.toViewX(120.0F), this.toViewY(396.0F))), new Bound(Bound.BOUND.DIVING_CLOSE, 1, new RectF(this.toViewX(16.0F), this.toViewY(348.0F), this.toViewX(120.0F), this.toViewY(396.0F))), new Bound(Bound.BOUND.DIVING_CLOSE, 2, new RectF(this.toViewX(16.0F), this.toViewY(348.0F), this.toViewX(120.0F), this.toViewY(396.0F))), new Bound(Bound.BOUND.DEBUG_TIME, 0, new RectF(this.toViewX(23.0F), this.toViewY(25.0F), this.toViewX(161.0F), this.toViewY(68.0F))), new Bound(Bound.BOUND.DEBUG_TEST_DIVING_MODE, 0, new RectF(toViewX(designWidth - 90.f), toViewY(0), toViewX(designWidth), toViewY(90))), new Bound(Bound.BOUND.DEBUG_BATTERY, 0, new RectF(this.toViewX(127.8F), this.toViewY(311.65F), this.toViewX(227.8F), this.toViewY(359.65F))), new Bound(Bound.BOUND.DEBUG_DIVINGALGO, 0, new RectF(this.toViewX(360.0F), this.toViewY(98.0F), this.toViewX(415.0F), this.toViewY(338.0F)))};
        this.bounds = newBounds;
    }

    /**
     * Draws the label and button only while depth is below 2.0, the same limit handleBound uses
     * for DIVING_CLOSE, so the control is hidden at exactly the depths where its region does
     * nothing.
     */
    public final void drawEndDiving(Canvas canvas) {
        if (!(this.session.getDepth() < 2.0F)) {
            return;
        }
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(this.scaleIconHeight(16.0F));
        // An alpha of 100 out of 255 dims the label while a DIVING_CLOSE press is counted.
        if (this.divingCloseCount > 0) {
            this.paint.setColor(Color.argb(100, 255, 255, 255));
        } else {
            this.paint.setColor(Color.argb(255, 255, 255, 255));
        }

        this.paint.setTypeface(Typeface.SANS_SERIF);
        this.paint.setStyle(Paint.Style.FILL);
        String text = null;
        if (this.secondCloseArmed) {
            text = this.getResources().getString(R.string.diving_second_close);
        } else {
            text = this.getResources().getString(R.string.end_diving);
        }

        Rect rect = new Rect();
        this.paint.getTextBounds(text, 0, text.length(), rect);
        // The label at design (48, 377) and the button at (16, 360) both sit inside the
        // DIVING_CLOSE region, which spans 16–120 by 348–396.
        canvas.drawText(text, this.toViewX(48.0F), this.toViewY(377.0F), this.paint);
        canvas.drawBitmap(this.endDivingButton, this.toViewX(16.0F), this.toViewY(360.0F), this.paint);
    }

    // Handles a touch on a bound; actions run only when the finger stayed within the threshold.
    public final boolean handleBound(Bound.BOUND bound, boolean pressedFlag, float xDown, float xUp, float yDown, float yUp) {
        // Travel is checked per axis against threshold, so a move of exactly 200 pixels still
        // counts as a tap. When the finger moved, no action runs and the method still returns
        // true.
        boolean moved = Math.abs(xDown - xUp) > this.threshold || Math.abs(yDown - yUp) > this.threshold;
        if (!moved) {
            // Branch order matters here. MENURIGHT takes command 3 only with the menu closed and
            // not recording; with the menu open it falls through to selectMenu(0) below, and while
            // recording with the menu closed it matches nothing and returns false.
            if (bound == Bound.BOUND.MENURIGHT && !this.session.isRecording() && !this.session.isMenuOpen()) {
                if (pressedFlag) {
                    this.session.sendCommand(3);
                }
            } else if (bound == Bound.BOUND.SHUTTER_IN_COMPUTERMODE) {
                if (pressedFlag) {
                    this.session.sendCommand(3);
                }
            } else if (bound == Bound.BOUND.SELFIE) {
                if (pressedFlag) {
                    this.session.sendCommand(0);
                }
            } else if (bound != Bound.BOUND.CAMERA && bound != Bound.BOUND.VIDEO) {
                if (bound == Bound.BOUND.WIDE) {
                    if (pressedFlag && !this.session.isRecording()) {
                        this.session.sendCommand(7);
                    }
                } else if (bound == Bound.BOUND.DIVING_CLOSE && this.session.getDepth() < 2.0F) {
                    this.divingCloseCount = this.divingCloseCount + 1;
                    if (pressedFlag) {
                        this.session.closeDiving();
                    }
                } else if (bound == Bound.BOUND.MODECHANGE) {
                    if (pressedFlag) {
                        this.session.changeMode();
                        this.session.sendCommand(6);
                    }
                } else if (bound == Bound.BOUND.CAMERA_FOCUS && !this.session.isMenuOpen()) {
                    if (pressedFlag) {
                        this.session.sendCommand(5);
                        // The focus point is always the view center, not the touch position.
                        float x = (float)(this.getWidth() / 2);
                        float y = (float)(this.getHeight() / 2);
                        this.session.setFocusPoint(x, y);
                        int focusArea = 300;
                        // Maps a view coordinate onto the −1000..1000 range used by Camera.Area.
                        // Example: in a 1474-wide view, x = 737 gives 737 / 1474 × 2000 − 1000 =
                        // 0; clampFocusOffset turns that into −150, and the rectangle spans
                        // −150..150 on each axis with weight 800.
                        int focusX = Float.valueOf(x / (float)this.getWidth() * 2000.0F - 1000.0F).intValue();
                        focusX = this.clampFocusOffset(focusX, focusArea);
                        int focusY = Float.valueOf(y / (float)this.getHeight() * 2000.0F - 1000.0F).intValue();
                        focusY = this.clampFocusOffset(focusY, focusArea);
                        Rect rect = new Rect(focusX, focusY, focusX + focusArea, focusY + focusArea);
                        List<Camera.Area> areas = new ArrayList<>();
                        Camera.Area focusArea1 = new Camera.Area(rect, 800);
                        areas.add(focusArea1);
                        this.session.setFocusAreas(areas);
                    }
                } else if (bound == Bound.BOUND.MENURIGHT && this.session.isMenuOpen()) {
                    if (pressedFlag) {
                        this.session.selectMenu(0);
                    }
                } else if (bound == Bound.BOUND.CAMERA_FOCUS && this.session.isMenuOpen()) {
                    if (pressedFlag) {
                        this.session.selectMenu(1);
                    }
                } else {
                    return false;
                }
            } else if (pressedFlag) {
                this.session.sendCommand(2);
            }
        }

        return true;
    }

    /**
     * Turns a focus center into the left or top edge of a box focusArea wide by subtracting half
     * its size, so a center of 0 with a size of 300 gives −150. A center whose box would extend
     * past ±1000 takes the other branch instead.
     */
    public final int clampFocusOffset(int focus, int focusArea) {
        int absFocus = Math.abs(focus);
        int half = focusArea / 2;
        return absFocus + half > 1000 ? (focus > 0 ? 1000 - half : 1000 + half) : focus - half;
    }

    @Override
    public void onEventCode(int code) {
        // Only event code 26 is handled here; it restarts the scroll animation, and every other
        // code is ignored.
        if (code == 26) {
            this.startScrollAnimation();
        }
    }

    /**
     * One touch region: a rectangle in view pixels, the action type it reports, and the session
     * mode it applies in, with -1 meaning every mode.
     */
    public static class Bound {
        public RectF area;
        public BOUND type;
        public int cameraId;

        public Bound(BOUND bound, int cameraId, RectF area) {
            this.type = bound;
            this.cameraId = cameraId;
            this.area = area;
        }

        /**
         * NONE is set by the long-press runnable after it acts, so the pointer's release matches
         * no handleBound branch and returns false.
         */
        public static enum BOUND {
            MENURIGHT,
            SELFIE,
            WIDE,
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
            NONE;

            private BOUND() {
            }
        }
    }
}
