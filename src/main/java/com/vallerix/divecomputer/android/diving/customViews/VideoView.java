/*
 * Draws a dive-data overlay: dive time, no-decompression time, depth, a battery bar, and a
 * recording icon with its timer. The values are read from the shared diving session on every
 * onDraw. Positions and sizes come from a 737 by 414 design layout and are mapped to the real view
 * by scaleX, scaleY and scaleFont. onSizeChanged stores the new size and rebuilds the scaled
 * bitmaps, while the lock and the ready flag keep onDraw from drawing while a bitmap is being
 * replaced. When the session reports the screen off, the whole view is painted black instead.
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

import app.login.AppUtils;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;

import java.util.Locale;

public class VideoView extends View {
    /**
     * Set only by onSizeChanged; while either is 0, onDraw draws nothing but the screen-off fill.
     */
    public int width, height;
    /**
     * Guards ready: releaseBatteryCover clears it, loadBitmaps sets it again, and onDraw checks it
     * under the same lock before using any bitmap.
     */
    public final Object lock = new Object();
    public boolean ready = true;

    public Bitmap batteryCoverBitmap = null;
    public Bitmap recOnBitmap = null;
    public Bitmap recStopBitmap = null;

    public Paint paint;
    public SharedDivingSession session;
    public Resources appResources;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setTypeface(Typeface.SANS_SERIF);
        appResources = context.getApplicationContext().getResources();

        session = SessionHolder.getDivingSession();
    }

    public float scaleY(float position) //414은 디자인레이아웃상 전체 길이 (세로)
    {
        return position / 414 * height;
    }

    public float scaleX(float position) //737은 디자인레이아웃상 전체 길이 (가로)
    {
        // Width is capped at height times 737/414 (1.7801932), the design aspect ratio, so on a
        // wider view the layout keeps its proportions. For example, width 1000 and height 414 give
        // maxWidth 737, so scaleX(13) is 13.
        float maxWidth = width > height * 1.7801932f ? height * 1.7801932f : width;
        return position / 737 * maxWidth;
    }

    public float scaleFont(float position) // 414은 디자인상의 전체 길이 (세로)
    {
        // Takes the smaller of the height and the width times 414/737, so text shrinks on a view
        // narrower than the design ratio. Width 737 and height 500 give 414, and scaleFont(16)
        // returns 16.
        float minValue = height > width * 0.56173676f ? width * 0.56173676f : height; //디자인시 전체 길이(세로) / 가로
        return position / 414 * minValue;
    }

    public void drawNdlTime(Canvas canvas) {
        // Vertical positions use scaleFont rather than scaleY, so they follow the same factor as
        // the text sizes.
        float ndl_x = scaleX(13), ndl_y = scaleFont(106.85f);
        String ndl_str = appResources.getString(R.string.ndl);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(scaleFont(16));
        paint.setColor(Color.argb(255, 255, 230, 141));
        canvas.drawText(ndl_str, ndl_x, ndl_y, paint);

        String ndl_min_str = String.format(Locale.ENGLISH,"%02d", session.getNdl());
        float ndl_min_y = scaleFont(143.85f);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(scaleFont(31));
        paint.setColor(Color.argb(255, 185, 235, 255));
        canvas.drawText(ndl_min_str, ndl_x, ndl_min_y, paint);

        // The bounds are measured after the size is set to 31, so the unit label starts just past
        // the digits actually drawn, plus a gap of 8 design units.
        Rect minBound = new Rect();
        paint.getTextBounds(ndl_min_str, 0, ndl_min_str.length(), minBound);
        int ndl_min_text_width = minBound.width();

        String ndl_min_text = appResources.getString(R.string.min);
        float ndl_min_text_x = ndl_min_text_width + scaleX(8) + ndl_x;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(scaleFont(16));
        paint.setColor(Color.argb(255, 255, 230, 141));
        canvas.drawText(ndl_min_text, ndl_min_text_x, ndl_min_y, paint);

    }

    public void drawRecordTimer(Canvas canvas) {
        float rec_timer_x = scaleX(333), rec_timer_y = scaleFont(26);
        Bitmap recBitmap = null;
        if (session.isRecording()) {
            canvas.drawBitmap(recOnBitmap, rec_timer_x, rec_timer_y, null);
            recBitmap = recOnBitmap;
        } else {
            canvas.drawBitmap(recStopBitmap, rec_timer_x, rec_timer_y, null);
            recBitmap = recStopBitmap;
        }

        // Seconds since the session's record start, shown as minutes and seconds, so 125 gives
        // "02:05". When not recording the value is forced to 0 and shows "00:00".
        int elapsed_time = (int)(AppUtils.elapsedSeconds() - session.getRecordStartTime());
        if (!session.isRecording()) {
            elapsed_time = 0;
        }

        String rec_timer = String.format(Locale.ENGLISH,"%02d:%02d", elapsed_time / 60, elapsed_time % 60);

        Rect timerBound = new Rect();
        paint.getTextBounds(rec_timer, 0, rec_timer.length(), timerBound);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setTextSize(scaleFont(24));

        // The baseline is the icon's vertical middle plus two thirds of the text height, which
        // sets the timer text level with the icon drawn at rec_timer_y.
        float timerText_y = rec_timer_y + recBitmap.getHeight() / 2.0f + (timerBound.height() * 2 / 3.0f);
        canvas.drawText(rec_timer, rec_timer_x + scaleX(21.52f), timerText_y, paint);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The screen-off check comes before the size and ready checks, so the black fill is drawn
        // even before any bitmap exists.
        if(session.isScreenOff())
        {
            paint.setColor(Color.argb(255, 0, 0, 0));
            canvas.drawRect(0, 0, width, height, paint);
            return;
        }


        if (width == 0 || height == 0)
            return;

        // releaseBatteryCover must take this lock before it can clear ready and recycle, so a
        // frame already drawing finishes first.
        synchronized (lock) {
            if(!ready)
                return;

            // Draw background rectangle
            paint.setColor(Color.argb(60, 0, 0, 0));
            if(!session.isRecording())             //캡쳐 중일 때에는 offscreen / onscreen에서 별도의 바탕 화면을 그리지 않는다.
                canvas.drawRect(0, 0, scaleX(108.25f), scaleY(414), paint);   //왼쪽 상단 일정 부분의 바탕 화명을 작은 투명도의 검은색 사각형으로 그려 준다.

            // Each helper sets its own colour and size, except that drawRecordTimer sets no
            // alignment and relies on the left alignment left by the earlier calls.
            drawDiveTime(canvas);
            drawNdlTime(canvas);
            drawDepth(canvas);
            drawBattery(canvas);
            drawRecordTimer(canvas);
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The size is stored before loading because loadBitmaps scales through scaleX and
        // scaleFont, which read width and height.
        width = w;
        height = h;

        if(width != 0 && height != 0) {
            releaseBatteryCover();
            loadBitmaps();
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Clears ready before recycling, so a later onDraw returns early instead of drawing a recycled
     * bitmap. ready stays false until loadBitmaps runs, so the two are called as a pair.
     */
    public void releaseBatteryCover(){
        synchronized (lock) {
            ready = false;
        }
        // Only the battery cover is released, so after a resize it is rescaled while the record
        // icons, already non-null, keep the size from their first load.
        if (batteryCoverBitmap != null) {
            batteryCoverBitmap.recycle();
            batteryCoverBitmap = null;
        }
    }

    public void loadBitmaps() {
        Resources resources = getResources();
        if (batteryCoverBitmap == null) {
            Bitmap tmpbitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_diving_battery_cover);
            batteryCoverBitmap = Bitmap.createScaledBitmap(tmpbitmap, (int)scaleX(49.76f), (int)scaleFont(23.07f),false);
            // createScaledBitmap can return the source itself when the size already matches, so
            // the decoded bitmap is recycled only when it is a different object.
            if(!batteryCoverBitmap.equals(tmpbitmap)) {
                tmpbitmap.recycle();
            }
        }

        if (recOnBitmap == null) {
            Bitmap tmpbitmap = BitmapFactory.decodeResource(resources, R.drawable.divecomputer_video_rec_on);
            recOnBitmap = Bitmap.createScaledBitmap(tmpbitmap, (int)scaleX(11.52f), (int) scaleFont(11.52f), false);
            if(!recOnBitmap.equals(tmpbitmap)) {
                tmpbitmap.recycle();
            }
        }

        if (recStopBitmap == null) {
            Bitmap tmpbitmap = BitmapFactory.decodeResource(resources, R.drawable.divecomputer_video_rec_stop);
            recStopBitmap = Bitmap.createScaledBitmap(tmpbitmap, (int)scaleX(11.52f), (int) scaleFont(11.52f), false);
            if(!recStopBitmap.equals(tmpbitmap)) {
                tmpbitmap.recycle();
            }
        }

        synchronized (lock) {
            ready = true;
        }
    }

    public void drawDiveTime(Canvas canvas) {
        float dive_x = scaleX(13), dive_y = scaleFont(29f);
        String dive_str = appResources.getString(R.string.dive_time);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(scaleFont(16));
        paint.setColor(Color.argb(255, 255, 230, 141));
        canvas.drawText(dive_str, dive_x, dive_y, paint);

        // The session dive time is split into minutes and seconds, so 754 becomes "12:34"; minutes
        // past 99 simply widen the text.
        String dive_timer_str = String.format(Locale.ENGLISH,"%02d:%02d", session.getDiveTime() / 60, session.getDiveTime() % 60);
        float dive_timer_y = scaleFont(66f);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(scaleFont(31));
        paint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(dive_timer_str, dive_x, dive_timer_y, paint);
    }


    public void drawBattery(Canvas canvas) {
        float batt_x = scaleX(13), batt_y = scaleFont(308f);
        canvas.drawBitmap(batteryCoverBitmap, batt_x, batt_y, null);

        float battery_x = scaleX(19), battery_y = scaleFont(313);
        paint.setColor(Color.argb(255,255,255,255));
        // The white bar is inset 6 and 5 design units inside the cover, and its width is the
        // battery level as a percentage of 35.7 units, so level 50 fills about 17.85 units.
        canvas.drawRect(
                battery_x,
                battery_y,
                battery_x + scaleX(35.7f)/100.0f * (float) session.getBatteryLevel(),
                battery_y + scaleFont(12.65f),
                paint);
    }

    public void drawDepth(Canvas canvas) {
        float depth_x = scaleX(13);
        float depth_y = scaleFont(188.92f);
        String depth_str = appResources.getString(R.string.depth);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(scaleFont(16));
        paint.setColor(Color.argb(255, 255, 230, 141));
        canvas.drawText(depth_str, depth_x, depth_y, paint);

        String depth_current;
        // Metric depth keeps one decimal and is zero-padded to four characters, so 5.2 shows
        // "05.2". Otherwise metres are turned into feet and rounded up, so 10 becomes 32.8 and
        // then "033".
        if ( session.isMetric() ) {
            depth_current = String.format(Locale.ENGLISH,"%04.1f", session.getDepth());
        } else{
            depth_current = String.format(Locale.ENGLISH,"%03d", (int)Math.ceil(session.getDepth() / 0.3048f));
        }

        float depth_x2 = depth_x;
        float depth_y2 = scaleFont(225.92f);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(scaleFont(31));
        paint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(depth_current, depth_x2, depth_y2, paint);

        Rect depthBound = new Rect();
        paint.getTextBounds(depth_current, 0, depth_current.length(), depthBound);
        int depth_text_width = depthBound.width();
        float depth_x3 = depth_text_width + scaleX(8) + depth_x;

        String depth_unit = session.isMetric() ? "m" : "ft";
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(scaleFont(16));
        paint.setColor(Color.argb(255, 255, 230, 141));
        canvas.drawText(depth_unit, depth_x3, depth_y2, paint);
    }
}
