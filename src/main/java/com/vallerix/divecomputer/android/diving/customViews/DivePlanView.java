/*
 * Draws a dive-plan screen: two countdown timers with icons, a column of depths with the scheduled
 * minutes for each, the gas name and oxygen percentage, and a vertical nitrogen gauge. Every
 * position comes from a 414 x 657 design layout, converted through scaleWidth and scaleHeight.
 * onSizeChanged stores the size, then recycles and reloads the size-dependent icons. drawLock and
 * ready stop onDraw from using bitmaps while they are being replaced. Callers supply data through
 * setSchedule, setDiveTimes and setGasMix. onDraw then paints the background, timers, a
 * translucent panel, the scale, the gas info and the gauge, all with one shared Paint and Path.
 */
package com.vallerix.divecomputer.android.diving.customViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.vallerix.divecomputer.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DivePlanView extends View {
    public Paint paint;
    public Path path;
    public Resources resources;
    /**
     * Built lazily on the first drawTimers call and reused on every later frame.
     */
    public LinearGradient depthGradient;

    /**
     * While true, onDraw returns before painting anything, including the background.
     */
    public boolean loading = false;

    public int viewWidth;
    public int viewHeight;

    /**
     * Must hold at least 13 entries before the first draw, because drawScale reads indexes 0 to
     * 12.
     */
    public ArrayList<Integer> scheduleMinutes = null;
    public boolean metric = true;
    public int oxygenPercent;
    public long diveEndMillis = 0;
    public long surfaceEndMillis = 0;
    public int nitrogenLoad = 0;

    /**
     * Guards ready so that onDraw never runs between recycleBitmaps and loadBitmaps.
     */
    public final Object drawLock = new Object();
    public boolean ready = true;

    public Bitmap flightIcon = null;
    public Bitmap oxygenIcon = null;
    public Bitmap prohibitionIcon = null;
    public Bitmap backIcon = null;

    public DivePlanView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        resources = context.getApplicationContext().getResources();
        paint = new Paint();
        paint.setAntiAlias(true);
        path = new Path();

    }

    // Maps a width from the 414 x 657 design layout onto the view, keeping the aspect ratio.
    public float scaleWidth(float resWidth) {
        // 0.63013697 is 414/657. The narrower of the real width and the width implied by the
        // height is used. At 1080 x 1500 the height allows 945.2, so scaleWidth(414) returns 945.2
        // rather than 1080.
        return resWidth / 414f * (viewWidth > viewHeight * 0.63013697f ? viewHeight * 0.63013697f : viewWidth);
    }

    /**
     * 1.5869565 is 657/414. At 1080 x 1920 the width allows 1713.9, so scaleHeight(657) returns
     * 1713.9 and the strip below it stays unused.
     */
    public float scaleHeight(float resHeight) {
        return resHeight / 657f * (viewHeight > viewWidth * 1.5869565f ? viewWidth * 1.5869565f : viewHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before the first layout both sizes are 0, every scaled coordinate would be 0, and the
        // icons are not loaded yet.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        if (loading) {
            return;
        }
        synchronized (drawLock) {
            // ready is false between recycleBitmaps and loadBitmaps, when the icon fields are
            // recycled or null.
            if (!ready) {
                return;
            }

            paint.setColor(Color.parseColor("#050643"));
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

            // The timers are drawn first so that the translucent panel starting at design y 175
            // covers only the area below them.
            drawTimers(canvas);
            // Same colour as the background with alpha E5, so the panel slightly darkens the lower
            // part.
            paint.setColor(Color.parseColor("#E5050643"));
            canvas.drawRect(0, scaleHeight(175), viewWidth, viewHeight, paint);

            drawScale(canvas);
            drawGasInfo(canvas);
            drawNitrogenGauge(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // A zero size would make the scaled bitmaps zero-sized. Recycling comes first because
        // loadBitmaps only decodes icons whose fields are null.
        if (w != 0 && h != 0) {
            recycleBitmaps();
            loadBitmaps();

        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Does not invalidate, so the change shows on the next draw requested elsewhere.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Keeps the caller's list itself, not a copy, and invalidates so the new minutes appear.
     */
    public void setSchedule(ArrayList<Integer> mins, boolean metric) {
        this.scheduleMinutes = mins;
        this.metric = metric;
        invalidate();
    }

    /**
     * Decodes each icon at its resource size and scales it to the design size (72.45 x 72.5, or 30
     * x 30 for the back icon). It then marks the view ready.
     */
    public final void loadBitmaps() {
        if (resources == null) {
            resources = getResources();
        }
        if (flightIcon == null) {
            Bitmap im = BitmapFactory.decodeResource(resources, R.drawable.diveplan_icon_flight);
            flightIcon = Bitmap.createScaledBitmap(im, (int) scaleWidth(72.45f), (int) scaleHeight(72.5f), false);
            // createScaledBitmap can return the source itself when the size already matches, so
            // the source is recycled only when it is a separate bitmap.
            if (!flightIcon.equals(im)) {
                im.recycle();
            }
        }
        if (oxygenIcon == null) {
            Bitmap im = BitmapFactory.decodeResource(resources, R.drawable.diveplan_icon_oxygen);
            oxygenIcon = Bitmap.createScaledBitmap(im, (int) scaleWidth(72.45f), (int) scaleHeight(72.5f), false);
            if (!oxygenIcon.equals(im)) {
                im.recycle();
            }
        }
        if (prohibitionIcon == null) {
            Bitmap im = BitmapFactory.decodeResource(resources, R.drawable.diveplan_icon_prohibition);
            prohibitionIcon = Bitmap.createScaledBitmap(im, (int) scaleWidth(72.45f), (int) scaleHeight(72.5f), false);
            if (!prohibitionIcon.equals(im)) {
                im.recycle();
            }
        }

        if (backIcon == null) {
            Bitmap im = BitmapFactory.decodeResource(resources, R.drawable.title_btn_back_nor);
            backIcon = Bitmap.createScaledBitmap(im, (int) scaleWidth(30), (int) scaleHeight(30), false);
            if (!backIcon.equals(im)) {
                im.recycle();
            }
        }

        // Set last, under the lock, so onDraw sees ready only once all four icons exist.
        synchronized (drawLock) {
            ready = true;
        }
    }

    /**
     * Both dates must be non-null. Only the epoch milliseconds are kept, and drawTimers turns them
     * into remaining time against the clock on each draw.
     */
    public void setDiveTimes(Date diveEnd, Date surfaceEnd) {
        this.diveEndMillis = diveEnd.getTime();
        this.surfaceEndMillis = surfaceEnd.getTime();
    }

    /**
     * oxygenPercent above 21 switches the label to nitrox. nitrogenLoad is read as a percentage of
     * the gauge height.
     */
    public void setGasMix(int o2, int n) {
        oxygenPercent = o2;
        nitrogenLoad = n;

    }

    /**
     * Clears ready before recycling so that a concurrent onDraw returns instead of drawing
     * recycled bitmaps. Nulling the fields lets loadBitmaps reload them.
     */
    public void recycleBitmaps() {
        synchronized (drawLock) {
            ready = false;
        }
        if (flightIcon != null) {
            flightIcon.recycle();
            flightIcon = null;
        }
        if (oxygenIcon != null) {
            oxygenIcon.recycle();
            oxygenIcon = null;
        }
        if (prohibitionIcon != null) {
            prohibitionIcon.recycle();
            prohibitionIcon = null;
        }
        if (backIcon != null) {
            backIcon.recycle();
            backIcon = null;
        }
    }


    public void drawTimers(Canvas canvas) {
        float iconLeft = scaleWidth(73.6f);
        float iconTop = scaleHeight(24f);

        // The prohibition icon is drawn at the same spot over both the oxygen and the flight icon.
        canvas.drawBitmap(oxygenIcon, iconLeft, iconTop, null);
        canvas.drawBitmap(prohibitionIcon, iconLeft, iconTop, null);

        iconLeft = scaleWidth(267.95f);
        canvas.drawBitmap(flightIcon, iconLeft, iconTop, null);
        canvas.drawBitmap(prohibitionIcon, iconLeft, iconTop, null);

        String diveTime, surfaceTime;
        Date now = new Date();
        // Remaining time is rounded down to whole seconds. For 3,725,500 ms left this gives 3725
        // s, which becomes 1 h 2 min 5 s and prints "01:02:05". A past end time clamps to
        // "00:00:00".
        int seconds = (int) ((diveEndMillis - now.getTime()) / 1000);
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        // Locale.ENGLISH keeps ASCII digits whatever the device locale.
        diveTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        float textHeight = scaleHeight(35.7f);
        float textX = scaleWidth(37.95f);
        float textY = scaleHeight(138.7f);

        paint.setTextSize(textHeight);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(diveTime, textX, textY, paint);

        // Uses the same now as the dive timer, so both countdowns refer to one instant.
        seconds = (int) ((surfaceEndMillis - now.getTime()) / 1000);
        if (seconds < 0) {
            seconds = 0;
        }
        hours = seconds / 3600;
        minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        surfaceTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);

        textHeight = scaleHeight(35.7f);
        textX = scaleWidth(231.15f);
        textY = scaleHeight(142.7f);


        paint.setTextSize(textHeight);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(surfaceTime, textX, textY, paint);
        if (depthGradient == null) {
            // Fades from translucent black at design y 155 to the background colour at y 165, just
            // above the panel.
            depthGradient = new LinearGradient(0, scaleHeight(155), 0, scaleHeight(175 - 10), Color.parseColor("#5F000000"), Color.parseColor("#050643"), Shader.TileMode.CLAMP);
        }

        paint.setShader(depthGradient);
        canvas.drawRect(0, scaleHeight(155), viewWidth, scaleHeight(175 - 10), paint);
        // Cleared so that later fills use plain colours again.
        paint.setShader(null);
    }

    /**
     * Draws 13 rows, 35 design units apart from y 212. Metric depths run 9 m to 45 m in steps of
     * 3, and imperial depths 30 ft to 150 ft in steps of 10.
     */
    public void drawScale(Canvas canvas) {
        float depthX;
        float depthY;
        float minutesX;
        float minutesY;

        paint.setTextAlign(Paint.Align.RIGHT);
        depthX = scaleWidth(90);

        depthY = scaleHeight(212);

        paint.setColor(Color.argb(255, 231, 233, 236));
        paint.setTextSize(scaleHeight(18f));
        paint.setTypeface(Typeface.SANS_SERIF);
        if (metric) {
            for (int j = 0; j < 13; ++j) {
                String num = String.format(Locale.ENGLISH, "%dm", j * 3 + 9);
                canvas.drawText(num, depthX, depthY, paint);
                depthY += scaleHeight(35);
            }
        } else {
            for (int j = 0; j < 13; ++j) {
                String num = String.format(Locale.ENGLISH, "%dft", j * 10 + 30);
                canvas.drawText(num, depthX, depthY, paint);
                depthY += scaleHeight(35);
            }

        }
        // The right alignment set above still applies, so the minutes end at design x 175.
        minutesX = scaleWidth(175);
        minutesY = scaleHeight(212);
        paint.setTextSize(scaleHeight(20f));
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setColor(Color.argb(255, 231, 233, 236));
        for (int j = 0; j < 13; ++j) {
            // Row j shows scheduleMinutes.get(j) after its depth. A null list or one shorter than
            // 13 throws here.
            canvas.drawText(String.valueOf(scheduleMinutes.get(j)) + "min", minutesX, minutesY, paint);
            minutesY += scaleHeight(35);
        }

    }

    public void drawGasInfo(Canvas canvas) {
        float x, y;
        float textX, textY;
        float textHeight;

        x = scaleWidth(239);
        y = scaleHeight(212);

        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(18f);
        textX = x;
        textY = y;


        paint.setTextSize(textHeight);
        paint.setColor(Color.argb(255, 231, 233, 236));
        paint.setTypeface(Typeface.SANS_SERIF);
        String airText = resources.getString(R.string.air);
        // 32 shows the nitrox label, while 21 or less shows the air label.
        if (oxygenPercent > 21) {
            airText = resources.getString(R.string.nitrox);
        }
        canvas.drawText(airText, textX, textY, paint);

        x = scaleWidth(237);
        y = scaleHeight(277);

        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(64f);
        textX = x;
        textY = y;
        paint.setColor(Color.argb(255, 40, 167, 225));
        paint.setTextSize(textHeight);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        String oxText = String.valueOf(oxygenPercent);
        oxText += "";
        canvas.drawText(oxText, textX, textY, paint);

        x = scaleWidth(327);
        y = scaleHeight(275);

        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(30f);
        textX = x;
        textY = y;


        paint.setTextSize(textHeight);
        paint.setColor(Color.argb(255, 231, 233, 236));
        paint.setTypeface(Typeface.SANS_SERIF);
        String eanText = resources.getString(R.string.ean);
        canvas.drawText(eanText, textX, textY, paint);

    }

    /**
     * Labels, then draws a rounded panel from design x 239 to 384 and y 339 to 630. It fills the
     * panel from the bottom in proportion to nitrogenLoad and prints the percentage centred in the
     * filled part.
     */
    public void drawNitrogenGauge(Canvas canvas) {
        float x, y;
        float textHeight;
        x = scaleWidth(239);
        y = scaleHeight(327);

        paint.setTextAlign(Paint.Align.LEFT);
        textHeight = scaleHeight(18f);


        paint.setTextSize(textHeight);
        paint.setColor(Color.argb(255, 231, 233, 236));
        paint.setTypeface(Typeface.SANS_SERIF);
        String eanText = resources.getString(R.string.loaded_nitrogen);
        canvas.drawText(eanText, x, y, paint);


        // The corner radius is scaled by height, like the top and bottom edges.
        float r = scaleHeight(10);
        float left = x;
        float right = x + scaleWidth(145);
        float bottom = scaleHeight(630);
        float top = scaleHeight(339);

        // Rounded gauge background
        path.reset();
        // Each arcTo sweeps -90 degrees inside an r by r oval at a corner, joining the straight
        // edges counter-clockwise.
        path.moveTo(left, top + r);
        path.lineTo(left, bottom - r);
        path.arcTo(left, bottom - r, left + r, bottom, 180, -90, false);
        path.lineTo(right - r, bottom);
        path.arcTo(right - r, bottom - r, right, bottom, 90, -90, false);
        path.lineTo(right, top + r);
        path.arcTo(right - r, top, right, top + r, 0, -90, false);
        path.lineTo(left + r, top);
        path.arcTo(left, top, left + r, top + r, 270, -90, false);

        path.close();
        // FILL stays set on the shared paint until the reset below.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#F5F6F7"));
        canvas.drawPath(path, paint);

        // 291 is 630 - 339, so 100 fills to the top. For 50, level sits 145.5 design units above
        // the bottom, at design y 484.5.
        float height = scaleHeight(291);
        float level = bottom - height * (nitrogenLoad / 100f);

        // Filled part up to the current nitrogen level
        path.reset();
        // The fill keeps rounded bottom corners but has a flat top edge at level.
        path.moveTo(left, level);
        path.lineTo(left, bottom - r);
        path.arcTo(left, bottom - r, left + r, bottom, 180, -90, false);
        path.lineTo(right - r, bottom);
        path.arcTo(right - r, bottom - r, right, bottom, 90, -90, false);
        path.lineTo(right, level);
        path.lineTo(left, level);

        path.close();
        // A new gradient is made each draw because its end point follows level.
        paint.setShader(new LinearGradient((left + right) / 2f, bottom, (left + right) / 2f, level, Color.parseColor("#28A7E1"), Color.parseColor("#51D3F2"), Shader.TileMode.MIRROR));
        canvas.drawPath(path, paint);
        eanText = String.valueOf(nitrogenLoad) + "%";

        // reset clears the gradient shader and fill style before the text is drawn.
        paint.reset();
        paint.setColor(Color.parseColor("#F7F6F8"));
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(scaleHeight(48f));
        // Midpoint of the filled part, moved down by 20 design units so the text sits near that
        // midpoint rather than above it.
        float textLevel = (bottom + level) / 2f + scaleHeight(20);
        canvas.drawText(eanText, (left + right) / 2f, textLevel, paint);
    }
}
