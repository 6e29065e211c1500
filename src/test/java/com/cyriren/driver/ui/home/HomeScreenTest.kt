/*
 * Checks the home screen opened from the app's start. It covers the drawer header's profile, the
 * car marker and camera following location fixes, what going offline stops, and directional hire
 * set with a home address or refused without one. New positions are given through the
 * driver.location system property, and pass advances the device clock a frame at a time so that
 * fixes and animations run. Server state is read back through serverProfile, and saved device
 * state through SharedPrefs.
 */
package com.cyriren.driver.ui.home

import android.view.View
import android.widget.TextView
import com.cyriren.driver.Driving
import com.cyriren.driver.TestServer
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.utilities.MapUtils
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home screen from the app's start: the map and the drawer, going online, directional hire. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest : HomeRun() {

    @Test
    fun theMapFollowsTheDriverAndTheDrawerShowsTheProfile() {
        openHome()
        val header = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // Header texts come from the driver that HomeRun signs up, read in the order of the view
        // ids.
        assertEquals(listOf("Sam Driver", "+971-501234567", "0", "Gas - Blue Flame", "D 12345"),
            listOf(R.id.tvName, R.id.tvNumber, R.id.textView, R.id.tvType, R.id.txtUserID).map { text(header, it) })

        goOnline()
        // The first position sent once online is HomeRun's LAT; the car marker is the first flat
        // marker on the map, and the camera centres on it.
        until("the idle position on the server") { serverProfile().optDouble("latitude") == 25.2048 }
        assertEquals(LatLng(25.2048, 55.2708), car()!!.position)
        assertEquals(LatLng(25.2048, 55.2708), map().cameraPosition.target)

        // After the fix moves, the server must get the new longitude within ten device seconds.
        // Ten more seconds then let the marker finish moving to within 0.05 of the new point by
        // MapUtils' distance.
        System.setProperty("driver.location", "25.21,55.28")
        pass(10)
        until("the new position on the server") { serverProfile().optDouble("longitude") == 55.28 }
        pass(10)
        assertTrue(MapUtils.getDistanceBetweenTwoPoints(car()!!.position, LatLng(25.21, 55.28)) < 0.05)
    }

    @Test
    fun goingOnlineListensForOrdersAndFollowsTheDriverUntilOffline() {
        openHome()
        assertEquals(R.drawable.ic_full_offline, icon(R.id.ivOnlineOffline))
        goOnline()
        assertEquals(R.drawable.ic_full_online, icon(R.id.ivOnlineOffline))
        val id = placeOrder()
        // The order must reach the screen while online, so that later silence can be told apart.
        screen(id, ServiceRequestFragment::class.java)

        home.findViewById<View>(R.id.ivOnlineOffline).performClick()
        until("offline") { serverProfile().getString("online_status") == "0" && icon(R.id.ivOnlineOffline) == R.drawable.ic_full_offline }
        // Offline the app no longer hears the order's events, nor does it send its position.
        TestServer.post("customer/cancelOrder", "order_id" to id)
        System.setProperty("driver.location", "25.21,55.28")
        pass(10)
        settle()
        assertTrue(home.supportFragmentManager.findFragmentByTag(id.toString()) is ServiceRequestFragment)
        assertEquals(25.2048, serverProfile().getDouble("latitude"), 0.0)
    }

    @Test
    fun directionalHireTakesTheHomeAddressFromThePlacePicker() {
        openHome()
        // The hire icon opens a dialog, and its start field opens the place picker.
        home.findViewById<View>(R.id.tv_dir_hire).performClick()
        dialog().findViewById<View>(R.id.tvStartedAt).performClick()

        // The place picker: the driver types the address and its position.
        Driving.place(home, "Villa 7, Jumeirah", "25.20, 55.25")
        assertEquals("Villa 7, Jumeirah", dialog().findViewById<TextView>(R.id.tvStartedAt).text.toString())

        // Done sends the flag, address and position to the server. The address is also saved in
        // the device's PROFILE object.
        dialog().findViewById<View>(R.id.tvDone).performClick()
        until("directional hire on the server") { serverProfile().getString("directional_hire") == "1" }
        assertEquals("Villa 7, Jumeirah", serverProfile().getString("home_address"))
        // Compared to within 1e-9 to allow for the double's parsing.
        assertEquals(25.20, serverProfile().getDouble("home_latitude"), 1e-9)
        until("the icon") { icon(R.id.tv_dir_hire) == R.drawable.ic_direction_hire_on }
        assertEquals("Villa 7, Jumeirah", SharedPrefs.with(app).getObject(PROFILE, AppDetail::class.java)!!.home_address)

        // A second tap turns directional hire off with no dialog touched, and the icon follows the
        // server.
        home.findViewById<View>(R.id.tv_dir_hire).performClick()
        until("directional hire off on the server") { serverProfile().getString("directional_hire") == "0" }
        until("the icon") { icon(R.id.tv_dir_hire) == R.drawable.ic_direction_hire_off }
    }

    @Test
    fun directionalHireWithoutAHomeAddressAsksForOne() {
        // The saved profile loses its home address before the home screen reads it.
        SharedPrefs.with(app).save(PROFILE, driver.appDetail!!.apply { home_address = null })
        openHome()
        home.findViewById<View>(R.id.tv_dir_hire).performClick()
        // The snack must match v_update_profile and mention the home address, and the server's
        // flag stays at "0".
        until("the snack") { Driving.snack(home) == home.getString(R.string.v_update_profile) }
        assertTrue(Driving.snack(home)!!.contains("home address"))
        assertEquals("0", serverProfile().getString("directional_hire"))
    }
}
