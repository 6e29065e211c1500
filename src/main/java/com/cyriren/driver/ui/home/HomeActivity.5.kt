package com.cyriren.driver.ui.home

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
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
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PREF_CURRENT_LAT
import com.cyriren.utilities.constants.PREF_CURRENT_LNG

class HomeActivity :
    LocationUpdatesHelper(), LocationProvider.OnAddressListener,
    NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, HomeContract.View,
    ServiceAllRequestFragment.OnRequestStatusChange,
    ConfirmScheduleFragment.OnConfirmRequest,
    ServiceRequestFragment.OnAcceptRequest {

    val homePresenter = HomePresenter()

    private var sourceLatLong: LatLng? = null
    private var list = ArrayList<LatLng>()
    private var listRequestOrderIds = ArrayList<Long>()

    private var pagerAdapter: GeneralFragmentPagerAdapter? = null


    companion object {
        /**
         * Held in the companion object, so this list is shared by every HomeActivity instance and
         * outlives a recreated activity within the same process.
         */
        private val listRequests = ArrayList<OrderNew>()
    }

    // Road pickups are accepted straight away; other orders are shown as a request screen
    // or, once the driver has arrived, drawn as a route from the current source.
    private fun openServiceRequest(orderJson: String?, message: String) {
        val order = Gson().fromJson<OrderNew>(orderJson, OrderNew::class.java)
        Log.e("order", orderJson)

        // The ignore-case equals on a nullable String gives false for a null booking_type, so such
        // orders take the else branch.
        if (order.booking_type.equals(
                "RoadPickupPhone",
                true
            ) || order.booking_type.equals("RoadPickupSkipQR", true)
        ) {
            // Location is stored as Float, about seven significant digits. Both fall back to 0
            // when nothing has been saved yet.
            val currentLat = SharedPrefs.with(this).getFloat(PREF_CURRENT_LAT, 0.0f)
            val currentLng = SharedPrefs.with(this).getFloat(PREF_CURRENT_LNG, 0.0f)
            val currentLoc = LatLng(currentLat.toDouble(), currentLng.toDouble())
            // A missing order_id is sent as 0.
            homePresenter.acceptRequest(currentLoc, order.order_id ?: 0L)
        } else {
            if (order.order_status == OrderStatus.DRIVER_ARROVED) {
                val latLng: LatLng
                if (order.category_id == 4 || order.category_id == 5) {
                    latLng =
                        LatLng(order.pickup_latitude ?: 0.0, order.pickup_longitude ?: 0.0)
                } else {
                    latLng = LatLng(order.pickup_latitude ?: 0.0, order.pickup_longitude ?: 0.0)
                }

                val orderList = ArrayList<OrderNew>()
                orderList.add(order)

                // Passing isOngoing = false rebuilds the request list from this single order,
                // replacing whatever requests were shown before.
                addRequestList(orderList, false)
                // Until sourceLatLong is known the route starts from 0,0.
                homePresenter.drawPolyLine(
                    sourceLatLong?.latitude ?: 0.0,
                    sourceLatLong?.longitude ?: 0.0,
                    latLng.latitude,
                    latLng.longitude,
                    getString(R.string.google_maps_key)
                )

            } else {
                // Ids recorded here are only ever added, never removed, in this method.
                val isAlreadyInList = listRequestOrderIds.firstOrNull { it == order.order_id }
                if (isAlreadyInList == null) {
                    if (order.order_status == OrderStatus.DRIVER_SCHEDULE_SERVICE ||
                        order.order_status == OrderStatus.DRIVER_START
                    ) {
                        listRequestOrderIds.add(order.order_id ?: 0L)
                        val confirmScheduledRequestFragment = ConfirmScheduleFragment()
                        val bundle = Bundle()
                        bundle.putString("order", orderJson)
                        confirmScheduledRequestFragment.arguments = bundle

                        // The fragment is tagged with the order id so it can be looked up later.
                        // commitAllowingStateLoss lets this run after state has been saved, for
                        // example when a request arrives in the background, but the transaction is
                        // then lost if that state is restored.
                        supportFragmentManager.beginTransaction()
                            .add(
                                android.R.id.content,
                                confirmScheduledRequestFragment,
                                (order.order_id?.toString())
                            )
                            .commitAllowingStateLoss()
                        return
                    }
                    // A null status is treated the same as a new SEARCHING request.
                    if (order.order_status == null || order.order_status == OrderStatus.SEARCHING) {
                        listRequestOrderIds.add(order.order_id ?: 0L)
                        val serviceRequestFragment = ServiceRequestFragment()
                        val bundle = Bundle()
                        // An empty message skips speech. addRequestList always passes "", so
                        // requests rebuilt from a list are silent.
                        if (message.isNotEmpty()) {
                            startTextToSpeech(message, order)
                        }
                        bundle.putString("order", orderJson)
                        serviceRequestFragment.arguments = bundle

                        supportFragmentManager.beginTransaction()
                            .add(
                                android.R.id.content,
                                serviceRequestFragment,
                                (order.order_id?.toString())
                            )
                            .commitAllowingStateLoss()
                        return
                    }

                } else {
                    if (isAlreadyInList == order.order_id) {
                        listRequestOrderIds.add(order.order_id ?: 0L)
                        val serviceRequestFragment = ServiceRequestFragment()
                        val bundle = Bundle()
                        if (message.isNotEmpty()) {
                            startTextToSpeech(message, order)
                        }
                        bundle.putString("order", orderJson)
                        serviceRequestFragment.arguments = bundle

                        supportFragmentManager.beginTransaction()
                            .add(
                                android.R.id.content,
                                serviceRequestFragment,
                                (order.order_id?.toString())
                            )
                            .commitAllowingStateLoss()

                    }

                }
            }
        }

    }


    /**
     * Rebuilds every request fragment and the pager from listOrders. With isOngoing and an empty
     * list, everything is first reset to default.
     */
    private fun addRequestList(listOrders: ArrayList<OrderNew>, isOngoing: Boolean) {
        if (isOngoing) {
            if (listOrders.isEmpty()) {
                listRequests.clear()
                removeAllFrag()
                pagerAdapter?.removeFragmentAll()
                pagerAdapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.recyclerRequest).visibility = View.GONE

                resetAllToDefault()

            } else {
                // Orders that are shown now but missing from the new list are removed from the
                // adapter by order id before the rebuild.
                listRequests.filter { r ->
                    listOrders.none { it.order_id == r.order_id }
                }.forEach { removeAdapterItemAtIndex(it.order_id ?: 0L) }
            }

        }
        // Cleared on every call, whether or not isOngoing, so after this method listRequests holds
        // only orders taken from listOrders.
        listRequests.clear()

        removeAllFrag()
        pagerAdapter?.removeFragmentAll()
        pagerAdapter?.notifyDataSetChanged()
        listOrders.forEach { order ->

            if (order.order_status != null && order.order_status != OrderStatus.SEARCHING &&
                order.order_status != OrderStatus.DRIVER_SCHEDULE_SERVICE
            ) {
                // A repeated order id within listOrders is skipped, so each order is added once.
                val res = listRequests.firstOrNull { it.order_id == order.order_id }
                if (res == null) {
                    if (order.order_status == OrderStatus.DRIVER_ARROVED) {
                        listRequests.add(order)
                        findViewById<WrappingViewPager>(R.id.pagerRequests).visibility =
                            View.VISIBLE
                        val serviceRequestList = ServiceAllRequestFragment()
                        serviceRequestList.setRequestChangeListener(this)
                        val bundle = Bundle()
                        bundle.putString("order", Gson().toJson(order))
                        serviceRequestList.arguments = bundle
                        val fragmentListOtherRequests = serviceRequestList
                        // replace() removes every fragment already in android.R.id.content, so
                        // with several orders only the last one's fragment stays attached.
                        supportFragmentManager.beginTransaction()
                            .replace(
                                android.R.id.content,
                                fragmentListOtherRequests,
                                (order.order_id?.toString())
                            )
                            .commitAllowingStateLoss()

                    } else {
                        if (order.booking_type.equals(
                                "RoadPickupPhone",
                                true
                            ) || order.booking_type.equals("RoadPickupSkipQR", true)
                        ) {
                            // Road pickups not yet ONGOING are shown as REACHED. This changes the
                            // same object that goes into listRequests and into the fragment's
                            // JSON.
                            if (order.order_status != OrderStatus.ONGOING) {
                                order.order_status = OrderStatus.REACHED
                            }
                            listRequests.add(order)
                            findViewById<WrappingViewPager>(R.id.pagerRequests).visibility =
                                View.VISIBLE
                            val serviceRequestList = ServiceAllRequestFragment()
                            serviceRequestList.setRequestChangeListener(this)
                            val bundle = Bundle()
                            bundle.putString("order", Gson().toJson(order))
                            serviceRequestList.arguments = bundle
                            val fragmentListOtherRequests = serviceRequestList
                            supportFragmentManager.beginTransaction()
                                .replace(
                                    android.R.id.content,
                                    fragmentListOtherRequests,
                                    (order.order_id?.toString())
                                )
                                .commitAllowingStateLoss()

                        } else {
                            listRequests.add(order)
                            findViewById<WrappingViewPager>(R.id.pagerRequests).visibility =
                                View.VISIBLE
                            val serviceRequestList = ServiceAllRequestFragment()
                            serviceRequestList.setRequestChangeListener(this)
                            val bundle = Bundle()
                            bundle.putString("order", Gson().toJson(order))
                            serviceRequestList.arguments = bundle
                            val fragmentListOtherRequests = serviceRequestList
                            supportFragmentManager.beginTransaction()
                                .replace(
                                    android.R.id.content,
                                    fragmentListOtherRequests,
                                    (order.order_id?.toString())
                                )
                                .commitAllowingStateLoss()
                        }

                    }
                }

            } else {
                // future is compared as the string "1". Such orders are reopened as a request
                // screen with no speech, whatever their status.
                if (order.future == "1") {
                    openServiceRequest(Gson().toJson(order), "")
                    return@forEach
                }
                if (order.order_status == null || order.order_status == OrderStatus.SEARCHING) {
                    // Only requests whose elapsed value from created_at is below 40 are shown
                    // again, with that value as their progress. Older ones are dropped silently.
                    val timeDuration = DateUtils.matchTimeExecuted(order.created_at ?: "")
                    if (timeDuration < 40) {
                        order.timeProgress = timeDuration
                        openServiceRequest(Gson().toJson(order), "")
                    }

                }
            }


        }

        // The pager opens on the first entry with my_turn "1", or on entry 0 if there is none.
        if (listRequests.size > 0) {
            val mine = listRequests.find { it.my_turn == "1" }
            var position = if (mine == null) 0 else listRequests.indexOf(mine)
            findViewById<WrappingViewPager>(R.id.pagerRequests)?.currentItem =
                if (position < 0) 0 else position
        }
        pagerAdapter?.notifyDataSetChanged()
    }


}
