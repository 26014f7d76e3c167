/*
 * Hands a fixed, prebuilt list of fragments to a pager in list order, with the page count equal to
 * the list size.
 */
package miderex.app.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class CommonFragmentPagerAdapter(fm: FragmentManager, private val list: List<Fragment>): FragmentPagerAdapter(fm){

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

}
