package com.cyriren.driver.ui.home

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.cyriren.driver.Driving
import com.cyriren.driver.R
import com.cyriren.driver.TestServer
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.utilities.AppSocket
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail
import com.google.gson.Gson
import com.cyriren.utilities.webservices.models.LoginModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration
import java.util.Locale

/**
 * Test support for the home screen's jobs: a signed-up driver on a device with location allowed,
 * the app started from MainActivity, and the customer's side played through the stand-in server;
 * the main looper runs in step with the clock while the server answers.
 */
abstract class HomeRun {

    protected val app: Application = ApplicationProvider.getApplicationContext()
    protected lateinit var driver: LoginModel
    protected lateinit var home: HomeActivity
    private val screens = ArrayList<ActivityController<out Activity>>()
    protected val token get() = driver.appDetail!!.access_token!!

    @Before
    fun startServer() {
        TestServer.start()
        // Frames come with the clock, as on a device, instead of advancing it themselves.
        ShadowChoreographer.setPaused(true)
        System.setProperty(FusedLocationProviderClient.PROPERTY, "$LAT,$LNG")
        // A new process: nothing left from an earlier run of the home screen.
        HomeActivity.currentLatLng = null
        HomeActivity.isInvoiceShown = false
        HomeActivity.fullTrackArray.clear()
        HomeActivity.isShowHalfWayDialog = false
        HomeActivity.isServiceGoing = false
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        driver = TestServer.signedUpDriver(app)
    }

    @After
    fun stopServer() {
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        AppSocket.get().off()
        AppSocket.get().disconnect()
        AppSocket.get().setSocket(null)
        TestServer.stop()
        System.clearProperty(FusedLocationProviderClient.PROPERTY)
    }

    /** Starts the app; the splash opens the home screen, which is run until its map is ready. */
    protected fun openHome() {
        Driving.splash()
        home = next(HomeActivity::class.java)
        (home.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { gmap = it }
        until("the map is ready") { gmap?.uiSettings?.isCompassEnabled == false }
    }

    /** Runs the main looper, its clock going about as fast as the network and socket threads, until [done] holds. */
    protected fun until(what: String, done: () -> Boolean) {
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("never came: $what")
    }

    /** Runs the app for [ms] of real time, the clock advancing with it (for what should not happen, or takes a moment). */
    protected fun settle(ms: Long = 1000) = repeat((ms / 25).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
        Thread.sleep(25)
    }

    protected fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        screens += c
        settle(500)
        return c.get()
    }

