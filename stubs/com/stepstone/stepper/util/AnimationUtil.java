// Stand-in for stepstone android-material-stepper (com.stepstone.stepper.util.AnimationUtil, 3.x
// package path): shows or hides a view with a short fade.
package com.stepstone.stepper.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimationUtil {

    private static final int ALPHA_ANIMATION_DURATION = 300;

    private AnimationUtil() {
    }

    /** Fades the view to the given visibility (VISIBLE, INVISIBLE or GONE); without animation it is set at once. */
    public static void fadeViewVisibility(final View view, final int visibility, boolean animate) {
        view.animate().cancel();
        if (!animate) {
            view.setAlpha(1f);
            view.setVisibility(visibility);
            return;
        }
        if (visibility == View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(ALPHA_ANIMATION_DURATION).setListener(null);
        } else {
            view.animate().alpha(0f).setDuration(ALPHA_ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                    view.setAlpha(1f);
                }
            });
        }
    }
}
