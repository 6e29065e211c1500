package com.cyriren.driver.ui.home.sidemenu.bookings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cyriren.driver.R
import com.cyriren.driver.utils.GeneralFragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_bookings.*

/**
 * The driver's bookings: upcoming and past ones, each in its own tab.
 */
class BookingsActivity : AppCompatActivity(), BookingsListFragment.OnBookingCancelled {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookings)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setPager()
        tabLayout.setupWithViewPager(viewPager)
    }

    // A new adapter with new lists, so both tabs load again.
    private fun setPager() {
        val adapter = GeneralFragmentPagerAdapter(supportFragmentManager)
        adapter.addFragment(listFragment(BookingsListFragment.TYPE_UPCOMING), getString(R.string.upcoming))
        adapter.addFragment(listFragment(BookingsListFragment.TYPE_PAST), getString(R.string.past))
        val current = viewPager.currentItem
        viewPager.adapter = adapter
        viewPager.currentItem = current
    }

    private fun listFragment(type: String): BookingsListFragment {
        val fragment = BookingsListFragment()
        fragment.arguments = Bundle().apply { putString("type", type) }
        fragment.setInterface(this)
        return fragment
    }

    /**
     * A booking cancelled on its details screen leaves the upcoming list.
     */
    override fun onBookingCancelled() {
        setPager()
    }
}
