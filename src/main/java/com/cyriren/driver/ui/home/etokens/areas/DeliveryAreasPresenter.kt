/*
 * Sends the area listing request asynchronously through Retrofit and reports the outcome to the
 * attached view. The loader is shown before enqueueing and hidden on every outcome. A successful
 * HTTP response passes on its result list, an unsuccessful one is parsed into a status code and
 * message, and a network failure calls apiFailure. Every callback goes through getView()?, so an
 * outcome that arrives after the view is gone is dropped.
 */
package com.cyriren.driver.ui.home.etokens.areas

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.customers.Area
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.getApiError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeliveryAreasPresenter :BasePresenterImpl<DeliveryAreasContract.View>() ,DeliveryAreasContract.Presenter{
    override fun areaListingApi(map: HashMap<String, String>) {
        getView()?.showLoader(true)
        RestClient.get().areasList(map).enqueue(object : Callback<ApiResponse<List<Area>>>{
            override fun onResponse(call: Call<ApiResponse<List<Area>>>, response: Response<ApiResponse<List<Area>>>) {
                getView()?.showLoader(false)
                if (response.isSuccessful) {
                    // The list is null when the body or its result is missing, and the view then
                    // shows no data.
                    getView()?.onApiSuccess(response.body()?.result)
                } else {
                    // the error body can only be read once
                    val errorModel = response.errorBody()?.string().getApiError()
                    // The status code decides between sign-out and a message in the view.
                    getView()?.handleApiError(errorModel.statusCode, errorModel.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<List<Area>>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }

        })
    }
}
