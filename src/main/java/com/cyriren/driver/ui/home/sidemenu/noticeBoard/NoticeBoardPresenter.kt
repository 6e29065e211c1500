/*
 * Loads notice-board notifications and forwards the outcome to the attached
 * NoticeBoardContract.View. getNotifications turns the loader on and enqueues the Retrofit
 * request. Each callback turns the loader off before dispatching. A transport failure goes to
 * apiFailure, a 2xx response with SUCCESS status goes to onApiSuccess, and anything else goes to
 * handleApiError. Because every call uses the nullable view, results are dropped while no view is
 * attached.
 */
package com.cyriren.driver.ui.home.sidemenu.noticeBoard

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.noticeBoard.NotificationData
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.StatusCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoticeBoardPresenter : BasePresenterImpl<NoticeBoardContract.View>(),
    NoticeBoardContract.Presenter {
    override fun getNotifications() {
        view?.showLoader(true)
        RestClient.get().getNotificationListing()
            .enqueue(object : Callback<ApiResponse<ArrayList<NotificationData>>> {
                override fun onFailure(
                    call: Call<ApiResponse<ArrayList<NotificationData>>>,
                    t: Throwable?
                ) {
                    view?.showLoader(false)
                    view?.apiFailure()
                }

                override fun onResponse(
                    call: Call<ApiResponse<ArrayList<NotificationData>>>?,
                    response: Response<ApiResponse<ArrayList<NotificationData>>>?
                ) {
                    view?.showLoader(false)
                    if (response != null && response.isSuccessful) {
                        // On a 2xx with another status, the body's code and message are passed on;
                        // for example, an UNAUTHORIZED code here makes NoticeBoardActivity sign
                        // out.
                        if (response.body()?.statusCode == StatusCode.SUCCESS) {
                            view?.onApiSuccess(response.body()?.result)
                        } else {
                            view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                        }
                    } else {
                        // On a non-2xx or null response, getApiError turns the raw error body,
                        // possibly null, into a code and message.
                        val errorMsg = response?.errorBody()?.string()
                        val error = errorMsg.getApiError()
                        view?.handleApiError(error.statusCode, error.msg)
                    }
                }

            })
    }

}
