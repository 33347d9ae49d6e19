// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout.SwipeRevealLayout, chthai64),
// which is not served here. Holds two children like the library: the first is the secondary view
// (the buttons behind), the second the main view. A horizontal drag to the left slides the main
// view aside and reveals the secondary view at the right edge; released past half it stays open,
// otherwise it closes. Only the members the app calls, plus the state listener ViewBinderHelper uses.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {

    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private static final int ANIMATION_MS = 200;

    private boolean opened;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    private final int touchSlop;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes go only to super; the library reads its drag edge, mode and fling velocity
     * from them, so this stub always reveals at the right edge with the main view sliding over a
     * fixed secondary view.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    private View secondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View mainView() {
        return getChildCount() > 1 ? getChildAt(1) : (getChildCount() > 0 ? getChildAt(0) : null);
    }

    private int revealWidth() {
        View secondary = secondaryView();
        return secondary == null ? 0 : secondary.getMeasuredWidth();
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        return !opened;
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    private void moveTo(boolean open, boolean animation) {
        View main = mainView();
        boolean changed = opened != open;
        opened = open;
        if (main != null) {
            float target = open ? -revealWidth() : 0f;
            main.animate().cancel();
            if (animation) {
                main.animate().translationX(target).setDuration(ANIMATION_MS).start();
            } else {
                main.setTranslationX(target);
            }
        }
        if (changed && stateListener != null) {
            stateListener.onStateChanged(this, open);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View main = mainView();
        if (main != null) {
            measureChild(main, widthMeasureSpec, heightMeasureSpec);
            width = main.getMeasuredWidth();
            height = main.getMeasuredHeight();
        }
        View secondary = secondaryView();
        if (secondary != null) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = secondary.getLayoutParams();
            int childWidth = lp != null && lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
            secondary.measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View secondary = secondaryView();
        if (secondary != null) {
            secondary.layout(width - secondary.getMeasuredWidth(), 0, width, height);
        }
        View main = mainView();
        if (main != null) {
            main.layout(0, 0, width, height);
            main.setTranslationX(opened ? -revealWidth() : 0f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                View main = mainView();
                startOffset = main == null ? 0f : main.getTranslationX();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View main = mainView();
        if (main == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = main.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                float offset = startOffset + ev.getX() - downX;
                offset = Math.max(-revealWidth(), Math.min(0f, offset));
                main.setTranslationX(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // On release only the distance counts: with a reveal width of 200, a
                    // translation of -120 gives 120 > 100 and the layout opens. The library also
                    // opens or closes on a fast fling, but this stub ignores the speed.
                    moveTo(-main.getTranslationX() > revealWidth() / 2f, true);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
