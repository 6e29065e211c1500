/*
 * Declares the view and presenter roles for the second signup step: addDetails submits a
 * RequestSecondStepDetails, and the view receives onApiSuccess with the result, which may be null.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import com.cyriren.driver.webservices.models.RequestSecondStepDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class AddSecondStepDetailsContract
{
    interface View: BaseView
    {
        fun onApiSuccess(response : ResponseCommon?)
    }

    interface Presenter: BasePresenter<View>
    {
        fun addDetails(requestDetails: RequestSecondStepDetails)
    }
}
