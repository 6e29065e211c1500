/*
 * Runs the two network calls of the OTP sign-up step, sending an OTP and verifying it, and turns
 * each result into a call on the attached view. Both methods show the loader, enqueue a Retrofit
 * request on RestClient and hide the loader in every callback branch before anything else reaches
 * the view. The view gets one of three outcomes: a success callback with the result,
 * handleApiError with a status code and message, or apiFailure when no response arrived. Every
 * view call uses a safe call, so while no view is attached the outcomes are dropped.
 */
package com.cyriren.driver.ui.signup.verifytop

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.SendOtp
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.constants.SUCCESS_CODE
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.webservices.models.LoginModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyOtpPresenter :BasePresenterImpl<VerifyOtpContract.View>(), VerifyOtpContract.Presenter {

    /**
     * Reports success only when HTTP succeeded and the body's statusCode equals SUCCESS_CODE; an
     * HTTP success with any other code passes the body's code and msg to handleApiError, which may
     * both be null if the body is null.
     */
    override fun verifyOtp(map: Map<String, String>) {
        view?.showLoader(true)
        RestClient.get().verifyOtp(map).enqueue(object : Callback<ApiResponse<LoginModel>> {
            override fun onResponse(
                call: Call<ApiResponse<LoginModel>>,
                response: Response<ApiResponse<LoginModel>>?
            ) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onApiSuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // On an HTTP error status the error body is read as a string and parsed by
                    // getApiError, so server error details still reach handleApiError.
                    val apiError = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<LoginModel>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * Same flow as verifyOtp against the send-OTP endpoint, with success delivered to
     * onOtpApiSuccess instead.
     */
    override fun sendOtpApiCall(map: Map<String, String>) {
        view?.showLoader(true)
        RestClient.get().sendOtp(map).enqueue(object : Callback<ApiResponse<SendOtp>> {
            override fun onResponse(
                call: Call<ApiResponse<SendOtp>>,
                response: Response<ApiResponse<SendOtp>>?
            ) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onOtpApiSuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    val apiError = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<SendOtp>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
