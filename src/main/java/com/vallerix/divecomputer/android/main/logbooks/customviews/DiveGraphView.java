/*
 * Draws a dive profile as a filled path of depth against elapsed time, puts a diver bitmap on one
 * selected sample with a tip bubble that shows depth, temperature or time, and keeps that
 * selection in step with a RecyclerView of media rows. Data comes in through setDiveDataObjects
 * and setPositionMyMedia, which call buildGraph to compute maxDepth, the pixel ratios and
 * eventCoords; onSizeChanged rebuilds them when the height changes, and onDraw renders from them.
 * Horizontal drags move the selection through snapToEvent, which also scrolls the list. Vertical
 * drags resize the view between minHeight and maxHeight, and animateFold or animateUnfold finish
 * the resize on release. The bitmaps and their pixel sizes are static, so every instance shares
 * them.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DiveUtils;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.main.logbooks.adapters.LogInfoHolder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 다이빙 다이어그램을 표시하는 클래스*/
public class DiveGraphView extends View {

    private static final String TAG = "DiveGraphView";
    /**
     * Chooses what the tip bubble shows in formatValue: 0 is depth, 1 is temperature and 2 is
     * elapsed minutes. A tap on the bubble cycles it 0, 1, 2, 0.
     */
    public int displayMode = 0;
    public boolean userMadeLog = false;
    /**
     * Per-media list value, indexed by the media ordinal stored in eventCoords[i][3]. snapToEvent
     * scrolls to the stored value plus one, and scrollToTarget skips list positions 0 and size()+1
     * as non-media rows.
     */
    public ArrayList<Integer> positionMyMedia = new ArrayList<> ();
    public ArrayList<DiveDataObject> diveData = new ArrayList<> ();
    /**
     * Static, so every instance shares them and the last build replaces them. gridRect is the
     * whole grid bitmap and clipRect the top four fifths of the graph area it is stretched into.
     */
    public static Rect clipRect, gridRect;
    public RecyclerView.Adapter adapter;
    public RecyclerView photoList;
    /**
     * Outline of the dive from the surface at x 0, down through every sample and back to the
     * surface at the right edge. When it is null there is no data and onDraw draws nothing.
     */
    public Path graphPath;

    public boolean markersVisible = false;
    /**
     * Touch positions are shifted into the translated canvas space that onDraw uses. timeRatio and
     * depthRatio are pixels per unit of elapsed time and of depth.
     */
    public float downX, downY, currentX, currentY, timeRatio, depthRatio;
    /**
     * Shared between animateFold or animateUnfold and their animation's applyTransformation, so
     * starting a new animation overwrites the values of one still running.
     */
    public int foldDistance, startHeight;
    public boolean graphScrolling, graphFolded, moveToCustomPosition, resizing, userOpenMode;

    /**
     * maxHeight is the unfolded height and minHeight the folded strip. selectedIndex indexes
     * eventCoords. targetItemPosition is the list position last scrolled to. surfaceIndex is the
     * first sample of the trailing run of zero-depth samples.
     */
    public int maxHeight,
            minHeight,
            selectedIndex = 0,
            myMediaIndex,
            targetItemPosition = -1,
            surfaceIndex = -1;
    /**
     * scrollToTarget scrolls a visible row only when it sits farther than this 50dp from the
     * list's vertical centre.
     */
    public int scrollThreshold = (int) getResources ().getDimension (R.dimen.dp_50);
    /**
     * One row per sample: x pixels, y pixels, sample type, and media ordinal. Types 3 and 4 mark
     * media entries, and only those rows get a real ordinal; other rows keep 0.
     */
    public float[][] eventCoords;
    /**
     * Scale for every icon, text size and height, read from the layout attribute with a default of
     * 1.
     */
    public float iconScale;

    /**
     * Static bitmaps that are decoded only while null, so whichever instance creates them first
     * sets their size for all instances.
     */
    public static Bitmap diverBitmap,
            tipTopBitmap,
            tipTopSmallBitmap,
            tipBottomSmallBitmap,
            tipBottomBitmap,
            gridBitmap,
            slowIconBitmap,
            criticalIconBitmap,
            decoIconBitmap;

    /**
     * Assigned only in the same branch that decodes the matching bitmap, so they always describe
     * the shared bitmaps.
     */
    public static float diverWidth,
            diverHeight,
            tipWidth,
            tipHeight,
            smallTipHeight,
            smallTipWidth,
            slowIconHeight,
            slowIconWidth,
            criticalDepthIconHeight,
            criticalDepthIconWidth,
            decoIconHeight,
            decoIconWidth;

    /**
     * diverX and diverY are the top-left corner of the diver bitmap, and tipX and tipY that of the
     * bubble. All are recomputed on each draw and read back for touch hit tests.
     */
    public float diverX, diverY, tipX, tipY;


    /**
     * The graph's drawing area is the view size minus room for half of the widest icon on each
     * side and half the diver above and below.
     */
    public int graphHeightValue, graphWidthValue, backgroundColor, strokeWidth, textColor;

    public float currentMaxDepth, maxElapsedTime = 0f, maxDepth = 0f;
    /**
     * mediaIndices holds the sample index of each media entry in order. depthColors holds ten
     * colours, picked by depthColor in bands of one eighth of maxDepth.
     */
    public int[] mediaIndices, depthColors = {
            Color.parseColor ("#EFEFF4"), Color.parseColor ("#97C2E9"), Color.parseColor ("#7F9ED4"), Color.parseColor ("#697EC1"), Color.parseColor ("#5460AE"),
            Color.parseColor ("#373796"), Color.parseColor ("#1A0D7D"), Color.parseColor ("#591E63"), Color.parseColor ("#A43344"), Color.parseColor ("#FF0026")};


    /**
     * Sample indices whose event name matches "FastUp", "Deco" or "CriticalDepth". They are filled
     * in setDiveDataObjects and drawn as markers.
     */
    public ArrayList<Integer> fastUpIndices, decoIndices, criticalDepthIndices;
    /**
     * fill and stroke are vertical gradients built in onSizeChanged. fold is a horizontal gradient
     * built in setDiveDataObjects for the folded line.
     */
    public Shader fillGradient, strokeGradient, foldGradient;
    public CornerPathEffect pathEffect;
    /**
     * True when the "unitSystem" preference is 0. It picks metres or feet in formatValue.
     */
    public boolean metric;
    /**
     * One Paint is reconfigured for each drawing step, so onDraw resets its shader and alpha
     * before drawing icons and text.
     */
    public Paint paint;

