/*
 * Exercises the drawer's other screens against the test server. Each test starts from
 * SideMenuRun's home screen and polls with until while answers arrive on the main looper. Lists
 * are laid out row by row through run.row and compared with what the server returns for the same
 * call, so expected values follow the server's data. The heat-map test turns coordinates into Web
 * Mercator tile numbers with tileX and tileY and asks the map's tile provider whether that tile is
 * drawn or empty.
 */
package com.cyriren.driver.ui.home.sidemenu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.Driving.until
import com.cyriren.driver.Driving.texts
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.sidemenu.packages.RideDeatailActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.TileProvider
import com.cyriren.driver.TestServer
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PREF_CURRENT_LAT
import com.cyriren.utilities.AppSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.sin

/** The drawer's other screens: notice board, heat map, demo videos, packages and payment method, contact us. */
@RunWith(RobolectricTestRunner::class)
class SideMenuScreensTest {

    @get:Rule
    val run = SideMenuRun()

    /**
     * Reads the given text view of every row in adapter order. run.row lays the list out on a
     * 4000-pixel square first, so rows beyond a normal screen get view holders too.
     */
    private fun rows(list: RecyclerView, id: Int) = (0 until list.adapter!!.itemCount).map {
        run.row(list, it).findViewById<TextView>(id).text.toString()
    }

    @Test
    fun noticeBoardListsTheServersNotices() {
        val board = run.drawer(run.home(), R.id.nav_noticeBoard)
        // Child 1 of the flipper is the list; the wait ends once the notices have loaded.
        until { board.findViewById<ViewFlipper>(R.id.flipperContacts).displayedChild == 1 }
        val titles = rows(board.findViewById(R.id.rvNotifications), R.id.tvTitle)
        // The titles must match the server's own listing, in the same order.
        assertEquals(run.get("driver/getNotificationListing").getJSONArray("result").let { n ->
            (0 until n.length()).map { n.getJSONObject(it).getString("title") } }, titles)
    }

    @Test
    fun noticeBoardShowsItsEmptyViewWithoutNotices() {
        // Deletes notices 1 to 3 before the screen opens, so the listing it loads is empty and the
        // flipper moves to child 2.
        for (id in 1..3) TestServer.post("admin/deleteNotice", "notification_id" to id)
        val board = run.drawer(run.home(), R.id.nav_noticeBoard)
        until { board.findViewById<ViewFlipper>(R.id.flipperContacts).displayedChild == 2 }
    }

    @Test
    fun heatMapDrawsTheDemandAroundTheDriver() {
        // Three pickups: two close together and one about 0.02 degrees away in each direction.
        for (at in listOf(25.20 to 55.27, 25.201 to 55.271, 25.22 to 55.30)) TestServer.post("customer/placeOrder",
            "category_id" to 1, "pickup_latitude" to at.first, "pickup_longitude" to at.second)
        val home = run.home()
        run.allow(home) // the location the home screen asks for
        var heatMap = run.drawer(home, R.id.nav_heat_map)
        val map = map(heatMap)
        var tiles = map.tileOverlays.single().tileProvider!!
        assertEquals(25.2048, map.cameraPosition.target.latitude, 1e-6) // the stand-in device's position
        assertEquals(10f, map.cameraPosition.zoom)
        assertEquals(25.2048f, SharedPrefs.with(heatMap).getFloat(PREF_CURRENT_LAT, 0f)) // the screen follows the driver
        // At zoom 10 the first pickup, 25.20 N 55.27 E, lands in tile x 669, y 437, which must
        // hold heat. 24.0 N 56.5 E lands three columns east, at x 672, and must come back as
        // NO_TILE.
        assertNotSame(TileProvider.NO_TILE, tiles.getTile(tileX(55.27, 10), tileY(25.20, 10), 10))
        assertSame(TileProvider.NO_TILE, tiles.getTile(tileX(56.5, 10), tileY(24.0, 10), 10))

        // Back, and a new order in the last point's cell moves that point (the server averages a cell's pickups).
        heatMap.finish()
        // 25.2249, 55.3049 shares a cell with the earlier 25.22, 55.30, so the averaged point
        // becomes 25.22245, 55.30245.
        TestServer.post("customer/placeOrder", "category_id" to 1, "pickup_latitude" to 25.2249, "pickup_longitude" to 55.3049)
        heatMap = run.drawer(home, R.id.nav_heat_map)
        tiles = map(heatMap).tileOverlays.single().tileProvider!!
        // At zoom 18 a tile spans about 0.00137 degrees of longitude, so the averaged point lies
        // about 1.8 tiles east of the old one. Its tile must be drawn and the old point's tile
        // must be empty.
        assertNotSame(TileProvider.NO_TILE, tiles.getTile(tileX(55.30245, 18), tileY(25.22245, 18), 18))
        assertSame(TileProvider.NO_TILE, tiles.getTile(tileX(55.30, 18), tileY(25.22, 18), 18))
    }

