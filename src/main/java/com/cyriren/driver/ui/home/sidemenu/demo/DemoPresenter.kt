/*
 * Loads the demo video list through the REST client and reports back to the attached view. The
 * loader is shown before the call and hidden first in both callbacks; the outcome then goes to
 * onApiSuccess, handleApiError or apiFailure.
 */
package com.cyriren.driver.ui.home.sidemenu.demo

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.demo.DemoVideosResponse
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.StatusCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DemoPresenter : BasePresenterImpl<DemoContract.View>(), DemoContract.Presenter {


    override fun getDemoVideos() {
        view?.showLoader(true)
        RestClient.get()
            .getDemoVideos()
            .enqueue(object : Callback<ApiResponse<DemoVideosResponse>> {
                override fun onResponse(
                    call: Call<ApiResponse<DemoVideosResponse>>?,
                    response: Response<ApiResponse<DemoVideosResponse>>?
                ) {
                    view?.showLoader(false)
                    // An HTTP success still carries its own status code in the body; only SUCCESS
                    // with a non-null result reaches onApiSuccess, and SUCCESS with no result
                    // calls nothing more.
                    if (response?.isSuccessful==true){
                        when(response.body()?.statusCode){
                            StatusCode.SUCCESS->{
                                response.body()?.result?.let {
                                    view?.onApiSuccess(it)
                                }
                            }
                                else-> view?.handleApiError(response.body()?.statusCode,response.body()?.msg)
                        }
                    }else{
                        // For an HTTP error the code and message come from the parsed error body
                        // instead of the response object.
                        val errorResponse = response?.errorBody()?.string()
                        val error = getApiError(errorResponse)
                        view?.handleApiError(error.statusCode, error.msg)
                    }
                }

                override fun onFailure(call: Call<ApiResponse<DemoVideosResponse>>?, t: Throwable?) {
                    // No usable response was received, so there is no code or message to pass on.
                    view?.showLoader(false)
                    view?.apiFailure()
                }
            })
    }
}
