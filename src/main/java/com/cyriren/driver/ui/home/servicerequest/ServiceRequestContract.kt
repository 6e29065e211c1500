/*
 * Declares the two sides of the service-request screen: a Presenter of order actions and a View of
 * callbacks that report their results. Most Presenter actions take a LatLng and an order id. Some
 * View callbacks hand back an OrderNew, while others only signal completion. Implementations of
 * the two interfaces are paired through BasePresenter<View>.
 */
package com.cyriren.driver.ui.home.servicerequest

import com.google.android.gms.maps.model.LatLng
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView
import org.json.JSONException
import org.json.JSONObject

class ServiceRequestContract {


    /**
     * Callbacks the screen implements; the ones that take an OrderNew accept null.
     */
    interface View : BaseView {
        fun onAcceptApiSuccess(order: OrderNew?)

        fun onRejectApiSuccess()
        fun onConfirmScheduleApiSuccess(order: OrderNew?)
        fun onStartApiSuccess()
        fun onReachApiSuccess()
        fun onEndApiSuccess(order: OrderNew?)
        @Throws(JSONException::class)
        fun polyLine(jsonRootObject: JSONObject)
        fun onRateApiSuccess()
        fun handleOrderError(order: OrderNew?)
        fun onBreakdownSuccess(order: OrderNew?)
        fun onHalfWaySuccess(order: OrderNew?)
        fun onChangeTurnSuccess()

    }

    interface Presenter : BasePresenter<View> {
        fun acceptRequest(lalLng: LatLng, orderId: Long)
        fun rejectRequest(lalLng: LatLng, orderId: Long)
        /**
         * Same action as the two-argument form, but it also carries a reason string.
         */
        fun rejectRequest(lalLng: LatLng, orderId: Long, reason: String)
        fun startRequest(lalLng: LatLng, orderId: Long)
        fun reachRequest(lalLng: LatLng, orderId: Long)
        fun dropAtAddressRequest(lalLng: LatLng, orderId: Long, order_distance: Float)
        fun startOtherRide(orderId: Long)

        /**
         * The showLoader flag lets a route request run without a loading indicator.
         */
        fun drawPolyLine(
            sourceLat: Double,
            sourceLong: Double,
            destLat: Double,
            destLong: Double,
            key: String,
            showLoader: Boolean
        )

        fun rateOrder(rating: Double, comments: String, orderId: Long)
        /**
         * Both endpoints are nullable, and the waypoints are passed as a mutable ArrayList.
         */
        fun drawPolyLineWithWayPoints(
            sourceLatLng: LatLng?,
            destLatLng: LatLng?,
            waypointsList: ArrayList<LatLng>
        )

        fun breakdownStop(lalLng: LatLng, orderId: Long, order_distance: Float, order_time: String)
        fun halfwayStop(lalLng: LatLng, orderId: Long, distance: Float, order_time: String)
        /**
         * Approval is passed as an Int, not a Boolean.
         */
        fun confirmScheduleRequest(lalLng: LatLng, orderId: Long, approve: Int)


    }
}
