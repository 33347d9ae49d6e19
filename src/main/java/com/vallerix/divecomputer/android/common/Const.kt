/*
 * Holds a fixed array of four sample image URLs on the media host, kept in one object so other
 * code can read them by index.
 */
package com.vallerix.divecomputer.android.common

object Const {
    val sampleUrls = arrayOf(
        "https://media.example/publicSupport/sample01.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
        "https://media.example/publicSupport/sample02.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
        "https://media.example/publicSupport/sample03.png?alt=media&token=YOUR_DOWNLOAD_TOKEN",
        "https://media.example/publicSupport/sample04.png?alt=media&token=YOUR_DOWNLOAD_TOKEN"
    )
}
