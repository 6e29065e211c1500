/*
 * Checks the bookings screen opened from the drawer through the SideMenuRun rule, which creates
 * orders on the server, opens screens and reads orders back. tab selects a pager page and waits
 * until its list has loaded, and details opens the first row and waits for the server's details.
 * Together they take each test from list to details. The first test covers a completed order
 * (shown, rated) and a scheduled one (cancelled only with a reason). The second sets a German
 * locale so money is written with a decimal comma. The After method restores the saved locale so
 * later tests keep the default.
 */
package com.cyriren.driver.ui.home.sidemenu

import android.app.Activity
import android.app.Dialog
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cyriren.driver.Driving.until
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.sidemenu.bookings.BookingDetailsActivity
import com.cyriren.driver.ui.home.sidemenu.bookings.BookingsActivity
import com.cyriren.driver.ui.home.sidemenu.bookings.BookingsListFragment
import com.cyriren.utilities.OrderStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** Bookings from the drawer: the two tabs, a booking's details, rating a completed one, cancelling a scheduled one. */
@RunWith(RobolectricTestRunner::class)
class BookingsTest {

    @get:Rule
    val run = SideMenuRun()
    /**
     * Saved when the test instance is built, before a test can change the default.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    private fun tab(bookings: Activity, type: String): RecyclerView {
        val pager = bookings.findViewById<ViewPager>(R.id.viewPager)
        // Each tab's fragment is told apart by its "type" argument, not by its pager position.
        val fragment = (bookings as BookingsActivity).supportFragmentManager.fragments
            .filterIsInstance<BookingsListFragment>().first { it.arguments?.getString("type") == type }
        // Upcoming is pager page 0, and every other type is page 1.
        pager.currentItem = if (type == BookingsListFragment.TYPE_UPCOMING) 0 else 1
        // The wait ends when the list's flipper leaves its first page.
        until { fragment.requireView().findViewById<ViewFlipper>(R.id.viewFlipperBooking).displayedChild > 0 }
        return fragment.requireView().findViewById(R.id.rvBookings)
    }

    /** The details screen a row of [list] opens, loaded from the server. */
    private fun details(bookings: Activity, list: RecyclerView): BookingDetailsActivity {
        run.row(list, 0).performClick()
        // A row starts the details screen for a result. run.started opens that intent as a real
        // activity.
        val details = run.started(shadowOf(bookings).nextStartedActivityForResult.intent) as BookingDetailsActivity
        until { details.findViewById<ViewFlipper>(R.id.viewFlipperExtraDetails).displayedChild == 1 }
        return details
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun tabsDetailsRatingAndCancelling() {
        val done = run.order()
        // A booking 180 minutes ahead is the one that lands in the upcoming tab, while run.order()
        // with no argument lands in the past tab.
        val scheduled = run.order(inMinutes = 180)
        val bookings = run.drawer(run.home(), R.id.nav_bookings)

        val past = tab(bookings, BookingsListFragment.TYPE_PAST)
        assertEquals(1, past.adapter!!.itemCount)
        val completed = details(bookings, past)
        assertEquals("Id:$done", text(completed, R.id.tvBookingId))
        assertEquals(completed.getString(R.string.completed), text(completed, R.id.tvBookingStatus))
        val charge = run.orderOnServer(done).getDouble("final_charge")
        // String.format without a locale uses the default one, so the expected text matches the
        // screen's format. endsWith skips any prefix before the amount.
        assertTrue(text(completed, R.id.tv_total_charge).endsWith(String.format("%.2f", charge)))
        assertTrue(text(completed, R.id.tv_base_fare).endsWith("5.00"))

        completed.findViewById<TextView>(R.id.txtRateUser).performClick()
        // run.idle lets the rating view appear before its buttons are tapped.
        run.idle()
        completed.findViewById<TextView>(R.id.tvRate4).performClick()
        completed.findViewById<TextView>(R.id.tvSubmitRate).performClick()
        // The chosen rating appears on the details screen, and the server stores the same number.
        until { text(completed, R.id.textViewStart) == "4" }
        assertEquals(4, run.orderOnServer(done).getJSONObject("ratingByDriver").getInt("ratings"))

        val upcoming = tab(bookings, BookingsListFragment.TYPE_UPCOMING)
        assertEquals(1, upcoming.adapter!!.itemCount)
        val pending = details(bookings, upcoming)
        assertEquals("Id:$scheduled", text(pending, R.id.tvBookingId))
        pending.findViewById<TextView>(R.id.tvCancelStart).performClick()
        // The cancel tap opens the reason dialog, the latest dialog at this point.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.tvSubmit).performClick()
        assertEquals(pending.getString(R.string.cancellation_reason_validation_text), ShadowToast.getTextOfLatestToast())
        // The empty reason was refused without a call, so the order is still scheduled.
        assertEquals(OrderStatus.SCHEDULED, run.orderOnServer(scheduled).getString("order_status"))

        dialog.findViewById<EditText>(R.id.etMessage).setText("Vehicle in service")
        dialog.findViewById<TextView>(R.id.tvSubmit).performClick()
        // A valid reason sends the cancel, and the details screen finishes with a toast.
        until { pending.isFinishing }
        assertEquals(pending.getString(R.string.booking_cancelled), ShadowToast.getTextOfLatestToast())
        val cancelled = run.orderOnServer(scheduled)
        assertEquals(OrderStatus.DRIVER_SCHEDULED_CANCELLED, cancelled.getString("order_status"))
        assertEquals("Vehicle in service", cancelled.getString("cancel_reason"))
    }

    @Test
    fun earlierDriversPartInTheDevicesNumbers() {
        Locale.setDefault(Locale.GERMANY) // a device that writes 1,50 for 1.50
        val id = run.continuedOrder()
        val bookings = run.drawer(run.home(), R.id.nav_bookings)
        val continued = details(bookings, tab(bookings, BookingsListFragment.TYPE_PAST))
        val payment = run.orderOnServer(id).getJSONObject("payment")
        // The screen shows only this driver's part. For example, a final charge of 30.00 with
        // 12.50 from the earlier driver leaves 17.50, which this locale writes as "17,50".
        val own = payment.getDouble("final_charge") - payment.getDouble("previous_driver_charges")
        assertTrue(text(continued, R.id.tv_your_fare).endsWith(String.format("%.2f", own)))
    }
}
