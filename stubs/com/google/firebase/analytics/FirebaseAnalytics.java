// Stands in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, not served
// here): records the events and user properties it is given, for a test to read through the
// static getLoggedEvents() and getUserProperties() (stand-in additions). There is one instance per
// Application (a new Application, as in a new Robolectric test, starts with no records).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context applicationContext;
    private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @NonNull
    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new FirebaseAnalytics(applicationContext);
        }
        return instance;
    }

    public synchronized void logEvent(@NonNull String name, @Nullable Bundle params) {
        loggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
    }

    public synchronized void setUserProperty(@NonNull String name, @Nullable String value) {
        // A null value is kept as an entry; Firebase removes the property instead.
        userProperties.put(name, value);
    }

    /** The events logged so far, oldest first: name and a copy of the parameters. */
    public static synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        if (instance == null) return new ArrayList<>();
        synchronized (instance) {
            return new ArrayList<>(instance.loggedEvents);
        }
    }

    /** The user properties set so far. */
    public static synchronized Map<String, String> getUserProperties() {
        if (instance == null) return new HashMap<>();
        synchronized (instance) {
            return new HashMap<>(instance.userProperties);
        }
    }
}
