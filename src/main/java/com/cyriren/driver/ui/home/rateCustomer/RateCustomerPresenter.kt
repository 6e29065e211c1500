/*
 * Sends a customer rating to the server asynchronously through RestClient's rate service and
 * reports the outcome to the attached view. The loader is shown before the call and hidden again
 * in both callbacks, so every path ends with it off.
 */
package com.cyriren.driver.ui.home.rateCustomer

import com.cyriren.driver.webservices.RestClient
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.basearc.BasePresenterImpl

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RateCustomerPresenter : BasePresenterImpl<RateCustomerContract.View>(), RateCustomerContract.Presenter {

    override fun rateOrder(rating: Double, comments: String, orderId: Long) {
        view?.showLoader(true)
        RestClient.get()
                .rateService(rating, orderId, comments)
                .enqueue(object : Callback<Any> {
                    override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                        view?.showLoader(false)
                        // A non-successful response has its error body parsed into a status code
                        // and message for the view, and a null response takes the same path.
                        if (response != null && response.isSuccessful) {
                            view?.onApiSuccess()
                        } else {
                            val error = response?.errorBody()?.string()
                            val apiErrorModel = getApiError(error)
                            view?.handleApiError(apiErrorModel.statusCode, apiErrorModel.msg)
                        }
                    }

                    // Retrofit calls this for transport failures such as a lost connection, not
                    // for HTTP error codes, so the view shows only a generic error here.
                    override fun onFailure(call: Call<Any>?, t: Throwable?) {
                        view?.showLoader(false)
                        view?.apiFailure()
                    }
                })
    }
}