    /** The screen of [kind] the app started last, opened as the system would. */
    protected fun <T : Activity> next(kind: Class<T>): T {
        var intent: Intent? = null
        until("${kind.simpleName} started") {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == kind.name }?.also { intent = it } != null
        }
        return open(intent!!)
    }

    /** The driver away from the screen (another app in front) while [meanwhile] happens. */
    protected fun away(screen: Activity, meanwhile: () -> Unit) {
        val c = screens.first { it.get() === screen }
        c.pause()
        meanwhile()
        settle(500)
        c.resume()
    }

    /** [screen] made anew by the system from its saved state, as on a rotation; the new screen. */
    protected fun <T : Activity> rotate(screen: T): T {
        val state = Bundle()
        screens.first { it.get() === screen }.pause().stop().saveInstanceState(state).destroy()
        val c = Robolectric.buildActivity(screen.javaClass, screen.intent).setup(state)
        screens += c
        settle(500)
        return c.get()
    }

    /** Lets [seconds] pass on the device's clock (location fixes, countdowns). */
    protected fun pass(seconds: Long) = repeat((seconds * 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a frame at a time, so animations run
    }

    private var gmap: GoogleMap? = null

    protected fun map(): GoogleMap = gmap!!

    protected fun car() = map().markers.firstOrNull { it.isFlat }

    /** The driver's profile as the server holds it. */
    protected fun serverProfile(): JSONObject = TestServer.post("driver/updateSettings", token = token).getJSONObject("result")

    protected fun icon(id: Int) = shadowOf(home.findViewById<ImageView>(id).drawable).createdFromResId

    protected fun goOnline() {
        home.findViewById<View>(R.id.ivOnlineOffline).performClick()
        until("online with the socket open") {
            icon(R.id.ivOnlineOffline) == R.drawable.ic_full_online &&
                serverProfile().getString("online_status") == "1" && AppSocket.get().isConnected
        }
    }

    /** Accepts order [id] on its request screen; the ride screen that follows. */
    protected fun accept(id: Long): View {
        swipe(screen(id, ServiceRequestFragment::class.java).requireView().findViewById(R.id.tvAccept), true)
        return screen(id, ServiceAllRequestFragment::class.java).requireView()
    }

    protected fun price(id: Long) = String.format(Locale.US, "%.2f AED", order(id).getDouble("final_charge"))

    /** A customer's order near the driver; its id. */
    protected fun placeOrder(vararg fields: Pair<String, Any?>): Long = TestServer.post("customer/placeOrder",
        "category_id" to 1, "pickup_latitude" to 25.21, "pickup_longitude" to 55.28, "pickup_address" to "Marina Walk",
        "dropoff_latitude" to 25.19, "dropoff_longitude" to 55.27, "dropoff_address" to "Palm Gate",
        "name" to "Cara Customer", "phone_number" to "502223344", *fields).getJSONObject("result").getLong("order_id")

    /** Order [id] as the customer sees it. */
    protected fun order(id: Long) = JSONObject(URL(TestServer.url + "customer/order?order_id=$id").readText()).getJSONObject("result")

    /** The screen of that type shown for order [id] (fragments are tagged with the order's id), once it is there. */
    protected fun <T : Fragment> screen(id: Long, type: Class<T>): T {
        var found: T? = null
        until("${type.simpleName} for order $id") {
            found = shown(id, type)
            found != null
        }
        return found!!
    }

    protected fun <T : Fragment> shown(id: Long, type: Class<T>): T? = home.supportFragmentManager.fragments
        .lastOrNull { it.tag == id.toString() && type.isInstance(it) && it.view != null }?.let(type::cast)

    /** Another approved gas driver, online on the server but not on this device; its token. */
    protected fun otherDriver(): String {
        val other = TestServer.signedUpDriver(app, "509876543").appDetail!!.access_token!!
        driver = TestServer.signedUpDriver(app)
        TestServer.post("driver/updateOnLineStatus", "online_status" to 1, token = other)
        return other
    }

    /** The driver chose freight (pickup trucks) instead of gas; the device holds the new profile. */
    protected fun freightDriver() {
        val detail = TestServer.post("driver/addBankDetails2", "category_id" to 4, "category_brand_id" to 41,
            "category_brand_product_ids" to "[411]", token = token).getJSONObject("result").getJSONObject("AppDetail")
        SharedPrefs.with(app).save(PROFILE, Gson().fromJson(detail.toString(), AppDetail::class.java))
    }

    /** A maps app that navigates is installed on the device. */
    protected fun mapsInstalled() {
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("google.navigation")
        })
    }

    protected fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()

    protected fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** A driver's call made as the app would make it, for orders the driver handles before the app starts. */
    protected fun drive(path: String, id: Long) =
        TestServer.post("driver/$path", "order_id" to id, "latitude" to LAT, "longitude" to LNG, token = token)

    /** A swipe across [view]: to the right, or to the left. */
    protected fun swipe(view: View, right: Boolean) {
        until("the button is laid out") { view.width > 0 }
        val w = view.width.toFloat()
        val (from, to) = if (right) 1f to w - 1 else w - 1 to 1f
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to (from + to) / 2, MotionEvent.ACTION_UP to to))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, view.height / 2f, 0))
    }

    companion object {
        const val LAT = 25.2048
        const val LNG = 55.2708
    }
}
