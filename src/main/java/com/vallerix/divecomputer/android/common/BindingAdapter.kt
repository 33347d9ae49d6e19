package com.vallerix.divecomputer.android.common

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.vallerix.divecomputer.android.imgapi.ImageFilter

object BindingAdapter {

    @androidx.databinding.BindingAdapter(requireAll = false, value = ["app:isFilterable", "app:isFilterablePm"])
    @JvmStatic
    fun setFilterable(imgView: ImageView, isFilterable: MutableLiveData<Boolean>?, params: FilterParams?) {
        params?.let { applyFilter(it, imgView) }
    }

    @androidx.databinding.BindingAdapter(requireAll = false, value = ["app:filterLevel", "app:filterLevelPm"])
    @JvmStatic
    fun setFilterLevel(imgView: ImageView, level: MutableLiveData<Double>?, params: FilterParams?) {
        params?.let { applyFilter(it, imgView) }
    }

    // 0 shows the original bitmap, 1 the filtered one; the replaced bitmap is recycled unless params still hold it
    @androidx.databinding.BindingAdapter(requireAll = false, value = ["app:sourceStatus", "app:sourceStatusPm"])
    @JvmStatic
    fun setSourceStatus(imgView: ImageView, sourceStatus: MutableLiveData<Int>?, params: FilterParams?) {
        // Nothing to show before a view model gives the params.
        if (sourceStatus == null || params == null) return
        // Throws if sourceStatus has no value; any status other than 0 or 1 clears the image.
        val newBitmap = when (sourceStatus.value!!) {
            0 -> params.originalBitmap
            1 -> params.filteredBitmap
            else -> null
        }
        val oldBitmap = (imgView.drawable as? BitmapDrawable)?.bitmap
        imgView.setImageBitmap(newBitmap)
        // Only a bitmap that neither params field still references is recycled, so the shared
        // original and filtered bitmaps stay usable.
        if (oldBitmap != null && oldBitmap != params.originalBitmap && oldBitmap != params.filteredBitmap && !oldBitmap.isRecycled) {
            oldBitmap.recycle()
        }
    }

    // Filters a copy of the original bitmap unless a run is already in progress
    @JvmStatic
    fun applyFilter(params: FilterParams, imgView: ImageView) {
        // applied guards against overlapping runs; it must be reset on every path, including
        // the callback's failure branch, or filtering stops for good.
        if (params.applied) {
            return
        }
        params.applied = true
        // Throws if enabled or scale has no value; with no original yet, nothing runs and a
        // later load retriggers it.
        if (params.enabled.value!! && params.originalBitmap != null) {
            // The filter works on a mutable copy so the original bitmap stays intact for status 0.
            val source = params.originalBitmap!!.copy(params.originalBitmap!!.config!!, true)
            val level = params.scale.value!!
            ImageFilter(source, level, object : ImageFilter.Callback {
                override fun onFiltered(success: Boolean, result: Bitmap?) {
                    if (success && result != null && !result.isRecycled) {
                        imgView.setImageBitmap(result)
                        if (params.filteredBitmap != null) {
                            if (params.filteredBitmap!!.isRecycled) {
                                params.filteredBitmap!!.recycle()
                            }
                        }
                        params.filteredBitmap = result
                        // postValue lets this update come from a non-main thread and switches the
                        // view to the filtered bitmap.
                        params.intensity.postValue(1)
                    } else if (result != null && !result.isRecycled) {
                        // A failed result is recycled here because nothing else holds it.
                        result.recycle()
                    }
                    params.applied = false
                }
            }).execute()
        } else {
            params.applied = false
        }
    }

    @androidx.databinding.BindingAdapter(requireAll = false, value = ["android:srcGlideWithRedFilter", "android:srcGlideWithRedFilterPm"])
    @JvmStatic
    fun loadWithRedFilter(imageView: ImageView, url: String?, params: FilterParams?) {
        // The image is loaded only once per params; later url changes are ignored while an
        // original exists. Nothing loads before a view model gives the params.
        if (params != null && params.originalBitmap == null) {
            Glide.with(imageView.context).asBitmap().load(url).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    params.originalBitmap = resource
                    // Re-posting the same value makes observers fire again, which reapplies the
                    // filter now that the original is there.
                    params.enabled.postValue(params.enabled.value!!)
                    return false
                }
            }).into(imageView)
        }
    }
}
