// Stand-in for the Android support library's android.support.v4.view.GravityCompat (not served
// here), as daimajia SwipeLayout 1.2.0 calls it: the platform's Gravity.
package android.support.v4.view;

import android.view.Gravity;

public final class GravityCompat {
    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return Gravity.getAbsoluteGravity(gravity, layoutDirection);
    }

    private GravityCompat() {
    }
}
