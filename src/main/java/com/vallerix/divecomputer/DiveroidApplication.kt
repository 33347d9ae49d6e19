package com.vallerix.divecomputer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import app.ble.BluetoothListener
import app.ble.UartDiveReader
import app.main.core.crash.CrashHandler
import app.database.DatabaseManager
import c.b.a.e.f0
import com.vallerix.divecomputer.android.Objects.ConfigObject
import com.vallerix.divecomputer.android.Objects.DivingStatusObject
import com.vallerix.divecomputer.android.Objects.UserObject
import com.vallerix.divecomputer.android.diving.SharedDivingSession
import com.facebook.FacebookSdk
import e.a.a.a.f_2

open class DiveroidApplication : MultiDexApplication() {

    enum class AppState {
        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND
    }

    var appState: AppState? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        FacebookSdk.c(this)
        // Setup handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(applicationContext))
        // This runs before the lifecycle callbacks are registered, so activities started earlier
        // are not counted.
        f_2.a(this, c.b.a.a_2(c.b.a.c.b_2(), c.b.a.d.a_2(), f0(1.0f, null, false)))
        registerActivityLifecycleCallbacks(ActivityTracker())
        DatabaseManager.init(this, false)
    }

    /**
     * Counts started minus stopped activities to derive appState; only onActivityStarted and
     * onActivityStopped do anything.
     */
    internal inner class ActivityTracker : Application.ActivityLifecycleCallbacks {
        // as this class watches our app, it handles whats running on the foreground
        var startedCount = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityStarted(activity: Activity) {
            startedCount++
            if (startedCount == 1)
                appState = AppState.RETURNED_TO_FOREGROUND
            else if (startedCount > 1)
                appState = AppState.FOREGROUND
        }

        override fun onActivityStopped(activity: Activity) {
            startedCount--
            if (startedCount == 0)
                appState = AppState.BACKGROUND
        }


    }

    companion object {

        /**
         * Process-wide shared state, null until assigned elsewhere and lost when the process ends.
         */
        var sessionData: BluetoothListener? = null
        var dataStore: UartDiveReader? = null
        var users: ArrayList<UserObject>? = null
        var config: ConfigObject? = null
        var divingStatus: DivingStatusObject? = null
        var user: UserObject? = null
        var divingSession: SharedDivingSession? = null

        internal var currentActivity: DiveroidActivity? = null

        /**
         * Set in onCreate, so it is null only before the application is created.
         */
        @get:Synchronized
        @SuppressLint("StaticFieldLeak")
        var instance: DiveroidApplication? = null
            private set
    }
}
