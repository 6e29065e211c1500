/*
 * Declares the view and presenter contract for the Mulkiyan details step: the presenter's
 * addMulkiyanDetails submits a RequestPersonalDetails, and the view's onApiSuccess receives a
 * possibly null ResponseCommon.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class AddMulkiyanDetailsContract {
    interface View: BaseView {
        fun onApiSuccess(response: ResponseCommon?)
    }

    interface Presenter: BasePresenter<View> {
        fun addMulkiyanDetails(requestPersonalDetails: RequestPersonalDetails)
    }
}
