/*
 * Process-wide entry point. On creation it stores itself as the shared instance, starts the
 * Facebook and Crashlytics SDKs, installs a crash handler, registers a lifecycle tracker and
 * initialises the database. The tracker counts started screens to keep appState current.
 * DiveroidActivity writes currentActivity on create and resume, so getCurrentContext can prefer
 * the screen in front. The companion holds the shared session, reader, user and configuration
 * objects that any code may read or replace, and AppNowLogObjHolder writes the buddy list into
 * users.
 */
package com.vallerix.divecomputer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import app.ble.BluetoothListener
import app.ble.UartDiveReader
import app.crash.CrashHandler
import app.database.DatabaseManager
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.beta.Beta
import com.crashlytics.android.core.CrashlyticsCore
import com.vallerix.divecomputer.android.Objects.ConfigObject
import com.vallerix.divecomputer.android.Objects.DivingStatusObject
import com.vallerix.divecomputer.android.Objects.UserObject
import com.vallerix.divecomputer.android.diving.SharedDivingSession
import com.facebook.FacebookSdk
import io.fabric.sdk.android.Fabric

open class DiveroidApplication : MultiDexApplication() {

    enum class AppState {
        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND
    }

    var appState: AppState? = null

    /**
     * The screen in front, or the application itself while no screen is.
     */
    fun getCurrentContext(): Context = currentActivity ?: this

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else so that getAppContext works for any code called from here
        // on.
        instance = this
        FacebookSdk.sdkInitialize(this)
        // Setup handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(applicationContext))
        Fabric.with(this, Crashlytics(Answers(), Beta(), CrashlyticsCore(1.0f, null, false)))
        registerActivityLifecycleCallbacks(ActivityTracker())
        DatabaseManager.init(this, false)
    }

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

        /**
         * Only the count is checked, so the very first launch also reports RETURNED_TO_FOREGROUND.
         * A count going from 1 to 2 during a screen switch sets FOREGROUND.
         */
        override fun onActivityStarted(activity: Activity) {
            startedCount++
            if (startedCount == 1)
                appState = AppState.RETURNED_TO_FOREGROUND
            else if (startedCount > 1)
                appState = AppState.FOREGROUND
        }

        /**
         * Zero means no screen is visible. During a switch the next screen starts before the
         * previous one stops, so the count stays above zero.
         */
        override fun onActivityStopped(activity: Activity) {
            startedCount--
            if (startedCount == 0)
                appState = AppState.BACKGROUND
        }


    }

    companion object {

        var sessionData: BluetoothListener? = null
        var dataStore: UartDiveReader? = null
        var users: ArrayList<UserObject>? = null
        var config: ConfigObject? = null
        var divingStatus: DivingStatusObject? = null
        var user: UserObject? = null
        var divingSession: SharedDivingSession? = null

        internal var currentActivity: DiveroidActivity? = null

        /**
         * The application context; valid once the application is created.
         */
        fun getAppContext(): Context = instance!!.applicationContext

        /**
         * The getter is synchronized on the companion. The setter is private, so only onCreate
         * assigns the instance.
         */
        @get:Synchronized
        @SuppressLint("StaticFieldLeak")
        var instance: DiveroidApplication? = null
            private set
    }

    /**
     * Hands the buddy list from one screen to the next; SessionHolder.getBuddyList reads it back.
     */
    object AppNowLogObjHolder {
        @JvmStatic
        fun setBuddyList(buddyList: ArrayList<UserObject>?) {
            users = buddyList
        }
    }
}
