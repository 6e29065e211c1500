/*
 * Declares a view–presenter pair. The presenter's getOrderDistance takes source and destination
 * coordinates plus a language, and the view receives the response as a raw JSONObject through
 * orderDistanceSuccess.
 */
package com.cyriren.user.ui.home.vehicles

import com.google.android.gms.maps.model.LatLng
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

import org.json.JSONObject

interface VehicleContract {

    interface View: BaseView {

        fun orderDistanceSuccess(jsonRootObject: JSONObject)
    }

    interface Presenter: BasePresenter<View> {

        fun getOrderDistance(
                sourceLatLng: LatLng,
                destLatLng: LatLng,
                language: String)
    }
}
