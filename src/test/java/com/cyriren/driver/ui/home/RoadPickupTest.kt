/*
 * Checks road-pickup bookings. RoadPickUpActivity is opened directly with the current position as
 * extras, the passenger is entered in a bottom sheet, and pickup, drop-off and stops are chosen in
 * PickupLocationActivity. Each booking is then read back from the server. Robolectric does not run
 * activities started for a result, so the tests open the started intent themselves and hand its
 * result code and intent back with receiveResult. Only after that result arrives does the
 * road-pickup screen send the booking and finish, and the tests wait for that finish. Orders are
 * read by id, the first booking of a test being 1001 and the next 1002.
 */
package com.cyriren.driver.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cyriren.driver.Driving
import com.cyriren.driver.Driving.texts
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.sidemenu.roadpickup.BottomSheetRoadPickPhone
import com.cyriren.driver.ui.home.sidemenu.roadpickup.PickupLocationActivity
import com.cyriren.driver.ui.home.sidemenu.roadpickup.RoadPickUpActivity
import com.cyriren.driver.ui.home.sidemenu.roadpickup.RoadPickUpScanActivity
import com.cyriren.utilities.OrderStatus
import com.hbb20.CountryCodePicker
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Road pickup, opened by its intent as the drawer's hidden entry would open it. */
@RunWith(RobolectricTestRunner::class)
class RoadPickupTest : HomeRun() {

    /**
     * Latitude and longitude come from HomeActivity.currentLatLng, so this helper needs the home
     * screen opened first.
     */
    private fun roadPickup(): RoadPickUpActivity = open(Intent(home, RoadPickUpActivity::class.java)
        .putExtra("latitude", HomeActivity.currentLatLng?.latitude).putExtra("longitude", HomeActivity.currentLatLng?.longitude))

    private fun phoneSheet(road: RoadPickUpActivity): View {
        road.findViewById<View>(R.id.llPhoneNo).performClick()
        settle()
        // The phone sheet is a BottomSheetRoadPickPhone found by the tag "pickup", after settle
        // lets the tap take effect.
        return (road.supportFragmentManager.findFragmentByTag("pickup") as BottomSheetRoadPickPhone).requireView()
    }

    private fun passenger(sheet: View, name: String, phone: String) {
        // Setting the picker to "AE" gives the phone code "+971", which the first test asserts.
        sheet.findViewById<CountryCodePicker>(R.id.countryCodePicker).setCountryForNameCode("AE")
        sheet.findViewById<EditText>(R.id.etName).setText(name)
        sheet.findViewById<EditText>(R.id.etPhone).setText(phone)
        // Next checks the name and phone. If they pass, it starts the location picker for a
        // result. If not, it shows a toast and starts nothing.
        sheet.findViewById<View>(R.id.btnNext).performClick()
        settle()
    }

    /** Taps [field] and picks a typed place on the place picker; the result goes back to [screen]. */
    private fun pick(screen: Activity, field: Int, address: String, lat: Double, lng: Double) {
        screen.findViewById<View>(field).performClick()
        // Driving.place answers the place picker with the address and a "lat, lng" text, and the
        // result goes to screen.
        Driving.place(screen, address, "$lat, $lng")
        settle()
    }

    // The stand-in server numbers orders from 1001.
    private fun booking(): JSONObject = order(1001)

