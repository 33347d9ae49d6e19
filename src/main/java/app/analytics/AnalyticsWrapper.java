/*
 * Keeps one Firebase Analytics parameter Bundle per event name and sends it on request. bundleFor
 * creates a bundle on first use, stamps the OS and starts a diving-status lookup that writes into
 * the same bundle when the database answers. recordStayTime adds per-slot durations inside the
 * bundle, and logEvent passes it to FirebaseAnalytics. State is shared through the bundles map and
 * the single instance from getInstance, so bundles should be filled through bundleFor before
 * logEvent is called.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import app.cloud.DbPaths;
import app.cloud.FirebaseHelper;

import com.vallerix.divecomputer.DiveroidApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.HashMap;

public class AnalyticsWrapper {

    /**
     * Maps an event name to its parameters; bundleFor adds entries, so later calls for the same
     * event keep adding to one bundle.
     */
    public HashMap<String, Bundle> bundles = new HashMap<>();
    public FirebaseAnalytics firebaseAnalytics;
    public static AnalyticsWrapper instance;
    public long screenStartTime;
    /**
     * Whole minutes since the last dive, taken from the latest database reply and shared by all
     * events.
     */
    public long minutesSinceDive;
    public AnalyticsWrapper(Context context){
        new HashMap<>();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Returns the shared instance, creating it on the first call that has a context. A null
     * context falls back to the application's current context; if both are null before creation,
     * the result is null.
     */
    public static AnalyticsWrapper getInstance(Context context) {
        if (context == null && DiveroidApplication.Companion.getInstance().getCurrentContext() != null) {
            context = DiveroidApplication.Companion.getInstance().getCurrentContext();
        }
        if(context != null && instance == null){
            instance = new AnalyticsWrapper(context);
        }
        return instance;
    }

    public Bundle bundleFor(String event_name) {
        // The bundle is put in the map before addOsInfo and fetchDivingStatus run, because both
        // look it up again. addOsInfo reads the map directly, and fetchDivingStatus calls
        // bundleFor, which then finds the key instead of recursing.
        if(!bundles.containsKey(event_name)) {
            bundles.put(event_name, new Bundle());
            addOsInfo(event_name);
            fetchDivingStatus(event_name);
        }
        return bundles.get(event_name);
    }

    public final void fetchDivingStatus(final String event_name){

          // Without a signed-in user no database lookup is made, and the status is set at once.
          if (FirebaseAuth.getInstance().getCurrentUser() == null) {
              bundleFor(event_name).putString("DIVING_STATUS", "OFFLine DIVING");
            return;
        }
        FirebaseHelper.getInstance().addValueListener(DbPaths.LAST_DIVE_TIME, new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot snapshot) {
                String[] DIVING_STATUS = {"IN_HELF_AFTER_DIVING", "IN_HOUR_AFTER_DIVING", "IN_2HOUR_AFTER_DIVING", "IN_DAY_AFTER_DIVING", "IN_WEEK_AFTER_DIVING", "LONG_TIME_NO_SEE", "ERROR_LOAD"};
                if (snapshot.exists()) {
                    // Milliseconds since the stored last-dive time, integer-divided into minutes.
                    // For example, a dive 45.9 minutes ago gives 45, which fails the under-30
                    // test, passes the under-60 test and picks IN_HOUR_AFTER_DIVING.
                    minutesSinceDive = (System.currentTimeMillis() - ((Long) snapshot.getValue())) / 60000;
                    String divingStatus;
                    // Bands are checked from shortest up, so each status covers from the previous
                    // bound to its own: 30, 60, 120, 1440 (one day) and 10080 (one week) minutes.
                    // Anything older gets DIVING_STATUS[5].
                    if (minutesSinceDive < 30L) {
                        divingStatus = DIVING_STATUS[0];
                    } else if (minutesSinceDive < 60L) {
                        divingStatus = DIVING_STATUS[1];
                    } else if (minutesSinceDive < 120L) {
                        divingStatus = DIVING_STATUS[2];
                    } else if (minutesSinceDive < 1440L) {
                        divingStatus = DIVING_STATUS[3];
                    } else if (minutesSinceDive < 10080L) {
                        divingStatus = DIVING_STATUS[4];
                    } else {
                        divingStatus = DIVING_STATUS[5];
                    }
                    bundleFor(event_name).putString("DIVING_STATUS", divingStatus);
                } else {
                    bundleFor(event_name).putString("DIVING_STATUS", "None Diving");
                }
            }

            @Override
            public void onError(DatabaseError connectionError) {
                bundleFor(event_name).putString("DIVING_STATUS", "Error get Status");
            }
        }, true);
    }

    public final void addOsInfo(String event_name) {
        // add OS info
        bundles.get(event_name).putString("OS", "Android");
    }

    /**
     * Sends the event's bundle when forceSend is true or the bundle's isNeedToSendEvent flag is
     * set; a missing flag reads as false. isAlreadySend is marked whether or not the event was
     * sent, and an unknown key does nothing.
     */
    public void logEvent(final String key, boolean forceSend) {
        if (bundles.containsKey(key)) {
            if ( forceSend || bundles.get(key).getBoolean("isNeedToSendEvent")) {
                firebaseAnalytics.logEvent(key, bundles.get(key));
            }
            bundles.get(key).putBoolean("isAlreadySend",true);
        }
    }


    // Stay time statics
    public void markScreenStart(){
        // Only stores the start time; recordStayTime keeps its own timestamp and does not read
        // this.
        screenStartTime = System.currentTimeMillis();
    }

    //stay time
    public void recordStayTime(String event_name, int dataIndex) {
        Bundle bundle;
        bundle = bundleFor(event_name);
        if(!bundle.containsKey("loggingFragmentStayTime")){
            // Ten accumulator slots, indices 0 to 9, plus a final slot holding the last update
            // time. That slot is seeded with now, so the first call adds about zero.
            long[] tmp = {0,0,0,0,0,0,0,0,0,0, System.currentTimeMillis()};
            bundle.putLongArray("loggingFragmentStayTime", tmp);
        }
        long[] stayTime = bundle.getLongArray("loggingFragmentStayTime");
        // -1 selects slot 9, the last accumulator. Other indices must be 0 to 9, because slot 10
        // is the timestamp.
        if(dataIndex == -1) {
            dataIndex = stayTime.length - 2;
        }
        // the last slot holds the time of the previous update
        long currentTime = System.currentTimeMillis();
        // Example: if the previous update was at 10,000 ms and now is 13,500 ms, 3,500 ms is added
        // to the chosen slot and the timestamp becomes 13,500. Each interval is therefore counted
        // once.
        stayTime[dataIndex] += currentTime - stayTime[stayTime.length - 1];
        stayTime[stayTime.length - 1] = currentTime;
    }
}
