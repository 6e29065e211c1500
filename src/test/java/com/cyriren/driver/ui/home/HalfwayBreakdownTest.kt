/*
 * Drives a ride under way and checks how the ride screen handles a customer's halfway-stop and
 * breakdown requests, each withdrawn once and answered once. It also checks that a breakdown on an
 * e-token delivery ends with the server's invoice. Customer requests reach the app through
 * TestServer.post. The app's reaction is awaited with until, which idles the main looper in 25 ms
 * steps for up to 1200 tries. The first test reaches its ride through the app's own screens; the
 * second prepares both orders on the server before the app is opened.
 */
package com.cyriren.driver.ui.home

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cyriren.driver.Driving.texts
import com.cyriren.driver.R
import com.cyriren.driver.TestServer
import com.cyriren.driver.ui.home.etokens.BookingDetailsActivity
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.utilities.OrderEventType
import com.cyriren.utilities.OrderStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A halfway stop or a breakdown during a ride: the customer's requests, and the ride screen's buttons. */
@RunWith(RobolectricTestRunner::class)
class HalfwayBreakdownTest : HomeRun() {

    /**
     * Polls until the latest dialog is an AlertDialog that is showing and whose title view reads
     * the given string. A dismissed dialog or one with another title keeps the wait going, and
     * after the last try until throws AssertionError instead of returning.
     */
    private fun dialogTitled(title: Int): AlertDialog {
        var shown: AlertDialog? = null
        until("dialog ${app.getString(title)}") {
            shown = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf {
                it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == app.getString(title)
            }
            shown != null
        }
        // until returns only after shown was set non-null, so the !! cannot fail here.
        return shown!!
    }

    /** A customer nearby orders gas; the driver swipes to accept and starts the ride. */
    private fun rideUnderWay(): Long {
        val id = placeOrder()
        swipe(screen(id, ServiceRequestFragment::class.java).requireView().findViewById(R.id.tvAccept), true)
        // The ride screen is recognised by the start_ride text appearing anywhere among the home
        // screen's texts.
        until("ride screen") { texts(home).contains(home.getString(R.string.start_ride)) }
        home.window.decorView.findViewById<View>(R.id.tvStart).performClick()
        // Both the server's ONGOING status and a shown drop-address view are required, so the test
        // does not go on while only one side has caught up.
        until("ride under way") { order(id).getString("order_status") == OrderStatus.ONGOING && home.window.decorView.findViewById<View>(R.id.tvDropAtAddressStart)?.isShown == true }
        return id
    }

    @Test
    fun customersRequestsAreAnsweredOrWithdrawn() {
        openHome()
        goOnline()
        val id = rideUnderWay()

        // First round: the customer withdraws the halfway request before the driver answers, and
        // the dialog has to close by itself.
        TestServer.post("customer/halfwayStop", "order_id" to id)
        val asked = dialogTitled(R.string.halfway_stop)
        TestServer.post("customer/cancelHalfwayStop", "order_id" to id)
        until("halfway dialog closed") { !asked.isShowing }

        TestServer.post("customer/halfwayStop", "order_id" to id)
        // Second round: the driver answers with the negative button. The wait is on HomeActivity's
        // static isShowHalfWayDialog, which HomeRun sets to false before each test.
        dialogTitled(R.string.halfway_stop).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        until("server's answer") { HomeActivity.isShowHalfWayDialog }
        // The answer closed the request: nothing is left for the customer to withdraw.
        assertEquals(400, TestServer.post("customer/cancelHalfwayStop", "order_id" to id).getInt("statusCode"))
        // The ride itself carries on after the halfway answer.
        assertEquals(OrderStatus.ONGOING, order(id).getString("order_status"))

        // The same withdraw-then-answer pair for a breakdown; this time the driver takes the
        // positive button.
        TestServer.post("customer/breakdown", "order_id" to id)
        val broken = dialogTitled(R.string.vehicle_breakdown_stop)
        TestServer.post("customer/cancelBreakdown", "order_id" to id)
        until("breakdown dialog closed") { !broken.isShowing }

        TestServer.post("customer/breakdown", "order_id" to id)
        dialogTitled(R.string.vehicle_breakdown_stop).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The breakdown is recorded as the order's status, and the order then carries a final
        // charge above zero.
        until("breakdown recorded") { order(id).getString("order_status") == OrderEventType.SERVICE_BREAKDOWN_REQUEST }
        assertTrue(order(id).getJSONObject("payment").getDouble("final_charge") > 0)
    }

    /**
     * The ride screen offers halfway and breakdown on the ride that is not the driver's turn; for an
     * e-token delivery they open the delivery screen, which ends it with the server's charge.
     */
    @Test
    fun breakdownOnADeliveryEndsItWithTheInvoice() {
        // Everything up to openHome happens on the server only: the driver is online with
        // directional hire off, a ride is accepted, a delivery is initiated, and then the ride is
        // started.
        TestServer.post("driver/updateOnLineStatus", "online_status" to 1, "directional_hire" to 0, token = token)
        val ride = TestServer.post("customer/placeOrder", "category_id" to 1, "pickup_latitude" to 25.21,
            "pickup_longitude" to 55.28, "dropoff_latitude" to 25.25, "dropoff_longitude" to 55.30)
            .getJSONObject("result").getLong("order_id")
        drive("acceptService", ride)
        val delivery = TestServer.post("driver/initiateWaterOrder", "organisation_coupon_user_id" to 1,
            "latitude" to LAT, "longitude" to LNG, token = token).getJSONObject("result").getLong("order_id")
        drive("startService", ride)

        openHome()
        // The ride screen is recognised here by its continue_ride text.
        until("delivery on the ride screen") { texts(home).contains(home.getString(R.string.continue_ride)) }
        home.window.decorView.findViewById<TextView>(R.id.tvBreackDown).performClick()
        // next waits for the app to start BookingDetailsActivity and opens it as the system would.
        val deliver = next(BookingDetailsActivity::class.java)
        // A quantity of 2 is entered before Deliver is tapped, and approval_pending shows once the
        // server has taken it.
        deliver.findViewById<EditText>(R.id.etQuantity).setText("2")
        deliver.findViewById<TextView>(R.id.tvDeliver).performClick()
        until("approval pending") { texts(deliver).contains(deliver.getString(R.string.approval_pending)) }
        // Charged for the 2 delivered, not the 3 the customer takes.
        assertEquals(2, order(delivery).getJSONObject("payment").getInt("product_quantity"))

        // The customer confirms while the screen is away; back, it asks the server.
        away(deliver) { TestServer.post("customer/confirmEToken", "order_id" to delivery) }
        // Back from away, the screen shows etoken_used next to the charge of 2.00.
        until("e-token invoice") { texts(deliver).containsAll(listOf(deliver.getString(R.string.etoken_used), "2.00")) }
    }
}
