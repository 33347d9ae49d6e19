// Stands in for io.fabric.sdk.android.Fabric (Fabric, not served here): keeps the kits it is started
// with, so that each kit can be found again by its class. A new Application (as in a new
// Robolectric test) starts it again with the kits it gives.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    private static Fabric singleton;

    private final Context context;
    private final Map<Class<? extends Kit>, Kit> kits = new HashMap<>();

    private Fabric(Context context) {
        this.context = context;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // Restarts for a new application context; Fabric ignores all calls after its first.
        if (singleton == null || singleton.context != context.getApplicationContext()) {
            Fabric fabric = new Fabric(context.getApplicationContext());
            for (Kit kit : kits) {
                fabric.add(kit);
            }
            singleton = fabric;
        }
        return singleton;
    }

    private void add(Kit kit) {
        kits.put(kit.getClass(), kit);
        if (kit instanceof KitGroup) {
            for (Kit child : ((KitGroup) kit).getKits()) add(child);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Kit> T getKit(Class<T> cls) {
        if (singleton == null) throw new IllegalStateException("Must Initialize Fabric before using singleton()");
        return (T) singleton.kits.get(cls);
    }
}
