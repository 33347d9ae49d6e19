/*
 * Keeps a bindable loading flag in step with the host screen's loading overlay, and clears any
 * cache map when the fragment's view is destroyed.
 */
package app.base

import androidx.databinding.ObservableBoolean
import androidx.fragment.app.Fragment
import com.vallerix.divecomputer.DiveroidActivity

abstract class BaseFragment : Fragment() {
    var cache: HashMap<*, *>? = null
        private set

    open fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    val loading = ObservableBoolean(false)

    @Synchronized
    fun hideLoading() {
        // With no attached activity the call does nothing and the flag keeps its value; a host
        // that is not a DiveroidActivity makes the cast throw.
        if (activity != null) {
            loading.set(false)
            (activity as DiveroidActivity).hideLoading()
        }
    }

    @Synchronized
    fun showLoading() {
        if (activity != null) {
            loading.set(true)
            (activity as DiveroidActivity).showLoading()
        }
    }
}
