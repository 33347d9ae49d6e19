/*
 * Scroller that ignores the requested duration in both startScroll overloads and always uses the
 * duration field, 5000 ms unless changed.
 */
package app.login;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    public int duration = 5000 /*milliseconds*/;
    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int d) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
