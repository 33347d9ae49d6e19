/*
 * Drives a left-swipe-to-reveal delete button on RecyclerView rows through ItemTouchHelper,
 * without moves or dismissal. onChildDraw clamps the drawn offset to 600 px, remembers the swiped
 * holder and paints a red DELETE box over the row's right 580 px; when another row starts swiping,
 * the previous one is snapped back and the next direction query is suppressed. attachTouchListener
 * installs a RecyclerView touch listener that, after a release at least 600 px out, treats a press
 * and release inside the box as a delete tap and calls processDelete, which only shows a toast.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeController extends ItemTouchHelper.Callback {

    public static class SwipeControllerActions {
    }

    public boolean swipeEnded;
    public ButtonsState buttonsState;
    /**
     * Overshoot beyond the 600 px cap, copied into lastSwipeX on the next ACTION_DOWN so a new
     * drag continues from the open position.
     */
    public float currentSwipeX;
    /**
     * Subtracted from the raw dX to get the drawn offset.
     */
    public float lastSwipeX;
    /**
     * Hit area of the last drawn delete box, used by the touch listener.
     */
    public RectF deleteButtonRect;
    public RecyclerView.ViewHolder swipedViewHolder;
    /**
     * Set when a different row begins swiping and consumed by the next convertToAbsoluteDirection
     * call.
     */
    public boolean suppressDirection;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Left swipes only, and no drag.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Returning 0 once yields no swipe direction for that query; normal behaviour then
        // resumes.
        if (suppressDirection) {
            suppressDirection = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * Left empty, so a completed swipe triggers nothing here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Another row was open: draw it back at offset 0, clear its view and reset all swipe
        // state.
        if ((swipedViewHolder != null) && (swipedViewHolder != viewHolder)) {
            super.onChildDraw(c, recyclerView, swipedViewHolder, 0, dY, 0, true);
            clearView(recyclerView, swipedViewHolder);
            buttonsState = ButtonsState.GONE;
            currentSwipeX = 0;
            lastSwipeX = 0;
            swipeEnded = false;
            suppressDirection = true;
        }

        swipedViewHolder = viewHolder;

        // A dX of 0 means the row is at rest, so both offsets reset.
        if (dX == 0) {
            currentSwipeX = 0;
            lastSwipeX = 0;
        } else if (dX <= -swipedViewHolder.itemView.getWidth()) {
            // Past the full item width the base moves so the drawn offset stays at -600; with
            // width 1080 the base becomes -480 and dX -1080 draws at -600.
            lastSwipeX = 0 - swipedViewHolder.itemView.getWidth() + 600;
        }

        float offsetDx = dX - lastSwipeX;
        // Example: dX -800 with lastSwipeX 0 gives -800, so -200 is kept in currentSwipeX and the
        // row is drawn at -600.
        if (offsetDx <= -600) {
            currentSwipeX = offsetDx + 600;
            offsetDx = -600;
        }

        // Rightward offsets are clamped to 0, so the row never moves right of its place.
        if (offsetDx >= 0) {
            offsetDx = 0;
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // With buttons active, the row only resets once the offset reaches 0; the listener is
            // reinstalled and the state cleared.
            if (buttonsState == ButtonsState.ACTIVE) {
                if (offsetDx == 0) {
                    attachTouchListener(c, recyclerView, viewHolder, offsetDx, dY, actionState, isCurrentlyActive);
                    swipeEnded = false;
                    swipedViewHolder = null;
                    buttonsState = ButtonsState.GONE;
                }
            } else {
                attachTouchListener(c, recyclerView, viewHolder, offsetDx, dY, actionState, isCurrentlyActive);
                super.onChildDraw(c, recyclerView, viewHolder, offsetDx, dY, actionState, isCurrentlyActive);
            }
        }

        super.onChildDraw(c, recyclerView, viewHolder, offsetDx, dY, actionState, isCurrentlyActive);
        // The box is drawn after the row so it sits on top.
        drawDeleteButton(c);
    }

    public void drawDeleteButton(Canvas c) {
        if (swipedViewHolder == null)
            return;

        View view = swipedViewHolder.itemView;
        Paint p = new Paint();
        // The box spans the rightmost 580 px of the row at full height with corner radius 16; the
        // text at size 60 is centred horizontally with its baseline 30 px below the centre.
        RectF rect = new RectF(view.getRight() - 580, view.getTop(), view.getRight(), view.getBottom());
        p.setColor(Color.RED);
        c.drawRoundRect(rect, 16, 16, p);
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextSize(60);
        String deleteStr = "DELETE";
        float textWidth = p.measureText(deleteStr);
        c.drawText(deleteStr, rect.centerX() - textWidth / 2, rect.centerY() + 30, p);
        // Stored for hit testing in the touch listener.
        deleteButtonRect = rect;
    }

    public final void attachTouchListener(final Canvas c, RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        // setOnTouchListener holds a single listener, so each call replaces the previous one and
        // dX is the value captured at this call.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            ButtonType pressedButton;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastSwipeX = currentSwipeX;
                }

                swipeEnded = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                // A release or cancel after the captured offset reached -600 activates the button.
                if ((swipeEnded) && (dX <= -600))
                    buttonsState = ButtonsState.ACTIVE;
                if (buttonsState == ButtonsState.ACTIVE) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastSwipeX = currentSwipeX;
                        if (deleteButtonRect.contains(event.getX(), event.getY()))
                            pressedButton = ButtonType.DELETE;
                        else
                            pressedButton = ButtonType.NONE;
                        // Returning true consumes a press that lands on the box.
                        return pressedButton != ButtonType.NONE;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ButtonType type = null;
                        if (deleteButtonRect.contains(event.getX(), event.getY()))
                            type = ButtonType.DELETE;
                        else
                            type = ButtonType.NONE;
                        // Delete fires only when both press and release land inside the box.
                        if ((pressedButton == type) && (pressedButton != ButtonType.NONE)) {
                            switch (pressedButton) {
                                case DELETE:
                                    processDelete();
                                    break;
                            }

                            swipeEnded = false;
                            buttonsState = ButtonsState.GONE;
                            swipedViewHolder = null;

                            // Reattaches a fresh listener, which starts with no pressed button.
                            attachTouchListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        }
                    }
                }
                // Other events pass through to the RecyclerView.
                return false;
            }
        });
    }

    /**
     * Only shows a DELETE toast for the swiped row; nothing is removed.
     */
    private void processDelete() {
        if (swipedViewHolder != null)
            Toast.makeText(swipedViewHolder.itemView.getContext(), "DELETE", Toast.LENGTH_LONG).show();
    }
}
