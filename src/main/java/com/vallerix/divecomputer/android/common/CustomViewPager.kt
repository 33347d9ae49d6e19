/*
 * Extends ViewPager so swiping can be switched off and page changes follow one scroll mode. With
 * pagingEnabled false, both touch hooks return false, so drags are neither intercepted nor handled
 * and the pager stays put, while setCurrentItem still changes pages in code.
 */
package com.vallerix.divecomputer.android.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
    var pagingEnabled: Boolean = true
    var smoothScroll: Boolean = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (pagingEnabled) {
            super.onInterceptTouchEvent(ev)
        } else false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (pagingEnabled) {
            super.onTouchEvent(ev)
        } else false
    }


    /**
     * The one-argument form also routes through the smoothScroll field, so both overloads animate
     * the same way.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, smoothScroll)
    }

    // Always scrolls according to the smoothScroll property, ignoring the argument
    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, this.smoothScroll)
    }
}
