/*
 * Runs the two requests through RestClient using Retrofit's asynchronous enqueue, then passes each
 * outcome to the attached view. A 2xx response passes the body's result, which may be null. Any
 * other response is parsed with getApiError and goes to handleApiError with its status code and
 * message. A transport failure goes to apiFailure. Every call goes through view?, so nothing is
 * delivered while no view is attached.
 */
package com.cyriren.driver.ui.home.etokens.customers

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.customers.CustomersModel
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.getApiError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AreaCustomersPresenter : BasePresenterImpl<AreaCustomersContract.View>(),
    AreaCustomersContract.Presenter {
    override fun customersListApi(map: HashMap<String, String>) {
        // Only the list request toggles the loader, and it turns it off on every outcome.
        view?.showLoader(true)
        RestClient.get().customersList(map).enqueue(
            object : Callback<ApiResponse<CustomersModel>> {
                override fun onResponse(
                    call: Call<ApiResponse<CustomersModel>>?,
                    response: Response<ApiResponse<CustomersModel>>?
                ) {
                    view?.showLoader(false)
                    // A null response fails this check and takes the error branch.
                    if (response?.isSuccessful == true) {
                        view?.onApiSuccess(response.body()?.result)
                    } else {
                        val error = getApiError(response?.errorBody()?.string())
                        view?.handleApiError(error.statusCode, error.msg)
                    }
                }

                override fun onFailure(call: Call<ApiResponse<CustomersModel>>, t: Throwable) {
                    view?.showLoader(false)
                    view?.apiFailure()
                }
            }
        )
    }

    /**
     * No loader here: the activity shows its own dialog, and only these view callbacks lead to its
     * dismissal.
     */
    override fun initiateOrderApi(map: HashMap<String, String>) {
        RestClient.get().initiateWaterOrder(map).enqueue(
            object : Callback<ApiResponse<OrderNew>> {
                override fun onResponse(
                    call: Call<ApiResponse<OrderNew>>?,
                    response: Response<ApiResponse<OrderNew>>?
                ) {
                    if (response?.isSuccessful == true) {
                        view?.onInitiateOrderApiSuccess(response.body()?.result)
                    } else {
                        val error = getApiError(response?.errorBody()?.string())
                        view?.handleApiError(error.statusCode, error.msg)
                    }

                }

                // The Throwable is not passed on; the view only learns that the call failed.
                override fun onFailure(call: Call<ApiResponse<OrderNew>>, t: Throwable) {
                    view?.apiFailure()
                }
            }
        )
    }

}
