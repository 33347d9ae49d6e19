// Stands in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics, not served here). Nothing
// is sent anywhere: it keeps what it is told (log lines, logged exceptions, keys, user e-mail) in
// this process, for a test to read through getLogs(), getLoggedExceptions(), getKeys() and
// getUserEmail() (stand-in additions), e.g. Crashlytics.getInstance().core.getLogs().
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit<Void> {
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private final Map<String, String> keys = new HashMap<>();
    private String userEmail;

    /** The delay, listener and disabled flag only concern crash uploads, which this stand-in has none of. */
    public CrashlyticsCore(float delay, CrashlyticsListener listener, boolean disabled) {
    }

    public synchronized void log(String msg) {
        logs.add(msg);
    }

    public synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void setLong(String key, long value) {
        keys.put(key, Long.toString(value));
    }

    public synchronized void setUserEmail(String email) {
        userEmail = email;
    }

    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(exceptions);
    }

    public synchronized Map<String, String> getKeys() {
        return new HashMap<>(keys);
    }

    public synchronized String getUserEmail() {
        return userEmail;
    }
}
