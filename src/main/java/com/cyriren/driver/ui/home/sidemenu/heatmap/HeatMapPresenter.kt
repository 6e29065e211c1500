/*
 * Fetches heat-map points from the server and passes the outcome to an attached view.
 * getHeatMapLatLng shows the loader and enqueues an asynchronous Retrofit call. Each callback
 * hides the loader first, then routes to onApiSuccess, handleApiError or apiFailure. Every view
 * call goes through the nullable view, so nothing is delivered while no view is attached.
 */
package com.cyriren.driver.ui.home.sidemenu.heatmap

import com.cyriren.driver.ui.home.sidemenu.heatmap.response.HeatMapResponse
import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.StatusCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HeatMapPresenter : BasePresenterImpl<HeatMapContract.View>(), HeatMapContract.Presenter {

    override fun getHeatMapLatLng() {
        view?.showLoader(true)
        RestClient.get().getHeatMap().enqueue(object : Callback<ApiResponse<ArrayList<HeatMapResponse>>?> {
            override fun onFailure(
                call: Call<ApiResponse<ArrayList<HeatMapResponse>>?>?,
                t: Throwable?
            ) {
                view?.showLoader(false)
                view?.apiFailure()
            }

            override fun onResponse(
                call: Call<ApiResponse<ArrayList<HeatMapResponse>>?>?,
                response: Response<ApiResponse<ArrayList<HeatMapResponse>>?>?
            ) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    // An HTTP success can still carry a non-SUCCESS status in the body; that case
                    // goes to handleApiError with the body's own code and message.
                    if (response.body()?.statusCode == StatusCode.SUCCESS)
                        view?.onApiSuccess(response.body()?.result)
                    else
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                } else {
                    // For a non-2xx or null response, the raw error body, possibly null, is parsed
                    // by getApiError into a status code and message.
                    val errorMsg = response?.errorBody()?.string()
                    val error = errorMsg.getApiError()
                    view?.handleApiError(error.statusCode, error.msg)
                }
            }

        })
    }
}
