/*
 * Declares the bookings screen's contract: the Presenter loads history pages, loads single-order
 * details, and sends a schedule confirmation with a reason. The View receives each result through
 * a callback.
 */
package com.cyriren.driver.ui.home.sidemenu.bookings

import com.google.android.gms.maps.model.LatLng
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class BookingContract {


    interface View : BaseView {
        /**
         * The list type matches what BookingAdapter.addBookings accepts.
         */
        fun onApiSuccess(listBookings: ArrayList<OrderNew>)
        fun onOrderDetailsSuccess(response: OrderNew?)
        fun onScheduleCancelApiSuccess()

    }

    interface Presenter : BasePresenter<View> {
        /**
         * The take and skip parameters select a slice of the history, and type selects which
         * history is requested.
         */
        fun getHistoryList(take: Int, skip: Int, type: Int)
        fun getOrderDetails(orderId: Long)
        /**
         * A reason string is sent along with the location and order id.
         */
        fun confirmScheduleRequest(latLng: LatLng, orderId: Long, reason: String)


    }
}
