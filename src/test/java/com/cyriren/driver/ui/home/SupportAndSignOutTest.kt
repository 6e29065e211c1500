/*
 * Checks the server's support services on the home screen and on SupportActivity, and each way a
 * driver's session ends. signedOut is the shared check for every ending: the sign-up screen comes
 * next, the stored profile is gone, and the socket is disconnected. Drawer sign-out is checked on
 * both sides: the old token is refused and the driver is offline on the server. It is also refused
 * while a ride is on, which leaves the token working.
 */
package com.cyriren.driver.ui.home

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.Driving.texts
import com.cyriren.driver.R
import com.cyriren.driver.TestServer
import com.cyriren.driver.ui.home.support.SupportActivity
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.utilities.AppSocket
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail
import com.google.android.gms.location.FusedLocationProviderClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Support services, and the ways a driver leaves: the drawer's sign-out, a 401, a block by the admin. */
@RunWith(RobolectricTestRunner::class)
class SupportAndSignOutTest : HomeRun() {

    /**
     * containsAll is used with this list, so extra services from the server do not fail the
     * checks.
     */
    private val services = listOf("Roadside help", "Fuel delivery", "Tyre change", "Battery jump start")

    private fun signedOut() {
        next(SignupActivity::class.java)
        assertNull(SharedPrefs.with(app).getObject(PROFILE, AppDetail::class.java))
        assertFalse(AppSocket.get().isConnected)
    }

    @Test
    fun supportServicesFromTheServer() {
        openHome()
        val button = home.findViewById<View>(R.id.ivSupport)
        // The support button is tapped only once it is enabled.
        until("support button on") { button.isEnabled }
        button.performClick()
        // The end drawer slides open on screen; its list holds the server's services.
        val list = home.findViewById<RecyclerView>(R.id.rvSupportServices)
        until("home's support list") { texts(list).containsAll(services) }

        val support = open<SupportActivity>(Intent(home, SupportActivity::class.java))
        until("support screen's list") { texts(support).containsAll(services) }
        // Once the list has loaded, the support screen's flipper shows its second page (index 1).
        assertEquals(1, support.findViewById<ViewFlipper>(R.id.flipperSupport).displayedChild)
    }

    private fun drawerSignOut() {
        home.findViewById<View>(R.id.ivProfile).performClick()
        // Sign-out asks for confirmation, and the positive button of that AlertDialog confirms it.
        home.findViewById<View>(R.id.txtSignOut).performClick()
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun signOutFromTheDrawerEndsTheSessionOnTheServer() {
        openHome()
        goOnline()
        drawerSignOut()
        signedOut()
        assertTrue(home.isFinishing)
        // Signing out starts a service whose intent carries "logged_out" set to true.
        assertTrue(shadowOf(app).nextStartedService.getBooleanExtra("logged_out", false))
        // The old token is now answered with 401.
        assertEquals(401, TestServer.post("driver/updateSettings", token = token).getInt("statusCode"))
        // Approving the driver again answers with online_status "0", so sign-out also took the
        // driver offline on the server.
        assertEquals("0", TestServer.post("admin/approveDriver", "phone_number" to "501234567", "approved" to 1)
            .getJSONObject("result").getString("online_status"))
    }

    @Test
    fun noSignOutDuringARide() {
        openHome()
        goOnline()
        accept(placeOrder())
        drawerSignOut()
        settle()
        // With an accepted ride, sign-out is refused with a toast, the home screen stays, and the
        // token still gets 200.
        assertEquals(home.getString(R.string.on_way_signout), toast())
        assertFalse(home.isFinishing)
        assertEquals(200, TestServer.post("driver/updateSettings", token = token).getInt("statusCode"))
    }

    @Test
    fun anAnswer401SignsOut() {
        // Signing in on another phone ends this device's session.
        TestServer.post("driver/sendOtp", "phone_code" to "+971", "phone_number" to "501234567")
        // The new code request comes before the home screen opens, so the home screen's first
        // calls are answered with 401.
        openHome()
        signedOut()
    }

    @Test
    fun aDriverBlockedByTheAdminIsSignedOut() {
        openHome()
        goOnline()
        TestServer.post("admin/approveDriver", "phone_number" to "501234567", "approved" to 0)
        // The driver drives on; the next position sent tells the app.
        System.setProperty(FusedLocationProviderClient.PROPERTY, "${LAT + 0.002},$LNG")
        // The block takes effect only when the app sends its next position, after the driver moves
        // by 0.002 degrees of latitude. It shows the block message as a toast.
        signedOut()
        assertEquals(home.getString(R.string.block_by_admin_message), toast())
    }
}
