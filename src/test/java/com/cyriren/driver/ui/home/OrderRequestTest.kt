/*
 * Follows orders as they reach the driver. A request fragment tagged with the order id appears,
 * shows the order, counts down, is read aloud, and is then accepted with a right swipe or rejected
 * with a left one. Orders accepted or pending on the server before the app starts reopen on start,
 * and a scheduled order goes through ConfirmScheduleFragment to be confirmed or declined. Each
 * step is judged by the status string the customer's view of the order returns, together with
 * whether the fragment for that id is still shown.
 */
package com.cyriren.driver.ui.home

import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.ProgressBar
import android.widget.ViewFlipper
import com.cyriren.driver.Driving
import com.cyriren.driver.R
import com.cyriren.driver.TestServer
import com.cyriren.driver.ui.home.confirmService.ConfirmScheduleFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import stubserver.StubServer
import java.time.Instant
import java.time.temporal.ChronoUnit

/** Orders reaching the driver: a new request, orders restored on start, a scheduled order. */
@RunWith(RobolectricTestRunner::class)
class OrderRequestTest : HomeRun() {

    @Test
    fun aNewOrderIsShownAnnouncedAndAcceptedOrRejected() {
        openHome()
        goOnline()
        val id = placeOrder()
        val v = screen(id, ServiceRequestFragment::class.java).requireView()
        // Price is formatted by HomeRun.price from the order's final_charge, as "%.2f AED" in the
        // US locale.
        assertEquals(listOf("Gas", "Cylinder 11 kg x 1", "Marina Walk", "Palm Gate", "Cara Customer", price(id)),
            listOf(R.id.tvProductName, R.id.tvQuantity, R.id.tvLocation2, R.id.tvLocation, R.id.tvName, R.id.tvTotal).map { text(v, it) })
        val bar = v.findViewById<ProgressBar>(R.id.progressBar)
        assertEquals(45000, bar.max)
        // pass(5) runs 250 frames of 20 ms; the bar must then sit within 4900..8000, and the
        // assertion message carries the actual value.
        pass(5)
        assertTrue("progress ${bar.progress}", bar.progress in 4900..8000)
        // The speech engine comes up and reads the server's message out.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Speech waits for the engine's init, so the test completes it by hand with SUCCESS before
        // reading what was spoken.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("New Gas request from Marina Walk", tts.lastSpokenText)

        swipe(v.findViewById(R.id.tvAccept), true)
        until("accepted on the server") { order(id).getString("order_status") == "Confirmed" }
        // Both ids are compared as strings, so a number and a string from the JSON still match.
        assertEquals(driver.appDetail!!.user_detail_id.toString(), order(id).get("driver_user_detail_id").toString())
        screen(id, ServiceAllRequestFragment::class.java)

        // A left swipe on Cancel rejects; the fragment goes first, and the server's SerReject may
        // come later.
        val next = placeOrder("timeout" to 5)
        swipe(screen(next, ServiceRequestFragment::class.java).requireView().findViewById(R.id.tvCancel), false)
        until("the request goes") { shown(next, ServiceRequestFragment::class.java) == null }
        until("rejected on the server") { order(next).getString("order_status") == "SerReject" }

        // A gateway's error page in place of the server's answer is shown as the error.
        val third = placeOrder()
        // With the gateway down, the failed reject leaves a snack with the gateway's text, and
        // after a second of settling the order is still Searching.
        StubServer.gatewayDown = true
        swipe(screen(third, ServiceRequestFragment::class.java).requireView().findViewById(R.id.tvCancel), false)
        until("the error") { Driving.snack(home)?.contains("502 Bad Gateway") == true }
        settle()
        assertEquals("Searching", order(third).getString("order_status"))
    }

