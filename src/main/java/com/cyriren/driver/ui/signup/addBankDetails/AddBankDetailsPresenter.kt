/*
 * Sends a driver's bank details and fetches a brand's products over Retrofit, and reports each
 * outcome to the attached view. Both methods turn the loader on, enqueue an asynchronous call, and
 * turn the loader off in every callback before routing the result. A 2xx response whose body
 * statusCode equals SUCCESS_CODE goes to the view's success method, and any other body status goes
 * to handleApiError with the body's code and message. A non-2xx or null response goes to
 * handleApiError with what getApiError extracts from the error body, and a transport failure goes
 * to apiFailure. Each view call is a safe call, so nothing is shown if no view is attached when a
 * callback runs.
 */
package com.cyriren.driver.ui.signup.addBankDetails

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.BankDetailsResult
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.homeapi.Product
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.constants.SUCCESS_CODE
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddBankDetailsPresenter : BasePresenterImpl<AddBankDetailsContract.View>(),
    AddBankDetailsContract.Presenter {

    /**
     * Posts through the service's addBankDetails2 endpoint. The value passed to onApiSuccess is
     * null when the body or its result is null.
     */
    override fun addBankDetails(requestPersonalDetails: RequestPersonalDetails) {
        view?.showLoader(true)
        RestClient.get()
            .addBankDetails2(requestPersonalDetails)
            .enqueue(object : Callback<ApiResponse<BankDetailsResult?>> {
                override fun onResponse(call: Call<ApiResponse<BankDetailsResult?>>, response: Response<ApiResponse<BankDetailsResult?>?>?) {
                    view?.showLoader(false)
                    // A null response takes the same path as an HTTP error, and getApiError then
                    // receives null.
                    if (response != null && response.isSuccessful) {
                        // A 2xx status alone does not count as success: the API's own statusCode
                        // decides between onApiSuccess and handleApiError.
                        if (response.body()?.statusCode == SUCCESS_CODE) {
                            view?.onApiSuccess(response.body()?.result)
                        } else {
                            view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                        }
                    } else {
                        // OkHttp lets the error body's stream be read only once, so it is read
                        // here and nowhere else.
                        val apiError = getApiError(response?.errorBody()?.string())
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }
                }

                // Covers network and conversion failures. The Throwable is not passed on, so the
                // view learns only that the call failed.
                override fun onFailure(call: Call<ApiResponse<BankDetailsResult?>>, t: Throwable) {
                    view?.showLoader(false)
                    view?.apiFailure()
                }
            })
    }

    /**
     * The id must parse as a Long. A non-numeric string makes toLong throw NumberFormatException
     * before any request is enqueued.
     */
    override fun getProducts(id: String) {
        view?.showLoader(true)
        RestClient.get()
            .getProductsByBrand(id.toLong())
            .enqueue(object : Callback<ApiResponse<ArrayList<Product?>?>> {
                override fun onResponse(call: Call<ApiResponse<ArrayList<Product?>?>>, response: Response<ApiResponse<ArrayList<Product?>?>?>?) {
                    view?.showLoader(false)
                    if (response != null && response.isSuccessful) {
                        if (response.body()?.statusCode == SUCCESS_CODE) {
                            // Null entries are dropped and a null result becomes an empty list, so
                            // the view gets a non-null list of non-null products. For example,
                            // [p1, null, p2] arrives as [p1, p2].
                            view?.onProductsSuccess(ArrayList(response.body()?.result?.filterNotNull() ?: emptyList()))
                        } else {
                            view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                        }
                    } else {
                        val apiError = getApiError(response?.errorBody()?.string())
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }
                }

                override fun onFailure(call: Call<ApiResponse<ArrayList<Product?>?>>, t: Throwable) {
                    view?.showLoader(false)
                    view?.apiFailure()
                }
            })
    }
}
