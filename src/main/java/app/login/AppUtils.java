/*
 * Static helpers for a process-wide elapsed-time clock, network and Wi-Fi checks, a
 * running-service lookup, and time and temperature conversion.
 */
package app.login;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.TimeZone;

public class AppUtils {

    public static long startTime;
    public static boolean started;
    /**
     * The first call starts the clock and returns 0; later calls return seconds since then, so
     * 1500 ms gives 1.5. It is synchronized so two first calls can't both set the start time.
     */
    public static synchronized float elapsedSeconds() {
        if (!started) {
            started = true;
            startTime = System.currentTimeMillis();
            return 0;
        } else return (float) ( ((double) (System.currentTimeMillis() - startTime)) /1000);
    }

    public static boolean isWifiConnected(Context context) {
        int wifiCon = 0;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if(netInfo == null) {
            return false;
        }
        else {
            // True only when the active network is connected and is Wi-Fi; a connected mobile
            // network gives false.
            if (netInfo.isConnected()) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) wifiCon = 1;
            }
            return (wifiCon == 1);
        }

    }


    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Services are matched by full class name.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // adds the default timezone's offset to a timestamp in ms
    public static long withTimezoneOffset(long ms) {
        // The offset is taken at that instant, so daylight saving is included; an offset of plus
        // nine hours adds 32,400,000 ms.
        return ms + TimeZone.getDefault().getOffset(ms);
    }

    // degrees celsius to fahrenheit
    public static float toFahrenheit(float celsius) {
        // For example, 20 °C gives 68 °F and 100 °C gives 212 °F.
        return 1.8f * celsius + 32;
    }
}
