package com.cyriren.driver.ui.home

import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.confirmService.ConfirmScheduleFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.driver.utils.GeneralFragmentPagerAdapter
import com.cyriren.driver.utils.WrappingViewPager
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.location.LocationUpdatesHelper
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.MapUtils
import com.cyriren.utilities.OrderStatus
import org.json.JSONArray
import org.json.JSONException

class HomeActivity : LocationUpdatesHelper(), LocationProvider.OnAddressListener,
    NavigationView.OnNavigationItemSelectedListener,
    OnMapReadyCallback, HomeContract.View, ServiceAllRequestFragment.OnRequestStatusChange,
    ConfirmScheduleFragment.OnConfirmRequest, ServiceRequestFragment.OnAcceptRequest {

    companion object {
        private var isServiceGoing: Boolean = false
        var isShowBreakDownDialog: Boolean = false
        var isShowHalfWayDialog: Boolean = false

        var currentLatLng: LatLng? = null
        /**
         * Held in the companion object, so the pending requests outlive any single HomeActivity
         * instance and are shared by all of them.
         */
        private val listRequests = arrayListOf<OrderNew>()
    }

    var tts: TextToSpeech? = null
    private var destLatLong: LatLng? = null
    private var pickLatLong: LatLng? = null
    private var sourceLatLong: LatLng? = null
    var breakDownDialog: AlertDialog? = null
    private lateinit var mMap: GoogleMap
    private var order: OrderNew? = null
    var homePresenter: HomePresenter = HomePresenter()
    private var etaTime: String = ""
    private var list = arrayListOf<LatLng>()
    private var destMarker: Marker? = null
    private val hashMapMarkers = HashMap<Long?, Marker?>()
    private var stopsMarkerList = arrayListOf<Marker>()
    private var pagerAdapter: GeneralFragmentPagerAdapter? = null

    @Throws(JSONException::class)
    private fun showbreakDownDialog(orderDetail: String) {
        // Only the first element of the array is read. An empty array or a missing key throws
        // JSONException before any dialog is built.
        val orderId = JSONArray(orderDetail).getJSONObject(0).getLong("order_id")
        val pickupLatitude = JSONArray(orderDetail).getJSONObject(0).getDouble("pickup_latitude")
        val pickupLongitude = JSONArray(orderDetail).getJSONObject(0).getDouble("pickup_longitude")

        // Show dialog if and only if it is not visible.
        if (breakDownDialog == null) {

            breakDownDialog = AlertDialogUtil.getInstance()
                .createOkCancelDialog(this,
                    R.string.vehicle_breakdown_stop,
                    R.string.user_requested_halfway_stop,
                    R.string.accept,
                    R.string.reject,
                    false,
                    object : AlertDialogUtil.OnOkCancelDialogListener {

                        override fun onOkButtonClicked() {

                            // Distance from the pickup point to the driver. With no location fix
                            // yet, it is measured from 0.0, 0.0.
                            val mileage = MapUtils.getLocationDistance(
                                pickupLatitude,
                                pickupLongitude, currentLatLng?.latitude ?: 0.0,
                                currentLatLng?.longitude ?: 0.0
                            )

                            if (CheckNetworkConnection.isOnline(this@HomeActivity)) {

                                // etaTime is read when the button is pressed, not when the dialog
                                // is built.
                                homePresenter.apiAcceptRejectbreakDown(
                                    orderId,
                                    "Accepted",
                                    mileage.toString(),
                                    etaTime
                                )

                            } else
                                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))


                            breakDownDialog = null
                        }

                        override fun onCancelButtonClicked() {
                            if (CheckNetworkConnection.isOnline(this@HomeActivity))
                                // A rejection sends an empty mileage.
                                homePresenter.apiAcceptRejectbreakDown(
                                    orderId,
                                    "Rejected",
                                    "",
                                    etaTime
                                )
                            else
                                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))

                            breakDownDialog = null
                        }
                    })

            if (breakDownDialog != null && !breakDownDialog!!.isShowing)
                breakDownDialog?.show()
        }
    }

    override fun onBreakDownStopSuccess(response: OrderNew?) {
        isShowBreakDownDialog = true
    }

    override fun onHalfwayStopSuccess(response: OrderNew?) {
        isShowHalfWayDialog = true
    }

    private fun removeAdapterItem(orderJsonString: String) {
        // Deserialized only to get order_id. If orderData is null, no request matches and the
        // fragment tag compared below becomes "null".
        val orderData = Gson().fromJson(
            orderJsonString,
            OrderNew::class.java
        )

        val orderPojo = listRequests.firstOrNull { it.order_id == orderData?.order_id }


        if (orderPojo != null) {
            listRequests.remove(orderPojo)
            // Remove marker from map
            if (hashMapMarkers.containsKey(orderData?.order_id)) {
                val marker: Marker? = hashMapMarkers[orderData?.order_id]
                marker?.remove()
            }
            findViewById<ImageView>(R.id.tv_dir_hire).visibility = View.GONE
            stopsMarkerList.forEach { it.remove() }
            removeAllFrag()
            pagerAdapter?.removeFragmentAll()
            pagerAdapter?.notifyDataSetChanged()

            if (listRequests.isEmpty()) {
                findViewById<WrappingViewPager>(R.id.pagerRequests).visibility = View.GONE
                resetAllToDefault()
            } else {
                // The copy is taken before listRequests is cleared, and the pager is rebuilt from
                // the survivors.
                val list = arrayListOf<OrderNew>()
                list.addAll(listRequests)
                listRequests.clear()
                addRequestList(list, false)
            }
        }

        // This also runs when the order was not in the list, so an empty list always resets the
        // screen.
        if (listRequests.isEmpty()) {
            findViewById<WrappingViewPager>(R.id.pagerRequests).visibility = View.GONE
            resetAllToDefault()
        }
        //remove fragment if any
        val fm: FragmentManager? = supportFragmentManager
        for (frag in fm?.fragments ?: arrayListOf()) {
            // ServiceRequestFragment instances are tagged with their order id as a string.
            if (frag is ServiceRequestFragment && frag.tag == orderData?.order_id.toString()) {
                // commitAllowingStateLoss avoids an exception if this runs after the activity
                // state was saved.
                fm?.beginTransaction()?.remove(frag)?.commitAllowingStateLoss()

            }
        }
        tts?.stop()
        // After shutdown the engine is released, and a new TextToSpeech is needed to speak again.
        tts?.shutdown()
        stopRingTone()

    }

    override fun requestStart(order: OrderNew?) {
        // The driver's position at this moment becomes the route origin.
        isServiceGoing = true
        sourceLatLong = currentLatLng

        // A confirmed order is still heading to pickup, so the marker goes there. Any other status
        // marks the dropoff instead.
        if (order?.order_status == OrderStatus.CONFIRMED) {
            pickLatLong =
                LatLng(order?.pickup_latitude ?: 0.0, order?.pickup_longitude ?: 0.0)

            destMarker?.remove()
            destMarker =
                mMap.addMarker(MarkerOptions().anchor(0.5f, 0.5f).position(pickLatLong ?: LatLng(0.0, 0.0)))
        } else {
            destLatLong =
                LatLng(order?.dropoff_latitude ?: 0.0, order?.dropoff_longitude ?: 0.0)

            destMarker?.remove()
            destMarker =
                mMap.addMarker(MarkerOptions().anchor(0.5f, 0.5f).position(destLatLong ?: LatLng(0.0, 0.0)))
        }

        destMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_location_mrkr))
        // Only the first marker stored for an order id is kept. Later calls replace destMarker but
        // leave the map entry unchanged.
        if (!hashMapMarkers.containsKey(order?.order_id)) {
            hashMapMarkers[order?.order_id] = destMarker
        }

        stopsMarkerList.forEach {
            it.remove()
        }

        // The previous stop markers are already removed at this point, so a null stop list leaves
        // none on the map.
        if (order?.rideStops == null)
            throw NullPointerException()

        for (i in 0 until order?.rideStops?.size!!) {
            val marker = mMap.addMarker(
                MarkerOptions().position(
                    LatLng(
                        order.rideStops!![i].latitude ?: 0.0,
                        order.rideStops!![i].longitude ?: 0.0
                    )
                )
            )

            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pick_location))
            marker?.setAnchor(0.5f, 0.5f)
            // Throws if the map returned no marker.
            stopsMarkerList.add(marker!!)
        }

        this.order = order
        if (order.rideStops == null)
            throw NullPointerException()

        // With stops, the route is requested through the presenter as waypoints, and only when
        // online. Without stops, drawPolyLine is used directly.
        if (order.rideStops!!.isNotEmpty()) {

            if (CheckNetworkConnection.isOnline(this)) {
                homePresenter.drawPolyLineWithWayPoints(
                    order,
                    sourceLatLong,
                    destLatLong
                )

            } else
                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))

        } else {
            drawPolyLine()
        }

        tts?.stop()
        tts?.shutdown()
        stopRingTone()
    }


    /**
     * Same as removeAdapterItem, but keyed by order id, and it hides recyclerRequest instead of
     * the pager.
     */
    private fun removeAdapterItemAtIndex(orderId: Long) {

        findViewById<ImageView>(R.id.tv_dir_hire).visibility = View.GONE
        val orderPojo = listRequests.firstOrNull { it.order_id == orderId }

        if (orderPojo != null) {
            val orderAt = listRequests.indexOf(orderPojo)
            listRequests.removeAt(orderAt)
            // Remove marker from map
            if (hashMapMarkers.containsKey(orderId)) {
                val marker: Marker? = hashMapMarkers[orderId]
                marker?.remove()
            }
            stopsMarkerList.forEach { it.remove() }
            pagerAdapter?.removeFragmentAll()
            // The adapter is notified only when the list becomes empty. Otherwise addRequestList
            // rebuilds it from the copied survivors.
            if (listRequests.isEmpty()) {
                pagerAdapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.recyclerRequest).visibility = View.GONE
                resetAllToDefault()
            } else {
                val list = arrayListOf<OrderNew>()
                list.addAll(listRequests)
                listRequests.clear()
                addRequestList(list, false)
            }
        }

        if (listRequests.isEmpty()) {
            pagerAdapter?.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.recyclerRequest).visibility = View.GONE
            resetAllToDefault()
        }

        // Runs whether or not the order was found.
        removeAllFrag()
        tts?.stop()
        tts?.shutdown()
        stopRingTone()
    }

    /**
     * Removes every ServiceAllRequestFragment regardless of its tag, allowing state loss so it can
     * run after onSaveInstanceState.
     */
    private fun removeAllFrag() {
        val fm: FragmentManager? = supportFragmentManager
        for (frag in fm?.fragments ?: arrayListOf()) {
            if (frag is ServiceAllRequestFragment) {
                fm?.beginTransaction()?.remove(frag)?.commitAllowingStateLoss()
            }
        }
    }


}
