/*
 * Sets out both sides of the earnings screen: the presenter fetches earnings for a start and end
 * date string, and the view receives the resulting response.
 */
package com.cyriren.driver.ui.home.sidemenu.earnings

import com.cyriren.driver.ui.home.sidemenu.earnings.response.EarningResponse
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

interface EarningsContract {
    interface View : BaseView {
        fun onApiSuccess(response: EarningResponse)
    }

    interface Presenter : BasePresenter<View> {
        fun getEarnings(
            startDate: String,
            endDate: String
        )
    }
}
