package com.cyriren.driver.ui.home

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.Driving.texts
import com.cyriren.driver.R
import com.cyriren.driver.TestServer
import com.cyriren.driver.ui.home.etokens.BookingDetailsActivity
import com.cyriren.driver.ui.home.etokens.areas.DeliveryAreasActivity
import com.cyriren.driver.ui.home.etokens.customers.AreaCustomersActivity
import com.cyriren.driver.ui.home.etokens.deliver.DeliverFragment
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.constants.ORDER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** E-token delivery: areas → the area's customers → start → deliver on the ride → invoice → rating. */
@RunWith(RobolectricTestRunner::class)
class ETokenDeliveryTest : HomeRun() {

    /**
     * Every delivery attempt is the same three actions: set the quantity, press deliver, then
     * settle.
     */
    private fun deliver(screen: BookingDetailsActivity, quantity: String) {
        screen.findViewById<EditText>(R.id.etQuantity).setText(quantity)
        screen.findViewById<TextView>(R.id.tvDeliver).performClick()
        settle()
    }

    private fun firstRow(list: RecyclerView): View {
        // Rows only appear after the list has loaded, so reading child 0 before that would find
        // nothing.
        until("rows") { list.childCount > 0 }
        return list.getChildAt(0)
    }

    @Test
    fun deliveryFromTheAreasToTheRating() {
        openHome()
        val areas = open<DeliveryAreasActivity>(Intent(home, DeliveryAreasActivity::class.java))
        firstRow(areas.findViewById(R.id.recyclerView)).performClick()
        val customers = next(AreaCustomersActivity::class.java)
        val row = firstRow(customers.findViewById(R.id.recyclerView))
        val name = row.findViewById<TextView>(R.id.tvCustomerName).text.toString()
        row.findViewById<View>(R.id.btnStartDelivery).performClick()
        // Starting the delivery finishes the customers screen; the ride then shows up on the home
        // screen.
        until("delivery started") { customers.isFinishing }

        // The home screen reloads its rides and shows the delivery.
        until("delivery on the ride screen") { texts(home).containsAll(listOf(name, home.getString(R.string.end_ride))) }
        // The drop address on the home screen's ride opens BookingDetailsActivity.
        home.window.decorView.findViewById<View>(R.id.tvDropAtAddressStart).performClick()
        val screen = next(BookingDetailsActivity::class.java)
        deliver(screen, "3")
        // The delivery stays pending until the customer confirms it.
        until("approval pending") { texts(screen).contains(screen.getString(R.string.approval_pending)) }

        // The order id is taken from the ORDER extra, which holds the order as JSON text.
        val id = screen.intent.getStringExtra(ORDER)!!.let { org.json.JSONObject(it).getLong("order_id") }
        // The customer's confirmation is posted straight to the server, as a customer would make
        // it.
        TestServer.post("customer/confirmEToken", "order_id" to id)
        until("e-token invoice") { texts(screen).containsAll(listOf(screen.getString(R.string.etoken_used), "3.00")) }
        // The quantity line reads "<first brand name> x 3", using the quantity entered above.
        assertEquals(order(id).getJSONArray("brand").getJSONObject(0).getString("name") + " x 3",
            screen.findViewById<TextView>(R.id.tvQuantityInvoice).text.toString())
        screen.findViewById<View>(R.id.tvNextInvoice).performClick()
        settle()
        screen.findViewById<View>(R.id.tvRate5).performClick()
        screen.findViewById<View>(R.id.tvSubmitRate).performClick()
        until("rated") { screen.isFinishing }
        assertEquals(5, order(id).getJSONObject("ratingByDriver").getInt("ratings"))
        // Rating does not change the status, which stays CUSTOMER_CONFIRM_ETOKEN.
        assertEquals(OrderStatus.CUSTOMER_CONFIRM_ETOKEN, order(id).getString("order_status"))
    }

    @Test
    fun deliveryNeedsAQuantity() {
        // Opens a new order for organisation coupon user 2 at the test location, using the
        // driver's token.
        val order = TestServer.post("driver/initiateWaterOrder", "organisation_coupon_user_id" to 2,
            "latitude" to LAT, "longitude" to LNG, token = token).getJSONObject("result")
        // Turned, the screen keeps the one delivery form it had.
        val screen = rotate(open<BookingDetailsActivity>(Intent(app, BookingDetailsActivity::class.java).putExtra(ORDER, order.toString())))
        // The screen must hold exactly one DeliverFragment after the rotation.
        assertEquals(1, screen.supportFragmentManager.fragments.count { it is DeliverFragment })
        // An empty quantity and "0" are both refused with quantity_empty_error.
        for (quantity in listOf("", "0")) {
            deliver(screen, quantity)
            assertTrue(texts(screen).contains(screen.getString(R.string.quantity_empty_error)))
        }
        // Refused quantities leave the order ONGOING on the server.
        assertEquals(OrderStatus.ONGOING, order(order.getLong("order_id")).getString("order_status"))
    }
}
