/*
 * Draws a bitmap resource as an endlessly scrolling horizontal background, moving it left a little
 * every 25 ms while scrolling is started. setBackgroundResource stores the resource id and resets
 * the position, onDraw decodes and scales the bitmap on demand through loadBackground, and
 * scrollTask advances offset and requests a redraw. Sizes are given for a 320 by 640 reference
 * screen and scaled to the view by scaleWidth and scaleHeight.
 */
package com.vallerix.divecomputer.android.untilogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class MovingBackgroundView extends View {
    /**
     * Guards background and backgroundResId between setBackgroundResource and the on-demand load
     * in onDraw.
     */
    public final Object lock = new Object();

    public int width, height;

    public Bitmap background;

    /**
     * Horizontal scroll position in pixels; it only grows, and onDraw turns it into tile
     * positions.
     */
    public int offset;
    public int scrollSpeed;

    public Handler handler;

    /**
     * Each tick adds scaleWidth(scrollSpeed) to offset, truncated to int by the compound
     * assignment, and reposts itself every 25 ms until stopScrolling removes it. On a 1080 by 1920
     * view with speed 1 the step is 3 px.
     */
    public final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if(background != null){
                offset += scaleWidth(scrollSpeed);
                invalidate();
            }
            handler.postDelayed(this, 25);

            // 천천히 움직이게 하려면 delayed 를 더 길게......
        }
    };

    public int backgroundResId = -1;

    public MovingBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final void loadBackground() {
        synchronized (lock) {
            if(background == null && backgroundResId != -1){
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
                // Scaled to 960 by 640 reference units, three reference screens wide.
                // createScaledBitmap can return its input when the size already matches, so the
                // source is recycled only when a new bitmap was made.
                background = Bitmap.createScaledBitmap(bitmap, (int) scaleWidth(960), (int) scaleHeight(640), false);
                if(!background.equals(bitmap)){
                    bitmap.recycle();
                }
            }
        }
    }

    public void recycleBackground() {
        if (background != null && !background.isRecycled())
            background.recycle();
    }

    /**
     * Earlier scrolling is stopped first so two ticks never run at once; the new Handler binds to
     * the calling thread's looper.
     */
    public void startScrolling() {
        if(handler != null){
            stopScrolling();
        }
        handler = new Handler();
        handler.postDelayed(scrollTask, 25);
    }

    public void stopScrolling() {
        if(handler != null){
            handler.removeCallbacks(scrollTask);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        loadBackground();
        if (background != null) {
            float backgroundWidth = scaleWidth(960);
            canvas.save();
            // Two copies are drawn side by side, at the tile boundary at or before offset and at
            // the next one. With a tile width of 2880 and offset 3000 they land at 2880 and 5760,
            // which after the shift appear at -120 and 2760.
            canvas.translate(0 - offset, 0);
            canvas.drawBitmap(background, ((int) Math.floor(offset / (float) backgroundWidth)) * backgroundWidth, 0, null);
            canvas.drawBitmap(background, ((int) Math.floor(offset / (float) backgroundWidth) + 1) * backgroundWidth, 0, null);
            canvas.restore();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setBackgroundResource(int resourceId) {
        // The bitmap is only cleared here and rebuilt on the next draw; super is not called, so
        // the resource is shown only through onDraw.
        synchronized (lock) {
            backgroundResId = resourceId;
            background = null; // 바뀔 이미지 리소스가 들어오면...background es muerte
            offset = 0;
            scrollSpeed = 1;
        }
    }

    /**
     * Scales from a 640-unit reference height, capping the height used at twice the width.
     * Example: a 1080 by 1920 view uses 1920, so scaleHeight(640) is 1920.
     */
    public float scaleHeight(float original) {
        if (height > width * 2f) {
            return original / 640f * width * 2f;
        } else {
            return original / 640f * height;
        }
    }

    /**
     * Scales from a 320-unit reference width, using the smaller of the width and half the height.
     * Example: a 1080 by 1920 view uses 960, so each unit becomes 3 px and scaleWidth(960) is
     * 2880.
     */
    public float scaleWidth(float original) {
        if (width > height * 0.5f) {
            return original / 320f * height * 0.5f;
        } else {
            return original / 320f * width;
        }
    }
}
