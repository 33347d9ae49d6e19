/*
 * A draggable diver icon sets a simple dive profile: its horizontal position maps to dive time and
 * its vertical position to depth. onSizeChanged records the size, puts the icon at the
 * bottom-right limit, builds three vertical gradients and calls updatePaths. onTouchEvent drags
 * the icon inside [leftEdge, maxX] by [0, maxY], notifies the listener, rebuilds the paths and
 * redraws. onDraw paints a rectangle outline, the clipped translucent profile fill, the outline
 * path and the icon. getDepth and getDiveTime turn the icon position into numbers. buildDiveData
 * reads no icon position, only timeScale, depthScale and the media path list.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.util.DiveUtils;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.main.logbooks.NewLogActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DiveGraphBuilderView extends View {

    /**
     * Set only in onSizeChanged, so they stay 0 until the view is first laid out.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Depth reported when the icon sits at maxY; the generated profile in buildDiveData also uses
     * it as full depth.
     */
    public int depthScale = 50;
    /**
     * Time reported when the icon sits at maxX; buildDiveData uses 90% of it as the profile
     * length.
     */
    public int timeScale = 90;
    /**
     * Extra pixels added to each icon half-size in the touch-down hit test.
     */
    public int touchSlop = 20;
    /**
     * Set by a touch-down on the icon and cleared on touch-up; onTouchEvent returns it.
     */
    public boolean dragging = false;
    /**
     * Field initializers run after the View super constructor, so getResources is already usable
     * here.
     */
    public int iconHalfWidth = DiveUtils.dpToPx(getResources(), 20);
    public int iconHalfHeight = DiveUtils.dpToPx(getResources(), 15);
    public Bitmap diverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.diver_symbol);
    public Paint linePaint;
    public Paint gridPaint;
    public Paint fillPaint;
    public Path linePath;
    public Path fillPath;
    public Shader fillShader;
    public Shader backgroundShader;
    public Shader lineShader;
    public int leftEdge;
    /**
     * Icon centre in view pixels; y grows downward, so a larger diveY means a deeper dive.
     */
    public int diveX;
    public int diveY;
    public int maxX;
    public int maxY;
    public OnIconDragListener dragListener;

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public DiveGraphBuilderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaling to exactly twice each half-size lets onDraw centre the bitmap by offsetting its
        // corner by the half-sizes.
        diverBitmap = Bitmap.createScaledBitmap(diverBitmap, iconHalfWidth * 2, iconHalfHeight * 2, false);
        linePath = new Path();
        fillPath = new Path();
        // A left margin of one icon half-width keeps the icon inside the view at its leftmost
        // position; onSizeChanged reuses it as the right margin.
        leftEdge = iconHalfWidth;
        new ArrayList<>();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DiveUtils.dpToPx(getResources(), 2));
        linePaint.setStyle(Paint.Style.STROKE);
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(DiveUtils.dpToPx(getResources(), 1));
        gridPaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Rebuild the line and fill paths
     */
    public final void updatePaths() {
        // Each slope spans diveY/2 horizontally. Example: leftEdge=20, diveX=200, diveY=100 gives
        // a descent to (70,100), a flat bottom to anchorBaseX=150, and an ascent to (200,0).
        int anchorBaseX = diveX - diveY / 2;
        linePath.reset();
        fillPath.reset();
        // The outline starts at the top-left corner and runs along the surface, y=0, before
        // descending.
        linePath.moveTo(0, 0);
        linePath.lineTo(leftEdge, 0);
        fillPath.moveTo(leftEdge, 0);
        // The two half-width slopes fit only if diveX >= leftEdge + diveY; otherwise a V is drawn.
        // Example: leftEdge=20, diveX=80, diveY=100 puts the apex at (50,100).
        if (diveX < leftEdge + diveY) {
            linePath.lineTo((leftEdge + diveX) / 2, diveY);
            fillPath.lineTo((leftEdge + diveX) / 2, diveY);
            linePath.lineTo(diveX, 0);
            fillPath.lineTo(diveX, 0);
        } else {
            linePath.lineTo(leftEdge + diveY / 2, diveY);
            fillPath.lineTo(leftEdge + diveY / 2, diveY);
            linePath.lineTo(anchorBaseX, diveY);
            fillPath.lineTo(anchorBaseX, diveY);
            linePath.lineTo(diveX, 0);
            fillPath.lineTo(diveX, 0);
        }
        // The outline runs to the full width, while the fill stops at the right margin; close()
        // returns each path to its start along y=0.
        linePath.lineTo(viewWidth, 0);
        fillPath.lineTo(viewWidth - leftEdge, 0);
        fillPath.close();
        linePath.close();
    }

    /**
     * Get the actual depth of the dive for the currently drawn graph
     *
     * @return The (possibly estimated) depth
     */
    public int getDepth() {
        // Equals diveY / maxY times depthScale, truncated. Example: maxY=400, diveY=200,
        // depthScale=50 gives 25.
        float estimatedDepth = ((float) diveY / (float) (viewHeight - iconHalfHeight)) * depthScale;
        return (int) estimatedDepth;
    }

    /**
     * Get the actual time of the dive for the currently drawn graph
     *
     * @return The (possibly estimated) time
     */
    public int getDiveTime() {
        // Maps leftEdge to 0 and maxX to timeScale. Example: width 440, leftEdge 20, diveX 220
        // gives 200/400*90 = 45.
        float estimatedTime = ((float) (diveX - leftEdge) / (float) ((viewWidth - leftEdge * 2))) * timeScale;
        return (int) estimatedTime;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // gridPaint has STROKE style, so only the outline of the rectangle from (leftEdge,0) to
        // the icon is drawn, shaded by the background gradient.
        gridPaint.setShader(backgroundShader);
        canvas.drawRect(leftEdge, 0, diveX, diveY, gridPaint);
        // The clip is saved and restored so it limits only the fill, not the outline or the icon.
        canvas.save();
        canvas.clipPath(fillPath);
        // Alpha 163 of 255 keeps the gradient fill partly see-through.
        fillPaint.setAlpha(163);
        fillPaint.setShader(fillShader);
        canvas.drawPath(fillPath, fillPaint);
        canvas.restore();
        linePaint.setShader(lineShader);
        canvas.drawPath(linePath, linePaint);
        linePaint.setShader(null);
        // Offsetting the corner by the half-sizes centres the icon on (diveX, diveY).
        canvas.drawBitmap(diverBitmap, diveX - iconHalfWidth, diveY - iconHalfHeight, null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Work is done only on a real size change, and it resets the icon to the limits, so a
        // dragged position is lost on resize.
        if (oldh != h || oldw != w) {
            viewWidth = w;
            viewHeight = h;
            // The right margin mirrors leftEdge; half the icon height is kept free at the bottom
            // so the icon stays visible at full depth.
            maxX = viewWidth - leftEdge;
            maxY = viewHeight - iconHalfHeight;
            // start with the diver icon at the bottom-right limit
            diveX = maxX;
            diveY = maxY;

            // Color.parseColor takes #RRGGBB or #AARRGGBB; entries with eight hex digits carry
            // their own alpha.
            String[] colorsFill = {
                    "#3228a7e1", // skyblue
                    "#268fd1",
                    "#1a0d7d",
                    "#a43344"
            };
            // Stop fractions along the gradient, one per colour, as LinearGradient requires equal
            // lengths.
            float[] positionsFill = {
                    0.0f,
                    0.35f,
                    0.8f,
                    1.0f
            };
            int[] colorsFillParsed = new int[colorsFill.length];
            for (int i = 0; i < colorsFillParsed.length; i++) {
                colorsFillParsed[i] = Color.parseColor(colorsFill[i]);
            }
            // The gradient runs vertically from y=0 to maxY; CLAMP repeats the last colour below
            // maxY.
            fillShader = new LinearGradient(0, 0, 0, viewHeight - iconHalfHeight, colorsFillParsed, positionsFill, Shader.TileMode.CLAMP);

            String[] colorsGrid = {
                    "#00b9ebff", // skyblue
                    "#96abd5f3",
                    "#33168e",
                    "#fe5624"
            };
            float[] positionsGrid = {
                    0.0f,
                    0.15f,
                    0.9f,
                    1.0f
            };
            int[] colorsGridParsed = new int[colorsGrid.length];
            for (int i = 0; i < colorsGridParsed.length; i++) {
                colorsGridParsed[i] = Color.parseColor(colorsGrid[i]);
            }
            // Same vertical span as the fill, so colours line up by depth across all three
            // shaders.
            backgroundShader = new LinearGradient(0, 0, 0, viewHeight - iconHalfHeight, colorsGridParsed, positionsGrid, Shader.TileMode.CLAMP);

            String[] colorsLine = {
                    "#00b9ebff", // skyblue
                    "#61add9f5",
                    "#33168e",
                    "#fe5624"
            };
            float[] positionsLine = {
                    0.0f,
                    0.1f,
                    0.9f,
                    1.0f
            };
            int[] colorsLineParsed = new int[colorsLine.length];
            for (int i = 0; i < colorsLineParsed.length; i++) {
                colorsLineParsed[i] = Color.parseColor(colorsLine[i]);
            }
            lineShader = new LinearGradient(0, 0, 0, viewHeight - iconHalfHeight, colorsLineParsed, positionsLine, Shader.TileMode.CLAMP);

            // Paths must be rebuilt for the new size and icon position before the redraw.
            updatePaths();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int newX = (int) event.getX();
        int newY = (int) event.getY();
        Log.d("TIPS", "newX=" + newX + " newY=" + newY);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                boolean isLog = NewLogActivity.logTypeFlag;
                boolean hitIcon = false;
                int deltaX = diveX - newX;
                int deltaY = diveY - newY;
                // The squared distance is compared with the product of the padded half-sizes.
                // Example: half-sizes 60 and 45 px with slop 20 give 80*65 = 5200, a radius of
                // about 72 px.
                if (deltaX * deltaX + deltaY * deltaY < (iconHalfWidth + touchSlop) * (iconHalfHeight + touchSlop)) {
                    hitIcon = true;
                }
                if (hitIcon) {
                    dragging = true;
                    // Stops the grandparent, such as a scrolling container, from taking the drag;
                    // this assumes the view has at least two ancestors.
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    // Skips clamping, notifying and redrawing when the finger has not moved.
                    if (diveX != newX || diveY != newY) {
                        // Clamps to [leftEdge, maxX] and [0, maxY]; for example, newX = -5 becomes
                        // leftEdge.
                        if (newX > maxX) {
                            diveX = maxX;
                        } else if (newX < leftEdge) {
                            diveX = leftEdge;
                        } else {
                            diveX = newX;
                        }
                        if (newY > maxY) {
                            diveY = maxY;
                        } else if (newY < 0) {
                            diveY = 0;
                        } else {
                            diveY = newY;
                        }
                        // Runs after clamping, so a listener calling getDepth or getDiveTime sees
                        // the new values.
                        if (dragListener != null) {
                            dragListener.onIconDragged();
                        }
                        if (diveX >= leftEdge + diveY) {
                            int anchorOffset = diveX - diveY / 2 - leftEdge;
                            if (anchorOffset != 0) {
                                int slope = diveY / anchorOffset;
                            }
                        } else {
                            int slope = diveY / (diveX + leftEdge) / 2;
                        }
                        updatePaths();
                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                boolean isLog = NewLogActivity.logTypeFlag;
                dragging = false;
                // Gives scroll handling back to the grandparent when the finger lifts.
                getParent().getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                break;
            }
        }
        // On touch-down this is true only after an icon hit, so the view gets the rest of the
        // gesture only then; after touch-up it is false.
        return dragging;
    }

    /**
     * Set the listener for icon drag events
     *
     * @param listener OnIconDragListener implementing class
     */
    public void setOnIconDragListener(OnIconDragListener listener) {
        dragListener = listener;
    }

    /**
     * Calculate a value based on a given base and percentage
     *
     * @param base
     * @param percentage
     * @return The calculated value
     */
    public float scaleByPercent(float base, float percentage) {
        // Example: scaleByPercent(81, 50) gives 40.5.
        return (float) ((percentage * base) / 100.0);
    }

    /**
     * Build the complete dive data elapsedTime and depth points for the current dive
     *
     * @param snapList A list of media file paths currently attached to the log
     * @return A completely filled list of DiveDataObjects for the dive
     */
    public ArrayList<DiveDataObject> buildDiveData(ArrayList<String> snapList) {
        // With the default timeScale of 90 this is 81, and every sample time lies between 0 and
        // that value.
        float diveDurationScaled = timeScale * 0.9f;
        ArrayList<DiveDataObject> diveData = new ArrayList<>();
        int logSerial = 1;
        // Starting sample at time 0 and depth 0. Type 1 marks plain points; elsewhere 3 marks
        // image paths and 4 other paths, as decided by isImagePath.
        diveData.add(new DiveDataObject(1, 0, 0, 1, 0, "", ""));
        // fixed sample profile when the flag is set, otherwise a profile generated from the list size
        boolean isLog = NewLogActivity.logTypeFlag;
        if (isLog) {
            // The third argument is a percentage of diveDurationScaled, noted in the trailing
            // comment, and the fourth is a fixed depth-like value. The two 85% points share a
            // time.
            diveData.add(new DiveDataObject(1, 28, scaleByPercent(diveDurationScaled, 2), 5, 0, "", "")); //2
            diveData.add(new DiveDataObject(1, 27, scaleByPercent(diveDurationScaled, 4), 10, 0, "", "")); //4
            diveData.add(new DiveDataObject(1, 26, scaleByPercent(diveDurationScaled, 6), 20, 0, "", "")); //6
            diveData.add(new DiveDataObject(1, 25, scaleByPercent(diveDurationScaled, 11), 30, 0, "", "")); //11
            diveData.add(new DiveDataObject(1, 24, scaleByPercent(diveDurationScaled, 14), 40, 0, "", "")); //14
            diveData.add(new DiveDataObject(1, 24, scaleByPercent(diveDurationScaled, 17), 45, 0, "", "")); //17

            diveData.add(new DiveDataObject(1, 24, scaleByPercent(diveDurationScaled, 20), 43, 0, "", "")); //20
            diveData.add(new DiveDataObject(1, 24, scaleByPercent(diveDurationScaled, 25), 41, 0, "", "")); //25
            diveData.add(new DiveDataObject(1, 24, scaleByPercent(diveDurationScaled, 30), 42, 0, "", "")); //30
            diveData.add(new DiveDataObject(1, 24, scaleByPercent(diveDurationScaled, 35), 43, 0, "", "")); //35
            diveData.add(new DiveDataObject(1, 24, scaleByPercent(diveDurationScaled, 40), 45, 0, "", "")); //40
            diveData.add(new DiveDataObject(1, 25, scaleByPercent(diveDurationScaled, 50), 35, 0, "", "")); //50

            diveData.add(new DiveDataObject(1, 26, scaleByPercent(diveDurationScaled, 55), 30, 0, "", "")); //55
            diveData.add(new DiveDataObject(1, 26, scaleByPercent(diveDurationScaled, 60), 28, 0, "", "")); //60

            diveData.add(new DiveDataObject(1, 25, scaleByPercent(diveDurationScaled, 62), 32, 0, "", "")); //62
            diveData.add(new DiveDataObject(1, 25, scaleByPercent(diveDurationScaled, 64), 36, 0, "", "")); //64
            diveData.add(new DiveDataObject(1, 24, scaleByPercent(diveDurationScaled, 65), 37, 0, "", "")); //65
            diveData.add(new DiveDataObject(1, 25, scaleByPercent(diveDurationScaled, 75), 30, 0, "", "")); //75
            diveData.add(new DiveDataObject(1, 26, scaleByPercent(diveDurationScaled, 80), 20, 0, "", "")); //80
            diveData.add(new DiveDataObject(1, 27, scaleByPercent(diveDurationScaled, 85), 16, 0, "", "")); //85
            diveData.add(new DiveDataObject(1, 27, scaleByPercent(diveDurationScaled, 85), 13, 0, "", "")); //85

            diveData.add(new DiveDataObject(1, 28, scaleByPercent(diveDurationScaled, 90), 8, 0, "", "")); //90
            diveData.add(new DiveDataObject(1, 28, scaleByPercent(diveDurationScaled, 95), 5, 0, "", "")); //95
            diveData.add(new DiveDataObject(1, 28, scaleByPercent(diveDurationScaled, 97), 3, 0, "", "")); //97
            // An empty snapList marks no point. With more entries than points, stepSize is 0, so
            // point 0 is retyped repeatedly.
            int stepSize = snapList.isEmpty() ? 0 : diveData.size() / snapList.size();
            // With 25 points so far and 5 paths, stepSize is 5, so points 5, 10, 15 and 20 become
            // type 3. The 98% point adds the fifth.
            for (logSerial = 1; logSerial < snapList.size(); logSerial++) {
                DiveDataObject dataObj = diveData.get(stepSize * logSerial);
                dataObj.setType(3);
            }
            diveData.add(new DiveDataObject(3, 28, scaleByPercent(diveDurationScaled, 98), 2, 0, "", "")); //98
            diveData.add(new DiveDataObject(1, 28, scaleByPercent(diveDurationScaled, 99), 1, 0, "", "")); //99

        } else {
            // Paths are shared out by groups of four: screenSegments on the descent, the remainder
            // plus 2*screenSegments on the bottom, and screenSegments on the ascent, which adds up
            // to the list size. Example: 10 paths give 2, 6 and 2.
            int mediaCount = snapList.size() % 4;
            int screenSegments = snapList.size() / 4;
            int mediaCounter = 1;
            for (int step = 1; step <= screenSegments; step++) {
                int type;
                // mediaCounter is 1-based and advances once per generated point, so each path is
                // read once, in order.
                if (DiveUtils.isImagePath(snapList.get(mediaCounter - 1))) {
                    type = 3;
                } else {
                    type = 4;
                }
                // The descent points reach full depth at the end of the first quarter. Example:
                // with 2 segments, step 1 gives 12.5% of the time at half of depthScale.
                float progress = (float) step / screenSegments;
                diveData.add(new DiveDataObject(type, 0, 0.25f * diveDurationScaled * progress, depthScale * progress, 0, "", ""));
                mediaCounter++;
            }
            // Fixed markers give full depth at 25% and half depth at 12.5%; after sorting they
            // fall among the descent points.
            float descentEnd = diveDurationScaled * 0.25f;
            diveData.add(new DiveDataObject(1, 0, descentEnd, depthScale, 0, "", ""));
            diveData.add(new DiveDataObject(1, 0, diveDurationScaled * 0.125f, depthScale / 2, 0, "", ""));
            int bottomSteps = mediaCount + (2 * screenSegments);
            for (int step = 1; step <= bottomSteps; step++) {
                int type;
                if (DiveUtils.isImagePath(snapList.get(mediaCounter - 1))) {
                    type = 3;
                } else {
                    type = 4;
                }
                // Spreads the bottom points evenly from 25% to 75%. Example: D=81, bottomSteps=6,
                // step 3 gives 0.5*40.5 + 20.25 = 40.5.
                diveData.add(new DiveDataObject(type, 0, (float) step / bottomSteps * (0.5f * diveDurationScaled) + descentEnd, depthScale, 0, "", ""));
                mediaCounter++;
            }
            // Mirror markers give full depth at 75% and half depth at 87.5%.
            float ascentStart = 0.75f * diveDurationScaled;
            diveData.add(new DiveDataObject(1, 0, ascentStart, depthScale, 0, "", ""));
            diveData.add(new DiveDataObject(1, 0, diveDurationScaled * 0.875f, depthScale / 2, 0, "", ""));
            // Steps count down, so time rises from 75% to 100% while depth falls to 1. Example: 2
            // segments, D=81: step 1 gives time 70.875 and depth 26, and step 0 gives 81 and 1.
            for (int step = screenSegments - 1; step >= 0; step--) {
                int type;
                if (DiveUtils.isImagePath(snapList.get(mediaCounter - 1))) {
                    type = 3;
                } else {
                    type = 4;
                }
                float segments = screenSegments;
                diveData.add(new DiveDataObject(type, 0,
                        (screenSegments - step) / segments * descentEnd + ascentStart,
                        step / segments * depthScale + 1.0f, 0, "", ""));
                mediaCounter++;
            }
        }
        // Both branches end with a surface point at the full profile length.
        diveData.add(new DiveDataObject(1, 0, diveDurationScaled, 0, 0, "", ""));
        // Puts hand-ordered and generated points in time order. The difference is truncated to
        // int, so times less than 1 apart count as equal and, because Collections.sort is stable,
        // keep their insertion order.
        Collections.sort(diveData, new Comparator<DiveDataObject>() {
            @Override
            public int compare(DiveDataObject diveObject1, DiveDataObject diveObject2) {
                return (int) (diveObject1.getElapsedTime() - diveObject2.getElapsedTime());
            }
        });
        return diveData;
    }

    /**
     * Listener interface for icon drag events
     */
    public interface OnIconDragListener {
        /**
         * Called on each touch move that changes the icon position, after clamping.
         */
        void onIconDragged();
    }

    public class TIPSPoint {

    }

}
