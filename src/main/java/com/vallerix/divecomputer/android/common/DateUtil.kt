/*
 * Formats epoch milliseconds as text with a new SimpleDateFormat per call, in the default locale
 * and time zone; defaultPattern holds one shared pattern.
 */
package com.vallerix.divecomputer.android.common

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date

object DateUtil {
    var defaultPattern: String = "yyyy-MM-dd HH:mm:ss"

    @SuppressLint("SimpleDateFormat")
    fun formatTime(msecTime: Long, format: String): String {
        return SimpleDateFormat(format).format(Date(msecTime))
    }
}
