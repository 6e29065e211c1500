/*
 * Defines the view and presenter pair for rating a customer: the presenter submits a rating, and
 * the view learns of success.
 */
package com.cyriren.driver.ui.home.rateCustomer

import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class RateCustomerContract {
    interface View : BaseView {
        fun onApiSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun rateOrder(rating: Double, comments: String, orderId: Long)
    }
}
