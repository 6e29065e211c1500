/*
 * Loads the support services list for a SupportContract.View through an asynchronous Retrofit
 * call. The loader is switched on before the request and off in both callbacks. The outcome then
 * goes to one of onSupportListApiSuccess, handleApiError or apiFailure. Every call goes through
 * view?, so when there is no view the update is skipped.
 */
package com.cyriren.driver.ui.home.support

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.webservices.models.Service
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SupportPresenter : BasePresenterImpl<SupportContract.View>(), SupportContract.Presenter {

    override fun getSupportList() {
        view?.showLoader(true)
        RestClient.get().supportList().enqueue(object : Callback<ApiResponse<ArrayList<Service>>> {
            override fun onResponse(call: Call<ApiResponse<ArrayList<Service>>>, response: Response<ApiResponse<ArrayList<Service>>>?) {
                view?.showLoader(false)
                // An HTTP success still needs the body's statusCode to equal StatusCode.SUCCESS;
                // otherwise the body's code and message go to handleApiError, both null if the
                // body is null.
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == StatusCode.SUCCESS)
                        view?.onSupportListApiSuccess(response.body()?.result)
                    else
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                } else {
                    // A null response or a non-2xx status is reported from the error body as
                    // parsed by getApiError.
                    val apiError = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            // Reached when no HTTP response arrives, such as on a network error, and reported as a
            // generic failure.
            override fun onFailure(call: Call<ApiResponse<ArrayList<Service>>?>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