    /**
     * Static entry point used by the fold and unfold animation listeners to set the folded state
     * when an animation ends.
     */
    public static void applyGraphFolded(DiveGraphView view, boolean toBeFolded) {
        view.setGraphFolded (toBeFolded);
    }

    /**
     * When folded, the background becomes transparent because onDraw paints its own background
     * strip. When unfolded, the normal background colour is restored.
     */
    private void setGraphFolded(boolean toBeFolded) {
        graphFolded = toBeFolded;
        if (toBeFolded)
            setBackgroundColor (Color.TRANSPARENT);
        else
            setBackgroundColor (backgroundColor);
    }

    /**
     * The band index is depth divided by maxDepth/8. For example, maxDepth 40 gives bands of 5:
     * depth 24 gives 4.8, which becomes depthColors[4], and depth 40 gives depthColors[8]. The
     * index stays within the ten colours only while depth is below 10/8 of maxDepth, and maxDepth
     * must be non-zero.
     */
    public final int depthColor(int depth) {
        return depthColors[(int) (depth / (maxDepth / 8))];
    }

    public boolean isTargetItem(int position) {
        return position == targetItemPosition;
    }

    /**
     * Selects the first sample that is a media entry with ordinal itemPos, then brings its list
     * row to the centre or scrolls the list to it.
     */
    public void scrollToTarget(int itemPos) {
        int index = 0;
        for (index = 0; index < eventCoords.length; index++) {
            if ((eventCoords[index][2] == 3 || eventCoords[index][2] == 4) && (int) eventCoords[index][3] == itemPos) {
                selectedIndex = index;
                break;
            }
        }

        // The loop ends with index equal to the length only when no media entry has that ordinal,
        // so nothing changes.
        if (index == eventCoords.length) return;

        moveToCustomPosition = true;
        // List positions are one more than media ordinals, because position 0 is a non-media row.
        targetItemPosition = itemPos + 1;
        LogInfoHolder targetViewHolder = null;
        int itemPosition = 0;

        // Looks for the target among the rows currently laid out. Rows 0 and
        // positionMyMedia.size()+1 are skipped as non-media.
        for (int i = 0; i < photoList.getChildCount(); i++) {
            LogInfoHolder holder = (LogInfoHolder) photoList.getChildViewHolder (photoList.getChildAt (i));
            itemPosition = holder.getLayoutPosition ();
            if (itemPosition == 0 || itemPosition == positionMyMedia.size () + 1)
                continue;
            if (itemPosition == targetItemPosition) {
                targetViewHolder = holder;
                break;
            }

            animateFold ();
        }

        if (targetViewHolder != null) {
            // yDiff is the distance between the row's top and the top that would centre it in the
            // list. For example, a list bottom of 1000 and a row height of 200 give a centred top
            // of 400, so a row top of 700 gives yDiff 300.
            int yDiff = (int) (targetViewHolder.getRootView ().getTop () - (photoList.getBottom () / 2f - targetViewHolder.getRootView ().getHeight () / 2f));
            if (Math.abs (yDiff) > scrollThreshold) {
                photoList.smoothScrollBy (0, (int) (targetViewHolder.getRootView ().getTop () - (photoList.getBottom () / 2f - targetViewHolder.getRootView ().getHeight () / 2f)));
            }
        } else {
            // The row is not laid out yet, so the list is asked to scroll to the position instead.
            photoList.smoothScrollToPosition (targetItemPosition);
        }

        invalidate ();
    }

    public boolean isGraphFolded() {
        return graphFolded;
    }

    public boolean isGraphScrolling() {
        return graphScrolling;
    }

    public boolean isMovingToCustomPosition() {
        return moveToCustomPosition;
    }

    /**
     * Returns the diver's left edge in canvas space as last computed by drawSelectedMarker.
     */
    public float getIx() {
        return diverX;
    }

