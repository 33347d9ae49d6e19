/*
 * Copies a firmware package from the app's raw resources into a folder on external storage, then
 * stores CURRENT_SAMPLES_VERSION under PREFS_SAMPLES_VERSION in the default shared preferences.
 * Each early return (folder not created, resource not found, IOException while copying) skips that
 * preference write, so a later call tries again.
 */
package com.vallerix.divecomputer.hardwarefunctions.firmware;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the firmware bundled as raw resource firm_v2_181116 to
 * &lt;external storage&gt;/Nordic Semiconductor/firm_v2_181116.zip, where DfuActivity reads it, and
 * records samples version 4 so the copy runs once.
 */
public class FirmwareSamples {
    public static final String PREFS_SAMPLES_VERSION = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_SAMPLES_VERSION";
    public static final int CURRENT_SAMPLES_VERSION = 4;

    public static void createSamples(Context context) {
        final File root = new File(Environment.getExternalStorageDirectory(), "Nordic Semiconductor");
        // exists() is checked first because mkdirs() returns false for a folder that is already
        // there, which would otherwise count as a failure.
        if (!root.exists() && !root.mkdirs()) {
            Log.d("FirmwareSamples", "failed to create directory");
            return;
        }
        // 펌웨어 파일이 앱에 들어 있지 않으면 복사하지 않고 다음에 다시 시도한다
        final int rawId = context.getResources().getIdentifier("firm_v2_181116", "raw", context.getPackageName());
        if (rawId == 0) {
            Log.d("FirmwareSamples", "no bundled firmware");
            return;
        }
        // FileOutputStream truncates an existing file of this name, so a repeated run replaces the
        // copy and does not append to it.
        final File file = new File(root, "firm_v2_181116.zip");
        try (InputStream is = context.getResources().openRawResource(rawId);
             OutputStream os = new FileOutputStream(file)) {
            // The copy goes in 1024-byte chunks and writes only the count just read, because the
            // last chunk may be short: a 2500-byte resource goes as 1024, 1024 and 452.
            final byte[] buf = new byte[1024];
            int read;
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
            }
        } catch (IOException e) {
            Log.d("FirmwareSamples", "copy failed: " + e.getMessage());
            return;
        }
        // This is reached only after try-with-resources has closed both streams without an
        // exception.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt(PREFS_SAMPLES_VERSION, CURRENT_SAMPLES_VERSION).apply();
    }
}
