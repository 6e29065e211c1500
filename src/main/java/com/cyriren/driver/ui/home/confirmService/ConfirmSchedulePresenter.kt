/*
 * Handles a driver's decision on a scheduled service and fetches route directions, using two
 * independent network calls. confirmScheduleRequest sends the position, order id and approve flag.
 * It shows a loader while the call runs and reports the result to the accept or cancel callback on
 * the view. drawPolyLine builds a separate Retrofit client for the directions service and passes
 * the parsed JSON root to the view.
 */
package com.cyriren.driver.ui.home.confirmService

import com.google.android.gms.maps.model.LatLng
import com.cyriren.driver.webservices.API
import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.getApiError

import java.io.IOException
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ConfirmSchedulePresenter : BasePresenterImpl<ConfirmScheduleContract.View>(),
    ConfirmScheduleContract.Presenter {

    override fun confirmScheduleRequest(lalLng: LatLng, orderId: Long, approve: Int) {
        // Both onResponse and onFailure hide the loader again, so each outcome clears it.
        view?.showLoader(true)
        RestClient.get().confirmUnConfirmService(
            lalLng.latitude,
            lalLng.longitude,
            orderId,
            approve
        ).enqueue(object : Callback<ApiResponse<OrderNew>> {
            override fun onResponse(
                call: Call<ApiResponse<OrderNew>>?,
                response: Response<ApiResponse<OrderNew>>?
            ) {
                view?.showLoader(false)
                if (response?.isSuccessful == true) {
                    // Only 1 counts as acceptance. For example, 0 or 2 both lead to
                    // onConfirmCancelApiSuccess.
                    if (approve == 1)
                        view?.onConfirmAcceptApiSuccess()
                    else
                        view?.onConfirmCancelApiSuccess()
                } else {
                    // The error body is read as a string, which may be null, and getApiError turns
                    // it into a status code and message.
                    val apiError = response?.errorBody()?.string().getApiError()
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<OrderNew>>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    override fun drawPolyLine(
        sourceLat: Double,
        sourceLong: Double,
        destLat: Double,
        destLong: Double,
        key: String
    ) {
        // This uses its own Retrofit instance aimed at the directions service base, RestClient.mapsUrl().
        // The base URL must end in a slash.
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(RestClient.mapsUrl())
            .callbackExecutor(RestClient.mainThread)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // Because the API is created from this client, getDirections resolves against
        // RestClient.mapsUrl(), and its callbacks run on RestClient.mainThread.
        val googleServices: API =
            retrofit.create(API::class.java)
        // Each point becomes "lat,long". For example, 12.5 and 77.1 give "12.5,77.1".
        val origin = "$sourceLat,$sourceLong"
        val dest = "$destLat,$destLong"
        val call =
            googleServices.getDirections(origin, dest, Locale.getDefault().language, key)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    // If reading the body or parsing it fails, the exception is only printed and
                    // the view gets no callback.
                    try {
                        val jsonRootObject = JSONObject(response.body()?.string())
                        view?.polyLine(jsonRootObject)
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    val apiError = response.errorBody()?.string().getApiError()
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                // This call never shows the loader, but a failure still hides it and reports
                // apiFailure.
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

}
