package com.cyriren.driver.ui.home.sidemenu

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyriren.driver.Driving
import com.cyriren.driver.R
import com.cyriren.driver.TestServer
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.utilities.AppSocket
import com.google.android.material.navigation.NavigationView
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.URL

/**
 * A driver's run through the side menu: signed up on the stand-in server, the splash opens the home
 * screen, the drawer opens a screen; what the screens start is built the way Android would.
 */
class SideMenuRun : ExternalResource() {

    val app = ApplicationProvider.getApplicationContext<Application>()
    val token: String by lazy { TestServer.signedUpDriver(app).appDetail!!.access_token!! }

    override fun before() {
        TestServer.start()
        token
    }

    override fun after() {
        AppSocket.get().disconnect()
        AppSocket.get().setSocket(null)
        TestServer.stop()
    }

    fun driver(path: String, vararg fields: Pair<String, Any?>) = TestServer.post("driver/$path", *fields, token = token)

    /** A customer's order for gas near the driver, taken and driven to its end (or scheduled when [inMinutes]). */
    fun order(inMinutes: Int = 0): Long {
        driver("updateOnLineStatus", "online_status" to 1)
        val id = TestServer.post("customer/placeOrder", "category_id" to 1, "pickup_latitude" to 25.20,
            "pickup_longitude" to 55.27, "pickup_address" to "Tower A", "dropoff_latitude" to 25.25,
            "dropoff_longitude" to 55.30, "dropoff_address" to "Depot B", "in_minutes" to inMinutes,
            "name" to "Rita Customer", "phone_number" to "509990001").getJSONObject("result").getLong("order_id")
        driver("acceptService", "order_id" to id)
        if (inMinutes == 0) for (step in listOf("reachedService", "startService", "endService")) driver(step, "order_id" to id)
        driver("updateOnLineStatus", "online_status" to 0)
        return id
    }

    /** A gas order another driver took and broke down on; this driver took the rest and drove it to its end. */
    fun continuedOrder(): Long {
        val phone = "phone_number" to "509876543"
        val other = TestServer.post("driver/sendOtp", "phone_code" to "+971", phone).getJSONObject("result").getString("access_token")
        TestServer.post("driver/verifyOtp", "otp" to StubServer.lastOtp, token = other)
        TestServer.post("driver/addBankDetails2", "category_id" to 1, "category_brand_id" to 11, "category_brand_product_ids" to "[111]", token = other)
        TestServer.post("admin/approveDriver", phone)
        TestServer.post("driver/updateOnLineStatus", "online_status" to 1, token = other)
        driver("updateOnLineStatus", "online_status" to 1)
        val id = TestServer.post("customer/placeOrder", "category_id" to 1, "pickup_latitude" to 25.20, "pickup_longitude" to 55.27,
            "dropoff_latitude" to 25.25, "dropoff_longitude" to 55.30).getJSONObject("result").getLong("order_id")
        for (step in listOf("acceptService", "startService", "breakdownStop")) TestServer.post("driver/$step", "order_id" to id, token = other)
        for (step in listOf("acceptService", "startService", "endService")) driver(step, "order_id" to id + 1)
        driver("updateOnLineStatus", "online_status" to 0)
        return id + 1
    }

    /** The home screen, reached from the splash. */
    fun home(): HomeActivity {
        Driving.splash()
        return Driving.next(HomeActivity::class.java).also { idle() }
    }

    /** The driver taps the drawer's [item]. */
    fun tap(home: HomeActivity, item: Int) = home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)

    /** The screen the drawer's [item] opens. */
    fun drawer(home: HomeActivity, item: Int): Activity {
        tap(home, item)
        return started(shadowOf(home).nextStartedActivity)
    }

    @Suppress("UNCHECKED_CAST")
    fun started(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            .also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The row at [position] of [list], laid out on a large screen. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 4000, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The user answers the permission request of [activity] with "allow". */
    fun allow(activity: Activity) {
        val asked = shadowOf(activity).lastRequestedPermission ?: throw AssertionError("no permission asked")
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
    }

    /** The server's answer to a GET of [path] (a driver's call: with the driver's token). */
    fun get(path: String): JSONObject {
        val c = URL(TestServer.url + path).openConnection()
        c.setRequestProperty("Authorization", "Bearer $token")
        return JSONObject(c.getInputStream().bufferedReader().readText())
    }

    /** An order as the server holds it. */
    fun orderOnServer(id: Long): JSONObject = get("customer/order?order_id=$id").getJSONObject("result")

    fun profile(): JSONObject = driver("updateSettings").getJSONObject("result")
}