    @Test
    fun passengerWithPhoneIsBookedAndStopsAddedDuringTheRide() {
        openHome()
        goOnline()
        val road = roadPickup()

        road.findViewById<View>(R.id.llScanQr).performClick()
        // The scan option's start is read from the application's queue of started activities, not
        // from the road-pickup activity's.
        assertEquals(RoadPickUpScanActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        passenger(phoneSheet(road), "Ali Hassan", "501234568")
        val asked = shadowOf(road).nextStartedActivityForResult
        val pickup = open<PickupLocationActivity>(asked.intent)
        pick(pickup, R.id.tvStartedAt, "Marina Mall", 25.0762, 55.1400)
        pick(pickup, R.id.tvCompleteAt, "Dubai Mall", 25.1985, 55.2796)
        // The add button brings up the first stop field, which can be picked only after that.
        pickup.findViewById<View>(R.id.ivAddLocation).performClick()
        pick(pickup, R.id.tvFirstStop, "Mall of the Emirates", 25.1181, 55.2006)
        pickup.findViewById<View>(R.id.btnDone).performClick()
        // Hands the picker's result back to the road-pickup screen, which then sends the booking.
        shadowOf(road).receiveResult(asked.intent, shadowOf(pickup).resultCode, shadowOf(pickup).resultIntent)

        until("booking sent") { road.isFinishing }
        val booked = booking()
        assertEquals("RoadPickupPhone", booked.getString("booking_type"))
        assertEquals("Ali Hassan", booked.getJSONObject("user").getString("name"))
        assertEquals("+971", booked.getJSONObject("user").getString("phone_code"))
        assertEquals("Marina Mall", booked.getString("pickup_address"))
        assertEquals("Dubai Mall", booked.getString("dropoff_address"))
        assertEquals("Mall of the Emirates", booked.getJSONArray("ride_stops").getJSONObject(0).getString("address"))
        // The request comes back over the socket and the home screen takes it at once.
        until("ride accepted") { texts(home).contains(home.getString(R.string.start_ride)) }
        // tvStart sits in the home screen's ride fragment, so it is found through the window's
        // decor view.
        home.window.decorView.findViewById<View>(R.id.tvStart).performClick()
        // The add-stops button is tapped next, so the wait also requires it to be shown, not only
        // the server status.
        until("ride under way") { booking().getString("order_status") == OrderStatus.ONGOING && home.window.decorView.findViewById<View>(R.id.tvAddStops)?.isShown == true }

        home.window.decorView.findViewById<View>(R.id.tvAddStops).performClick()
        val stops = next(PickupLocationActivity::class.java)
        // Reopening the picker during the ride shows the stop already booked.
        assertEquals("Mall of the Emirates", stops.findViewById<TextView>(R.id.tvFirstStop).text.toString())
        stops.findViewById<View>(R.id.ivAddLocation).performClick()
        pick(stops, R.id.tvSecondStop, "Jumeirah Beach", 25.2048, 55.2380)
        away(home) {
            stops.findViewById<View>(R.id.btnDone).performClick()
            until("stops sent") { stops.isFinishing }
        }
        val added = booking().getJSONArray("ride_stops")
        // The booked stop keeps its place, and the stop added during the ride follows it.
        assertEquals(listOf("Mall of the Emirates", "Jumeirah Beach"), (0 until added.length()).map { added.getJSONObject(it).getString("address") })

        // A booking without a phone number next takes nothing from this one.
        val plain = roadPickup()
        plain.findViewById<View>(R.id.llWithoutPhoneNo).performClick()
        until("second booking sent") { plain.isFinishing }
        // The second booking of the test gets the next id.
        val second = order(1002)
        assertEquals(LAT, second.getDouble("dropoff_latitude"), 1e-6) // no drop-off: the server takes the pickup
        // No stops carry over from the first booking.
        assertEquals(0, second.getJSONArray("ride_stops").length())
    }

    @Test
    fun onlyTheStopsShownAreSent() {
        openHome()
        val road = roadPickup()
        passenger(phoneSheet(road), "Ali Hassan", "501234568")
        var pickup = open<PickupLocationActivity>(shadowOf(road).nextStartedActivityForResult.intent)
        pickup.findViewById<View>(R.id.ivAddLocation).performClick()
        pick(pickup, R.id.tvFirstStop, "Mall of the Emirates", 25.1181, 55.2006)
        // Backing out returns no result, so the stop picked in this picker is never sent.
        pickup.onBackPressed() // left, and opened again
        passenger(phoneSheet(road), "Ali Hassan", "501234568")
        val asked = shadowOf(road).nextStartedActivityForResult
        pickup = open(asked.intent)
        pick(pickup, R.id.tvStartedAt, "Marina Mall", 25.0762, 55.1400)
        // Two taps bring up both the first and the second stop fields.
        repeat(2) { pickup.findViewById<View>(R.id.ivAddLocation).performClick() }
        pick(pickup, R.id.tvFirstStop, "Al Barsha", 25.1136, 55.1963)
        pick(pickup, R.id.tvFirstStop, "Jumeirah Beach", 25.2048, 55.2380) // picked again: it replaces the first
        pick(pickup, R.id.tvSecondStop, "Dubai Mall", 25.1985, 55.2796)
        pickup.findViewById<View>(R.id.tvFirstStop).performClick()
        // Tapping a picked stop opens the place picker again. A cancelled result leaves that stop
        // as it was.
        shadowOf(pickup).receiveResult(shadowOf(pickup).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // Removing the second stop leaves only the first, so only "Jumeirah Beach" may reach the
        // server.
        pickup.findViewById<View>(R.id.ivRemoveSecondStop).performClick()
        pickup.findViewById<View>(R.id.btnDone).performClick()
        shadowOf(road).receiveResult(asked.intent, shadowOf(pickup).resultCode, shadowOf(pickup).resultIntent)

        until("booking sent") { road.isFinishing }
        val stops = booking().getJSONArray("ride_stops")
        assertEquals(listOf("Jumeirah Beach"), (0 until stops.length()).map { stops.getJSONObject(it).getString("address") })
    }

    @Test
    fun passengerWithoutPhoneIsBookedFromHere() {
        openHome()
        goOnline()
        val road = roadPickup()
        // Without a phone number no sheet or picker is involved, and the booking is sent from this
        // screen at once.
        road.findViewById<View>(R.id.llWithoutPhoneNo).performClick()

        until("booking sent") { road.isFinishing }
        val booked = booking()
        assertEquals("RoadPickupSkipQR", booked.getString("booking_type"))
        // The pickup is the LAT/LNG position the screen was opened with.
        assertEquals(LAT, booked.getDouble("pickup_latitude"), 1e-6)
        assertEquals(LNG, booked.getDouble("pickup_longitude"), 1e-6)
        until("ride accepted") { texts(home).contains(home.getString(R.string.start_ride)) }
    }

    @Test
    fun passengerNeedsANameAndAValidPhoneNumber() {
        openHome()
        val road = roadPickup()
        val sheet = phoneSheet(road)
        // Each case breaks one rule, with the others valid, and expects its own toast. The same
        // sheet is reused for all three cases.
        for ((name, phone, message) in listOf(
            Triple("", "501234568", R.string.valid_empty_username),
            Triple("Ali Hassan", "", R.string.valid_empty_phoneno),
            Triple("Ali Hassan", "12", R.string.valid_phoneno_not_valid))) {
            passenger(sheet, name, phone)
            assertEquals(app.getString(message), toast())
        }
        // No case gets past the check to start anything.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
