/*
 * Declares the home screen's presenter and view pair. The presenter exposes driver actions such as
 * logout, status changes, accepting orders, loading order details, updating the profile and
 * drawing routes. The view receives each outcome through its own callback. Results move from a
 * presenter request to a view method, and most payloads are nullable, so the view must cope with
 * missing data.
 */
package com.cyriren.driver.ui.home

import com.google.android.gms.maps.model.LatLng
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.RoadItem
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.Service

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class HomeContract {
    interface Presenter :
        BasePresenter<View> {
        fun logout()
        fun getSupportList()
        fun onGoingOrderApi()
        fun driverStatusChange(status: String, directional: String, showLoader: Boolean)
        fun acceptRequest(lalLng: LatLng, orderId: Long)
        fun getOrderDetails(orderId: Long)
        fun updateProfileData(requestPersonalDetails: RequestPersonalDetails)

        /**
         * Takes raw source and destination coordinates plus a key, and passes no order data.
         */
        fun drawPolyLine(
            sourceLat: Double,
            sourceLong: Double,
            destLat: Double,
            destLong: Double,
            key: String
        )

        /**
         * The order and both endpoints are nullable, so an implementation has to handle any of
         * them being absent.
         */
        fun drawPolyLineWithWayPoints(
            model: OrderNew?,
            sourceLatLng: LatLng?,
            destLatLng: LatLng?
        )

        fun apiAcceptRejectHalfway(orderId: Long, status: String, order_time: String)
        fun apiAcceptRejectbreakDown(
            orderId: Long,
            status: String,
            order_distance: String,
            order_time: String
        )

    }

    interface View :
        BaseView {
        /**
         * onApiSuccess is overloaded: this form carries status and directional values, while the
         * AppDetail form below is a separate callback.
         */
        fun onApiSuccess(status: String?, directional: String?)
        fun onOrderDetailsSuccess(response: OrderNew?)
        fun onApiSuccess(response: AppDetail?)
        fun handleOrderError(order: OrderNew?)
        fun logoutSuccess()
        fun onSupportListApiSuccess(response: List<Service>?)
        fun onOrdersApiSuccess(response: ArrayList<OrderNew>?)
        fun onAcceptApiSuccess(order: OrderNew?)
        @Throws(JSONException::class)
        fun polyLine(jsonRootObject: JSONObject)
        fun onHalfwayStopSuccess(response: OrderNew?)
        fun onBreakDownStopSuccess(response: OrderNew?)
        fun snappedPoints(response: List<RoadItem?>?)
    }
}
