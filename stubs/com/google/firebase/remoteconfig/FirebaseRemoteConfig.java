// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config, not served
// here). There is no config server: values are the defaults the app gives with setDefaults(xml),
// an XML resource <defaultsMap><entry><key/><value/></entry>...</defaultsMap>; fetch() succeeds
// with no server values, so activateFetched() has nothing to activate. There is one instance per
// FirebaseApp (a new Application, as in a new Robolectric test, gets a new one).
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    @NonNull
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    /**
     * The settings are kept but nothing here reads them, so developer mode changes nothing,
     * whereas the library uses it to allow frequent fetches.
     */
    public void setConfigSettings(@NonNull FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null && value != null) parsed.put(key, value);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            android.util.Log.w("FirebaseRemoteConfig", "Could not read the defaults resource", e);
            return;
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(parsed);
    }

    @NonNull
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // The cache expiration argument is ignored and no request is made: the task is already
        // complete when returned, unlike the library's, which completes after a network fetch.
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        return false;
    }

    @NonNull
    public String getString(@NonNull String key) {
        String value = defaults.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }
}
