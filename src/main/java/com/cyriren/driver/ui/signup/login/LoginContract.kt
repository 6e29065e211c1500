/*
 * Pairs the login screen's view, which receives the send-OTP result, with a presenter taking
 * request parameters as a string map.
 */
package com.cyriren.driver.ui.signup.login

import com.cyriren.driver.webservices.models.SendOtp
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class LoginContract {

    interface View: BaseView {
        fun onApiSuccess(response: SendOtp?)
    }

    interface Presenter: BasePresenter<LoginContract.View> {
        fun sendOtpApiCall(map: Map<String, String>)
    }
}
