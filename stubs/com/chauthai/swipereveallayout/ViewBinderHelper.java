// Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout, chthai64),
// which is not served here. Keeps the open/closed state of each SwipeRevealLayout by the id it is
// bound with, so a recycled row shows the state of the item it now shows; with open-only-one set,
// opening one layout closes the others.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(final SwipeRevealLayout layout, final String id) {
        // a recycled layout no longer shows the item it was bound to before
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setStateListener(null);
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout changed, boolean opened) {
                if (!opened) {
                    openIds.remove(id);
                    return;
                }
                if (openOnlyOne) {
                    for (String other : new HashSet<>(openIds)) {
                        SwipeRevealLayout otherLayout = layouts.get(other);
                        openIds.remove(other);
                        if (otherLayout != null && otherLayout != changed) {
                            otherLayout.close(true);
                        }
                    }
                }
                openIds.add(id);
            }
        });
    }
}
