/*
 * Defines the contract between the personal-details screen and its presenter. The presenter
 * submits the entered details and fetches organizations, and the view receives the submission
 * response or the list of organizations.
 */
package com.cyriren.driver.ui.signup.enterdetails

import com.cyriren.driver.webservices.models.Organization
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class AddPersonalDetailsContract {

    interface View : BaseView {

        fun onApiSuccess(response: ResponseCommon?)

        /**
         * Delivers organizations for the screen's organization picker.
         */
        fun onOrgsSuccess(listOrg: java.util.ArrayList<Organization>)

    }

    interface Presenter : BasePresenter<View> {

        fun addPersonalDetails(requestPersonalDetails: RequestPersonalDetails)

        fun getOrganization()

    }
}
