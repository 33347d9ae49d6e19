/*
 * Feeds the main pager one fragment per MainTab entry, so the page count is the enum size, six.
 * getItem builds a new fragment for each position: RETOUCH and TRIP get argument bundles,
 * NOTIFICATION an album list, ETC the more screen, and NONE1 and NONE2 an empty Fragment.
 */
package com.vallerix.divecomputer.android.main.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.vallerix.divecomputer.android.main.logbooks.TripListFragment
import com.vallerix.divecomputer.android.main.retouch.RetouchFragment
import com.vallerix.divecomputer.android.main.sharerooms.AlbumListFragment
import com.vallerix.divecomputer.android.more.MoreFragment

class MainViewPagerAdatper(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    enum class MainTab {
        TRIP,
        RETOUCH,
        NONE1,
        NONE2,
        NOTIFICATION,
        ETC;
    }

    override fun getCount(): Int {
       return MainTab.values().size
    }

    override fun getItem(i: Int): Fragment {
        var ret: Fragment
        var fragment: Fragment

        // Position is the enum ordinal, so position 1 gives RETOUCH; a position of six or more
        // would throw, since values() has six entries.
        var index = MainTab.values()[i]

        when (index) {
            MainTab.RETOUCH -> {
                fragment = RetouchFragment()
                val bundle = Bundle()

                fragment.setArguments(bundle)


                ret = fragment
            }
            MainTab.TRIP -> {
                fragment = TripListFragment()
                val bundle = Bundle()
                // The trip list is told it is not being opened from an album.
                bundle.putBoolean("isFromAlbum",false)
                fragment.setArguments(bundle)
                ret = fragment
            }
            MainTab.NOTIFICATION -> {
                ret = AlbumListFragment()
            }
            MainTab.ETC -> {
                ret = MoreFragment()
            }
            else -> {
                // Placeholder tabs get a blank fragment so the pager still has a page at every
                // position.
                ret = Fragment()
            }
        }
        // 프레그먼트 리턴
        return ret
    }

    /**
     * Defers to the parent, which supplies no title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return super.getPageTitle(position)
    }


}
