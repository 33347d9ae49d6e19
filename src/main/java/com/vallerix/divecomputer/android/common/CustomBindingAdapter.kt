/*
 * Supplies two data-binding adapters: one sets an ImageView's bitmap but skips null so the current
 * image stays, the other marks a channel icon selected when the bound index matches its position.
 */
package com.vallerix.divecomputer.android.common

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.vallerix.divecomputer.R

object CustomBindingAdapter {
    @JvmStatic
    @BindingAdapter("android:srcBitmap")
    fun setSrcBitmap(imageview: ImageView, b: Bitmap?) {
        if (b != null) {
            imageview.setImageBitmap(b)
        }
    }
    @BindingAdapter("android:channelIndex")
    @JvmStatic
    fun setChannelIndex(imageview: ImageView, channelIndex: Int) {
        // Positions are img_fb 0, img_insta 1 and img_share 2, so channelIndex 1 selects only
        // img_insta; any other view is left untouched.
        val index = when(imageview.id){
            R.id.img_fb ->0
            R.id.img_insta ->1
            R.id.img_share ->2
            else -> -1
        }
        if(index == -1){
            return
        }
        imageview.isSelected = (channelIndex == index)
    }
}
