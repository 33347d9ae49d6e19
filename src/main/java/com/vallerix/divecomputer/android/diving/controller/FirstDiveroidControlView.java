/*
 * Draws the first-generation control overlay on a 737×414 design canvas that is scaled to the
 * view's pixel size. A non-zero size change recycles and reloads the scaled bitmaps and rebuilds
 * the touch rectangles. onDraw then paints either the power-save screen or the menu overlay, close
 * label and warnings, and skips drawing while bitmapsReady is false under bitmapLock. A touch
 * records which rectangle for the current display mode was pressed, and a release within tapSlop
 * on the close rectangle closes the dive when shallower than 2. Event code 26 starts a
 * Handler-driven countdown of scrollOffset from scrollStart to zero.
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
import android.os.Handler;
import android.view.MotionEvent;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.DivingManager;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;

/**
 * Control view of the first Diveroid, laid out on a scaled design canvas.
 */
public class FirstDiveroidControlView extends FloatingViewLayout.ControlView
{
    /**
     * Hit rectangle in view pixels, tied to an action type and a display mode; onTouchEvent treats
     * a mode of -1 as matching any display mode.
     */
    public static class Bound
    {
        public enum BOUND
        {
            DIVING_CLOSE,
            DEBUG_BATTERY,
            DEBUG_TEST_DIVING_MODE
        }

        public BOUND type;
        public int   mode;
        public RectF area;

        public Bound (BOUND type, int mode, RectF area)
        {
            this.type = type;
            this.mode = mode;
            this.area = area;
        }
    }

    /**
     * Read for power-save state, display mode, depth and menu state; onTouchEvent fetches it again
     * if it is null.
     */
    public SharedDivingSession session;
    /**
     * Largest move in pixels, on either axis, between down and up that still counts as a tap; a
     * move of exactly 200 still counts.
     */
    public int tapSlop = 200;
    public boolean closePressed = false;
    /**
     * While true the close label shows the second-close string; onDraw clears it once more than
     * 3000 ms have passed since shownTime.
     */
    public boolean closeConfirming = false;
    public boolean batteryPressed = false;
    public boolean testModePressed = false;
    /**
     * Every layout coordinate in this class is given in this design space and converted to pixels
     * by scaleX/scaleY or fitWidth/fitHeight.
     */
    public float DESIGN_WIDTH = 737.0f;
    public float DESIGN_HEIGHT = 414.0f;
    public Bound[] bounds;
    public Paint paint;
    /**
     * onDraw checks bitmapsReady under this lock; releaseResources clears it before recycling, and
     * loadResources sets it only after all seven bitmaps are decoded.
     */
    public final Object bitmapLock = new Object();
    public boolean bitmapsReady = true;

    public Bitmap powerSaveBitmap,  menuPhotoOffBitmap, menuPhotoOnBitmap, menuSymbolOffBitmap,  menuSymbolOnBitmap, menuVideoOffBitmap, menuVideoOnBitmap;

    public long shownTime;
    public Handler handler;
    /**
     * scrollOffset is stepped down by scrollStep each frame until it reaches scrollMin, then snaps
     * to 0.
     */
    public float scrollStart;
    public float scrollMin;
    public float scrollStep;
    public float scrollOffset;
    public Runnable scrollRunnable;
    public float frameDelay;
    public float touchDownX, touchDownY;

    /**
     * The bitmaps stay null until a non-zero size arrives; initAnimation runs last and resets the
     * scroll fields, so scrollStart ends at 242.25.
     */
    public FirstDiveroidControlView (Context context)
    {
        super(context);

        paint = new Paint();
        paint.setAntiAlias(true);

        menuPhotoOffBitmap = null;
        menuPhotoOnBitmap = null;
        menuSymbolOnBitmap  = null;
        menuSymbolOffBitmap = null;
        menuVideoOffBitmap = null;
        menuVideoOnBitmap  = null;

        scrollStart = 225.0f;
        scrollMin = 0;
        scrollStep = 0;
        scrollOffset = 0.0f;
        scrollRunnable = null;

        session = SessionHolder.getDivingSession();
        // width and height are still 0 here, so every rectangle collapses to zero size until
        // onSizeChanged rebuilds them.
        initBounds();
        initAnimation();
    }

    /**
     * Stretches each axis independently, e.g. with width 1474, scaleX(10) = 20.
     */
    public float scaleX (float value)
    {
        return value / DESIGN_WIDTH * (float) width;
    }

    public float scaleY (float value)
    {
        return value / DESIGN_HEIGHT * (float) height;
    }

