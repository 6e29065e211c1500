/*
 * Drives orders through the home screen against the test server and checks both what the screens
 * show and what the server's order record holds. Server answers and socket events arrive
 * asynchronously, so every check polls with until instead of asserting at once, and page, invoice
 * and driveTo each wait for a given state before returning. The first test walks the ride flipper
 * through pages 2, 3 and 5 in that order, with the invoice dialog between 3 and 5. The other tests
 * check that a cancel needs a reason, and that request and ride screens close when the server
 * reports that an order was taken, timed out, cancelled, rerouted, completed or rated.
 */
package com.cyriren.driver.ui.home

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.DialogFragment
import com.cyriren.driver.Driving
import com.cyriren.driver.R
import com.cyriren.driver.TestServer
import com.cyriren.driver.ui.home.rateCustomer.RateCustomerFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.utilities.MapUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An order driven from its acceptance to the rating, and the server's events about orders. */
@RunWith(RobolectricTestRunner::class)
class RideTest : HomeRun() {

    /** The ride screen of order [id] once it shows flipper page [page]. */
    private fun page(id: Long, page: Int): View {
        // The null-checked chain lets the wait keep polling while the fragment or its view is not
        // there yet, and only the flipper's displayed index ends it, so the returned view is
        // already on the wanted page.
        until("page $page of order $id") { shown(id, ServiceAllRequestFragment::class.java)?.view?.findViewById<ViewFlipper>(R.id.flipperViews)?.displayedChild == page }
        return shown(id, ServiceAllRequestFragment::class.java)!!.requireView()
    }

    private fun invoice(): View {
        // The invoice is a DialogFragment found by the tag "DialogInvoice", so the wait polls for
        // its view rather than for the fragment alone.
        until("the invoice") { home.supportFragmentManager.findFragmentByTag("DialogInvoice")?.view != null }
        return (home.supportFragmentManager.findFragmentByTag("DialogInvoice") as DialogFragment).requireView()
    }

    private fun driveTo(lat: Double, lng: Double) {
        // The position is handed over as a "lat,lng" system property, and pass(10) moves the run
        // on before polling. The wait ends only when the last point of HomeActivity.fullTrackArray
        // equals this position, so calls made one after another leave their points on the track in
        // that order.
        System.setProperty("driver.location", "$lat,$lng")
        pass(10)
        until("the track reaches $lat,$lng") { HomeActivity.fullTrackArray.lastOrNull() == LatLng(lat, lng) }
    }

    @Test
    fun theRideFromArrivalToTheRating() {
        // freightDriver and mapsInstalled come before openHome so that the home screen starts with
        // both already in place.
        freightDriver()
        mapsInstalled()
        openHome()
        goOnline()
        val id = placeOrder("category_id" to 4)
        accept(id)
        // Page 2 is the accepted-ride page, where the start button first reads "arrive".
        var v = page(id, 2)
        assertEquals(home.getString(R.string.arrive), text(v, R.id.tvStart))
        v.findViewById<View>(R.id.imageViewCallAccept).performClick()
        // nextStartedActivity takes the most recent started intent off Robolectric's queue, so it
        // must be read right after the call tap.
        val dial = shadowOf(home).nextStartedActivity
        // Comparing pairs checks the action and the number in a single assertion.
        assertEquals(Intent.ACTION_DIAL to "tel:502223344", dial.action to dial.dataString)

        // The same button does two jobs: the first tap reports arrival, and only after the label
        // turns to "start ride" does a second tap start the ride.
        v.findViewById<View>(R.id.tvStart).performClick()
        until("arrived on the server") { order(id).getString("order_status") == "DriverArrived" }
        until("the start label") { text(v, R.id.tvStart) == home.getString(R.string.start_ride) }
        v.findViewById<View>(R.id.tvStart).performClick()
        until("started on the server") { order(id).getString("order_status") == "Ongoing" }
        v = page(id, 3)
        // Starting the ride also launches navigation. The failure message carries the snackbar
        // text so a missing launch shows its reason.
        val navigation = shadowOf(home).nextStartedActivity
        // The navigation target matches the last point driveTo reaches below.
        assertEquals("maps not started: ${Driving.snack(home)}", "google.navigation:q=25.19,55.27", navigation?.dataString)

        // The route driven reaches the server with each position ("CommonEvent") and comes back as the track.
        driveTo(25.2048, 55.2708)
        driveTo(25.2, 55.272)
        driveTo(25.19, 55.27)
        // Three positions make two legs. Both are measured with the same
        // MapUtils.getLocationDistance, so the expected value is in whatever unit that returns,
        // and the server's order_distance must match it within 0.01.
        val driven = MapUtils.getLocationDistance(25.2048, 55.2708, 25.2, 55.272) + MapUtils.getLocationDistance(25.2, 55.272, 25.19, 55.27)

        v.findViewById<View>(R.id.tvDropAtAddressStart).performClick()
        // android.R.id.button1 is the positive button of the confirmation dialog that ending the
        // ride opens.
        dialog().findViewById<View>(android.R.id.button1).performClick()
        until("ended on the server") { order(id).getString("order_status") == "SerComplete" }
        assertEquals(driven, order(id).getString("order_distance").toDouble(), 0.01)
        // The invoice total must read exactly the text that price(id) gives for this order.
        assertEquals(price(id), text(invoice(), R.id.tvInvoiceTotal))

        // Closing the invoice moves the ride screen to page 5, the rating page.
        invoice().findViewById<View>(R.id.tvCompleteRide).performClick()
        v = page(id, 5)
        v.findViewById<View>(R.id.tvRate4).performClick()
        v.findViewById<View>(R.id.tvSubmitRate).performClick()
        until("rated on the server") { order(id).optJSONObject("ratingByDriver")?.getInt("ratings") == 4 }
        // After the rating is stored, the ride screen for the order is removed.
        until("the ride screen goes") { shown(id, ServiceAllRequestFragment::class.java) == null }
    }

