/*
 * Holds one image's filter state: the source and filtered bitmaps, an applied flag, and LiveData
 * for scale, enabled and intensity, starting at 1.0, false and 0.
 */
package com.vallerix.divecomputer.android.common

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData

class FilterParams {
    var originalBitmap: Bitmap? = null
    var filteredBitmap :Bitmap? = null
    var applied:Boolean = false
    var scale = MutableLiveData<Double>().apply { value = 1.0  }
    var enabled = MutableLiveData<Boolean>().apply { value = false  }
    var intensity = MutableLiveData<Int>().apply { value = 0  }
}
