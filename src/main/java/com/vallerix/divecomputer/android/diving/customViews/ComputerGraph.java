/*
 * Draws a landscape dive-computer screen on a canvas from the shared diving session: a translucent
 * left strip, dive time, an arc gauge with a large value from getNdl, oxygen percent, temperature,
 * depth, and a time/depth profile graph with the diver icon, stop bands and leave-mode markers.
 * Every coordinate is written against a 737 by 414 layout and mapped to the view by the scale
 * helpers. onSizeChanged records the size, reloads the bitmaps scaled to it and resets the
 * profile, and onDraw paints only while the size is nonzero and the lock-guarded ready flag is
 * set. The profile is built up over frames: updateGraphPath folds new samples into stored paths
 * and adds a temporary segment to the live position.
 */
package com.vallerix.divecomputer.android.diving.customViews;

import app.session.SessionHolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.login.AppUtils;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.diving.DivingManager;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;

import java.util.ArrayList;
import java.util.Locale;

public class ComputerGraph extends View{

    /**
     * Fetched from SessionHolder in the constructor and read by every draw method for live values.
     */
    public SharedDivingSession session;
    public Resources resources;
    public String logTag = "ComputerGraph";
    /**
     * Set only in onSizeChanged; both stay 0 until the first layout, which is why onDraw returns
     * early on a zero size.
     */
    public int width, height;
    public Paint paint;
    public Path graphPath, indicatorPath;
    /**
     * Scaled bitmaps owned by this view; all are null between recycleBitmaps and loadBitmaps and
     * are sized with the dial scale.
     */
    public Bitmap diverIcon = null, batteryLine= null, batteryCover = null, depthIndicator = null, connectedIcon = null, disconnectedIcon;
    /**
     * Bounds of the dashed box drawn in leave mode, rewritten on each frame that draws it.
     */
    public float rectLeft=0, rectRight=0, rectTop=0, rectBottom=0;
    
    /**
     * Guards ready: recycleBitmaps clears it before recycling and loadBitmaps sets it once every
     * bitmap is rebuilt, so onDraw skips frames in between.
     */
    public final Object lock=new Object();
    public boolean ready = true;

    /**
     * Maps an x in the 737-wide layout to view pixels, e.g. with width 1474, scaleX(100) gives
     * 200.
     */
    public float scaleX(float n) {
        return n / 737.0f * width;
    }

    public float scaleY(float n) {
        return n / 414.0f * height;
    }

    /**
     * Like scaleX, but the width is capped at height times 1.7801932 (737/414), so on a wider view
     * the dial stops stretching; e.g. width 2000 and height 414 cap it at 737, so scaleDialX(737)
     * gives 737.
     */
    public float scaleDialX(float n){
        return n / 737.0f * ((width > (height *1.7801932f))?height *1.7801932f : width);
    }
    /**
     * Height counterpart, capped at width times 0.56173676 (414/737); with the x cap this makes
     * scaleDialX(n) and scaleDialY(n) equal whichever side limits, keeping dial shapes square.
     */
    public float scaleDialY(float n){
        return n / 414.0f * ((height > (width *0.56173676f))?width *0.56173676f:height);
    }
    /**
     * Allocates the paint and paths and a dash effect of 8 on and 2 off; bitmaps are not loaded
     * here, only once onSizeChanged sees a nonzero size.
     */
    public ComputerGraph(Context context, AttributeSet attr)  {
        super(context, attr);
        resources = context.getApplicationContext().getResources();
        paint = new Paint();
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.WHITE);