    @Test
    fun cancellingARideNeedsAReason() {
        // Unlike the first test, this one makes no freightDriver or mapsInstalled call.
        openHome()
        goOnline()
        val id = placeOrder()
        accept(id).findViewById<View>(R.id.imgCancelReq).performClick()
        val reason = dialog()
        // Submitting with an empty reason is refused with a toast and sends nothing. The server
        // check below passes only after a reason is typed.
        reason.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals(home.getString(R.string.cancellation_reason_validation_text), toast())
        reason.findViewById<EditText>(R.id.etMessage).setText("Flat tyre")
        reason.findViewById<View>(R.id.tvSubmit).performClick()
        until("cancelled on the server") { order(id).getString("order_status") == "DriverCancelled" }
        assertEquals("Flat tyre", order(id).getString("cancel_reason"))
        until("the ride screen goes") { shown(id, ServiceAllRequestFragment::class.java) == null }
    }

    @Test
    fun requestsAndRidesGoWhenTheServerSaysSo() {
        // The other driver's token lets the server see a second driver accept the request.
        val other = otherDriver()
        openHome()
        goOnline()
        val taken = placeOrder()
        // Each of the first three requests is shown on its request screen before the server event
        // that should close it.
        screen(taken, ServiceRequestFragment::class.java)
        TestServer.post("driver/acceptService", "order_id" to taken, "latitude" to 25.2, "longitude" to 55.27, token = other)
        until("taken by another driver") { shown(taken, ServiceRequestFragment::class.java) == null }

        // The "timeout" option lets this request expire by itself, with no action from the test.
        val late = placeOrder("timeout" to 2)
        screen(late, ServiceRequestFragment::class.java)
        until("timed out") { shown(late, ServiceRequestFragment::class.java) == null }

        val dropped = placeOrder()
        screen(dropped, ServiceRequestFragment::class.java)
        TestServer.post("admin/cancelOrder", "order_id" to dropped)
        until("cancelled by the system") { shown(dropped, ServiceRequestFragment::class.java) == null }

        val ride = placeOrder()
        accept(ride)
        // This order was accepted, so the customer's cancel must close the ride screen rather than
        // the request screen, and it also shows a toast.
        TestServer.post("customer/cancelOrder", "order_id" to ride, "reason" to "Plans changed")
        until("cancelled by the customer") { shown(ride, ServiceAllRequestFragment::class.java) == null }
        assertEquals(home.getString(R.string.your_ride_canelled), toast())
    }

    @Test
    fun theServerChangesTheDestinationEndsTheRideAndTheCustomerRates() {
        openHome()
        goOnline()
        val id = placeOrder()
        accept(id)
        // Here a single tap on page 2 is followed by a wait for "Ongoing" and page 3.
        page(id, 2).findViewById<View>(R.id.tvStart).performClick()
        until("started on the server") { order(id).getString("order_status") == "Ongoing" }
        page(id, 3)

        TestServer.post("customer/changeDestination", "order_id" to id, "dropoff_latitude" to 25.25,
            "dropoff_longitude" to 55.32, "dropoff_address" to "Creek Park")
        // The new destination counts as applied once any polyline on the map ends at its
        // coordinates.
        until("the route to the new destination") { map().polylines.any { it.points.last() == LatLng(25.25, 55.32) } }

        // The admin completes the order without the drop-off tap, and the invoice still appears
        // with the order's price.
        TestServer.post("admin/completeOrder", "order_id" to id)
        assertEquals(price(id), text(invoice(), R.id.tvInvoiceTotal))
        invoice().findViewById<View>(R.id.tvCompleteRide).performClick()
        var rate: RateCustomerFragment? = null
        // also keeps the found RateCustomerFragment in rate, so the later steps work on that same
        // instance.
        until("the rating") { home.supportFragmentManager.fragments.filterIsInstance<RateCustomerFragment>().firstOrNull()?.also { rate = it } != null }
        assertEquals("Cara Customer", text(rate!!.requireView(), R.id.tvNameRate))
        // Skipping the rating must remove the rating fragment, and the ride screen is already gone
        // by then.
        rate!!.requireView().findViewById<View>(R.id.tvSkipNow).performClick()
        until("the rating goes") { !rate!!.isAdded }
        assertNull(shown(id, ServiceAllRequestFragment::class.java))

        TestServer.post("customer/rate", "order_id" to id, "ratings" to 5)
        val header = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // The customer's rating reaches the drawer header as "5.0".
        until("the new rating in the drawer") { header.findViewById<TextView>(R.id.textView).text.toString() == "5.0" }
    }
}
