/*
 * Base screen that lays a shared loading overlay over its content and keeps per-screen analytics
 * bundles up to date. showLoading builds the overlay on first use and attaches it to the content
 * view; after that, both calls only toggle its visibility. Each resume marks this screen as
 * current and records a start time. The next pause turns that time into seconds added to every
 * bundle, and destruction logs each bundle not yet sent.
 */
package com.vallerix.divecomputer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.analytics.AnalyticsWrapper
import app.binding.LoadingBinding

abstract class DiveroidActivity : AppCompatActivity() {

    private var loadingBinding: LoadingBinding? = null
    val fbManager: AnalyticsWrapper by lazy { AnalyticsWrapper.getInstance(this) }

    /**
     * Throws if showLoading has never run on this screen, because the overlay binding is only
     * created there.
     */
    @Synchronized
    fun hideLoading() {
        loadingBinding!!.apply {
            progressBar.hide()
            rootLayout.visibility = View.GONE
        }
    }

    @Synchronized
    fun showLoading() {
        if (loadingBinding == null) {
            val contentContainer = findViewById<View>(android.R.id.content) as ViewGroup
            // It is inflated with no parent and then added last to the content container, so it
            // draws above the views already there.
            loadingBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.base_loading, null, false)
            contentContainer.addView(loadingBinding!!.root)
        }
        loadingBinding!!.apply {
            rootLayout.visibility = View.VISIBLE
            progressBar.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DiveroidApplication.currentActivity = this
    }

    override fun onDestroy() {
        super.onDestroy()
        fbManager.let {
            it.bundles.keys.forEach {key ->
                val isAlreadySend = it.bundles[key]!!.getBoolean("isAlreadySend", false)
                if (!isAlreadySend) {
                    it.logEvent(key, false)
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        fbManager.let {
            it.bundles.keys.forEach {key ->
                val localBundle = it.bundles[key]!!
                // Whole seconds since the wrapper's screenStartTime, added to STAY_SECOND; e.g. 7500
                // ms adds 7. onResume calls markScreenStart() on the wrapper.
                val stayTime = ((System.currentTimeMillis() - it.screenStartTime) / 1000.0).toInt()
                localBundle.putLong("STAY_SECOND", localBundle.getLong("STAY_SECOND", 0) + stayTime)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        DiveroidApplication.currentActivity = this
        fbManager.markScreenStart()
    }
}
