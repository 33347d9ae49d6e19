/*
 * A FrameLayout that sees touch events before its children and turns quick horizontal flicks into
 * swipe callbacks on an ImgControl; with no ImgControl set, it acts as a plain FrameLayout. A down
 * event records the start point and time. Moves refresh the reference point at most every 300 ms.
 * On up, the speed since that reference point decides between a swipe and a release. A second
 * finger marks the gesture as multi-touch, which blocks swipes until the next up. Whenever an
 * ImgControl is set, highTouchChild must be set before a down arrives, because its top is read
 * there.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ImgFrameLayout extends FrameLayout {

    /**
     * downX/downY mark where the gesture began and decide swipe direction; lastX/lastY with
     * lastEventTime are the reference point for the speed check.
     */
    public float downX, downY, lastX, lastY;
    public ImgControl imgControl;
    public boolean multiTouch = false;
    public Context context;
    public long lastEventTime;

    public ImgFrameLayout(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public ImgFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ImgFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Divides pixels by densityDpi/160 (DENSITY_DEFAULT): 90 px at 480 dpi is 90 / 3 = 30 dp.
     */
    public float toDp(float pixelSize){
        int resId = DisplayMetrics.DENSITY_DEFAULT;
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        return pixelSize / (float)(densityDpi / (float)resId);
    }

    /**
     * consumeTouch is asked first on down and on up. Returning true ends handling of that event,
     * including dispatch to children.
     */
    public static abstract class ImgControl {
        public abstract void onSwipeRight();
        public abstract boolean consumeTouch(MotionEvent event);
        public abstract void onSwipeLeft();
        public abstract void onRelease();
    }

    public void setImgControl(ImgControl imgControl
    ) {
        this.imgControl = imgControl;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(imgControl == null){
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN :
                downX = ev.getX();
                downY = ev.getY();

                lastX = downX;
                lastY = downY;
                lastEventTime = ev.getDownTime();

                // Only a down above the top of highTouchChild is offered to consumeTouch; lower
                // touches always reach the children.
                if(ev.getY() < highTouchChild.getTop() && imgControl.consumeTouch(ev)){
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP :
                // Asked before the speed test, so a consumed up neither swipes nor releases.
                if(imgControl.consumeTouch(ev)) {
                    return true;
                }

                Log.d("SPEEDCHECK", "Speed is " +  0.12 + " < " + (Math.sqrt(toDp(ev.getX() - lastX) * toDp(ev.getX() - lastX) +
                        toDp(ev.getY() - lastY) * toDp(ev.getY() - lastY)) / (ev.getEventTime() - lastEventTime)));

                // Speed in dp per millisecond from the reference point to the lift point, and
                // above 0.12 counts as a flick. 60 dp over 200 ms is 0.3, a flick; 12 dp over 200
                // ms is 0.06, a release.
                if(Math.sqrt(toDp(ev.getX() - lastX) * toDp(ev.getX() - lastX) +
                        toDp(ev.getY() - lastY) * toDp(ev.getY() - lastY))
                        / (ev.getEventTime() - lastEventTime) > 0.12){
                    // Direction is measured from the gesture's start, not the reference point. If
                    // x equals downX, or multiTouch is set, neither callback fires, onRelease is
                    // not called, and the event goes on to the children.
                    if(!multiTouch && imgControl != null) {
                        if (ev.getX() < downX) {
                            imgControl.onSwipeLeft();
                            multiTouch = false;
                            // A swipe returns true, so the children never see this up.
                            return true;
                        } else if (ev.getX() > downX) {
                            imgControl.onSwipeRight();
                            multiTouch = false;
                            return true;
                        }
                    }
                } else {
                    imgControl.onRelease();
                }

                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Set when a second pointer goes down and cleared at the next up.
                multiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The reference point advances only after 300 ms, so the speed at lift covers
                // recent movement rather than the whole gesture.
                if(ev.getEventTime() - lastEventTime > 300) {
                    lastX = ev.getX();
                    lastY = ev.getY();
                    lastEventTime = ev.getEventTime();
                }
                break;
        }

        Log.d("ImgFrameLayout", "downX=" + ev.getX() + " downY=" + ev.getY());
        return super.dispatchTouchEvent(ev);
    }

    public View highTouchChild;
    public void setHighTouchChild(View view){
        this.highTouchChild = view;
    }


}