    private fun map(heatMap: Activity): GoogleMap {
        // Set by the getMapAsync callback; until keeps the looper running until the screen has
        // added its tile overlay.
        var map: GoogleMap? = null
        ((heatMap as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        until { map?.tileOverlays?.isNotEmpty() == true }
        return map!!
    }

    /**
     * Tile column is the longitude's share of 360 degrees times 2 to the zoom, truncated.
     */
    private fun tileX(lng: Double, zoom: Int) = ((lng + 180) / 360 * (1 shl zoom)).toInt()
    /**
     * Tile row comes from the sine of the latitude. For 25.20 at zoom 10 the sine is 0.4258 and
     * the log term over 4π is 0.0724. Then (0.5 − 0.0724) × 1024 truncates to 437.
     */
    private fun tileY(lat: Double, zoom: Int) =
        sin(Math.toRadians(lat)).let { ((0.5 - ln((1 + it) / (1 - it)) / (4 * PI)) * (1 shl zoom)).toInt() }

    @Test
    fun demoVideosOpenTheirLinks() {
        val demos = run.drawer(run.home(), R.id.nav_demo)
        val list = demos.findViewById<RecyclerView>(R.id.rvDemo)
        // The demo list fills after the screen starts, so the test waits for rows before reading
        // them.
        until { list.adapter!!.itemCount > 0 }
        val videos = run.get("driver/getDemoVideos").getJSONObject("result").getJSONArray("videos")
        assertEquals((0 until videos.length()).map { videos.getJSONObject(it).getString("title") }, rows(list, R.id.tvTitle))
        // Row 1 must open a view intent for the server's second video URL, so rows must follow the
        // server's order.
        run.row(list, 1).performClick()
        val opened = shadowOf(demos).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(videos.getJSONObject(1).getString("url"), opened.dataString)
    }

    @Test
    fun packagesPackageRideAndPaymentMethod() {
        val home = run.home()

        val packages = run.drawer(home, R.id.nav_package)
        packages.findViewById<View>(R.id.ivCall).performClick()
        val dial = shadowOf(packages).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+15550100100", dial.dataString)

        // Payment method shows a dialog over home rather than starting a screen, so the item is
        // tapped and the latest dialog is read.
        run.tap(home, R.id.nav_payment_method)
        val payment = ShadowDialog.getLatestDialog()
        assertTrue(payment.isShowing && home.getString(R.string.request_received) in texts(payment.window!!.decorView))

        // The driver goes online; a package order comes in and its request shows.
        home.findViewById<View>(R.id.ivOnlineOffline).performClick()
        // Both the server's online status and the socket connection are awaited before the order
        // is placed.
        until { run.profile().getString("online_status") == "1" && AppSocket.get().isConnected }
        val id = TestServer.post("customer/placeOrder", "category_id" to 1, "booking_type" to "Package",
            "package_distance" to 40, "pickup_latitude" to 25.20, "pickup_longitude" to 55.27, "pickup_address" to "Tower A",
            "dropoff_latitude" to 25.25, "dropoff_longitude" to 55.30, "dropoff_address" to "Depot B",
            "name" to "Rita Customer", "phone_number" to "509990001").getJSONObject("result").getLong("order_id")
        // The request is a fragment tagged with the order id; its view is non-null only once the
        // fragment has been created.
        until { home.supportFragmentManager.findFragmentByTag(id.toString())?.view != null }
        home.supportFragmentManager.findFragmentByTag(id.toString())!!.requireView().findViewById<View>(R.id.tvViewPackageDetail).performClick()
        val ride = run.started(shadowOf(home).nextStartedActivity) as RideDeatailActivity
        fun text(v: Int) = ride.findViewById<TextView>(v).text.toString()
        assertEquals("Rita Customer", text(R.id.tvName))
        assertEquals(View.VISIBLE, ride.findViewById<View>(R.id.textView).visibility) // the rider's rating
        // A package distance of 40 appears as 40.0 followed by KM after the package label.
        assertEquals(ride.getString(R.string.texi_package_for) + " 40.0KM", text(R.id.tvpackegekm))
        assertEquals("Tower A", text(R.id.tvStartedAt))
        assertEquals("Depot B", text(R.id.tvCompleteAt))
    }

    @Test
    fun contactUsSendsTheMessage() {
        val contact = run.drawer(run.home(), R.id.nav_contact_us)
        // An empty message must show the enter_msg text and send nothing, as the single stored
        // message below confirms.
        contact.findViewById<View>(R.id.tvSubmit).performClick()
        run.idle()
        assertTrue(texts(contact).contains(contact.getString(R.string.enter_msg)))

        // The text is padded with spaces; the stored message must be the trimmed text.
        contact.findViewById<EditText>(R.id.etMsg).setText("  My last payout is missing  ")
        contact.findViewById<View>(R.id.tvSubmit).performClick()
        // After a successful send the screen finishes itself and shows a toast.
        until { contact.isFinishing }
        assertEquals(contact.getString(R.string.we_will_reach_soon), ShadowToast.getTextOfLatestToast())
        val messages = run.get("admin/messages").getJSONArray("result")
        assertEquals(1, messages.length())
        assertEquals("My last payout is missing", messages.getJSONObject(0).getString("message"))
    }
}
