/*
 * Defines the profile edit contract. The presenter updates either the personal details or the
 * picture, which it takes as a RequestBody. The view has two success callbacks, one taking
 * AppDetail and one taking ResponseCommon, and either may receive null.
 */
package com.cyriren.driver.ui.home.sidemenu.profileEdit

import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView
import com.cyriren.utilities.webservices.models.AppDetail
import okhttp3.RequestBody

class ProfileContract {
    interface View : BaseView {
        fun onApiSuccess(response: AppDetail?)
        fun onPicApiSuccess(response: ResponseCommon?)

    }

    interface Presenter : BasePresenter<View> {
        fun updateProfileData(requestPersonalDetails: RequestPersonalDetails)
        fun updateProfile(pic: RequestBody)
    }
}
