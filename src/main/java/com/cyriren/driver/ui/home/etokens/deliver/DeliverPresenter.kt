/*
 * Sends a delivery request through the REST client and reports the result to the attached view.
 * The loader is switched on before the call and off in both callbacks. A successful HTTP response
 * passes the body's result to the view, while an unsuccessful one is parsed into a status code and
 * message for the view's error handler. A failure with no response triggers the view's generic
 * failure callback, and every view access uses a safe call, so a detached view receives nothing.
 */
package com.cyriren.driver.ui.home.etokens.deliver

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.getApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeliverPresenter : BasePresenterImpl<DeliverContract.View>(), DeliverContract.Presenter {
    override fun deliverOrderApi(params: HashMap<String, String>) {
        view?.showLoader(true)
        RestClient.get().endWaterService(params)
                .enqueue(object : Callback<ApiResponse<OrderNew>> {
                    override fun onResponse(call: Call<ApiResponse<OrderNew>>, response: Response<ApiResponse<OrderNew>>?) {
                        view?.showLoader(false)
                        // A null response takes the error path. Success only requires a successful
                        // HTTP status, so the result passed on is null if the body is absent.
                        if (response != null && response.isSuccessful)
                            this@DeliverPresenter.view?.onApiSuccess(response.body()?.result)
                        else {
                            val apiError = getApiError(response?.errorBody()?.string())
                            this@DeliverPresenter.view?.handleApiError(apiError.statusCode, apiError.msg)
                        }
                    }

                    // Reached when no HTTP response arrived, so there is no error body to parse.
                    override fun onFailure(call: Call<ApiResponse<OrderNew>>, t: Throwable) {
                        view?.showLoader(false)
                        this@DeliverPresenter.view?.apiFailure()
                    }
                })
    }
}
