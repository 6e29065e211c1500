/*
 * Defines the confirm-schedule pair: the presenter sends the driver's decision on a scheduled
 * order and draws a route. The view learns whether the order was accepted or cancelled, or
 * receives the directions JSON.
 */
package com.cyriren.driver.ui.home.confirmService

import com.google.android.gms.maps.model.LatLng
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

import org.json.JSONException
import org.json.JSONObject

class ConfirmScheduleContract {
    interface Presenter : BasePresenter<View> {
        /**
         * In the presenter, an approve value of 1 means accept, and any other value means cancel.
         */
        fun confirmScheduleRequest(lalLng: LatLng, orderId: Long, approve: Int)

        fun drawPolyLine(
            sourceLat: Double,
            sourceLong: Double,
            destLat: Double,
            destLong: Double,
            key: String
        )
    }

    interface View : BaseView {
        fun onConfirmAcceptApiSuccess()
        fun onConfirmCancelApiSuccess()
        @Throws(JSONException::class)
        fun polyLine(jsonRootObject: JSONObject)

    }

}
