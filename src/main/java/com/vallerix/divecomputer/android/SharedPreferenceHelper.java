package com.vallerix.divecomputer.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * App settings kept in SharedPreferences. The methods without a file name use the app's default
 * preferences; the ones with a file name use that file (for example "once", "Guest" or a user's
 * email). A missing number reads as 0 unless a default is given; a missing date reads as null.
 */
public class SharedPreferenceHelper {

    public static SharedPreferenceHelper instance;

    public final Context context;

    public SharedPreferenceHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Creates the shared instance on the first call; later calls keep it.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceHelper(context);
        }
    }

    public SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences prefs(String prefFile) {
        return context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue, String prefFile) {
        return prefs(prefFile).getBoolean(key, defValue);
    }

    public void putBoolean(String key, Boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putBoolean(String key, Boolean value, String prefFile) {
        prefs(prefFile).edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public int getInt(String key, String prefFile) {
        return prefs(prefFile).getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putInt(String key, int value, String prefFile) {
        prefs(prefFile).edit().putInt(key, value).apply();
    }

    public float getFloat(String key) {
        return prefs().getFloat(key, 0f);
    }

    public float getFloat(String key, String prefFile) {
        return prefs(prefFile).getFloat(key, 0f);
    }

    public void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public void putFloat(String key, float value, String prefFile) {
        prefs(prefFile).edit().putFloat(key, value).apply();
    }

    public long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public String getString(String key, String defValue, String prefFile) {
        return prefs(prefFile).getString(key, defValue);
    }

    public void putString(String key, String value, String prefFile) {
        prefs(prefFile).edit().putString(key, value).apply();
    }

    /**
     * Dates are kept as epoch milliseconds.
     */
    public Date getDate(String key) {
        return toDate(prefs(), key);
    }

    public Date getDate(String key, String prefFile) {
        return toDate(prefs(prefFile), key);
    }

    public void putDate(String key, Date value, String prefFile) {
        if (value == null) {
            prefs(prefFile).edit().remove(key).apply();
        } else {
            prefs(prefFile).edit().putLong(key, value.getTime()).apply();
        }
    }

    public Date toDate(SharedPreferences preferences, String key) {
        return preferences.contains(key) ? new Date(preferences.getLong(key, 0L)) : null;
    }

    /**
     * Removes every value of the default preferences.
     */
    public void clear() {
        prefs().edit().clear().apply();
    }
}
