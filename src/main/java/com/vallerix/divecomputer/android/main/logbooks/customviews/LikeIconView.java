/*
 * A Lottie animation used as a two-state toggle: checked shows the end frame (progress 1) and
 * unchecked shows the start frame (progress 0).
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class LikeIconView extends LottieAnimationView {
    public boolean checked = false;

    public LikeIconView(Context context) {
        super(context);
    }

    public LikeIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Jumps straight to the end or start frame without playing.
     */
    public void setCheckState(boolean checked) {
        this.checked = checked;
        if (checked) {
            setProgress(1.0f);
        } else {
            setProgress(0.0f);
        }
    }

    /**
     * Plays forward at double speed to check and backward at double speed to uncheck, then returns
     * the new state.
     */
    public boolean toggle(){
        checked = !checked;
        if (checked) {
            setSpeed(2.0f);
            playAnimation();
        } else {
            setSpeed(-2.0f);
            float currentProgress = getProgress();
            // The current progress is first raised to at least 0.6, then subtracted from 1: a
            // current of 0.3 becomes 1 - 0.6 = 0.4, and a current of 1.0 becomes 0.
            setProgress(1.0f - (currentProgress < 0.6f? 0.6f : currentProgress));
            playAnimation();
        }

        return checked;
    }



}
