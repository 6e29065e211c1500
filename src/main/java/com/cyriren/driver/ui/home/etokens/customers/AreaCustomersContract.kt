/*
 * Declares the presenter and view pair for this screen: the presenter takes maps of request field
 * names to string values. The view gets the two results, and its loader and error callbacks come
 * from BaseView.
 */
package com.cyriren.driver.ui.home.etokens.customers

import com.cyriren.driver.webservices.models.customers.CustomersModel
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class AreaCustomersContract {
    interface Presenter : BasePresenter<View> {
        fun customersListApi(map: HashMap<String, String>)
        fun initiateOrderApi(map: HashMap<String, String>)
    }

    interface View : BaseView {
        fun onApiSuccess(customersModel: CustomersModel?)
        fun onInitiateOrderApiSuccess(order: OrderNew?)
    }
}
