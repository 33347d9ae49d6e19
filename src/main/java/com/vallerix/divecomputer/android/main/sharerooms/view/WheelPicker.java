/*
 * The view is measured five rows tall, and each row is twice the selected text size. Each item is
 * drawn offset from the vertical centre by its distance from the selected index, so the selection
 * stays in the middle row. A gesture snapshots its starting point and selection on ACTION_DOWN.
 * Each later event turns the offset from that start into a row offset, which select clamps. select
 * notifies only when the index really changes.
 */
package com.vallerix.divecomputer.android.main.sharerooms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.vallerix.divecomputer.android.main.sharerooms.object.DayGroupObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the selected item sits in the middle row with its neighbours
 * above and below. New data reports the selected item through onItemSelected, and dragging moves
 * the selection one row per item height and reports it; tapping the middle row reports
 * onItemClicked, tapping another row selects it.
 * DayGroupObject items are labelled by getDateRepresent(), other items by toString().
 */
public class WheelPicker extends View implements IWheelPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);

        void onItemClicked(WheelPicker picker, Object data, int position);
    }

    /**
     * Only used to size the measured height; onDraw is not limited to this many rows.
     */
    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Object> data = new ArrayList<>();
    private OnItemSelectedListener listener;
    /**
     * Within 0 to size-1 while there is data, and 0 when the list is empty.
     */
    private int selected;
    /**
     * These three hold the gesture start, so each move is measured from ACTION_DOWN rather than
     * from the previous move; dragged stays true for the rest of the gesture once set.
     */
    private float downY;
    private int downSelected;
    private boolean dragged;
    private final int touchSlop;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text sizes are in dp and become pixels here: at density 2 they are 32 and 36 px.
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.GRAY);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(18 * density);
        selectedPaint.setColor(Color.BLACK);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The items are copied into the view's own list. The selection is then clamped: selected 7
     * with 3 new items becomes 2, and an empty list gives 0. The listener is told of the selection
     * on every call with data, even when the index is unchanged.
     */
    public void setData(List data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        if (selected >= this.data.size()) {
            selected = Math.max(0, this.data.size() - 1);
        }
        requestLayout();
        invalidate();
        if (listener != null && !this.data.isEmpty()) {
            listener.onItemSelected(this, this.data.get(selected), selected);
        }
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    /**
     * Out-of-range positions are ignored, and unlike select this never calls the listener.
     */
    public void setSelectedItemPosition(int position) {
        if (position >= 0 && position < data.size()) {
            selected = position;
            invalidate();
        }
    }

    private String labelOf(Object item) {
        if (item instanceof DayGroupObject) {
            return ((DayGroupObject) item).getDateRepresent();
        }
        return String.valueOf(item);
    }

    /**
     * Twice the 18 dp selected text size, so 36 dp per row (72 px at density 2).
     */
    private float rowHeight() {
        return selectedPaint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 72 px rows this asks for 360 px plus padding; resolveSize lets an exact or at-most
        // parent spec override it.
        int height = (int) (rowHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float row = rowHeight();
        for (int i = 0; i < data.size(); i++) {
            // For a 360 px view with selected 4 and 72 px rows, item 2 sits at 180 - 2 * 72 = 36.
            float y = centerY + (i - selected) * row;
            // Items more than a row outside the view are skipped; rows cut by the edges are still
            // drawn.
            if (y < -row || y > getHeight() + row) {
                continue;
            }
            Paint paint = i == selected ? selectedPaint : textPaint;
            String label = labelOf(data.get(i));
            // Ascent is negative, so shifting by -(descent + ascent) / 2 centres the text
            // vertically on y rather than putting its baseline there.
            canvas.drawText(label == null ? "" : label, centerX, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    private void select(int position) {
        // The max is applied last, so an empty list would give 0; touch handling returns early on
        // empty data before reaching here.
        position = Math.max(0, Math.min(data.size() - 1, position));
        if (position != selected) {
            selected = position;
            invalidate();
            if (listener != null) {
                listener.onItemSelected(this, data.get(selected), selected);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to other views while there is nothing to pick.
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downSelected = selected;
                dragged = false;
                // Keeps a scrolling parent from taking over vertical drags meant for the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    // Dragging down moves the selection up: dy 100 px with 72 px rows rounds 1.39
                    // to 1, giving downSelected - 1.
                    select(downSelected - Math.round(dy / rowHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A tap at y 300 in a 360 px view is (300 - 180) / 72 = 1.67 rows below
                    // centre, rounded to 2, so it selects selected + 2.
                    int row = Math.round((event.getY() - getHeight() / 2f) / rowHeight());
                    if (row == 0) {
                        // Runs View's click handling, such as accessibility events and any
                        // OnClickListener, before the picker's own click callback.
                        performClick();
                        if (listener != null) {
                            listener.onItemClicked(this, data.get(selected), selected);
                        }
                    } else {
                        select(selected + row);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
