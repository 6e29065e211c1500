/*
 * Runs the bookings screen's network calls with Retrofit's enqueue, so each result arrives in a
 * callback and is handed to the attached BookingContract.View. Every call first shows the loader,
 * then hides it in both onFailure and onResponse before reporting. Transport failures go to
 * apiFailure. Unsuccessful HTTP responses have their error body parsed with getApiError and are
 * reported through handleApiError. The view is always reached with a safe call, so a callback
 * arriving while no view is held does nothing.
 */
package com.cyriren.driver.ui.home.sidemenu.bookings

import com.google.android.gms.maps.model.LatLng
import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.order.OrderCommon
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.StatusCode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingsPresenter : BasePresenterImpl<BookingContract.View>(), BookingContract.Presenter {
    /**
     * The parameters arrive as take, skip, type but are passed to getBookingsHistory as skip,
     * take, type. For example, the fragment's (100, 0, 2) is sent as skip 0, take 100, type 2.
     */
    override fun getHistoryList(take: Int, skip: Int, type: Int) {
        view?.showLoader(true)
        RestClient.get()
            .getBookingsHistory(skip,take,type)
            .enqueue(object : Callback<ApiResponse<ArrayList<OrderNew>>> {
                override fun onFailure(
                    call: Call<ApiResponse<ArrayList<OrderNew>>>,
                    t: Throwable
                ) {
                    view?.showLoader(false)
                    view?.apiFailure()
                }

                override fun onResponse(
                    call: Call<ApiResponse<ArrayList<OrderNew>>>?,
                    response: Response<ApiResponse<ArrayList<OrderNew>>>?
                ) {
                    view?.showLoader(false)
                    if (response != null && response.isSuccessful) {
                        view?.let {
                            // A missing body or result becomes an empty list, so the view still
                            // gets onApiSuccess and can show its empty state.
                            val result = response.body()?.result ?: ArrayList<OrderNew>()
                            it.onApiSuccess(result)
                        }

                    } else {

                        // A null response passes a null string into getApiError, which still
                        // supplies the statusCode and msg used below.
                        val errorMessage = response?.errorBody()?.string()
                        val error = errorMessage.getApiError()
                        view?.handleApiError(error.statusCode, error.msg)

                    }
                }
            })

    }

    override fun getOrderDetails(orderId:Long) {
        view?.showLoader(true)
        RestClient.get()
            .getOrderDetails(orderId)
            .enqueue(object : Callback<OrderCommon> {
                override fun onFailure(call: Call<OrderCommon>, t: Throwable) {
                    view?.showLoader(false)
                    view?.apiFailure()
                }

                override fun onResponse(
                    call: Call<OrderCommon>?,
                    response: Response<OrderCommon>?
                ) {
                    view?.showLoader(false)
                    if (response != null && response.isSuccessful) {

                        // Unlike the history call, an HTTP success counts only when the body's
                        // statusCode equals SUCCESS. Otherwise the body's own statusCode and msg
                        // are reported as an error.
                        if (response.body()?.statusCode == StatusCode.SUCCESS) {
                            view?.let {
                                it.onOrderDetailsSuccess(response.body()?.order)
                            }
                        } else {
                            view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                        }


                    } else {

                        val errorMessage = response?.errorBody()?.string()
                        val error = errorMessage.getApiError()
                        view?.handleApiError(error.statusCode, error.msg)

                    }
                }
            })
    }

    /**
     * Sends the driver's latitude and longitude with the order id and reason to cancelService. The
     * body is typed Any and never read, so only success or failure matters.
     */
    override fun confirmScheduleRequest(latLng: LatLng,orderId: Long,reason:String) {
        view?.showLoader(true)

        RestClient.get()
            .cancelService(latLng.latitude,latLng.longitude,orderId,reason)
            .enqueue(object : Callback<Any> {

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    view?.showLoader(false)
                    view?.apiFailure()
                }

                override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                    view?.showLoader(false)

                    if (response != null && response.isSuccessful) {

                            view?.onScheduleCancelApiSuccess()
                    } else {
                        val errorMessage = response?.errorBody()?.string()
                        val error = errorMessage.getApiError()
                        // Here the HTTP status code is reported instead of the parsed statusCode,
                        // so the view's UNAUTHORIZED check compares against the HTTP code.
                        view?.handleApiError(response?.code(), error.msg)

                    }
                }
            })
    }

}