    @Test
    fun aSwipeWhileOfflineIsRefusedAndAnOrderTakenMeanwhileSaysSo() {
        // otherDriver puts a second approved driver online on the server only, and driver is
        // signed up again after it.
        val other = otherDriver()
        openHome()
        goOnline()
        val id = placeOrder()
        val v = screen(id, ServiceRequestFragment::class.java).requireView()
        home.findViewById<View>(R.id.ivOnlineOffline).performClick()
        until("offline") { serverProfile().getString("online_status") == "0" }

        // While offline, the swipe is refused with a snack and nothing reaches the server.
        swipe(v.findViewById(R.id.tvAccept), true)
        until("the snack") { Driving.snack(home) == home.getString(R.string.go_online_to_accept_request) }
        assertEquals("Searching", order(id).getString("order_status"))

        // The other driver takes the order first. A swipe made after coming back online then gets
        // the other-driver toast, and the request is removed.
        TestServer.post("driver/acceptService", "order_id" to id, "latitude" to 25.2, "longitude" to 55.27, token = other)
        goOnline()
        swipe(v.findViewById(R.id.tvAccept), true)
        until("the toast") { toast() == home.getString(R.string.request_accepted_by_other_driver) }
        until("the request goes") { shown(id, ServiceRequestFragment::class.java) == null }
    }

    @Test
    fun theCountdownRunsOutAndALaterEventForThatOrderLeavesTheNextAlone() {
        openHome()
        goOnline()
        val late = placeOrder("timeout" to 10)
        screen(late, ServiceRequestFragment::class.java)
        // 46 device seconds run out the screen's countdown: the request goes, but the server still
        // has the order Searching.
        pass(46)
        until("the request goes by itself") { shown(late, ServiceRequestFragment::class.java) == null }
        assertEquals("Searching", order(late).getString("order_status"))

        val id = placeOrder()
        screen(id, ServiceRequestFragment::class.java)
        // The server's timeout for the first order comes while the second is on screen; one more
        // second of settling shows it left the second request in place.
        until("the first order timed out on the server") { order(late).getString("order_status") == "SerTimeout" }
        settle()
        assertNotNull(shown(id, ServiceRequestFragment::class.java))
    }

    @Test
    fun ongoingAndPendingOrdersReopenOnStart() {
        // Online status, accept and start are all done on the server before the app opens, so
        // these orders can only come from what the app loads on start.
        TestServer.post("driver/updateOnLineStatus", "online_status" to 1, token = token)
        val ride = placeOrder()
        drive("acceptService", ride)
        drive("startService", ride)
        val pending = placeOrder("pickup_address" to "Harbour Gate")

        openHome()
        val rv = screen(ride, ServiceAllRequestFragment::class.java).requireView()
        // The started ride opens at flipper child 3, with placeOrder's default drop-off as its end
        // address.
        assertEquals(3, rv.findViewById<ViewFlipper>(R.id.flipperViews).displayedChild)
        assertEquals("Palm Gate", text(rv, R.id.tvLocationEndRide))
        // The pending order comes back as a request showing its own pickup address.
        assertEquals("Harbour Gate", text(screen(pending, ServiceRequestFragment::class.java).requireView(), R.id.tvLocation2))
    }

    @Test
    fun aScheduledOrderIsConfirmedOrDeclinedWhenItsTimeComes() {
        openHome()
        goOnline()
        // An ISO-8601 instant 20 minutes ahead, sent with future=1, makes the order scheduled and
        // shows rlSchedule on the request.
        val at = Instant.now().plus(20, ChronoUnit.MINUTES).toString()
        val id = placeOrder("order_timings" to at, "future" to 1)
        val v = screen(id, ServiceRequestFragment::class.java).requireView()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.rlSchedule).visibility)
        swipe(v.findViewById(R.id.tvAccept), true)
        // Accepting a scheduled order opens ConfirmScheduleFragment for the same id instead of the
        // ride.
        val confirm = screen(id, ConfirmScheduleFragment::class.java)
        confirm.requireView().findViewById<View>(R.id.tvAccept).performClick()
        until("confirmed on the server") { order(id).getString("order_status") == "DriverApproved" }
        until("the confirmation goes") { !confirm.isAdded }
        // The confirmed order comes back as a request; taking it opens the ride.
        accept(id)

        // A second order at the same time is declined instead, and its confirmation fragment is
        // removed after the server records the cancellation.
        val next = placeOrder("order_timings" to at, "future" to 1)
        swipe(screen(next, ServiceRequestFragment::class.java).requireView().findViewById(R.id.tvAccept), true)
        val decline = screen(next, ConfirmScheduleFragment::class.java)
        decline.requireView().findViewById<View>(R.id.tvCancel).performClick()
        until("declined on the server") { order(next).getString("order_status") == "DriverScheduledCancelled" }
        until("the confirmation goes") { !decline.isAdded }
    }
}
