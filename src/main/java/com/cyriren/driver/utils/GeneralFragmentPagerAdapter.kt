/*
 * Backs a ViewPager with fragments and titles held in parallel lists, and for order pages also
 * keeps the order id and order at the same index. Pages can be removed by order id or all at once,
 * and getItemPosition returns POSITION_NONE so that a data-set change rebuilds every page. This
 * class never calls notifyDataSetChanged itself.
 */
package com.cyriren.driver.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.google.gson.Gson
import com.cyriren.driver.webservices.models.order.Order

class GeneralFragmentPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

  val fragments: ArrayList<Fragment> = ArrayList()
  private val titles: ArrayList<String> = ArrayList()
  private val orderIdList: ArrayList<Long> = ArrayList()
  private val orderList: ArrayList<Order?> = ArrayList()

  fun addFragment(fragment: Fragment, title: String) {
    fragments.add(fragment)
    titles.add(title)
  }

  fun addFragment(fragment: Fragment, title: String, orderId: Long, order: Order?) {
    fragments.add(fragment)
    orderIdList.add(orderId)
    orderList.add(order)
    titles.add(title)

    val orderBundle = Bundle()
    // The order is passed to the fragment as Gson JSON under the "order" key. This replaces any
    // arguments the fragment already had, and a null order is stored as the JSON text "null".
    orderBundle.putString("order", Gson().toJson(order))

    fragment.arguments = orderBundle

  }

  override fun getPageTitle(position: Int): CharSequence? {
    return titles[position]
  }

  override fun getItem(position: Int): Fragment {
    return fragments[position]
  }

  override fun getCount(): Int {
    return fragments.size
  }

  // Always recreate pages so removed fragments disappear
  override fun getItemPosition(`object`: Any): Int {
    return PagerAdapter.POSITION_NONE
  }

  /**
   * fragments, titles, orderIdList and orderList are matched by index, so the same index is removed
   * from all four.
   */
  fun removeFragment(orderId: Long?) {

    // A null orderId never matches, so nothing is removed. With duplicate ids only the first match
    // is removed.
    val index = orderIdList.indexOfFirst { orderId != null && it == orderId }

    if (index != -1) {
      fragments.removeAt(index)
      orderIdList.removeAt(index)
      titles.removeAt(index)
      orderList.removeAt(index)
    }
  }

  fun removeFragmentAll() {
    fragments.clear()
    orderIdList.clear()
    titles.clear()
    orderList.clear()
  }

}
