/*
 * Sends a message through the REST client asynchronously and reports the result to the attached
 * view. The loader is switched on before the call is enqueued and switched off in both callbacks
 * before the success or the error is reported.
 */
package com.cyriren.driver.ui.home.contactUs

import com.cyriren.driver.webservices.RestClient
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.basearc.BasePresenterImpl

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactUsPresenter : BasePresenterImpl<ContactUsContract.View>(), ContactUsContract.Presenter {
    override fun sendMsg(msg: String) {
        view?.showLoader(true)
        var call = RestClient.get().sendMessage( msg)
        call.enqueue(object :Callback<Any>{
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                view?.showLoader(false)
                // A null or unsuccessful response has its error body parsed into a status code and
                // message for handleApiError.
                if (response!=null&&response.isSuccessful()){
                    view?.onApiSuccess()
                }else{
                    val apiError = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode,apiError.msg)
                }
            }

            // Transport failures carry no status, so they take the generic apiFailure path.
            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

}
