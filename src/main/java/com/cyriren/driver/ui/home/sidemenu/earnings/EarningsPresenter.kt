/*
 * Fetches earnings for a date range and passes the outcome to the attached view. getEarnings shows
 * the loader and starts an asynchronous call. Each callback hides the loader first, then reports a
 * success, an API error or a network failure. Every view call is null-safe, so a detached view
 * receives nothing.
 */
package com.cyriren.driver.ui.home.sidemenu.earnings

import com.cyriren.driver.ui.home.sidemenu.earnings.response.EarningResponse
import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.StatusCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EarningsPresenter :
    BasePresenterImpl<EarningsContract.View>(),
    EarningsContract.Presenter {

    override fun getEarnings(startDate: String, endDate: String) {
        view?.showLoader(true)

        RestClient.get().earnings(startDate, endDate).enqueue(object : Callback<ApiResponse<EarningResponse>> {
            override fun onResponse(call: Call<ApiResponse<EarningResponse>>, response: Response<ApiResponse<EarningResponse>>?) {
                view?.showLoader(false)
                if (response?.isSuccessful == true) {
                    // An HTTP success can still carry a non-success status code in its body; that
                    // case goes to handleApiError with the body's code and message.
                    if (response.body()?.statusCode == StatusCode.SUCCESS) {
                        // If result is null despite SUCCESS, the view gets no callback beyond the
                        // hidden loader.
                        response.body()?.result?.let { result ->
                            view?.onApiSuccess(result)
                        }
                    } else {
                        view?.handleApiError(
                            response.body()?.statusCode,
                            response.body()?.msg
                        )
                    }
                } else {
                    val errorResponse = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(errorResponse.statusCode, errorResponse.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<EarningResponse>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

}
