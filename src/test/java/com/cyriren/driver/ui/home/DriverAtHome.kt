package com.cyriren.driver.ui.home

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cyriren.driver.MainActivity
import com.cyriren.driver.R
import com.cyriren.driver.TestServer
import com.cyriren.utilities.AppSocket
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail
import com.google.android.gms.location.FusedLocationProviderClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL
import java.time.Duration

/**
 * Test support for the jobs on the home screen: the signed-up driver opens the app, goes online and
 * takes a customer's ride; the main looper runs in step with the clock while the server answers.
 */
abstract class DriverAtHome {

    protected val app: Application = ApplicationProvider.getApplicationContext()
    protected lateinit var token: String
    private val screens = ArrayList<ActivityController<out Activity>>()

    @Before
    fun startServer() {
        TestServer.start()
        System.setProperty(FusedLocationProviderClient.PROPERTY, "$LAT,$LNG")
        // Animations off, as in a device's developer options: the car marker's move restarts at every fix.
        ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType).invoke(null, 0f)
    }

    @After
    fun stopServer() {
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        AppSocket.get().off()
        AppSocket.get().disconnect()
        AppSocket.get().setSocket(null)
        TestServer.stop()
    }

    /** Runs the main looper for [ms] of real time, the clock advancing with it. */
    protected fun run(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    protected fun until(what: String, seconds: Int = 30, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            if (done()) return
            run(50)
        }
        fail("no $what")
    }

    protected fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        screens += c
        run()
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
        run()
        c.resume()
    }

    protected fun signUp(): String {
        TestServer.signedUpDriver(app)
        token = ACCESS_TOKEN
        return token
    }

    /** The signed-up driver opens the app: the splash hands over to the home screen. */
    protected fun openHome(): HomeActivity {
        if (!::token.isInitialized) signUp()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        open<MainActivity>(Intent(app, MainActivity::class.java))
        return next(HomeActivity::class.java).also { run(1000) }
    }

    protected fun goOnline(home: HomeActivity) {
        home.findViewById<View>(R.id.ivOnlineOffline).performClick()
        until("online") {
            SharedPrefs.with(app).getObject(PROFILE, AppDetail::class.java)?.online_status == "1" && AppSocket.get().isConnected
        }
    }

    /** A customer nearby orders gas; the driver swipes to accept and starts the ride. */
    protected fun rideUnderWay(home: HomeActivity): Long {
        val id = TestServer.post("customer/placeOrder", "category_id" to 1, "pickup_latitude" to 25.21,
            "pickup_longitude" to 55.28, "pickup_address" to "Villa 12, Al Wasl", "dropoff_latitude" to 25.25,
            "dropoff_longitude" to 55.30, "dropoff_address" to "Tower 3, Deira", "name" to "Nora",
            "phone_number" to "509990001").getJSONObject("result").getLong("order_id")
        var accept: View? = null
        until("request screen") { home.window.decorView.findViewById<View>(R.id.tvAccept)?.also { accept = it }?.isShown == true }
        swipe(accept!!)
        until("ride screen") { texts(home).contains(home.getString(R.string.start_ride)) }
        home.window.decorView.findViewById<View>(R.id.tvStart).performClick()
        until("ride under way") { order(id).getString("order_status") == OrderStatus.ONGOING && home.window.decorView.findViewById<View>(R.id.tvDropAtAddressStart)?.isShown == true }
        return id
    }

    protected fun swipe(v: View) {
        val w = maxOf(v.width, 100).toFloat()
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 5f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w / 2, 5f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, w, 5f, 0))
    }

    /** The order as the customer's side reads it from the server. */
    protected fun order(id: Long): JSONObject =
        JSONObject(URL("${TestServer.url}customer/order?order_id=$id").readText()).getJSONObject("result")

    /** The texts a screen shows (views shown, edit fields included). */
    protected fun texts(a: Activity): List<String> = texts(a.window.decorView)

    protected fun texts(v: View): List<String> = ArrayList<String>().also { collect(v, it) }

    private fun collect(v: View, out: MutableList<String>) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v !is EditText && v.text.isNotBlank()) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }

    companion object {
        const val LAT = 25.2048
        const val LNG = 55.2708
    }
}
