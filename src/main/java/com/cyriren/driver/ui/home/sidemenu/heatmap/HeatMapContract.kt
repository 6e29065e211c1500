/*
 * Defines the contract between the heat map screen and its presenter: getHeatMapLatLng loads the
 * coordinates and onApiSuccess receives them, possibly null.
 */
package com.cyriren.driver.ui.home.sidemenu.heatmap

import com.cyriren.driver.ui.home.sidemenu.heatmap.response.HeatMapResponse
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class HeatMapContract {
    interface View : BaseView {
        fun onApiSuccess(response: ArrayList<HeatMapResponse>?)
    }

    interface Presenter : BasePresenter<View> {
        fun getHeatMapLatLng()
    }
}
