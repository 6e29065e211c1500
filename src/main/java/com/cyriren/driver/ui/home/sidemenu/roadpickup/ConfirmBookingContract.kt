/*
 * Declares the road-pickup booking confirmation contract: the presenter takes a BookingRequest, or
 * an order id with a JSON string of stops, and the view receives the resulting OrderNew, which may
 * be null.
 */
package com.cyriren.driver.ui.home.sidemenu.roadpickup

import com.cyriren.driver.ui.home.sidemenu.roadpickup.model.BookingRequest
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class ConfirmBookingContract {
    interface View : BaseView {
        fun onApiSuccess(response: OrderNew?)

    }

    interface Presenter : BasePresenter<View> {
        fun requestServiceApiCall(requestModel: BookingRequest)
        fun requestStopsServiceApiCall(orderId: Int, jsonString: String)
    }

}
