// Stand-in for the Android support library's android.support.v4.view.ViewCompat (not served
// here), as daimajia SwipeLayout 1.2.0 calls it: the platform's View methods.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    private ViewCompat() {
    }
}
