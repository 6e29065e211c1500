/*
 * Declares the two interfaces that link DeliveryAreasActivity and DeliveryAreasPresenter: the view
 * receives the area list, and the presenter takes the query map.
 */
package com.cyriren.driver.ui.home.etokens.areas

import com.cyriren.driver.webservices.models.customers.Area
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class DeliveryAreasContract {
    interface View:BaseView{
        fun onApiSuccess(areas: List<Area>?)
    }
    interface Presenter:BasePresenter<View>{
        fun areaListingApi(map: HashMap<String, String>)

    }
}