        graphPath = new Path();
        indicatorPath = new Path();
        unionPath = new Path();
        storedPath = new Path();
        accumulatedPath = new Path();
        strokePath =  new Path();
        startPath = new Path();
        dashEffect = new DashPathEffect(new float[]{8, 2}, 0 );
        arcBounds = new RectF();
        new Rect();
        session = SessionHolder.getDivingSession();
        resetPathState();
    }

    /**
     * Clears the last committed point and sample index and empties the stored area and polyline,
     * so the next updateGraphPath restarts from the graph's top-left origin and walks the samples
     * again from index 1.
     */
    public void resetPathState(){
        startX = 0;
        startY = 0;
        lastIndex = 0;
        storedPath.reset();
        accumulatedPath.reset();
    }

    /**
     * Built once on the first drawDiveGraph from that frame's top and bottom and reused on later
     * frames.
     */
    public LinearGradient gradient;
    /**
     * The graph height spans depthRange depth units and its width spans timeRange minutes;
     * timeRange grows in steps of 45 as the dive lengthens.
     */
    public float depthRange = 50f;
    public float timeRange = 45;
    /**
     * Pixels per depth unit and per minute, recomputed at the start of every drawDiveGraph;
     * updateGraphPath and drawAlert read them, so they must be set before those calls.
     */
    public float depthScale = 0;
    public float timeScale = 0;
    /**
     * storedPath is the filled area of committed samples and accumulatedPath their profile line;
     * graphPath and strokePath are per-frame copies with the live segment added, and unionPath
     * holds that segment's area.
     */
    public Path unionPath, startPath, accumulatedPath, storedPath, strokePath;
    /**
     * Pixel position of the last committed sample; 0 means unset, and updateGraphPath replaces it
     * with the graph origin.
     */
    public float startX = 0, startY = 0;
    /**
     * Index of the last sample folded into storedPath and accumulatedPath.
     */
    public int lastIndex = 0;
    public DashPathEffect dashEffect;
    public RectF arcBounds;
    /**
     * Returned by onTouchEvent in every branch.
     */
    public boolean touchHandled = false;

    public void drawGauge(Canvas canvas) {
        int ndl = session.getNdl();
        float angleInterval = 21.17647f;
        float fragmentAngle = 20.17647f;
        int circleCount = 13;
        // 13 arc segments cover 0 to 65 minutes
        float currentAngle = (ndl <= 65 ? ndl : 65) / 65f * circleCount;

        float cx = scaleX(180.09375f);
        float cy = scaleY(227.15f);
        float thickness = scaleDialX(10);
        // Both sides use 222 dial units, which come out equal in pixels, so the arc box is square.
        float width = scaleDialX(222);
        float height = scaleDialY(222);

        // Inset by half the stroke so the ring's outer edge stays within the 222-unit box.
        arcBounds.set(cx - width/2f + thickness/2f, cy - height/2f + thickness/2f,
                cx + width/2f - thickness/2f, cy + height/2f - thickness/2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(dashEffect);
        paint.setStrokeWidth(thickness);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setColor(Color.argb(255,40,40,40));

        int i, j;
        // Draws the unfilled segments j to 12 in dark grey; segment i starts at 90.5 + 21.17647 *
        // (i + 2) degrees, clockwise from 3 o'clock, and sweeps 20.17647, leaving a one-degree
        // gap, so segment 0 starts near 132.85 degrees and the 13 span about 275.
        for (i = j = (int)currentAngle; i < circleCount; i++)
            canvas.drawArc(arcBounds, 90f + 0.5f + angleInterval * (i + 2), fragmentAngle, false, paint);

        // Paints whole filled segments 0 to j-1: the first four red, the next eight blue, segment
        // 12 white.
        for (i = 0; i < j; i++) {
            if (i < 4)
                paint.setColor(Color.argb(255, 208, 2, 27));
            else if (i < 12) 
                paint.setColor(Color.argb(255, 40, 167, 225));
            else
                paint.setColor(Color.argb(255, 255, 255, 255));
            canvas.drawArc(arcBounds, 90f + 0.5f + angleInterval * (i + 2), fragmentAngle, false, paint);
        }

        // Fractional remainder; after the loop i equals j, so segment j is overdrawn with a
        // shortened sweep, e.g. 6.4 draws segment 6 at 40 percent in blue over its grey.
        float temp = currentAngle - j;
        if (temp != 0)
        {
            if (i < 4)
                paint.setColor(Color.argb(255, 208, 2, 37));
            else if (i < 12) 
                paint.setColor(Color.argb(255, 40, 167, 225));
            else
                paint.setColor(Color.argb(255, 255, 255, 255));

            canvas.drawArc(arcBounds, 90f + 0.5f + angleInterval * (i + 2), fragmentAngle * temp, false, paint);
        }
        // Resetting clears the stroke style and dash effect so the labels that follow are drawn as
        // solid text.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(scaleDialY(20));
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setTextAlign(Paint.Align.LEFT);

        canvas.drawText("0", cx + scaleDialX(-80.64275f), cy + scaleDialY(101.95001f), paint);
        canvas.drawText("60", cx + scaleDialX(103.14026f), cy + scaleDialY(63.100006f), paint);

        float cx2 = scaleX(180.657f);
        float cy2 = scaleY(175.6395f);

        paint.setTextSize(scaleDialY(22.2755f));
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(resources.getString(R.string.ndl), cx2, cy2, paint);

        cx2 = scaleX(180.214f);
        cy2 = scaleY(260);

        paint.setTextSize(scaleDialY(100));
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.SANS_SERIF);
        // Colour bands for the big number: 10 or less orange, up to 60 blue, above that white;
        // "%02d" pads, so 5 shows as "05".
        if (ndl <= 10)
            paint.setColor(Color.argb(255, 254, 87, 37));
        else if (ndl <= 60)
            paint.setColor(Color.argb(255, 40, 167, 225));
        else
            paint.setColor(Color.argb(255, 255, 255, 255));

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.format(Locale.ENGLISH, "%02d", ndl), cx2, cy2, paint);

        cx2 = scaleX(180.657f);
        cy2 = scaleY(284.9555f);

        paint.setTextSize(scaleDialY(22.2755f));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.SANS_SERIF);
        canvas.drawText(resources.getString(R.string.min), cx2, cy2, paint);

        cx2 = cx + scaleDialX(34.90625f);
        cy2 = cy + scaleDialY(104.649994f);

        paint.setTextSize(scaleDialY(13));
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned so the percent text ends just left of the battery icon.
        canvas.drawText(String.format(Locale.ENGLISH, "%s %%", session.getBatteryLevel()), cx2, cy2, paint);

        // The link icon appears only in connection mode 1; it shows connected only while connected
        // and not marked lost.
        if (session != null && session.getConnectionMode() == 1) {
            float _x = cx + scaleDialX(-33.023743f);
            float _y = cy + scaleDialY(90.25f);
            if(session.isConnected() && !session.isConnectionLost())
                canvas.drawBitmap(connectedIcon, _x, _y, null);
            else
                canvas.drawBitmap(disconnectedIcon, _x, _y, null);
        }

        // Draws the battery outline, then a white fill whose top rises from top2 by the level's
        // share of maxHeight; at level 100 the top lands 2 dial units below the icon's top edge,
        // while the bottom stays fixed at 21.34 units down.
        float _x = cx + scaleDialX(-15.433746f);
        float _y = cy + scaleDialY(88.92999f);
        canvas.drawBitmap(batteryCover, _x, _y, null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(255, 255, 255, 255));

        float left2 = _x + scaleDialX(2);
        float top2 = _y + scaleDialY(25.34f);
        float maxHeight = scaleDialY(23.34f);

        canvas.drawRoundRect(left2,
                top2 - ((float) session.getBatteryLevel() / 100.0f) * maxHeight,
                _x + scaleDialX(12.07f) - scaleDialX(1.9f),
                _y + scaleDialY(21.34f),
                3, 3,
                paint);
    }

    public void drawTemperature(Canvas canvas) {

        float size = scaleY(36);
        float cx = scaleX(155);
        float cy = size + scaleY(25.3f);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(size);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setStyle(Paint.Style.FILL);
        // Converts to Fahrenheit through AppUtils when not metric; "/%03.1f" prints one decimal
        // after a slash, e.g. 24.5 gives "/24.5".
        canvas.drawText(String.format(Locale.ENGLISH, "/%03.1f", session.isMetric() ? session.getTemperature() : AppUtils.toFahrenheit(session.getTemperature())), cx, cy, paint);

        // Smaller unit label placed right of the value, with its baseline lower to align with it.
        size = scaleY(18);
        cx = scaleX(244);
        cy = size + scaleY(41.4f);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(size);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(session.isMetric() ? "°C" : "°F", cx, cy, paint);
    }

    /**
     * Skips the frame while the session disables drawing or before the first layout.
     */
    @Override
    public void onDraw(Canvas canvas) {

        if(session.isDrawingDisabled())
            return;

        if (width == 0 || height == 0) {
            return;
        }

        // Holding lock for the whole frame makes recycleBitmaps wait before clearing ready, so
        // bitmaps are never recycled in the middle of a draw.
        synchronized (lock) {
            if (!ready) {
                return;
            }
            paint.setColor(Color.argb(60, 0, 0, 0));//translucent black
            // Translucent panel over the left strip, 108.25 units wide and full height, behind the
            // dive time.
            canvas.drawRect(0, 0, scaleX(108.25f), scaleY(414), paint);

            //draw divetime
            drawDiveTime(canvas);

            //draw gauge
            drawGauge(canvas);

            //draw counter
            drawCounter(canvas);

            //draw temperature
            drawTemperature(canvas);

            //draw depth seekbar
            drawDepth(canvas);

            // The profile is left out while DivingManager.isRestoring is set.
            if (!DivingManager.isRestoring) {
                //draw divegraph
                drawDiveGraph(canvas);
            }
        }
    }

    /**
     * Bitmap sizes and path pixels depend on the view size, so on a nonzero size the bitmaps are
     * recycled and rebuilt and the profile restarts in the new pixel space.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;

        if (width != 0 && height != 0) {
            recycleBitmaps();
            loadBitmaps();
            resetPathState();
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both branches return touchHandled, so leave mode does not change the result.
        if (session.isLeaveMode()) {
            if (event.getAction() != MotionEvent.ACTION_DOWN)
                return touchHandled;
        }
        return touchHandled;
    }
    /**
     * Redraws the graph screen; onDraw extends the profile path with the new samples. May be called
     * from any thread.
     */
    public void updateGraph() {
        postInvalidate();
    }

    /**
     * Clears ready under lock first; because onDraw holds the lock for its whole frame, this waits
     * for any draw in progress and stops later frames from touching the bitmaps before they are
     * recycled and nulled.
     */
    public void recycleBitmaps() {
        synchronized (lock) {
            ready = false;
        }
        if (diverIcon != null) {
            diverIcon.recycle();
            diverIcon = null;
        }
        if (depthIndicator != null) {
            depthIndicator.recycle();
            depthIndicator = null;
        }
        if (batteryLine != null) {
            batteryLine.recycle();
            batteryLine = null;
        }
        if (batteryCover != null) {
            batteryCover.recycle();
            batteryCover = null;
        }
        if(connectedIcon != null) {
            connectedIcon.recycle();
            connectedIcon = null;
        }
        if(disconnectedIcon != null) {
            disconnectedIcon.recycle();
            disconnectedIcon = null;
        }
    }
    /**
     * Rebuilds only bitmaps that are null, each decoded and scaled to a dial-unit size;
     * createScaledBitmap can return its input when the size already matches, so the source is
     * recycled only when a new bitmap came back.
     */
    public void loadBitmaps() {

        Bitmap tempBitmap;
        Resources r = getResources();

        if (diverIcon == null) {
            tempBitmap = BitmapFactory.decodeResource(r, R.drawable.white_diver_symbol);
            diverIcon = Bitmap.createScaledBitmap(tempBitmap, (int) scaleDialX(21.879688f), (int) scaleDialY(18.4f), true);
            if (!(diverIcon.equals(tempBitmap))) {
                tempBitmap.recycle();
            }
        }

        if (depthIndicator == null) {
            tempBitmap = BitmapFactory.decodeResource(r, R.drawable.depth_indicator);
            // Scaled without filtering, unlike the other bitmaps.
            depthIndicator = Bitmap.createScaledBitmap(tempBitmap, (int) scaleDialX(2.3f), (int) scaleDialY(270.25f), false);
            if (!(depthIndicator.equals(tempBitmap))) {
                tempBitmap.recycle();
            }
        }

        if (batteryLine == null) {
            tempBitmap = BitmapFactory.decodeResource(r, R.drawable.battery_line);
            batteryLine = Bitmap.createScaledBitmap(tempBitmap, (int) scaleDialX(104.65003f), (int) scaleDialY(12.972f), true);
            if (!(batteryLine.equals(tempBitmap))) {
                tempBitmap.recycle();
            }
        }

        if (batteryCover == null) {
            tempBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_phone_battery_cover);
            batteryCover = Bitmap.createScaledBitmap(tempBitmap, (int) scaleDialX(12.07f), (int) scaleDialY(23.34f), true);
            if (!(batteryCover.equals(tempBitmap))) {
                tempBitmap.recycle();
            }
        }
        if (connectedIcon == null) {
            tempBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_mini_state_conn);
            connectedIcon = Bitmap.createScaledBitmap(tempBitmap, (int) scaleDialX(10.83f), (int) scaleDialY(20.54f), true);
            if (!(connectedIcon.equals(tempBitmap))) {
                tempBitmap.recycle();
            }
        }
        if (disconnectedIcon == null) {
            tempBitmap = BitmapFactory.decodeResource(r, R.drawable.icon_diving_mini_state_disconn);
            disconnectedIcon = Bitmap.createScaledBitmap(tempBitmap, (int) scaleDialX(12.f), (int) scaleDialY(22.f), true);
            if (!(disconnectedIcon.equals(tempBitmap))) {
                tempBitmap.recycle();
            }
        }

        // Set last so onDraw resumes only once all six bitmaps exist.
        synchronized (lock) {
            ready = true;
        }
    }

    public void drawDiveGraph(Canvas canvas){

        // When the dive passes the time axis, the axis grows by 45 minutes and the profile is
        // rebuilt at the new scale, e.g. 46 minutes on a 45 axis gives 90; it grows by one step
        // per frame.
        if(timeRange < session.getDiveTime() / 60.0f){
            timeRange += 45;
            resetPathState();
        }

        ArrayList<DiveDataObject> diveInfo = session.getDiveData();

        // Graph box from 397 to 666 across and 109 to 312 down in layout units, inset by 2 on
        // every side.
        float left = scaleX(397 + 2);
        float right = scaleX( 666 -2);
        float top = scaleY(109 - 2);
        float bottom = scaleY(312 - 2);
        // Half the icon size, using integer division, so the icon can be centred on a point.
        float spaceX = diverIcon.getWidth() / 2;
        float spaceY = diverIcon.getHeight() / 2;

        // Pixels per unit; with depthRange 50, a depth of 25 lands halfway down the box.
        depthScale = (bottom - top) / (float)depthRange;
        timeScale = (right - left) / (float)timeRange;

        paint.reset();
        paint.setAntiAlias(true);
        if(gradient == null)
        {
            gradient = new LinearGradient(0, top, 0, bottom,
                    new int[]{Color.parseColor("#080838"), Color.parseColor("#2278B5"), Color.parseColor("#2593D0"),  Color.parseColor("#279DDA"), Color.parseColor("#1A0D7D"),Color.parseColor("#A43344")},
                    new float[]{0f, 0.05f,0.15f,0.3f, 0.8f, 1f},
                    Shader.TileMode.CLAMP);
        }
        paint.setShader(gradient);

        // Fills the background gradient only from the left edge to the current dive time.
        canvas.drawRect(left + 1, top + 1, left + (session.getDiveTime() / 60.0f) * timeScale - 1, bottom - 1, paint);

        paint.reset();
        paint.setTypeface(Typeface.SANS_SERIF);

        if (diveInfo != null && diveInfo.size() > 0) {

            // Must run after depthScale and timeScale are set above, since it converts samples
            // with them.
            updateGraphPath(left, top, bottom);

            paint.setColor(Color.argb(255, 0, 0, 0));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            canvas.drawPath(graphPath, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.argb(255, 40, 167, 225));
            paint.setAntiAlias(true);
            paint.setStrokeWidth(scaleY(2));
            canvas.drawPath(strokePath, paint);

            paint.setShader(null);
            // Centres the icon on the live time and depth, then clamps it so its centre stays
            // within the box.
            float x2 = left + (session.getDiveTime() / 60.0f) * timeScale - spaceX;
            float y2 = top + session.getDepth() * depthScale - spaceY;

            if (x2 < left - spaceX)
                x2 = left - spaceX;
            if (y2 < top - spaceY)
                y2 = top - spaceY;
            if (x2 > right + spaceX)
                x2 = right + spaceX;
            if (y2 > bottom + spaceY)
                y2 = bottom + spaceY;

            canvas.drawBitmap(diverIcon, x2, y2, null);

            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(dashEffect);
            paint.setStrokeWidth(scaleY(1));
            paint.setColor(Color.argb(255, 255, 255, 255));
            indicatorPath.reset();
            // Dashed line from just left of the depth bar to the icon at the diver's current depth
            // level.
            indicatorPath.moveTo(scaleX(371 - 1), y2 + spaceY);
            indicatorPath.lineTo(x2, y2 + spaceY);
            indicatorPath.close();
            canvas.drawPath(indicatorPath, paint);
        }else{
            // With no samples the profile restarts and the icon sits centred on the box's top-left
            // corner at time and depth zero.
            resetPathState();
            paint.reset();
            paint.setAlpha(255);
            canvas.drawBitmap(diverIcon, left - spaceX, top - spaceY , paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(dashEffect);
            paint.setStrokeWidth(scaleY(1));
            paint.setColor(Color.argb(255,255,255,255));
            indicatorPath.reset();
            indicatorPath.moveTo(scaleX(371 - 1), top);
            indicatorPath.lineTo(left - spaceX, top);
            indicatorPath.close();
            canvas.drawPath(indicatorPath, paint);
        }


        // A deco stop takes priority over a safety stop; a deep stop is checked separately and can
        // draw as well.
        if(session.isDecoStop()){
            drawAlert(canvas, resources.getString(R.string.deco), Color.argb(255,254, 86, 30), Color.argb(76,254, 86, 30), session.getDecoStopDepth(), top, left, right);
        } else if(session.isSafetyStop()) {
            drawAlert(canvas, resources.getString(R.string.safety), Color.argb(255,0, 198, 198),Color.argb(76,0, 198, 198), session.getSafetyStopDepth(), top, left, right);
        }

        if(session.isDeepStop()){
            drawAlert(canvas, resources.getString(R.string.deep), Color.argb(255,254, 86, 30), Color.argb(76,254, 86, 30), session.getDeepStopDepth(), top, left, right);
        }

        // Imperial shows feet rounded up, e.g. 9 m/min becomes 29.53 and then 30 ft/min; the red
        // threshold tests the raw rate above 9 in both unit systems.
        if(session.isLeaveMode() && session.getAscentRate() > 0) {
            String keep = null;
            if(session.isMetric())
                keep = String.format(Locale.ENGLISH, "%d m/min", (int) session.getAscentRate());
            else
                keep = String.format(Locale.ENGLISH, "%d ft/min", (int) Math.ceil(session.getAscentRate() / 0.3048f));

            Rect bounds = new Rect();
            paint.getTextBounds(keep, 0, keep.length(), bounds);
            bounds.height();
            int strlen = bounds.width();
            if(session.getAscentRate() > 9) {
                paint.setColor(Color.argb(255, 208, 2, 27));
            }else{
                paint.setColor(Color.argb(255, 255, 255, 255));
            }
            // Centred horizontally on the box's left edge, one icon height below the top.
            canvas.drawText(keep, left - strlen/2.0f, top + diverIcon.getHeight(), paint);
        }

        //if leave mode
        if(session.isLeaveMode()){

            // Places a 21-unit dashed square at x 388, 4 layout units lower per depth unit, e.g.
            // depth 10 puts its top at 139.
            left = scaleX(388.0f);
            top = scaleY(4.0f * session.getDepth() + 98.0f + 1.0f);
            right = left + scaleX(21);
            bottom = top + scaleY(21);

            paint.reset();
            paint.setTypeface(Typeface.SANS_SERIF);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(dashEffect);
            paint.setStrokeWidth(scaleY(1));
            paint.setColor(Color.argb(255,255, 255, 255));

            rectLeft = left;  rectRight = right; rectTop = top; rectBottom = bottom;
            canvas.drawRect( left ,top , right, bottom, paint);

            paint.reset();
            paint.setTypeface(Typeface.SANS_SERIF);
        }
    }

    public void drawDiveTime(Canvas canvas) {

        String s = resources.getString(R.string.dive_time);
        float cx = scaleDialY(11.5f);
        float cy = cx + scaleY(33.35f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(cx);
        paint.setColor(Color.parseColor("#BFBFBF"));
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Splits the label on spaces into two right-aligned lines, so the string needs at least
        // one space or index 1 throws.
        canvas.drawText(s.split(" ")[0], scaleX(58.73f), cy, paint);
        canvas.drawText(s.split(" ")[1], scaleX(58.73f), cy + paint.descent() - paint.ascent(), paint);

        int dive_time = session.getDiveTime();
        // Seconds to mm:ss, e.g. 754 gives "12:34"; minutes are not capped, so 6000 gives
        // "100:00".
        String s2 = String.format(Locale.ENGLISH, "%02d:%02d", dive_time / 60, dive_time % 60);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FFFFFF"));
        // cx is reused as the text size and as the baseline offset.
        paint.setTextSize(cx = scaleDialY(35.65f));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.SANS_SERIF);
        canvas.drawText(s2, scaleX(64.5f), cx + scaleY(25.3f), paint);
    }

    public void drawDepth(Canvas canvas){

         float cx = scaleX(304);
         float cy = scaleY(72.65f);
         String depth = null;
         // Metric shows one decimal padded to four characters, e.g. 5.3 gives "05.3"; imperial
         // shows feet rounded up in three digits, e.g. 10 gives 32.8, printed as "033".
         if(session.isMetric())
            depth = String.format(Locale.ENGLISH, "%04.1f", session.getDepth());
         else
            depth = String.format(Locale.ENGLISH, "%03d", (int)Math.ceil(session.getDepth() / 0.3048f));


         paint.setTextAlign(Paint.Align.LEFT);
         paint.setAntiAlias(true);
         paint.setTextSize(scaleY(60));
         // The red threshold compares the raw depth above 40 whatever the unit.
         if(session.getDepth() > 40) {
             paint.setColor(Color.argb(255, 208, 2, 27));
         }else{
             paint.setColor(Color.argb(255,255,255,255));
         }
         paint.setTypeface(Typeface.SANS_SERIF);
         paint.setStyle(Paint.Style.FILL);
         canvas.drawText(depth, cx, cy, paint);

         String unit = "m";

         if(!session.isMetric())
            unit = "ft";

         cx = scaleX(420.32f);
         cy = scaleY(68.6f);
         paint.setTextAlign(Paint.Align.LEFT);
         paint.setTextSize(scaleY(18));
         if(session.getDepth() > 40) {
             paint.setColor(Color.argb(255, 208, 2, 27));
         }else{
             paint.setColor(Color.argb(255,255,255,255));
         }
         paint.setTypeface(Typeface.SANS_SERIF);
         paint.setStyle(Paint.Style.FILL);
         canvas.drawText(unit, cx, cy, paint);

         cx = scaleX(367.45f);
         cy = scaleY(88.55f);

         canvas.drawBitmap(depthIndicator, cx, cy, null);
     }


    public void drawCounter(Canvas canvas){

         // Here cx holds a text size and cy an x position; cy2 is the baseline.
         float cx = scaleY(27.6f);
         float cy = scaleX(564.26f);
         float cy2 = 0;
         paint.setTextAlign(Paint.Align.LEFT);
         paint.setTextSize(cx);
         // The oxygen value turns grey once the dive passes 600 seconds.
         if(session.getDiveTime() > 600) {
             paint.setColor(Color.argb(255, 74, 74, 74));
         }else{
             paint.setColor(Color.argb(255,255,255,255));
         }
         paint.setTypeface(Typeface.SANS_SERIF);
         paint.setStyle(Paint.Style.FILL);
         canvas.drawText(String.format(Locale.ENGLISH, "%d" , session.getOxygenPercent()), cy, cy2 = scaleY(50.05f) + cx, paint);

         String s = resources.getString(R.string.ean);
         cx = scaleY(11.05f);
         cy = scaleX(596);
         cy2 = scaleY(66) + cx;
         paint.setTextAlign(Paint.Align.LEFT);
         paint.setTextSize(cx);
         paint.setTypeface(Typeface.SANS_SERIF);
         paint.setStyle(Paint.Style.FILL);
         canvas.drawText(s , cy, cy2 , paint);
     }

    /**
     * Draws a translucent band from one depth unit above the stop depth to one below it, e.g. stop
     * 5 with depthScale 4 px spans top+16 to top+24, then the label right of the box at the band's
     * bottom; the alpha argument is the band colour.
     */
    public void drawAlert(Canvas canvas, String label, int fillColor, int alpha ,int alert, float top, float left, float right){

        paint.reset();
        float alert_top = top + depthScale * (float) (alert - 1);
        float alert_bottom = alert_top + 2 * depthScale;

        paint.setColor(alpha);
        canvas.drawRect( left ,alert_top , right, alert_bottom, paint);
        paint.setColor(fillColor);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(scaleY(18));
        canvas.drawText(label , scaleX(677 - 3), alert_bottom, paint);
    }

    /**
     * Synchronized on this, not on lock; converts samples to pixels as initX plus minutes times
     * timeScale, e.g. initX 100, timeScale 10 px and 90 s give x 115.
     */
    public synchronized void updateGraphPath(float initX, float initY, float maxY){

        ArrayList<DiveDataObject> dataObjs = session.getDiveData();
        
        if (session == null || dataObjs == null) {
            return;
        }
        float tempX = 0, tempY = 0;
        if(startX == 0) {
            startX = initX;
        }
        if(startY == 0) {
            startY = initY;
        }

        // After each reset the profile line restarts at the graph origin.
        if(accumulatedPath.isEmpty())
            accumulatedPath.moveTo(initX, initY);

        // After a commit lastIndex is size-1, so this stays true with no new samples; the loop
        // then adds nothing and the union reproduces storedPath, and the else branch runs only
        // when the sample list has shrunk.
        if(lastIndex < dataObjs.size()) {
            tempX = startX;
            tempY = startY;

            graphPath.reset();
            graphPath.moveTo(startX, startY);
            for (int i = lastIndex + 1; i < dataObjs.size(); i++) {
                tempX = initX + (dataObjs.get(i).getElapsedTime() / 60.0f) * timeScale; // seconds to minutes
                tempY = initY + dataObjs.get(i).getDepth() * depthScale;
                graphPath.lineTo(tempX, tempY);
                accumulatedPath.lineTo(tempX, tempY);
            }

            // Closes the new samples into a polygon down to maxY and back to the previous
            // committed point, so the area under the profile is filled.
            graphPath.lineTo(tempX, maxY);
            graphPath.lineTo(startX, maxY);
            graphPath.lineTo(startX, startY);
            graphPath.close();

            // Union writes its result into graphPath; a failure is only logged, leaving graphPath
            // as the new polygon.
            if (!graphPath.op(storedPath, Path.Op.UNION))
                Log.d(logTag, "path operation failed");

            // Commits the newest sample as the new start point and stores the merged area and line
            // for later frames.
            lastIndex = dataObjs.size() - 1;
            startX = tempX;
            startY = tempY;
            storedPath.set(graphPath);
            strokePath.set(accumulatedPath);
        }else{
            graphPath.reset();
            graphPath.set(storedPath);
            strokePath.reset();
            strokePath.set(accumulatedPath);
        }

        // Adds the area from the last committed sample to the live position for this frame only;
        // it is merged into graphPath but never into storedPath.
        unionPath.reset();
        unionPath.moveTo(startX, startY);
        startPath.reset();
        startPath.moveTo(startX, startY);

        float curX = initX + (session.getDiveTime() / 60.0f) * timeScale; // seconds to minutes
        float curY = initY + session.getDepth() * depthScale;

        // When the live point equals the last committed one, no live segment or stroke extension
        // is added.
        if(curX == startX && curY == startY)
            return;

        unionPath.lineTo(curX, curY);
        unionPath.lineTo(curX, maxY);
        unionPath.lineTo(startX, maxY);
        unionPath.lineTo(startX, startY);
        unionPath.close();

        if (!graphPath.op(unionPath, Path.Op.UNION))
            Log.d(logTag, "path operation failed");

        strokePath.lineTo(curX, curY);
    }
}
