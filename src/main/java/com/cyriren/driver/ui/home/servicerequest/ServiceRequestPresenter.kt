package com.cyriren.driver.ui.home.servicerequest

import android.util.Log
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.cyriren.driver.webservices.API
import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.StatusCode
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

/**
 * Presenter behind the service-request screen: each method starts one asynchronous Retrofit call
 * and reports the outcome to the attached view through ServiceRequestContract.View callbacks.
 * Every callback uses view?., so a response that arrives after the view is gone is dropped
 * silently. In every onResponse and onFailure the loader is hidden first, and then at most one of
 * a success callback, handleOrderError, handleApiError or apiFailure is called.
 */
class ServiceRequestPresenter : BasePresenterImpl<ServiceRequestContract.View>(), ServiceRequestContract.Presenter {

    /**
     * Requests a driving route that passes through waypointsList in order and hands the raw
     * directions JSON to view.polyLine. The URL is built by getDirectionsUrl and requested through
     * getPolyLine on a Retrofit client pointed at RestClient.mapsUrl().
     */
    override fun drawPolyLineWithWayPoints(sourceLatLng: LatLng?, destLatLng: LatLng?, waypointsList: ArrayList<LatLng>) {
        view?.showLoader(false)

        // A separate Retrofit instance is built per call because these requests go to the
        // directions service base (RestClient.mapsUrl()) rather than the one behind RestClient.get().
        val retrofit = Retrofit.Builder()
                .baseUrl(RestClient.mapsUrl())
                .callbackExecutor(RestClient.mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val gMapAPIs = retrofit.create(API::class.java)
        // Both endpoints must be non-null: the !! operators throw NullPointerException here,
        // before anything is enqueued. getPolyLine returns a nullable call, so a null result means
        // no request is made and no callback runs.
        gMapAPIs.getPolyLine(getDirectionsUrl(sourceLatLng!!, destLatLng!!, waypointsList))?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showLoader(false)
                if (response.isSuccessful) {
                    try {
                        // Parse the response body as JSON
                        val json = JSONObject(response.body()?.string())
                        view?.polyLine(json)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }


                } else {
                    // Non-2xx replies from the directions service go through the same getApiError
                    // helper as the app's own API. The view receives whatever status code and
                    // message that helper extracts.
                    val apiError = getApiError(response.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            // onFailure covers transport problems such as no connection or a timeout. An HTTP
            // error status does not land here; it arrives in onResponse.
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * Builds the relative directions path with its query parameters, which Retrofit resolves
     * against RestClient.mapsUrl(). Coordinates are appended with Double.toString, so an origin of
     * (12.5, 77.25) gives origin=12.5,77.25.
     */
    private fun getDirectionsUrl(origin: LatLng, dest: LatLng, waypointsList: ArrayList<LatLng>): String {
        // Origin of route
        val str_origin = "origin=" + origin.latitude + "," + origin.longitude

        // Destination of route
        val str_dest = "destination=" + dest.latitude + "," + dest.longitude

        Log.e("Waypoints list size : ", "" + waypointsList.size.toString())

        // Waypoints are joined with "|" and no separator follows the last one, so
        // [(1.0,2.0),(3.0,4.0)] yields waypoints=1.0,2.0|3.0,4.0. With an empty list the loop
        // never runs and the parameter stays waypoints= with no value.
        var str_waypoints = "waypoints="
        for (i in 0 until waypointsList.size) {
            if (i == waypointsList.size - 1) {
                str_waypoints += waypointsList[i].latitude.toString() + "," + waypointsList[i].longitude.toString()
            } else {
                str_waypoints += waypointsList[i].latitude.toString() + "," + waypointsList[i].longitude.toString() + "|"
            }

            str_waypoints = str_waypoints.trim()
        }
        val sensor = "sensor=false"

        val mode = "mode=driving"

        // Include alternative routes in the response
        val alternative = "alternatives=true"

        // Metric units
        val units = "units=metric"

        // Building the parameters to the web service
        val parameters = "$str_origin&$str_dest&$sensor&$mode&$alternative&$units&key=YOUR_API_KEY&$str_waypoints"

        // Building the url to the web service
        val url = "directions/json?$parameters"

        // The regex replaces everything after key= up to the next & with ***, so the logged line
        // hides the key value. The returned URL still carries the key.
        Log.e("Waypoints url : ", url.replace(Regex("key=[^&]*"), "key=***"))
        return url
    }

    /**
     * Asks the server to hand the turn to another ride through changeTurn. Success carries no
     * data, and errors go straight to getApiError without trying to read an order from the body.
     */
    override fun startOtherRide(orderId: Long) {

        view?.showLoader(true)
        val call = RestClient.get().changeTurn(orderId)

        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                view?.showLoader(false)
                // The callback signature declares response nullable. A null response is treated as
                // an error, and getApiError then receives null.
                if (response != null && response.isSuccessful) {
                    view?.onChangeTurnSuccess()
                } else {
                    val apiError = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * Accepts the order at the driver's current position. On success, the order in the ApiResponse
     * result goes to onAcceptApiSuccess; it is null if the body or its result is missing.
     */
    override fun acceptRequest(lalLng: LatLng, orderId: Long) {
        view?.showLoader(true)
        val call = RestClient.get().acceptService(lalLng.latitude, lalLng.longitude, orderId)

        call.enqueue(object : Callback<ApiResponse<OrderNew>> {
            override fun onResponse(call: Call<ApiResponse<OrderNew>>?, response: Response<ApiResponse<OrderNew>>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    view?.onAcceptApiSuccess(response.body()?.result)
                } else {
                    // An empty or non-JSON error body (a gateway's page) carries no order and goes
                    // to getApiError. Any exception while reading the body is printed and
                    // swallowed; the loader is already hidden, so the view then gets no error
                    // callback at all.
                    try {
                        // The error body is read into a local once because an OkHttp ResponseBody
                        // can be consumed only a single time. The same string then feeds both the
                        // Gson parse and the getApiError fallback.
                        val errorBody = response?.errorBody()?.string()
                        // Gson parses the error body as ApiResponse<OrderNew>, and the anonymous
                        // TypeToken subclass keeps the generic OrderNew argument that erasure
                        // would otherwise drop. A malformed body throws a JsonParseException
                        // subclass, which becomes null here.
                        val errorResponse: ApiResponse<OrderNew>? = try { Gson().fromJson<ApiResponse<OrderNew>>(errorBody, object : TypeToken<ApiResponse<OrderNew>>() {

                        }.getType()) } catch (e: JsonParseException) { null }
                        // Only a reply whose statusCode equals StatusCode.BAD_REQUEST and that
                        // still carries an order goes to handleOrderError, so the view can act on
                        // that order. The same status without an order, or any other status, falls
                        // back to the generic handler.
                        if (errorResponse?.statusCode == StatusCode.BAD_REQUEST && errorResponse.result != null) {
                            view?.handleOrderError(errorResponse.result!!)
                        } else {
                            val apiError = getApiError(errorBody)
                            view?.handleApiError(apiError.statusCode, apiError.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                    }

                }
            }

            override fun onFailure(call: Call<ApiResponse<OrderNew>>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * Rejects an incoming request through rejectService and ends in onRejectApiSuccess. Errors use
     * the same order-aware branch as acceptRequest, but only JsonParseException is caught here; no
     * outer try surrounds the body read.
     */
    override fun rejectRequest(lalLng: LatLng, orderId: Long) {
        view?.showLoader(true)
        val call = RestClient.get().rejectService(lalLng.latitude, lalLng.longitude, orderId)

        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    view?.onRejectApiSuccess()
                } else {
                    val errorBody = response?.errorBody()?.string()
                    val errorResponse: ApiResponse<OrderNew>? = try { Gson().fromJson<ApiResponse<OrderNew>>(errorBody, object : TypeToken<ApiResponse<OrderNew>>() {

                    }.getType()) } catch (e: JsonParseException) { null }
                    if (errorResponse?.statusCode == StatusCode.BAD_REQUEST && errorResponse.result != null) {
                        view?.handleOrderError(errorResponse.result!!)
                    } else {
                        val apiError = getApiError(errorBody)
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }

                }
            }

            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * Fetches a plain origin-to-destination route through getDirections and passes the JSON to
     * view.polyLine. When showLoader is false the loader is never shown, yet every callback still
     * hides it.
     */
    override fun drawPolyLine(sourceLat: Double, sourceLong: Double, destLat: Double, destLong: Double, key: String, showLoader: Boolean) {
        if (showLoader) {
            view?.showLoader(true)
        }
        // This is the same per-call Retrofit client as in drawPolyLineWithWayPoints.
        // callbackExecutor makes Retrofit deliver onResponse and onFailure on
        // RestClient.mainThread.
        val retrofit = Retrofit.Builder()
                .baseUrl(RestClient.mapsUrl())
                .callbackExecutor(RestClient.mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val gMapAPIs = retrofit.create(API::class.java)
        // Coordinates are sent as "lat,long" strings, so 12.5 and 77.25 become "12.5,77.25".
        val source = "$sourceLat,$sourceLong"
        val dest = "$destLat,$destLong"
        // The default locale's language code, such as "en", is sent along with the request
        // together with the caller-supplied key.
        val language = Locale.getDefault().language
        gMapAPIs.getDirections(source, dest, language, key).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showLoader(false)
                if (response.isSuccessful) {
                    try {
                        // Parse the response body as JSON
                        val json = JSONObject(response.body()?.string())
                        view?.polyLine(json)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {
                    val apiError = getApiError(response.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * Starts the ride through startService. Success has no payload, and errors follow the shared
     * order-aware branch.
     */
    override fun startRequest(lalLng: LatLng, orderId: Long) {
        view?.showLoader(true)
        val call = RestClient.get().startService(lalLng.latitude, lalLng.longitude, orderId)

        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    view?.onStartApiSuccess()
                } else {
                    val errorBody = response?.errorBody()?.string()
                    val errorResponse: ApiResponse<OrderNew>? = try { Gson().fromJson<ApiResponse<OrderNew>>(errorBody, object : TypeToken<ApiResponse<OrderNew>>() {

                    }.getType()) } catch (e: JsonParseException) { null }
                    if (errorResponse?.statusCode == StatusCode.BAD_REQUEST && errorResponse.result != null) {
                        view?.handleOrderError(errorResponse.result!!)
                    } else {
                        val apiError = getApiError(errorBody)
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }

                }
            }

            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * Reports arrival through reachedService. It is handled exactly like startRequest but ends in
     * onReachApiSuccess.
     */
    override fun reachRequest(lalLng: LatLng, orderId: Long) {
        view?.showLoader(true)
        val call = RestClient.get().reachedService(lalLng.latitude, lalLng.longitude, orderId)

        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    view?.onReachApiSuccess()
                } else {
                    val errorBody = response?.errorBody()?.string()
                    val errorResponse: ApiResponse<OrderNew>? = try { Gson().fromJson<ApiResponse<OrderNew>>(errorBody, object : TypeToken<ApiResponse<OrderNew>>() {

                    }.getType()) } catch (e: JsonParseException) { null }
                    if (errorResponse?.statusCode == StatusCode.BAD_REQUEST && errorResponse.result != null) {
                        view?.handleOrderError(errorResponse.result!!)
                    } else {
                        val apiError = getApiError(errorBody)
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }

                }
            }

            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * This overload sends a reason through cancelService instead of rejectService. It still
     * reports success through the same onRejectApiSuccess as the two-argument rejectRequest, so
     * the view cannot tell the two apart.
     */
    override fun rejectRequest(lalLng: LatLng, orderId: Long, reason: String) {
        view?.showLoader(true)
        val call = RestClient.get().cancelService(lalLng.latitude, lalLng.longitude, orderId, reason)

        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    view?.onRejectApiSuccess()
                } else {
                    val errorBody = response?.errorBody()?.string()
                    val errorResponse: ApiResponse<OrderNew>? = try { Gson().fromJson<ApiResponse<OrderNew>>(errorBody, object : TypeToken<ApiResponse<OrderNew>>() {

                    }.getType()) } catch (e: JsonParseException) { null }
                    if (errorResponse?.statusCode == StatusCode.BAD_REQUEST && errorResponse.result != null) {
                        view?.handleOrderError(errorResponse.result!!)
                    } else {
                        val apiError = getApiError(errorBody)
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }

                }
            }

            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * Ends a ride on breakdown and passes the returned order to onBreakdownSuccess. The arguments
     * to breakdownStop put order_time before the distance, and the distance is sent via
     * Float.toString, so 3.5f becomes "3.5".
     */
    override fun breakdownStop(lalLng: LatLng, orderId: Long, order_distance: Float, order_time: String) {
        view?.showLoader(true)
        val call = RestClient.get().breakdownStop(lalLng.latitude, lalLng.longitude, orderId, order_time, order_distance.toString())
        call.enqueue(object : Callback<ApiResponse<OrderNew>> {
            override fun onResponse(call: Call<ApiResponse<OrderNew>>?, response: Response<ApiResponse<OrderNew>>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    view?.onBreakdownSuccess(response.body()?.result)
                } else {

                    val errorBody = response?.errorBody()?.string()
                    val errorResponse: ApiResponse<OrderNew>? = try { Gson().fromJson<ApiResponse<OrderNew>>(errorBody, object : TypeToken<ApiResponse<OrderNew>>() {

                    }.getType()) } catch (e: JsonParseException) { null }
                    if (errorResponse?.statusCode == StatusCode.BAD_REQUEST && errorResponse.result != null) {
                        view?.handleOrderError(errorResponse.result!!)
                    } else {
                        val apiError = getApiError(errorBody)
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }

                }
            }

            override fun onFailure(call: Call<ApiResponse<OrderNew>>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    override fun halfwayStop(lalLng: LatLng, orderId: Long, distance: Float, order_time: String) {
        view?.showLoader(true)
        // Always passes the fixed string "Cash", followed by order_time and the stringified
        // distance. The order from result, possibly null, goes to onHalfWaySuccess.
        val call = RestClient.get().endHalfwayStop(lalLng.latitude, lalLng.longitude, orderId, "Cash", order_time, distance.toString())
        call.enqueue(object : Callback<ApiResponse<OrderNew>> {
            override fun onResponse(call: Call<ApiResponse<OrderNew>>?, response: Response<ApiResponse<OrderNew>>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    view?.onHalfWaySuccess(response.body()?.result)
                } else {

                    val errorBody = response?.errorBody()?.string()
                    val errorResponse: ApiResponse<OrderNew>? = try { Gson().fromJson<ApiResponse<OrderNew>>(errorBody, object : TypeToken<ApiResponse<OrderNew>>() {

                    }.getType()) } catch (e: JsonParseException) { null }
                    if (errorResponse?.statusCode == StatusCode.BAD_REQUEST && errorResponse.result != null) {
                        view?.handleOrderError(errorResponse.result!!)
                    } else {
                        val apiError = getApiError(errorBody)
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }

                }
            }

            override fun onFailure(call: Call<ApiResponse<OrderNew>>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    override fun dropAtAddressRequest(lalLng: LatLng, orderId: Long, order_distance: Float) {
        view?.showLoader(true)
        // Ends the service at the drop address, with the fixed "Cash" argument and the distance as
        // a string but no time value. The final order, possibly null, goes to onEndApiSuccess.
        val call = RestClient.get().endService(lalLng.latitude, lalLng.longitude, orderId, "Cash", order_distance.toString())
        call.enqueue(object : Callback<ApiResponse<OrderNew>> {
            override fun onResponse(call: Call<ApiResponse<OrderNew>>?, response: Response<ApiResponse<OrderNew>>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    view?.onEndApiSuccess(response.body()?.result)
                } else {

                    val errorBody = response?.errorBody()?.string()
                    val errorResponse: ApiResponse<OrderNew>? = try { Gson().fromJson<ApiResponse<OrderNew>>(errorBody, object : TypeToken<ApiResponse<OrderNew>>() {

                    }.getType()) } catch (e: JsonParseException) { null }
                    if (errorResponse?.statusCode == StatusCode.BAD_REQUEST && errorResponse.result != null) {
                        view?.handleOrderError(errorResponse.result!!)
                    } else {
                        val apiError = getApiError(errorBody)
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }

                }
            }

            override fun onFailure(call: Call<ApiResponse<OrderNew>>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })


    }

    /**
     * Sends a rating. rateService takes rating, orderId and comments in that order, which differs
     * from this method's parameter order. Errors skip the order-aware branch.
     */
    override fun rateOrder(rating: Double, comments: String, orderId: Long) {
        view?.showLoader(true)
        val call = RestClient.get().rateService(rating, orderId, comments)
        call.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    view?.onRateApiSuccess()
                } else {
                    val apiError = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<Any>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }

    /**
     * Confirms or declines a scheduled request; approve is forwarded to the server unchanged.
     */
    override fun confirmScheduleRequest(lalLng: LatLng, orderId: Long, approve: Int) {
        view?.showLoader(true)
        val call = RestClient.get().confirmUnConfirmService(lalLng.latitude, lalLng.longitude, orderId, approve)

        call.enqueue(object : Callback<ApiResponse<OrderNew>> {
            override fun onResponse(call: Call<ApiResponse<OrderNew>>?, response: Response<ApiResponse<OrderNew>>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    // Only approve == 1 is treated as a confirmation that passes the returned
                    // order on. Any other value, such as 0, is reported to the view as a rejection
                    // without an order.
                    if (approve == 1) {
                        view?.onConfirmScheduleApiSuccess(response.body()?.result)
                    } else {
                        view?.onRejectApiSuccess()
                    }
                } else {
                    val errorBody = response?.errorBody()?.string()
                    val errorResponse: ApiResponse<OrderNew>? = try { Gson().fromJson<ApiResponse<OrderNew>>(errorBody, object : TypeToken<ApiResponse<OrderNew>>() {

                    }.getType()) } catch (e: JsonParseException) { null }
                    if (errorResponse?.statusCode == StatusCode.BAD_REQUEST && errorResponse.result != null) {
                        view?.handleOrderError(errorResponse.result!!)
                    } else {
                        val apiError = getApiError(errorBody)
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }

                }
            }

            override fun onFailure(call: Call<ApiResponse<OrderNew>>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
