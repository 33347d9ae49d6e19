// Stands in for com.crashlytics.android.core.CrashlyticsListener (Crashlytics, not served here).
package com.crashlytics.android.core;

public interface CrashlyticsListener {
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
