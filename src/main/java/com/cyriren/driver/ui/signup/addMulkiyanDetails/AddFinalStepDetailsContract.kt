/*
 * Declares the view and presenter contract for the final signup step: the presenter's addDetails
 * submits a RequestFinalStepDetails, and the view's onApiSuccess receives a possibly null
 * ResponseCommon.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import com.cyriren.driver.webservices.models.RequestFinalStepDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class AddFinalStepDetailsContract {
    interface View: BaseView {
        fun onApiSuccess(response: ResponseCommon?)
    }

    interface Presenter: BasePresenter<View> {
        fun addDetails(requestDetails: RequestFinalStepDetails)
    }
}
