/*
 * Draws an overlay of dive time, no-decompression limit, depth and battery level, reading live
 * values from the diving session obtained once at construction. Positions come from a 737 x 414
 * landscape design. In blackout the view is filled black and nothing else is drawn. An alarm tints
 * the view red, and the readings are then drawn over the tint. Like the dive plan view, it
 * recycles and reloads its one icon on size changes, guarded by drawLock and ready.
 */
package com.vallerix.divecomputer.android.diving.customViews;

import app.session.SessionHolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;

import java.util.Locale;

public class PhotoView extends View {
    public Resources resources;
    public final Object drawLock = new Object();
    public boolean ready = true;
    public int viewWidth;
    public int viewHeight;

    public Bitmap batteryIcon = null;
    public Paint paint;
    public SharedDivingSession session;

    public PhotoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint();
        paint.setTypeface(Typeface.SANS_SERIF);
        resources = context.getApplicationContext().getResources();
        session = SessionHolder.getDivingSession();
    }

    // Maps a width from the 737 x 414 design layout onto the view, keeping the aspect ratio.
    public float scaleWidth(float resWidth) {
        // 1.7801932 is 737/414. The smaller of the real width and the width implied by the height
        // is used, keeping the aspect ratio.
        return resWidth / 737f * (viewWidth > viewHeight * 1.7801932f ? viewHeight * 1.7801932f : viewWidth);
    }

    public float scaleHeight(float resHeight) {
        // 0.56173676 is 414/737, the matching height limit.
        return resHeight / 414f * (viewHeight > viewWidth * 0.56173676f ? viewWidth * 0.56173676f : viewHeight);
    }

    public void drawDiveTime(Canvas canvas) {
        float x, y;
        float textHeight;
        String text;

        x = scaleWidth(13);
        y = scaleHeight(29);

        text = resources.getString(R.string.dive_time);
        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(16);

        paint.setTextSize(textHeight);
        paint.setColor(Color.argb(255, 255, 230, 141));
        canvas.drawText(text, x, y, paint);

        // getDiveTime is split as seconds into minutes and seconds with no hour field, so 3725
        // prints "62:05".
        int minutes = session.getDiveTime() / 60;
        int seconds = session.getDiveTime() % 60;
        text = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);

        y = scaleHeight(66);
        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(31f);
        paint.setTextSize(textHeight);
        paint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, x, y, paint);
    }

    public void drawNdl(Canvas canvas) {
        float x, y;
        float textHeight;
        x = scaleWidth(13);
        y = scaleHeight(106.85f);
        String text;
        text = resources.getString(R.string.ndl);
        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(16);

        paint.setTextSize(textHeight);
        paint.setColor(Color.argb(255, 255, 230, 141));
        canvas.drawText(text, x, y, paint);

        int ndl;
        ndl = session.getNdl();
        text = String.format(Locale.ENGLISH, "%02d", ndl);

        y = scaleHeight(143.85f);
        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(31f);
        paint.setTextSize(textHeight);
        paint.setColor(Color.argb(255, 185, 235, 255));
        canvas.drawText(text, x, y, paint);

        float measuredTextWidth;
        Rect measuredText = new Rect();
        // Measured after the 31-unit text size is set, so the width matches the number just drawn.
        paint.getTextBounds(text, 0, text.length(), measuredText);
        measuredTextWidth = measuredText.width();

        String minText = resources.getString(R.string.min);
        // The unit label starts 8 design units after the drawn number, so it moves right as the
        // number gets wider.
        x += measuredTextWidth + scaleWidth(8);
        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(16);
        paint.setTextSize(textHeight);
        paint.setColor(Color.argb(255, 255, 230, 141));
        canvas.drawText(minText, x, y, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Checked before the size and ready tests, so blackout paints even before layout and skips
        // the alarm tint.
        if (session.isBlackout()) {
            paint.setColor(Color.argb(255, 0, 0, 0));
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
            return;
        }

        if (session.isAlarm()) {
            // Resetting before and after keeps leftover paint state out of the tint and keeps the
            // tint colour out of the readings.
            paint.reset();
            paint.setColor(Color.parseColor("#66FF0000"));
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
            paint.reset();
        }

        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        synchronized (drawLock) {
            if (!ready) {
                return;
            }

            paint.setColor(Color.argb(60, 0, 0, 0));
            drawDiveTime(canvas);
            drawNdl(canvas);
            drawDepth(canvas);
            drawBattery(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        if (w != 0 && h != 0) {
            recycleBitmaps();
            loadBitmaps();

        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Clears ready first so onDraw stops before the icon is recycled.
     */
    public void recycleBitmaps() {
        synchronized (drawLock) {
            ready = false;
        }
        if (batteryIcon != null) {
            batteryIcon.recycle();
            batteryIcon = null;
        }
    }

    /**
     * The source is recycled only when createScaledBitmap returned a separate bitmap. ready is set
     * once the icon exists.
     */
    public void loadBitmaps() {
        if (batteryIcon == null) {
            Bitmap im = BitmapFactory.decodeResource(resources, R.drawable.icon_diving_battery_cover);
            batteryIcon = Bitmap.createScaledBitmap(im, (int) scaleWidth(49.76f), (int) scaleHeight(23.07f), false);
            if (!batteryIcon.equals(im)) {
                im.recycle();
            }
        }

        synchronized (drawLock) {
            ready = true;
        }
    }

    public void drawBattery(Canvas canvas) {
        float x, y, drawWidth, drawHeight;

        x = scaleWidth(13);
        y = scaleHeight(308);
        // The bar is drawn inside the icon, offset by 6 x 5 design units.
        canvas.drawBitmap(batteryIcon, x, y, null);
        x = scaleWidth(19);
        y = scaleHeight(313);
        drawHeight = scaleHeight(12.65f);
        drawWidth = scaleWidth(35.7f);
        // A full bar is 35.7 design units wide, scaled by getBatteryLevel as a percentage. For 50
        // it is 17.85.
        drawWidth = drawWidth / 100.0f * (float) session.getBatteryLevel();

        paint.setColor(Color.argb(255, 255, 255, 255));

        canvas.drawRect(x, y, x + drawWidth, y + drawHeight, paint);
    }

    public void drawDepth(Canvas canvas) {
        float x, y;
        float textHeight;
        String text;
        x = scaleWidth(13);
        y = scaleHeight(188.92f);

        text = resources.getString(R.string.depth);
        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(16);

        paint.setTextSize(textHeight);
        paint.setColor(Color.argb(255, 255, 230, 141));
        canvas.drawText(text, x, y, paint);

        float measuredTextWidth;

        if (session.isMetric()) {
            // Width 4 with zero padding and one decimal, so 5.3 prints "05.3".
            text = String.format(Locale.ENGLISH, "%04.1f", session.getDepth());
        } else {
            // Converts metres to feet and rounds up. 5.3 m is 17.39 ft, which prints "018".
            text = String.format(Locale.ENGLISH, "%03d", (int) Math.ceil(session.getDepth() / 0.3048f));
        }
        y = scaleHeight(225.92f);
        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(31f);
        paint.setTextSize(textHeight);
        paint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, x, y, paint);

        Rect measuredText = new Rect();
        paint.getTextBounds(text, 0, text.length(), measuredText);
        measuredTextWidth = measuredText.width();

        String unitText;
        if (session.isMetric()) {
            unitText = "m";
        } else {
            unitText = "ft";
        }
        x += measuredTextWidth + scaleWidth(8);
        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(16);
        paint.setTextSize(textHeight);
        paint.setColor(Color.argb(255, 255, 230, 141));
        canvas.drawText(unitText, x, y, paint);
    }
}