    /**
     * Scales by the widest width that keeps the design aspect ratio inside the view; for a
     * 1000×414 view, 414 × 1.78 ≈ 737 < 1000, so fitted is 737 and fitWidth(36.85) = 36.85.
     */
    public float fitWidth (float dw)
    {
        float ratio = (float) DESIGN_WIDTH / (float) DESIGN_HEIGHT;
        float fitted = (width > (float) height * ratio) ? ((float) height * ratio) : (float) width;
        return dw / DESIGN_WIDTH * fitted;
    }

    /**
     * Mirror of fitWidth; for a 737×600 view, 737 × 0.5617 ≈ 414 < 600, so fitted is 414 and
     * fitHeight(16) = 16.
     */
    public float fitHeight (float dh)
    {
        float ratio = (float) DESIGN_HEIGHT / (float) DESIGN_WIDTH;
        float fitted = (height > (float) width * ratio) ? ((float) width * ratio) : (float) height;
        return dh / DESIGN_HEIGHT * fitted;
    }

    public void startAnimation ()
    {
        // Does nothing until surface pressure has been sampled.
        if (!DivingManager.isSurfacePressureSampled) {
            return;
        }

        if (handler != null) {
            // Dropping any pending frame before resetting and posting restarts the countdown
            // instead of running two chains at once.
            handler.removeCallbacks(scrollRunnable);
            scrollOffset = scrollStart;
            handler.post(scrollRunnable);
        }
    }

    @Override
    public void onDraw (Canvas canvas)
    {
        super.onDraw(canvas);

        // The confirmation expires before drawing, so the label switches back in the same frame.
        if (closeConfirming) {
            if (System.currentTimeMillis() - shownTime > 3000) {
                closeConfirming = false;
            }
        }

        synchronized (bitmapLock) {
            if (!bitmapsReady) {
                return;
            }

            // Power-save draws only a black screen, an icon and a guide line, and skips the
            // overlay, the close label and the warnings.
            if (session.isPowerSaveMode()) {
                paint.setColor(Color.BLACK);
                canvas.drawRect(0, 0, width, height, paint);
                canvas.drawBitmap(powerSaveBitmap, scaleX(350.0f), scaleY(160.0f), paint);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setAntiAlias(true);
                paint.setTextSize(fitHeight(16.0f));
                paint.setColor(Color.argb(255, 255, 255, 255));
                paint.setTypeface(Typeface.SANS_SERIF);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(getResources().getString(R.string.diving_power_save_guide),
                        scaleX(237.0f), scaleY(243.0f), paint);
            }
            else {
                // Order sets layering: the menu overlay first, then the close label, with warnings
                // on top.
                drawOverlay(canvas);
                drawCloseLabel(canvas);
                warningView.drawWarning(canvas);
            }
        }
    }


    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        // Stored before initBounds because scaleX and scaleY read these fields.
        width = w;
        height = h;

        // A zero size is skipped because the bitmap sizes would truncate to 0; loadResources also
        // returns early then.
        if (width != 0 && height != 0) {
            releaseResources();
            loadResources();
            initBounds();
        }

        warningView.setSize(w, h);
        // This is ControlView's onSizeChanged, which stores the size again and repeats the release
        // and load through this class's overrides.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        // Returns true only while a pressed flag is set; a down outside every rectangle returns
        // false, so by Android's rules this view gets no more events for that gesture.
        boolean handled = false;
        if (session == null) {
            session = SessionHolder.getDivingSession();
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Downs are ignored in power save, and the method returns false.
            if (session.isPowerSaveMode()) {
                break;
            }

            touchDownX = event.getX();
            touchDownY = event.getY();
            float x = event.getX();
            float y = event.getY();
            Bound.BOUND b = null;
            // The first match in array order wins where rectangles overlap.
            for (Bound bound : bounds) {
                if ((bound.mode == session.getDisplayMode()
                        || bound.mode == -1)
                        && bound.area.contains(x, y))
                {
                    b = bound.type;
                    break;
                }
            }

            if (b != null) {
                switch (b) {
                case DIVING_CLOSE:
                    closePressed = true;
                    break;
                case DEBUG_BATTERY:
                    batteryPressed = true;
                    break;
                case DEBUG_TEST_DIVING_MODE:
                    testModePressed = true;
                    break;
                }
            }

            break;

        case MotionEvent.ACTION_UP:
            // Tap test example: down at (100,100), up at (250,150) gives deltas 150 and 50, both ≤
            // 200, so it counts as a tap.
            float upX = event.getX();
            float upY = event.getY();

            float deltaX = Math.abs(touchDownX - upX);
            float deltaY = Math.abs(touchDownY - upY);

            boolean isTap = !(deltaX > tapSlop || deltaY > tapSlop);
            if (isTap && closePressed) {
                // Uses the same depth limit under which drawCloseLabel shows the label.
                if (session.getDepth() < 2.f) {
                    session.closeDiving();
                }
            }
            // Every release clears all flags, so the up event itself returns false.
            closePressed = false;
            batteryPressed = false;
            testModePressed = false;

            break;
        }

