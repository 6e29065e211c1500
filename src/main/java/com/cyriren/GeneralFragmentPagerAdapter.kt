/*
 * Keeps a pager's pages in three parallel lists of fragments, titles and order ids, where one
 * index names one page. Pages are shown in the order they were added, and can be looked up or
 * removed by order id. Removing a page drops the entry at the found index from every list.
 */
package com.cyriren

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class GeneralFragmentPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private val fragments = ArrayList<Fragment>()
    private val orderIdList = ArrayList<Int>()
    private val titles = ArrayList<String>()

    /**
     * Records no order id for this page, so orderIdList grows only through the other overload.
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    fun addFragment(fragment: Fragment, title: String, orderId: Int) {
        fragments.add(fragment)
        orderIdList.add(orderId)
        titles.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int = fragments.size

    fun getFragment(orderId: Int?): Fragment? {
        // An orderId not in the list gives no fragment.
        val pos = orderIdList.indexOf(orderId)
        return fragments.getOrNull(pos)
    }

    fun removeFragment(orderId: Int?) {
        // find gives the first element equal to orderId, or null; indexOf then gives its index, or
        // -1 when nothing matched, which skips the removal.
        val pos = orderIdList.indexOf(orderIdList.find { it == orderId })
        if (pos != -1) {
            fragments.removeAt(pos)
            orderIdList.removeAt(pos)
            titles.removeAt(pos)
        }
    }

    /**
     * POSITION_NONE tells the pager that no current item keeps its place, so every page is rebuilt
     * from getItem after notifyDataSetChanged, and removed pages disappear.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
