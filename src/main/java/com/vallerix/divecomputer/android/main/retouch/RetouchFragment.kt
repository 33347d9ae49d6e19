/*
 * Shows the true-color retouch screen. On view creation it logs an analytics event, binds the view
 * model and this fragment to the layout, loops a muted bundled video, restores the auto-filtering
 * switch from shared preferences and asks for storage write permission. Playback position is saved
 * in onPause and restored in onResume. The back key, hooked through the host NewMainActivity on
 * attach, first dismisses a loading state and otherwise returns to the first tab.
 */
package com.vallerix.divecomputer.android.main.retouch

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragment
import app.analytics.AnalyticsWrapper
import app.binding.RetouchBinding
import com.vallerix.divecomputer.R
import com.vallerix.divecomputer.android.SharedPreferenceHelper
import com.vallerix.divecomputer.android.main.NewMainActivity
import com.vallerix.divecomputer.android.main.retouch.viewmodel.RetouchViewModel

class RetouchFragment : BaseFragment() {
    companion object {
    }

    /**
     * Created on first access and scoped to this fragment, so it outlives configuration changes of
     * the view.
     */
    val viewModel: RetouchViewModel by lazy {
        ViewModelProvider(this).get(RetouchViewModel::class.java)
    }
    lateinit var binding: RetouchBinding
    /**
     * Milliseconds into the video, carried from onPause to onResume.
     */
    var playbackPosition: Int = 0


    /**
     * Returns 1 on API 23 and above, whether the permission was already granted or a request was
     * just started, and 0 below it. The request result arrives later in the activity under code 1;
     * any failure is printed and rethrown.
     */
    fun checkStoragePermission(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context!!.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                try {
                    ActivityCompat.requestPermissions(
                        (activity as Activity),
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw e
                } finally {
                }
            }

            return 1
        }
        return 0
    }
    // 첫 번째 버튼: 갤러리에서 사진 고르기
    fun onFirstButtonClicked() {
        openImagePicker()
    }

    fun openImagePicker(){
        val photoPickerIntent = Intent(Intent.ACTION_PICK)
        photoPickerIntent.type = "image/*"

        photoPickerIntent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Started on the activity, so the picked image reaches the host activity's
        // onActivityResult under 4660, not this fragment; the chooser has an empty title.
        activity!!.startActivityForResult(
            Intent.createChooser(
                photoPickerIntent,
                ""
            ), 4660
        )
    }

    /**
     * Requires the host to be NewMainActivity, since any other activity makes the cast throw.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        (activity as NewMainActivity).setOnKeyBackPressedListener(object : NewMainActivity.onKeyBackPressedListener {
            override fun onKeyBack() {
                // While loading is shown, back only clears it and hides the loader instead of
                // leaving the screen.
                if (loading.get()) {
                    loading.set(false)
                    hideLoading()
                    return
                }
                (activity as NewMainActivity).showFirstTab()
            }
        })
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mAnalytics = AnalyticsWrapper.getInstance(context)
        mAnalytics.bundles.put("TRUE_COLOR_AUTO_COLORECTION", Bundle())
        mAnalytics.addOsInfo("TRUE_COLOR_AUTO_COLORECTION")

        mAnalytics.fetchDivingStatus("TRUE_COLOR_AUTO_COLORECTION")
        binding = DataBindingUtil.inflate<RetouchBinding>(
            inflater,
            R.layout.fragment_retouch,
            container,
            false
        )
        binding.viewModel = viewModel
        binding.fragment = this
        binding.videoView.apply {
            // The video is addressed by package name and raw resource id.
            setVideoURI(Uri.parse("android.resource://" + activity!!.application.packageName + "/" + R.raw.retouch_video))
            requestFocus()
            // Once prepared, playback loops with volume 0, and the completion listener also
            // restarts from the start.
            setOnPreparedListener {
                it.isLooping = true
                it.start()
                it.setVolume(0F, 0F)
            }
            setOnCompletionListener {
                it.seekTo(0)
                it.start()
            }
            // Returning true marks the error handled, so VideoView shows no error dialog and does
            // not call the completion listener.
            setOnErrorListener { _, _, _ ->
                true
            }

        }
        binding.switchView.isChecked =
            SharedPreferenceHelper.instance.getBoolean("TRUE_FILTER_AUTO_FILTERING", false)

        // Runs each time the view is created; the returned code is not used here.
        checkStoragePermission()

        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // currentPosition is read after pause so onResume can seek back to the same spot.
        binding.videoView.apply {
            pause()
            playbackPosition = currentPosition
        }
    }

    override fun onResume() {
        super.onResume()
        binding.videoView.apply {
            seekTo(playbackPosition)
            start()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