        handled = closePressed || batteryPressed || testModePressed;
        return handled;
    }

    @Override
    public void releaseResources ()
    {
        // Warning bitmaps go first, then the ready flag is cleared; each bitmap is recycled and
        // nulled so loadResources, which loads only null fields, decodes it again.
        warningView.releaseBitmaps();
        synchronized (bitmapLock) {
            bitmapsReady = false;
        }

        if (powerSaveBitmap != null) {
            powerSaveBitmap.recycle();
            powerSaveBitmap = null;
        }

        if (menuPhotoOffBitmap != null) {
            menuPhotoOffBitmap.recycle();
            menuPhotoOffBitmap = null;
        }

        if (menuPhotoOnBitmap != null) {
            menuPhotoOnBitmap.recycle();
            menuPhotoOnBitmap = null;
        }

        if (menuSymbolOffBitmap != null) {
            menuSymbolOffBitmap.recycle();
            menuSymbolOffBitmap = null;
        }

        if (menuSymbolOnBitmap != null) {
            menuSymbolOnBitmap.recycle();
            menuSymbolOnBitmap = null;
        }

        if (menuVideoOffBitmap != null) {
            menuVideoOffBitmap.recycle();
            menuVideoOffBitmap = null;
        }

        if (menuVideoOnBitmap != null) {
            menuVideoOnBitmap.recycle();
            menuVideoOnBitmap = null;
        }
    }

    @Override
    public void loadResources ()
    {
        // Each bitmap is decoded, scaled to the aspect-fit size and truncated to int pixels; the
        // source is recycled unless createScaledBitmap returned the same object, which it can do
        // when the size already matches.
        warningView.loadBitmaps();
        if (width == 0 || height == 0) {
            return;
        }

        Resources res = getResources();

        // Power save icon
        if (powerSaveBitmap == null) {
            Bitmap raw = BitmapFactory.decodeResource(res,
                    R.drawable.icon_power_save);
            powerSaveBitmap = Bitmap.createScaledBitmap(raw,
                    (int) fitWidth(36.85f), (int) fitHeight(56.21f), false);
            if (!powerSaveBitmap.equals(raw)) {
                raw.recycle();
            }
        }

        if (menuPhotoOffBitmap == null) {
            Bitmap raw = BitmapFactory.decodeResource(getResources(),
                    R.drawable.divecomputer_menu_photo_off);
            menuPhotoOffBitmap = Bitmap.createScaledBitmap(raw,
                    (int) fitWidth(108.1f), (int) fitHeight(86.0f), false);
            if (!menuPhotoOffBitmap.equals(raw)) {
                raw.recycle();
            }
        }

        if (menuPhotoOnBitmap == null) {
            Bitmap raw = BitmapFactory.decodeResource(getResources(),
                    R.drawable.divecomputer_menu_photo_on);
            menuPhotoOnBitmap = Bitmap.createScaledBitmap(raw,
                    (int) fitWidth(108.1f), (int) fitHeight(86.0f), false);
            if (!menuPhotoOnBitmap.equals(raw)) {
                raw.recycle();
            }
        }

        if (menuVideoOnBitmap == null) {
            Bitmap raw = BitmapFactory.decodeResource(getResources(),
                    R.drawable.divecomputer_menu_video_on);
            menuVideoOnBitmap = Bitmap.createScaledBitmap(raw,
                    (int) fitWidth(108.1f), (int) fitHeight(86.0f), false);
            if (!menuVideoOnBitmap.equals(raw)) {
                raw.recycle();
            }
        }

        if (menuVideoOffBitmap == null) {
            Bitmap raw = BitmapFactory.decodeResource(getResources(),
                    R.drawable.divecomputer_menu_video_off);
            menuVideoOffBitmap = Bitmap.createScaledBitmap(raw,
                    (int) fitWidth(108.1f), (int) fitHeight(86.0f), false);
            if (!menuVideoOffBitmap.equals(raw)) {
                raw.recycle();
            }
        }

        if (menuSymbolOffBitmap == null) {
            Bitmap raw = BitmapFactory.decodeResource(getResources(),
                    R.drawable.divecomputer_menu_symbol_off);
            menuSymbolOffBitmap = Bitmap.createScaledBitmap(raw,
                    (int) fitWidth(108.1f), (int) fitHeight(86.0f), false);
            if (!menuSymbolOffBitmap.equals(raw)) {
                raw.recycle();
            }
        }

        if (menuSymbolOnBitmap == null) {
            Bitmap raw = BitmapFactory.decodeResource(getResources(),
                    R.drawable.divecomputer_menu_symbol_on);
            menuSymbolOnBitmap = Bitmap.createScaledBitmap(raw,
                    (int) fitWidth(108.1f), (int) fitHeight(86.0f), false);
            if (!menuSymbolOnBitmap.equals(raw)) {
                raw.recycle();
            }
        }

        // Set only after all seven bitmaps exist.
        synchronized (bitmapLock) {
            bitmapsReady = true;
        }
    }

    public void drawButtons (Canvas c)
    {
        // Draws only when menu state is 1.
        if (session.getMenuState() != 1) {
            return;
        }

        int selected = session.getSelectedMenu();

        // reset clears the text settings, which drawCloseLabel sets again before it draws.
        paint.reset();
        paint.setAntiAlias(true);
        // Dims the screen with 180-alpha black, then draws three icons in a row; the one at
        // selected index 0, 1 or 2 uses its on bitmap.
        paint.setColor(Color.argb(180, 0, 0, 0));
        c.drawRect(0, 0, width, height, paint);

        if (selected == 0) {
            c.drawBitmap(menuSymbolOnBitmap, scaleX(174.8f), scaleY(169.28f), null);
        }
        else {
            c.drawBitmap(menuSymbolOffBitmap, scaleX(174.8f), scaleY(169.28f), null);
        }

        if (selected == 1) {
            c.drawBitmap(menuPhotoOnBitmap, scaleX(315.1f), scaleY(169.28f), null);
        }
        else {
            c.drawBitmap(menuPhotoOffBitmap, scaleX(315.1f), scaleY(169.28f), null);
        }

        if (selected == 2) {
            c.drawBitmap(menuVideoOnBitmap, scaleX(462.3f), scaleY(169.28f), null);
        }
        else {
            c.drawBitmap(menuVideoOffBitmap, scaleX(462.3f), scaleY(169.28f), null);
        }
    }

    /**
     * Rectangles are in pixels from scaleX/scaleY, so they must be rebuilt after every size
     * change; all three use display mode 0, and the last covers the 60×60 top-right corner.
     */
    public final void initBounds ()
    {
        bounds = new Bound[] {
                new Bound(Bound.BOUND.DIVING_CLOSE, 0,
                        new RectF(scaleX(10.0f), scaleY(348.0f), scaleX(50.0f), scaleY(396.0f))),
                new Bound(Bound.BOUND.DEBUG_BATTERY, 0,
                        new RectF(scaleX(127.8f), scaleY(311.65f), scaleX(227.8f), scaleY(359.65f))),
                new Bound(Bound.BOUND.DEBUG_TEST_DIVING_MODE, 0,
                        new RectF(scaleX(DESIGN_WIDTH - 60.0f), scaleY(0), scaleX(DESIGN_WIDTH), scaleY(60.0f)))
        };
    }

    public void initAnimation ()
    {
        // Handler() binds to the looper of the thread that constructs the view.
        handler = new Handler();
        frameDelay = 16.0f; // about 60fps
        scrollStart = 242.25f;
        scrollMin = 0;
        // 242.25 / 16 = 15.140625 per frame, so the offset reaches 0 on the 16th run: the first
        // run is posted at once and each later one 16 ms after the previous, about 240 ms in all.
        scrollStep = scrollStart / frameDelay;
        scrollOffset = 0.0f;
        scrollRunnable = new Runnable() {
            @Override
            public void run()
            {
                scrollOffset -= scrollStep;
                if (scrollOffset > scrollMin) {
                    handler.postDelayed(this, (long) frameDelay);
                }
                else {
                    scrollOffset = 0;
                }
                // Runs on the last frame too, so the offset of zero gets drawn.
                invalidate();
            }
        };
    }

    public final void drawCloseLabel (Canvas canvas)
    {
        // Shown only in display mode 0 above the depth limit used for closing, at design point
        // (30,383) inside the close rectangle.
        if (session.getDisplayMode() == 0 && session.getDepth() < 2.f) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setTextSize(fitHeight(16.0f));
            paint.setColor(Color.argb(255, 255, 255, 255));
            paint.setTypeface(Typeface.SANS_SERIF);
            paint.setStyle(Paint.Style.FILL);

            String text = null;
            if (closeConfirming) {
                text = getResources().getString(R.string.diving_second_close);
            }
            else {
                text = getResources().getString(R.string.close);
            }
            Rect textBound = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBound);

            int textWidth = textBound.width();
            canvas.drawText(text, scaleX(30.0f), scaleY(383.0f), paint);
        }
    }

    public void drawOverlay (Canvas canvas)
    {
        drawButtons(canvas);
    }

    @Override
    public void onEventCode (int code)
    {
        switch (code) {
        // Only code 26 is acted on; every other code is ignored.
        case 26:
            startAnimation();
            break;
        }
    }
}
