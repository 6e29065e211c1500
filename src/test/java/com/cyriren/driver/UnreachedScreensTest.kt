/*
 * Starts screens that nothing else opens by hand-placing each one as a fragment in
 * SignupActivity's container, on the back stack. The host helper grants location first, commits
 * the fragment and idles the looper so the commit has taken effect, then remembers the fragment
 * for v. Each test presses fabNext repeatedly to walk through the screen's checks, then confirms
 * on the server what was submitted. The last test times RequestSubmittedToAdminActivity's delayed
 * move to home.
 */
package com.cyriren.driver

import android.Manifest
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.Driving.app
import com.cyriren.driver.Driving.serverProfile
import com.cyriren.driver.Driving.snack
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.ui.signup.RequestSubmittedToAdminActivity
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.driver.ui.signup.addMulkiyanDetails.AddMulkiyanDetailsFragment
import com.cyriren.driver.ui.signup.enterdetails.AddPersonalDetailsFragment
import com.cyriren.utilities.constants.ACCESS_TOKEN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

/** The screens nothing in the app opens, each started in its host as the sign-in screens are. */
@RunWith(RobolectricTestRunner::class)
class UnreachedScreensTest {

    @get:Rule
    val server = TestServer.Running()

    /**
     * Set by host, and v depends on it, so host must run before any view lookup.
     */
    private lateinit var screen: Fragment

    /**
     * Only views of the fragment being tested are found, not those of the host.
     */
    private fun <T : View> v(@IdRes id: Int): T = screen.requireView().findViewById(id)

    /** The screen shown in the sign-in host, on its back stack (the login screen's location prompt answered). */
    private fun host(fragment: Fragment): SignupActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val host = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        // Replaces whatever SignupActivity put in its container and adds the fragment to the back
        // stack. commit does not run at once, which is why the looper is idled next.
        host.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("backstack").commit()
        ShadowLooper.idleMainLooper()
        screen = fragment
        return host
    }

    /**
     * Presses the screen's own fabNext and returns the message the host shows.
     */
    private fun next(host: SignupActivity): String? {
        v<View>(R.id.fabNext).performClick()
        return snack(host)
    }

    @Test
    fun personalDetailsWithOrganisation() {
        // The token goes into ACCESS_TOKEN, the same global that signedUpDriver fills, and is not
        // stored in prefs.
        ACCESS_TOKEN = TestServer.post("driver/sendOtp", "phone_code" to "+971", "phone_number" to "506666666")
            .getJSONObject("result").getString("access_token")
        TestServer.post("driver/verifyOtp", "otp" to StubServer.lastOtp, token = ACCESS_TOKEN)
        Driving.grantPictures()
        val host = host(AddPersonalDetailsFragment())
        assertEquals(app.getString(R.string.name_empty_validation_message), next(host))

        v<View>(R.id.textView6).performClick()
        val orgs = v<Spinner>(R.id.spinner)
        // Three entries are expected. Position 1 is the organisation picked below, and the server
        // stores it as organisation_id 2.
        Driving.until("the organisations") { orgs.count == 3 }
        assertEquals("Desert Gas Distribution", orgs.adapter.getItem(1).toString())
        orgs.setSelection(1)
        ShadowLooper.idleMainLooper()
        // Switching to the first option and back must keep the organisation that was chosen.
        v<View>(R.id.textView5).performClick() // the first option, then the organisation still shown
        v<View>(R.id.textView6).performClick()
        v<TextView>(R.id.etName).text = "Lina Haddad"
        Driving.pick(host, v(R.id.imageView2), File(app.cacheDir, "cloud.jpg")) // a picture the device cannot read
        Driving.pick(host, v(R.id.imageView2), Driving.picture("me.jpg"))
        v<View>(R.id.fabNext).performClick()
        // Waits for the name on the server before reading anything else from the profile.
        Driving.until("the server") { serverProfile().getJSONObject("user").optString("name") == "Lina Haddad" }
        assertEquals(2, serverProfile().getInt("organisation_id"))
        assertEquals("me.jpg", URL(serverProfile().getString("profile_pic_url")).readText())
    }

    @Test
    fun licenceWithCarModelAndColour() {
        // Provides a driver whose home address is "Home, Dubai". The assert below shows that this
        // screen leaves that address unchanged.
        TestServer.signedUpDriver(app)
        Driving.grantPictures()
        // Creates the screen with a categoryId argument of "7".
        val host = host(AddMulkiyanDetailsFragment().apply { arguments = android.os.Bundle().apply { putString("categoryId", "7") } })
        assertEquals(app.getString(R.string.model_name_missing), next(host))
        v<TextView>(R.id.edCarModel).text = "Hiace"
        assertEquals(app.getString(R.string.color_missing), next(host))
        // The colour at adapter position 1 is the one the server later holds as "#000000".
        v<RecyclerView>(R.id.rv_color).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(app.getString(R.string.liecense_missing), next(host))
        v<TextView>(R.id.editText3).text = "L-777"
        Driving.pick(host, v(R.id.imageView4), File(app.cacheDir, "cloud.jpg")) // a picture the device cannot read
        assertEquals(app.getString(R.string.select_front_image), next(host))
        Driving.pick(host, v(R.id.imageView4), Driving.picture("front.jpg"))
        assertEquals(app.getString(R.string.select_back_image), next(host))
        Driving.pick(host, v(R.id.imageView5), Driving.picture("back.jpg"))
        v<View>(R.id.fabNext).performClick()
        Driving.until("the home screen") { host.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        serverProfile().let {
            assertEquals("L-777", it.getString("mulkiya_number"))
            assertEquals("Hiace", it.getString("vehicle_name"))
            assertEquals("#000000", it.getString("vehicle_color"))
            assertEquals("Home, Dubai", it.getString("home_address"))
            assertEquals("back.jpg", URL(it.getString("mulkiya_back_url")).readText())
        }
    }

    @Test
    fun requestSubmittedOpensHomeAfterItsPause() {
        val screen = Robolectric.buildActivity(RequestSubmittedToAdminActivity::class.java).setup().get()
        // After one second the screen is still open. After a second more it has finished and
        // opened HomeActivity, so the pause is longer than one second and no more than two.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(!screen.isFinishing)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(screen.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
