/*
 * Sends an OTP request through RestClient and routes the asynchronous outcome to the attached
 * view, which is hidden behind a nullable reference. The loader is shown before the call and
 * hidden in both callbacks. Bodies carrying SUCCESS_CODE deliver their result, other codes and
 * HTTP errors reach handleApiError, and transport failures reach apiFailure.
 */
package com.cyriren.driver.ui.signup.login

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.SendOtp
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.constants.SUCCESS_CODE
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginPresenter: BasePresenterImpl<LoginContract.View>(), LoginContract.Presenter {

    override fun sendOtpApiCall(map: Map<String, String>) {
        view?.showLoader(true)
        RestClient.get().sendOtp(map).enqueue(object : Callback<ApiResponse<SendOtp>> {
            override fun onResponse(call: Call<ApiResponse<SendOtp>>?, response: Response<ApiResponse<SendOtp>>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    // An HTTP success can still carry a failing statusCode in the body, so the
                    // body code decides between result and error.
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onApiSuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }

                } else {
                    // For non-2xx responses the raw error body text is parsed by getApiError to
                    // recover a status code and message.
                    val apiError = response?.errorBody()?.string().getApiError()
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<SendOtp>>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }

        })
    }
}