    public float getIy() {
        return diverY;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public RecyclerView getPhotoList() {
        return photoList;
    }

    public int getTargetItemPosition() {
        return targetItemPosition;
    }

    public boolean isUserOpenMode() {
        return userOpenMode;
    }

    /**
     * Creates no paint, bitmaps, sizes or event index lists. Those come only from the attribute
     * constructor, which setDiveDataObjects and onDraw depend on.
     */
    public DiveGraphView(Context context) {
        super (context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Log.d (TAG, "onDraw");
        if (graphPath == null)
            return;
        // Shifts the origin so the diver and bubble centred on a sample at x 0 and depth 0 are not
        // cut off at the left or top edge.
        canvas.translate (Math.max (diverWidth, tipWidth) / 2, diverHeight / 2);
        // The save and restore pair limits the clipPath below to the graph body. Markers and the
        // diver are drawn after the restore, so the path does not clip them, but they keep the
        // translation.
        canvas.save ();
        if (!graphFolded) {
            // The background is opaque only while the photo list is scrolled away from its top.
            // Otherwise the graph lies over whatever is behind it.
            if (photoList != null && photoList.computeVerticalScrollOffset () != 0) {
                setBackgroundColor (backgroundColor);
            } else {
                setBackgroundColor (Color.TRANSPARENT);
            }
            // Clipping to the dive outline keeps the grid bitmap inside the dive area.
            canvas.clipPath (graphPath, Region.Op.INTERSECT);
            // Fills at alpha 200 so the grid shows through, then strokes the same outline at full
            // alpha with rounded corners.
            paint.setAlpha (200);
            paint.setShader (fillGradient);
            paint.setAntiAlias (true);
            paint.setStyle (Paint.Style.FILL);
            canvas.drawPath (graphPath, paint);
            paint.setAlpha (255);
            paint.setShader (strokeGradient);
            paint.setAntiAlias (true);
            paint.setStyle (Paint.Style.STROKE);
            paint.setStrokeJoin (Paint.Join.ROUND);
            paint.setStrokeCap (Paint.Cap.ROUND);
            paint.setPathEffect (pathEffect);
            paint.setStrokeWidth (strokeWidth);
            canvas.drawPath (graphPath, paint);
            canvas.drawBitmap (gridBitmap, gridRect, clipRect, null);
        } else {
            paint.setAlpha (255);
            paint.setColor (backgroundColor);
            paint.setStyle (Paint.Style.FILL);
            canvas.drawRect (-Math.max (diverWidth, tipWidth) / 2, -diverHeight / 2, graphWidthValue + Math.max (diverWidth, tipWidth) / 2, minHeight - diverHeight / 2, paint);
            paint.setAlpha (255);
            paint.setShader (foldGradient);
            paint.setStyle (Paint.Style.STROKE);
            paint.setStrokeCap (Paint.Cap.ROUND);
            // The stroke is 2.5/4 of the normal width, so a 4dp stroke becomes 2.5dp.
            paint.setStrokeWidth (strokeWidth * (2.5F) / 4);
            canvas.drawLine (0F, 0F, graphWidthValue, 0F, paint);
        }
        // Clears the gradient so the markers, text and diver below are drawn in plain colour.
        paint.setShader (null);
        paint.setAlpha (255);
        canvas.restore ();
        // Markers appear only when unfolded and switched on by toggleMarkers. Each icon is centred
        // on its sample, with its label one icon height lower.
        if (!graphFolded && markersVisible) {
            paint.setShader (null);
            paint.setColor (textColor);
            paint.setStyle (Paint.Style.FILL);
            paint.setAlpha (255);
            paint.setTextSize (getResources ().getDimension (R.dimen.sp_18) * iconScale);
            for (Integer i : fastUpIndices) {
                canvas.drawBitmap (slowIconBitmap, eventCoords[i][0] - slowIconWidth / 2, eventCoords[i][1] - slowIconHeight / 2, paint);
                canvas.drawText ("FastUp", eventCoords[i][0], eventCoords[i][1] + slowIconHeight, paint);
            }

            for (Integer i : criticalDepthIndices) {
                canvas.drawBitmap (criticalIconBitmap, eventCoords[i][0] - criticalDepthIconWidth / 2, eventCoords[i][1] - criticalDepthIconHeight / 2, paint);
                canvas.drawText ("Critical Depth", eventCoords[i][0], eventCoords[i][1] + criticalDepthIconHeight, paint);
            }

            for (Integer i : decoIndices) {
                canvas.drawBitmap (decoIconBitmap, eventCoords[i][0] - decoIconWidth / 2, eventCoords[i][1] - decoIconHeight / 2, paint);
                canvas.drawText ("DECO", eventCoords[i][0], eventCoords[i][1] + decoIconHeight, paint);
            }
        }
        // The diver and bubble are drawn last, on top, in both the folded and unfolded states.
        drawSelectedMarker (canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout (changed, left, top, right, bottom);
        Log.d (TAG, "onLayout");
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d (TAG, ("Width : " + MeasureSpec.getMode (widthMeasureSpec) + ", " + MeasureSpec.getSize (widthMeasureSpec) + "\nHeight : " + MeasureSpec.getMode (heightMeasureSpec) + ", " + MeasureSpec.getSize (heightMeasureSpec)));

        // Only EXACTLY heights are adjusted. At or below minHeight the height becomes minHeight
        // plus the tip height plus half the diver, and the view folds; for example 50, 38 and 24
        // px give 100. Above maxHeight the height is clamped and the folded state is left as it
        // was. Anything in between unfolds.
        int heightMode = MeasureSpec.getMode (heightMeasureSpec);
        int heightSize = MeasureSpec.getSize (heightMeasureSpec);

        // The constructor normally sets maxHeight; the first measured height is used only if that
        // value came out as zero.
        if (maxHeight == 0)
            maxHeight = heightSize;

        if (heightMode == MeasureSpec.EXACTLY) {
            if (heightSize <= minHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec (minHeight + ((int) tipHeight) + ((int) (diverHeight / 2)), MeasureSpec.EXACTLY);
                setGraphFolded (true);
            } else if (heightSize > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec (maxHeight, MeasureSpec.EXACTLY);
            } else {
                setGraphFolded (false);
            }
        }
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d (TAG, "w : " + w + ", h : " + h);
        // For example, w 1080 with a 180px bubble gives a 900px graph width. The height is the
        // view height minus the diver height, or the strip height minus the diver height when
        // folded.
        graphWidthValue = (int) (w - Math.max (diverWidth, tipWidth));
        if (graphFolded)
            graphHeightValue = (int) (minHeight - diverHeight);
        else
            graphHeightValue = (int) (h - diverHeight);
        // The rebuild runs when the new graph height differs from the previous view height. It
        // recomputes the pixel coordinates and the gradients that span the graph height.
        if (graphHeightValue != oldh) {
            buildGraph ();
            invalidate ();
            // The gradients run from y 0 to graphHeightValue, so their colour follows depth. The
            // fill stops sit at 0, 5%, 83.9% and the bottom, and the stroke stops at 0, 95% and
            // the bottom.
            fillGradient = new LinearGradient (0, 0, 0, graphHeightValue,
                    new int[]{Color.parseColor ("#F7F6F8"),
                            Color.parseColor ("#9390DCFF"),
                            Color.parseColor ("#1A0D7D"),
                            Color.parseColor ("#A43344")},
                    new float[]{0f, 0.05f, 0.839f, 1f}, Shader.TileMode.CLAMP);
            strokeGradient = new LinearGradient (0, 0, 0, graphHeightValue, new int[]{Color.parseColor ("#B9EBFF"), Color.parseColor ("#33168E"), Color.parseColor ("#FE5624")},
                    new float[]{0f, 0.95f, 1f}, Shader.TileMode.CLAMP);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d (TAG, "onTouch");
        super.onTouchEvent (event);
        // Any user touch ends a move started by scrollToTarget.
        moveToCustomPosition = false;


        if (photoList == null)
            return true;

        Log.d ("MOVETEST", "down=" + event.getDownTime() + " getX=" + event.getX() + " getY=" + event.getY()
                + " time=" + event.getEventTime() + " meta" + event.getMetaState());

        switch (event.getAction ()) {

            case MotionEvent.ACTION_DOWN:
                downX = event.getX () - (Math.max (diverWidth, tipWidth) / 2);
                downY = event.getY () - diverHeight / 2;

                // Stops the parent from taking over the gesture while the graph handles it.
                // ACTION_UP gives control back.
                getParent ().requestDisallowInterceptTouchEvent (true);
                // Returning false on ACTION_DOWN means this view gets no further events of the
                // gesture.
                if (eventCoords.length == 0) return false;
                boolean ignoreTouch = false;


                // A tap inside the bubble drawn last time cycles displayMode. Coordinates of 0,0
                // mean no bubble has been drawn yet. A tap here starts neither a resize nor a
                // fold.
                if ((tipX != 0 || tipY != 0) && tipWidth != 0 && tipHeight != 0
                        && (tipX <= event.getX () - (Math.max (diverWidth, tipWidth) / 2) && event.getX () - (Math.max (diverWidth, tipWidth) / 2) <= tipX + tipWidth) //x값 확인
                        && (tipY <= event.getY () - (diverHeight / 2) && event.getY () - (diverHeight / 2) <= tipY + tipHeight)) {

                    int countDisplayMode = 3;

                    displayMode = (displayMode + 1) % countDisplayMode;
                    invalidate ();
                } else if (graphFolded) {
                    if ((diverY <= event.getY () - (diverHeight / 2)) && (event.getY () - (diverHeight / 2) <= diverY + ((int) diverHeight))) {

                        userOpenMode = true;
                        animateUnfold ();
                    } else {
                        ignoreTouch = true;
                    }
                } else {
                    // The diver hit box extends 1.3 diver heights above and below diverY and one
                    // diver width to the right. A touch on the diver leaves resizing false, so
                    // later moves scroll the selection, while any other touch starts a resize.
                    boolean movingPhotoList = false;
                    if (diverY - (diverHeight * 1.3) <= event.getY () - (diverHeight) && event.getY () - (diverHeight) <= ((int) diverHeight) * 1.3 + diverY
                            && (diverX <= event.getX () - diverWidth && event.getX () - diverWidth <= diverX + ((int) diverWidth))) {
                        movingPhotoList = true;
                    }
                    if (movingPhotoList) {

                        userOpenMode = true;
                    } else {

                        resizing = true;
                    }
                }
                if (ignoreTouch)
                    return false;

                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX () - (Math.max (diverWidth, tipWidth) / 2);
                currentY = event.getY () - diverHeight / 2;

                // The new height is maxHeight minus the upward drag. For example, maxHeight 300
                // and a finger 100px above its down point give 200. Results at or below minHeight
                // clamp to minHeight, and a downward drag keeps maxHeight.
                if (resizing) {
                    if (maxHeight - (downY - currentY) <= minHeight) {
                        getLayoutParams ().height = minHeight;
                        requestLayout ();
                    } else if (downY - currentY < 0) {
                        getLayoutParams ().height = maxHeight;
                    } else {
                        getLayoutParams ().height = (int) (maxHeight - (downY - currentY));

                        requestLayout ();

                    }
                } else {
                    // Direction comes from the last move event only, because downX is moved to the
                    // current x after each step. Left gives -1 and right gives 1.
                    if (currentX != downX) {
                        Log.d (TAG, "cx=" + currentX + " ox=" + downX);
                        if (currentX < downX) {
                            graphScrolling = true;
                            snapToEvent (selectedIndex, currentX, -1);
                        } else if (downX < currentX) {

                            graphScrolling = true;
                            snapToEvent (selectedIndex, currentX, 1);
                        }
                        downX = currentX;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // The resize is settled only when the view is not already at maxHeight. If the up
                // point is below the last move point, the view folds; if above, it unfolds. If
                // they are equal, a total drag under half of maxHeight unfolds and anything larger
                // folds.
                if (resizing) { // 그래프 리사이징

                    if (getLayoutParams ().height != maxHeight) {
                        if (currentY - (event.getY () - diverHeight / 2) < 0) {

                            animateFold ();
                            userOpenMode = false;
                        } else if (currentY - (event.getY () - diverHeight / 2) > 0) {

                            animateUnfold ();
                        } else {
                            if (downY - currentY < maxHeight / 2) {
                                animateUnfold ();
                            } else {
                                animateFold ();
                                userOpenMode = false;
                            }
                        }
                    }
                    resizing = false;
                }

                // Runs on every ACTION_UP, whether or not a resize happened.
                getParent ().requestDisallowInterceptTouchEvent (false);
                graphScrolling = false;
                break;
        }

        return true;
    }

    /**
     * snapToEvent uses the adapter only for its item count, when the selection reaches the surface
     * part of the dive.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setDiveDataObjects(ArrayList<DiveDataObject> diveObjects) {
        this.diveData = diveObjects;
        // Rebuilt from scratch on every call, so a second call does not duplicate the markers.
        fastUpIndices.clear ();
        criticalDepthIndices.clear ();
        decoIndices.clear ();
        for (int i = 0; i < diveData.size (); i++) {
            DiveDataObject dataObject = diveData.get (i);
            if (dataObject.getEventName ().equals ("FastUp")) fastUpIndices.add (i);
            if (dataObject.getEventName ().equals ("CriticalDepth")) criticalDepthIndices.add (i);
            if (dataObject.getEventName ().equals ("Deco")) decoIndices.add (i);
        }
        // Rebuilding first sets maxDepth, which the colour bands below depend on.
        buildGraph ();

        // Builds colour stops for the folded line. It starts with the surface colour at 0. A
        // sample adds a stop only when its depth differs from the last kept depth by at least
        // maxDepth/8, or lies within 0.2 of maxDepth. For example, with maxDepth 40 and depths 0,
        // 3, 6, 12, only 6 and 12 are kept.
        if (diveObjects.size () != 0) {
            ArrayList<Integer> colorsList = new ArrayList<> ();
            ArrayList<Float> timeRatiosList = new ArrayList<> ();

            // totalTime is the last elapsed time minus the first. Stop positions divide each
            // sample's whole-number elapsed time by it.
            float totalTime = (diveObjects.get (diveObjects.size () - 1).getElapsedTime ()) - (diveObjects.get (0).getElapsedTime ());
            float prevDay = 0;
            int maxIndex = 0;

            colorsList.add (depthColors[0]);
            timeRatiosList.add (0F);

            float tempDepth = maxDepth / 8f;
            for (int i = 0; i < diveObjects.size (); i++) {
                DiveDataObject object = diveObjects.get (i);
                float depth = object.getDepth ();
                int secs = (int) object.getElapsedTime ();

                if (Math.abs (depth - prevDay) < tempDepth) {
                    if (Math.abs (depth - maxDepth) >= 0.2f)
                        continue;
                }
                colorsList.add (depthColor ((int) depth));
                timeRatiosList.add ((float) (secs / totalTime));

                // Only kept samples are compared, but the deepest sample is always kept because it
                // lies within 0.2 of maxDepth. maxIndex therefore ends at the first sample of
                // greatest depth.
                if (diveObjects.get (maxIndex).getDepth () < diveObjects.get (i).getDepth ())
                    maxIndex = i;

                prevDay = depth;
            }

            // Inserts an extra stop with the deepest colour at the deepest sample's time, before
            // the first stop that lies later. This places the darkest colour at the deepest point.
            // Nothing is inserted when no stop lies later.
            for (int i = 0; i < timeRatiosList.size (); i++) {
                if (timeRatiosList.get (i) > (diveObjects.get (maxIndex).getElapsedTime () / totalTime)) {
                    colorsList.add (i, depthColor ((int) diveObjects.get (maxIndex).getDepth ()));
                    timeRatiosList.add (i, (diveObjects.get (maxIndex).getElapsedTime () / totalTime));
                    break;
                }
            }

            // Closes the gradient at position 1 with the surface colour. Both lists always grow
            // together, so the colour and position arrays have equal lengths, as LinearGradient
            // requires.
            if (timeRatiosList.get (timeRatiosList.size () - 1) <= 1) {
                colorsList.add (timeRatiosList.size (), depthColors[0]);
                timeRatiosList.add (timeRatiosList.size (), 1f);
            }

            int[] colors = new int[colorsList.size ()];
            float[] timeRatios = new float[timeRatiosList.size ()];

            for (int i = 0; i < colorsList.size (); i++) {
                colors[i] = colorsList.get (i);
                timeRatios[i] = timeRatiosList.get (i);
            }

            // Spans whatever graphWidthValue holds now, which is 0 before the first onSizeChanged.
            foldGradient = new LinearGradient (0f, 0f, graphWidthValue, 0f, colors, timeRatios, Shader.TileMode.CLAMP);
        }
        invalidate ();
    }

    public void setGraphScrolling(boolean graphScrolling) {
        this.graphScrolling = graphScrolling;
    }

    public void setIx(float ix) {
        this.diverX = ix;
    }

    public void setIy(float iy) {
        this.diverY = iy;
    }

    public void setMoveToCustomPosition(boolean moveToCustomPosition) {
        this.moveToCustomPosition = moveToCustomPosition;
    }

    /**
     * A null list is ignored and the previous one is kept. The list's layout manager must be a
     * LockableLinearLayoutManager, or the cast throws.
     */
    public void setPhotoList(RecyclerView photoList) {
        if (photoList == null) return;
        this.photoList = photoList;

        LockableLinearLayoutManager layoutManager = (LockableLinearLayoutManager) photoList.getLayoutManager ();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition ();
    }


    /**
     * With media positions, rebuilds and puts the diver back on the first sample through
     * setRobotMyMediaIndex(-1), which also redraws. Without them, it only rebuilds and redraws.
     */
    public void setPositionMyMedia(ArrayList<Integer> positionMyMedia) {
        this.positionMyMedia = positionMyMedia;
        if (positionMyMedia != null && positionMyMedia.size () != 0) {
            Log.d ("TEST", "is setPositionMyMedia");
            buildGraph ();
            setRobotMyMediaIndex (-1);
            selectedIndex = 0;
        } else {
            buildGraph ();
            invalidate ();
        }
    }

    /**
     * Accepts -1 up to positionMyMedia.size(). -1 selects the first sample, an index past the last
     * media entry selects the last sample, and any other index selects that media entry's sample.
     * For example, with mediaIndices [4, 9], index 1 selects sample 9.
     */
    public void setRobotMyMediaIndex(int myMediaIndex) {
        Log.d ("TEST", "myMediaIndex=" + myMediaIndex);
        if (myMediaIndex < -1 || myMediaIndex > positionMyMedia.size ()) return;
        this.myMediaIndex = myMediaIndex;
        if (myMediaIndex == -1)
            selectedIndex = 0;
        else if (myMediaIndex > mediaIndices.length - 1)
            selectedIndex = eventCoords.length - 1;
        else
            selectedIndex = mediaIndices[myMediaIndex];

        invalidate ();
    }


    public void setUserMadeLog(boolean userMadeLog) {
        this.userMadeLog = userMadeLog;
    }

    public void setUserOpenMode(boolean preview) {
        this.userOpenMode = preview;
    }


    /**
     * Walks from the current selection in direction dir while the x distance to the finger does
     * not grow, and stops at the last sample before it grows. For example, with x values 0, 10,
     * 20, 30, selection 1 and finger at 24 moving right, the distances are 14, 4 and then 6, so
     * sample 2 is chosen. If the distance never grows, the walk stops at the end of the array.
     */
    public final synchronized void snapToEvent(int selectedIndex, float x, int dir) {
        int neighborIndex = -1;
        float shortestDistance = Math.abs (eventCoords[selectedIndex][0] - x);
        if (dir == -1) {
            for (int i = selectedIndex - 1; i >= 0; i--) {
                float distance = Math.abs (eventCoords[i][0] - x);
                if (distance > shortestDistance) {
                    neighborIndex = i + 1;
                    break;
                }
                shortestDistance = distance;
            }
            if (neighborIndex == -1)
                neighborIndex = 0;
        } else if (dir == 1) {
            for (int i = selectedIndex + 1; i < eventCoords.length; i++) {
                float distance = Math.abs (eventCoords[i][0] - x);
                if (distance > shortestDistance) {
                    neighborIndex = i - 1;
                    break;
                }
                shortestDistance = distance;
            }
            if (neighborIndex == -1)
                neighborIndex = eventCoords.length - 1;
        }

        // The first sample scrolls to the list top, position 0. A sample at or after surfaceIndex
        // scrolls to the last adapter item. Otherwise the nearest media entry between the new and
        // old selection decides the target, and -1 means no scroll.
        int scrollTo = 0;
        if (neighborIndex != 0) {
            if (neighborIndex >= surfaceIndex) {
                scrollTo = adapter.getItemCount () - 1;
            } else {
                scrollTo = -1;
                if (mediaIndices.length != 0) {
                    int inc;
                    int n = neighborIndex;
                    if (dir == 1) {
                        inc = -1;
                    } else {
                        inc = 1;
                    }
                    // walk back toward the previous point until a media entry is found
                    while (eventCoords[n][2] != 3 && eventCoords[n][2] != 4 && n != selectedIndex) {
                        n += inc;
                    }
                    int mediaIndex = -1;
                    // The walk can stop on the old selection without finding media. In that case,
                    // or when the ordinal has no entry in positionMyMedia, scrollTo stays -1.
                    if (eventCoords[n][2] == 3 || eventCoords[n][2] == 4) {
                        mediaIndex = (int) eventCoords[n][3];
                    }
                    if (mediaIndex != -1) {
                        try {
                            scrollTo = positionMyMedia.get (mediaIndex) + 1;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        // Nothing happens unless the selection changes. The list is scrolled only when the target
        // differs from the last one, which avoids restarting the same smooth scroll on every move
        // event.
        if (this.selectedIndex != neighborIndex) {
            this.selectedIndex = neighborIndex;
            if (scrollTo != -1 && targetItemPosition != scrollTo) {
                photoList.smoothScrollToPosition (scrollTo);
                targetItemPosition = scrollTo;
            }
            invalidate ();
        }
    }

    /**
     * Returns the new visibility so a caller can update its own control.
     */
    public boolean toggleMarkers() {
        markersVisible = !markersVisible;
        invalidate ();
        return markersVisible;
    }

    public DiveGraphView(Context context, AttributeSet attrs) {
        super (context, attrs);
        // Only the scale attribute at index 0 is read.
        TypedArray typedArray = getContext ().obtainStyledAttributes (attrs, R.styleable.DiveGraphViewAttr); //레이아웃에서 넣은값 가져옴.
        iconScale = typedArray.getFloat (0, 1.f);

        strokeWidth = DiveUtils.dpToPx (getResources (), 4);
        // Read once at construction, so a later unit change takes effect only in a new view.
        metric = SharedPreferenceHelper.instance.getInt ("unitSystem") == 0;
        backgroundColor = ContextCompat.getColor (context, R.color.background_color);
        textColor = ContextCompat.getColor (context, R.color.base_text_color);
        pathEffect = new CornerPathEffect (10);

        // The bitmaps are static and shared by every instance, sized at whichever scale created
        // them first. A 0.36 scale drops them so they are decoded again at this scale; they are not
        // recycled, as another graph view may still draw them.
        if (iconScale == 0.36f) {
            if (diverBitmap != null) {
                diverBitmap = null;
            }
            if (tipTopBitmap != null) {
                tipTopBitmap = null;
                tipBottomBitmap = null;
            }
            if (tipTopSmallBitmap != null) {
                tipTopSmallBitmap = null;
                tipBottomSmallBitmap = null;
            }
            if (slowIconBitmap != null) {
                slowIconBitmap = null;
            }
            if (criticalIconBitmap != null) {
                criticalIconBitmap = null;
            }
            if (decoIconBitmap != null) {
                decoIconBitmap = null;
            }
            if (gridBitmap != null) {
                gridBitmap = null;
            }

        }
        // Each bitmap is decoded, scaled by iconScale from its dp size, and measured in one step.
        // The small bubble is 50dp wide against 60dp for the large one, and both are 38dp tall.
        if (diverBitmap == null) {
            diverBitmap = BitmapFactory.decodeResource (getContext ().getResources (), R.drawable.diver_symbol);
            diverBitmap = Bitmap.createScaledBitmap (diverBitmap, DiveUtils.dpToPxScaled (getResources (), 30, iconScale), DiveUtils.dpToPxScaled (getResources (), 24, iconScale), true); //다이버 아이콘 크기 조절.
            this.diverHeight = diverBitmap.getHeight ();
            this.diverWidth = diverBitmap.getWidth ();
        }
        if (tipTopBitmap == null) {
            tipTopBitmap = BitmapFactory.decodeResource (getContext ().getResources (), R.drawable.tipmassage_top);
            tipTopBitmap = Bitmap.createScaledBitmap (tipTopBitmap, DiveUtils.dpToPxScaled (getResources (), 60, iconScale), DiveUtils.dpToPxScaled (getResources (), 38, iconScale), true);
            tipBottomBitmap = BitmapFactory.decodeResource (getContext ().getResources (), R.drawable.tipmassage_bottom);
            tipBottomBitmap = Bitmap.createScaledBitmap (tipBottomBitmap, DiveUtils.dpToPxScaled (getResources (), 60, iconScale), DiveUtils.dpToPxScaled (getResources (), 38, iconScale), true);
            this.tipHeight = tipTopBitmap.getHeight ();
            this.tipWidth = tipTopBitmap.getWidth ();
        }

        if (tipTopSmallBitmap == null) {
            tipTopSmallBitmap = BitmapFactory.decodeResource (getContext ().getResources (), R.drawable.tipmassage_top);
            tipTopSmallBitmap = Bitmap.createScaledBitmap (tipTopSmallBitmap, DiveUtils.dpToPxScaled (getResources (), 50, iconScale), DiveUtils.dpToPxScaled (getResources (), 38, iconScale), true);
            tipBottomSmallBitmap = BitmapFactory.decodeResource (getContext ().getResources (), R.drawable.tipmassage_bottom);
            tipBottomSmallBitmap = Bitmap.createScaledBitmap (tipBottomSmallBitmap, DiveUtils.dpToPxScaled (getResources (), 50, iconScale), DiveUtils.dpToPxScaled (getResources (), 38, iconScale), true);
            this.smallTipHeight = tipTopSmallBitmap.getHeight ();
            this.smallTipWidth = tipTopSmallBitmap.getWidth ();
        }

        if (slowIconBitmap == null) {
            slowIconBitmap = BitmapFactory.decodeResource (getContext ().getResources (), R.drawable.icon_notice_slow);
            slowIconBitmap = Bitmap.createScaledBitmap (slowIconBitmap, DiveUtils.dpToPxScaled (getResources (), 26, iconScale), DiveUtils.dpToPxScaled (getResources (), 22, iconScale), true);
            this.slowIconHeight = slowIconBitmap.getHeight ();
            this.slowIconWidth = slowIconBitmap.getWidth ();
        }
        if (criticalIconBitmap == null) {
            criticalIconBitmap = BitmapFactory.decodeResource (getContext ().getResources (), R.drawable.icon_notice_cdpth);
            criticalIconBitmap = Bitmap.createScaledBitmap (criticalIconBitmap, DiveUtils.dpToPxScaled (getResources (), 26, iconScale), DiveUtils.dpToPxScaled (getResources (), 22, iconScale), true);
            this.criticalDepthIconHeight = criticalIconBitmap.getHeight ();
            this.criticalDepthIconWidth = criticalIconBitmap.getWidth ();
        }
        if (decoIconBitmap == null) {
            decoIconBitmap = BitmapFactory.decodeResource (getContext ().getResources (), R.drawable.icon_notice_deco);
            decoIconBitmap = Bitmap.createScaledBitmap (decoIconBitmap, DiveUtils.dpToPxScaled (getResources (), 26, iconScale), DiveUtils.dpToPxScaled (getResources (), 22, iconScale), true);
            this.decoIconHeight = decoIconBitmap.getHeight ();
            this.decoIconWidth = decoIconBitmap.getWidth ();
        }
        if (paint == null) {
            paint = new Paint ();
            paint.setAntiAlias (true);
            paint.setStrokeWidth (7);
            paint.setTextAlign (Paint.Align.CENTER);
            paint.setTextSize (DiveUtils.dpToPxScaled (getResources (), 24, iconScale));
        }
        if (gridBitmap == null) {
            gridBitmap = BitmapFactory.decodeResource (getContext ().getResources (), R.drawable.log_graph_hori_grid);
            gridBitmap = Bitmap.createScaledBitmap (gridBitmap, DiveUtils.dpToPxScaled (getResources (), 360, iconScale), DiveUtils.dpToPxScaled (getResources (), 101, iconScale), true);
        }
        // Static, so constructing any instance resets the grid source rectangle for all of them.
        gridRect = new Rect (0, 0, gridBitmap.getWidth (), gridBitmap.getHeight ());

        int marginBottom = DiveUtils.dpToPxScaled (getResources (), 24, iconScale);

        // The folded strip is the diver height plus 2dp. A 24dp diver at scale 1 therefore gives
        // 26dp.
        this.minHeight = ((int) diverHeight) + DiveUtils.dpToPxScaled (getResources (), 2, iconScale);

        float basicTimeHeight = getResources ().getDimension (R.dimen.sp_18);

        // maxHeight is one line of 18sp text plus two bubble heights plus one and a half diver
        // heights. At scale 1 and density 1 this gives 18 + 76 + 12 + 24 = 130.
        maxHeight = (int) (basicTimeHeight * iconScale + (tipHeight * 2 + (diverHeight / 2) + diverHeight));

        fastUpIndices = new ArrayList<Integer> ();
        decoIndices = new ArrayList<Integer> ();
        criticalDepthIndices = new ArrayList<Integer> ();
    }

    /**
     * Grows the layout height from its current value to maxHeight, one layout pass per frame. The
     * folded flag is cleared only at the end, when the background is also restored.
     */
    public void animateUnfold() {
        foldDistance = (int) (maxHeight - getLayoutParams ().height);
        startHeight = getLayoutParams ().height;
        final DiveGraphView graph = this;
        Animation animation = new Animation () {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation (interpolatedTime, t);
                graph.getLayoutParams ().height = startHeight + (int) (foldDistance * interpolatedTime);
                graph.requestLayout ();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // A view already taller than maxHeight is set straight to maxHeight without animation, and
        // its folded flag is left unchanged.
        if (foldDistance < 0) {
            getLayoutParams ().height = getMaxHeight ();
            requestLayout ();
        } else {

            // The duration in ms equals the distance in dp, so 300px at density 3 takes 100 ms.
            animation.setDuration ((int) (foldDistance / (getContext ().getResources ().getDisplayMetrics ().density)));
            animation.setAnimationListener (new Animation.AnimationListener () {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    applyGraphFolded (DiveGraphView.this, false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation (animation);
        }
    }

    /**
     * Shrinks the layout height to minHeight at the same speed of one dp per ms, and marks the
     * view folded when it ends.
     */
    public void animateFold() {
        foldDistance = (int) (getLayoutParams ().height - minHeight);
        startHeight = getLayoutParams ().height;
        final DiveGraphView graph = this;
        Animation animation = new Animation () {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation (interpolatedTime, t);

                graph.getLayoutParams ().height = startHeight - (int) (foldDistance * interpolatedTime);
                graph.requestLayout ();
            }
        };
        animation.setDuration ((int) (foldDistance / (getContext ().getResources ().getDisplayMetrics ().density)));
        animation.setAnimationListener (new Animation.AnimationListener () {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                applyGraphFolded (DiveGraphView.this, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation (animation);
    }

    /**
     * Recomputes the scale, the sample pixel coordinates, the media ordinals and the outline from
     * diveData and the current graph size. An empty or null list clears graphPath so nothing is
     * drawn.
     */
    public final void buildGraph() {
        maxDepth = 0;
        maxElapsedTime = 0;
        surfaceIndex = -1;
        if (diveData == null || diveData.size () == 0) {
            graphPath = null;
            return;
        }
        for (int i = 0; i < diveData.size (); i++) {
            DiveDataObject object = diveData.get (i);
            if (object.getDepth () > maxDepth)
                maxDepth = object.getDepth ();

            if (object.getElapsedTime () > maxElapsedTime)
                maxElapsedTime = object.getElapsedTime ();

            // surfaceIndex marks the start of the final run of zero depths: the first zero after
            // any non-zero depth sets it, and a later non-zero depth resets it. For example,
            // depths 0, 5, 10, 0, 0 give 3, and a non-zero last sample gives the last index.
            if (object.getDepth () == 0 && surfaceIndex == -1)
                surfaceIndex = i;
            else if (object.getDepth () != 0)
                surfaceIndex = -1;
        }

        if (surfaceIndex == -1)
            surfaceIndex = diveData.size () - 1;

        Log.d ("TEST", "depthRatio=" + depthRatio);

        // For example, a 300px graph height with maxDepth 30 gives 10px per depth unit, so a depth
        // of 12 is drawn at y 120.
        depthRatio = graphHeightValue / maxDepth;
        timeRatio = graphWidthValue / maxElapsedTime;

        graphPath = new Path ();
        graphPath.reset ();
        graphPath.moveTo (0, 0);
        // A new array is built each time, so an old selectedIndex may no longer fit.
        // drawSelectedMarker checks the range before use.
        eventCoords = new float[diveData.size ()][4];

        ArrayList<Integer> mediaList = new ArrayList<> ();
        currentMaxDepth = 0;
        int mediaCount = 0;
        for (int i = 0; i < diveData.size (); i++) {
            eventCoords[i][0] = diveData.get (i).getElapsedTime () * timeRatio;
            eventCoords[i][1] = diveData.get (i).getDepth () * depthRatio;
            eventCoords[i][2] = diveData.get (i).getType ();
            if (currentMaxDepth < eventCoords[i][1])
                currentMaxDepth = eventCoords[i][1];
            graphPath.lineTo (eventCoords[i][0], eventCoords[i][1]);
            // Media entries get consecutive ordinals in time order, matching the positions in
            // mediaIndices.
            if (diveData.get (i).getType () == 3 || diveData.get (i).getType () == 4) {
                mediaList.add (i);
                eventCoords[i][3] = mediaCount;
                mediaCount++;
            }
            Log.d (TAG, "DDO Type : " + diveData.get (i).getType () + ", Depth : " + diveData.get (i).getDepth ());
        }

        Log.d ("MAXCURHEIGHT", "curMaxDepth=" + currentMaxDepth);
        mediaIndices = new int[mediaList.size ()];
        for (int i = 0; i < mediaList.size (); i++) {
            mediaIndices[i] = mediaList.get (i);
        }

        Log.d (TAG, "positionMyMediaSize = " + positionMyMedia.size () + "  eventCoor size=" + eventCoords.length + "  mediaLissize=" + mediaList.size ());

        // Closing at the right edge on the surface line lets the fill cover the whole area between
        // the surface and the profile.
        graphPath.lineTo (graphWidthValue, 0);

        // The grid covers the top four fifths of the graph height, so 300px gives 240px.
        clipRect = new Rect (0, 0, graphWidthValue, (int) (graphHeightValue * 4 / 5));
    }

    public final void drawSelectedMarker(Canvas canvas) {
        // -1 maps to the first sample and eventCoords.length to the last sample. Values outside -1
        // to length draw nothing.
        if (selectedIndex < -1 || selectedIndex > eventCoords.length || eventCoords.length == 0) {
            Log.e (TAG, "index out of range");
            return;
        }

        int index = selectedIndex;
        if (selectedIndex == -1)
            index = 0;
        else if (selectedIndex == eventCoords.length)
            index = diveData.size () - 1;

        paint.setColor (Color.WHITE);
        paint.setStyle (Paint.Style.FILL);

        // Centres the diver horizontally on the sample, with its vertical centre at the sample
        // depth. These coordinates are kept for the touch hit tests.
        diverX = diveData.get (index).getElapsedTime () * timeRatio - diverWidth / 2;
        diverY = ((diveData.get (index).getDepth () * depthRatio) - diverHeight / 2);
        Log.d (TAG, "ix=" + diverX + "  iy=" + diverY + "  depthRatio=" + depthRatio);
        canvas.drawBitmap (diverBitmap, diverX, diverY, paint);

        paint.setTextSize (getResources ().getDimension (R.dimen.sp_30) * iconScale);
        // Logs made by the user get no bubble, so tipX and tipY keep their last values.
        boolean itemsVisible = !userMadeLog;
        if (itemsVisible) {

            // Text shorter than 5 characters uses the small bubble: "9.5m" fits, but "12.3m" takes
            // the large one. The bubble sits above the diver. When there is less than one bubble
            // height of room above, the bottom variant goes below, with its text baseline at 11/14
            // of the bubble height.
            if (formatValue (index).length () < 5) {
                tipX = diverX - ((smallTipWidth - diverWidth) / 2);
                if (diverY < smallTipHeight) {
                    tipY = (diverY + smallTipHeight - diverHeight / 2);
                    canvas.drawBitmap (tipBottomSmallBitmap, tipX, tipY, paint);

                    canvas.drawText (formatValue (index), tipX + smallTipWidth / 2, tipY + (smallTipHeight / 14f * 11), paint);
                } else {
                    tipY = diverY - smallTipHeight;
                    canvas.drawBitmap (tipTopSmallBitmap, tipX, tipY, paint);
                    // The upper bubble's text is hidden while folded; only the bubble image
                    // remains.
                    if (!graphFolded)
                        canvas.drawText (formatValue (index), tipX + smallTipWidth / 2, tipY + smallTipHeight / 2, paint);
                }
            } else {
                tipX = diverX - ((tipWidth - diverWidth) / 2);
                if (diverY < tipHeight) {
                    tipY = (diverY + tipHeight - diverHeight / 2);

                    canvas.drawBitmap (tipBottomBitmap, tipX, tipY, paint);
                    canvas.drawText (formatValue (index), tipX + tipWidth / 2, tipY + (tipHeight / 14 * 11), paint);
                } else {
                    tipY = diverY - tipHeight;
                    canvas.drawBitmap (tipTopBitmap, tipX, tipY, paint);
                    if (!graphFolded)
                        canvas.drawText (formatValue (index), tipX + tipWidth / 2, tipY + tipHeight / 2, paint);
                }
            }
        }
    }

    /**
     * Depth is shown with one decimal place in metres, or divided by 0.3048 metres per foot, so 10
     * becomes "32.8ft". Temperature is truncated to a whole °C in either unit system. Time is
     * elapsed time divided by 60 and truncated, so 754 gives "12min". Any other displayMode
     * returns null.
     */
    public final String formatValue(int index) {
        if (displayMode == 0) {
            if (metric)
                return String.format (Locale.ENGLISH, "%.1fm", diveData.get (index).getDepth ());
            else
                return String.format (Locale.ENGLISH, "%.1fft", diveData.get (index).getDepth () / 0.3048f);
        } else if (displayMode == 1) {
            return ((int) diveData.get (index).getTemperature ()) + "°C";
        } else if (displayMode == 2) {
            return ((int) (diveData.get (index).getElapsedTime () / 60)) + "min";
        }

        return null;
    }

    public void setScrollToFirst(boolean toFirst) {

    }

}
