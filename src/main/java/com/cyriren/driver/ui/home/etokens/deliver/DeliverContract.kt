/*
 * Declares the delivery screen's view and presenter contract: the presenter takes the delivery
 * request's string parameters, and the view receives the resulting order.
 */
package com.cyriren.driver.ui.home.etokens.deliver

import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

import java.util.HashMap

class DeliverContract {

    interface View : BaseView {
        fun onApiSuccess(data: OrderNew?)
    }

    interface Presenter : BasePresenter<View> {
        fun deliverOrderApi(params: HashMap<String, String>)
    }

}
