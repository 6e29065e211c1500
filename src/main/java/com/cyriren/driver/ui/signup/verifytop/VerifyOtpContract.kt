/*
 * Declares the OTP screen's contract: a presenter that verifies or resends codes from string maps,
 * and a view receiving a LoginModel or SendOtp result.
 */
package com.cyriren.driver.ui.signup.verifytop

import com.cyriren.driver.webservices.models.SendOtp
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView
import com.cyriren.utilities.webservices.models.LoginModel

class VerifyOtpContract {

    interface View : BaseView{
        fun onApiSuccess(response: LoginModel?)
        fun onOtpApiSuccess(response: SendOtp?)
    }

    interface Presenter : BasePresenter<View>{
        /**
         * The map sent from OtpFragment holds only the "otp" key.
         */
        fun verifyOtp(map: Map<String, String>)
        fun sendOtpApiCall(map: Map<String, String>)
    }

}
