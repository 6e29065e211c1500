/*
 * Presenter for the home screen that sends each request to the REST and maps services and reports
 * the result back to the attached view. Most methods follow one pattern: show the loader, enqueue
 * a Retrofit call, then hide the loader and route a 2xx response to a view success callback, a
 * non-2xx error body to handleApiError, or a network failure to apiFailure. Every view call goes
 * through getView() with a safe call, so results arriving after the view is detached are dropped.
 * The two route-drawing requests are built on a separate Retrofit instance aimed at
 * RestClient.mapsUrl(). The polyline and road-snapping requests each keep a call handle and an
 * in-flight flag so that overlapping requests are not sent.
 */
package com.cyriren.driver.ui.home

import android.util.Log

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.cyriren.driver.webservices.API
import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.ProfileResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.DriverOnlineStatus
import com.cyriren.driver.webservices.models.OrderResponse
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.RoadPoints
import com.cyriren.driver.webservices.models.order.OrderCommon
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.constants.SUCCESS_CODE
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.Service

import java.io.IOException
import java.util.Locale

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HomePresenter  : BasePresenterImpl<HomeContract.View>() , HomeContract.Presenter {

    /**
     * Handle of the latest drawPolyLine request, kept alongside isPolylineApiCalling.
     */
    var callPolyline:Call<ResponseBody>? = null
    /**
     * True from the moment drawPolyLine enqueues until either of its callbacks runs; while set,
     * further drawPolyLine calls return without sending anything.
     */
    var isPolylineApiCalling:Boolean = false
    /**
     * Handle of the latest road-snapping request; getRoadPoints cancels it before replacing it.
     */
    var callRoadApi:Call<RoadPoints>? = null
    /**
     * Guards getRoadPoints the same way isPolylineApiCalling guards drawPolyLine, and is cleared
     * in both the success and the failure callback.
     */
    var isRoadApiCalling:Boolean = false
    /**
     * Sends the home address and its coordinates as text/plain multipart parts and, on success,
     * passes the returned app detail to the view.
     */
    override fun updateProfileData(requestPersonalDetails: RequestPersonalDetails) {
        getView()?.showLoader(true)
        val address = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.address)
        val latitude = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.latitude)
        val longitude = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.longitude)
        // The map keys become the multipart part names the server reads, so they must match its
        // field names exactly; the order of insertion does not matter.
        val params = HashMap<String, RequestBody>()
        params["home_address"]= address
        params["home_longitude"]= longitude
        params["home_latitude"]= latitude
        RestClient.get().updateProfileAddress(params).enqueue(object : Callback<ProfileResponse<AppDetail>> {
            override fun onResponse(call: Call<ProfileResponse<AppDetail>>, response: Response<ProfileResponse<AppDetail>>) {
                getView()?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    // This check uses SUCCESS_CODE, while the order methods below compare against
                    // StatusCode.SUCCESS.
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        Log.e("sucess",response.body()?.msg)
                        getView()?.onApiSuccess(response.body()?.appDetail)
                    } else {
                        getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // The error body is read as a string and handed to getApiError, which is an
                    // extension on a nullable String, so a null response or missing body still
                    // yields an error model.
                    val msg: String?
                    msg = response?.errorBody()?.string()
                    val errorModel = msg.getApiError()
                    getView()?.handleApiError(errorModel.statusCode, errorModel.msg)
                }
            }

            override fun onFailure(call: Call<ProfileResponse<AppDetail>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * Asks the directions service for a driving route from source to destination that passes
     * through up to four ride stops, and hands the raw JSON to the view's polyLine.
     */
    override fun drawPolyLineWithWayPoints(model: OrderNew? ,sourceLatLng: LatLng?,
                                           destLatLng: LatLng?) {
        getView()?.showLoader(false)
        var waypoints = ""
        var url = ""

        // A fresh Retrofit instance is built on every call; callbackExecutor makes its callbacks
        // run on RestClient.mainThread, so the view can be touched directly inside them.
        val api: API
        val adapter = Retrofit.Builder()
            .baseUrl(RestClient.mapsUrl())
            .callbackExecutor(RestClient.mainThread)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        api = adapter.create<API>(API::class.java)
        // Each branch builds the same base URL with the first stop and then appends one
        // pipe-separated via: entry for each further stop; the via: prefix asks the directions
        // service to route through the point without treating it as a stopover.
        if (model!=null && model.rideStops != null && model.rideStops!!.size == 1) {
            url = ("directions/json" + "?sensor=false" +
                "&mode=driving" + "&alternatives=true" + "&units=metric" + "&key=YOUR_GOOGLE_MAPS_API_KEY" + "&origin=" +
                    sourceLatLng?.latitude + "," + sourceLatLng?.longitude + "&destination=" + destLatLng?.latitude + "," + destLatLng?.longitude +
                        "&waypoints=via:" + model.rideStops!![0]!!.latitude + ","+model.rideStops!![0]!!.longitude)

            // String.format with a single %s yields url unchanged, so waypoints is simply the full
            // relative URL.
            waypoints = String.format("%s", url)

        } else if (model!=null && model.rideStops != null && model.rideStops!!.size == 2) {
            url = ("directions/json" + "?sensor=false" +
                    "&mode=driving" + "&alternatives=true" + "&units=metric" + "&key=YOUR_GOOGLE_MAPS_API_KEY" + "&origin=" +
                    sourceLatLng?.latitude + "," + sourceLatLng?.longitude + "&destination=" + destLatLng?.latitude + "," + destLatLng?.longitude +
                    "&waypoints=via:" + model.rideStops!![0]!!.latitude + ","+model.rideStops!![0]!!.longitude)
            val waypointsBuilder =StringBuilder()
            val urlWithFirstStop = String.format("%s", url)
            waypointsBuilder.append(urlWithFirstStop).append("|").append("via:" + model.rideStops!![1]!!.latitude + ","+model.rideStops!![1]!!.longitude)
            waypoints = waypointsBuilder.toString()

        } else if (model!=null && model.rideStops != null && model.rideStops!!.size == 3) {
            url = ("directions/json" + "?sensor=false" +
                    "&mode=driving" + "&alternatives=true" + "&units=metric" + "&key=YOUR_GOOGLE_MAPS_API_KEY" + "&origin=" +
                    sourceLatLng?.latitude + "," + sourceLatLng?.longitude + "&destination=" + destLatLng?.latitude + "," + destLatLng?.longitude +
                    "&waypoints=via:" + model.rideStops!![0]!!.latitude + ","+model.rideStops!![0]!!.longitude)
            val waypointsBuilder =StringBuilder()
            val urlWithFirstStop = String.format("%s", url)
            waypointsBuilder.append(urlWithFirstStop).append("|").append("via:" + model.rideStops!![1]!!.latitude + ","+model.rideStops!![1]!!.longitude)
                .append("|").append("via:" + model.rideStops!![2]!!.latitude + ","+model.rideStops!![2]!!.longitude)
            waypoints = waypointsBuilder.toString()

        } else if (model!=null && model.rideStops != null && model.rideStops!!.size == 4) {
            url = ("directions/json" + "?sensor=false" +
                    "&mode=driving" + "&alternatives=true" + "&units=metric" + "&key=YOUR_GOOGLE_MAPS_API_KEY" + "&origin=" +
                    sourceLatLng?.latitude + "," + sourceLatLng?.longitude + "&destination=" + destLatLng?.latitude + "," + destLatLng?.longitude +
                    "&waypoints=via:" + model.rideStops!![0]!!.latitude + ","+model.rideStops!![0]!!.longitude)
            val waypointsBuilder =StringBuilder()
            val urlWithFirstStop = String.format("%s", url)
            waypointsBuilder.append(urlWithFirstStop).append("|").append("via:" + model.rideStops!![1]!!.latitude + ","+model.rideStops!![1]!!.longitude)
                .append("|").append("via:" + model.rideStops!![2]!!.latitude + ","+model.rideStops!![2]!!.longitude)
                .append("|").append("via:" + model.rideStops!![3]!!.latitude + ","+model.rideStops!![3]!!.longitude)
            waypoints = waypointsBuilder.toString()
        }

        // The whole relative URL, query string included, is passed to getPolyLine as a single
        // value, and Retrofit resolves it against the maps base URL.
        api.getPolyLine(waypoints).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                getView()?.showLoader(false)
                if (response.isSuccessful) {
                    // When reading the body or parsing the JSON fails, the error is only logged;
                    // the view gets no callback, although the loader has already been hidden.
                    try {
                        val `object` = JSONObject(response.body()?.string())
                        getView()?.polyLine(`object`)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {
                    val errorMessage = response.errorBody()?.string().getApiError()
                    getView()?.handleApiError(errorMessage.statusCode,errorMessage.msg)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }



    /**
     * Any 2xx response counts as a successful logout; the body is typed as Any and never
     * inspected.
     */
    override fun logout() {
        getView()?.showLoader(true)
        RestClient.get().logout().enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>?) {
                getView()?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    getView()?.logoutSuccess()
                } else {
                    val errorModel = response?.errorBody()?.string().getApiError()
                    getView()?.handleApiError(errorModel.statusCode,errorModel.msg)
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * The showLoader argument decides whether a loader appears while the request runs; the loader
     * is hidden on completion in every case.
     */
    override fun driverStatusChange(status: String, directional : String , showLoader : Boolean) {
        getView()?.showLoader(showLoader)
        RestClient.get().updateOnLineStatus(status,directional).enqueue(object : Callback<DriverOnlineStatus> {
            override fun onResponse(call: Call<DriverOnlineStatus>, response: Response<DriverOnlineStatus>?) {
                getView()?.showLoader(false)
                // Success here does not check a status code in the body; the online status and
                // directional-hire values are passed as they are, null when the body is absent.
                if (response != null && response.isSuccessful) {
                    getView()?.onApiSuccess(response.body()?.online_status,response.body()?.directional_hire)
                } else {
                    val errorModel = response?.errorBody()?.string().getApiError()
                    getView()?.handleApiError(errorModel.statusCode,errorModel.msg)
                }
            }

            override fun onFailure(call: Call<DriverOnlineStatus>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * Fetches the driver's orders and gives the view one combined list.
     */
    override fun onGoingOrderApi() {
        getView()?.showLoader(true)
        RestClient.get().onGoingOrder().enqueue(object : Callback<OrderResponse> {
            override fun onResponse(call: Call<OrderResponse>, response: Response<OrderResponse>?) {
                getView()?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == StatusCode.SUCCESS) {
                        // The list holds result first, then pendingOrders, and a null list counts
                        // as empty; for example, one current order and two pending ones give a
                        // list of three with the current order at index 0.
                        val tempList = ArrayList<OrderNew>()
                        tempList.addAll(response.body()?.result?: arrayListOf())
                        tempList.addAll(response.body()?.pendingOrders?: arrayListOf())
                        getView()?.onOrdersApiSuccess(tempList)
                    } else {
                        getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }

                } else {
                    val errorModel = response?.errorBody()?.string().getApiError()
                    getView()?.handleApiError(errorModel.statusCode,errorModel.msg)
                }
            }

            override fun onFailure(call: Call<OrderResponse>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * Unlike the other order calls, this does not show the loader itself but still hides it when
     * the call finishes.
     */
    override fun getOrderDetails(orderId: Long) {
        RestClient.get().getOrderDetails(orderId).enqueue(object : Callback<OrderCommon> {
            override fun onResponse(call: Call<OrderCommon>, response: Response<OrderCommon>?) {
                getView()?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == StatusCode.SUCCESS) {
                        getView()?.onOrderDetailsSuccess(response.body()?.order)
                    } else {
                        getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }

                } else {
                    val errorModel = response?.errorBody()?.string().getApiError()
                    getView()?.handleApiError(errorModel.statusCode,errorModel.msg)
                }
            }

            override fun onFailure(call: Call<OrderCommon>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * Loads the list of support services and passes the body's result list to the view when the
     * body status is success.
     */
    override fun getSupportList() {
        getView()?.showLoader(true)
        RestClient.get().supportList().enqueue(object : Callback<ApiResponse<ArrayList<Service>>> {
            override fun onResponse(call: Call<ApiResponse<ArrayList<Service>>>, response: Response<ApiResponse<ArrayList<Service>>>?) {
                getView()?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == StatusCode.SUCCESS) {
                        getView()?.onSupportListApiSuccess(response.body()?.result)
                    } else {
                        getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }

                } else {
                    val errorModel = response?.errorBody()?.string().getApiError()
                    getView()?.handleApiError(errorModel.statusCode,errorModel.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<ArrayList<Service>>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * Requests driving directions between two points for the given key and hands the JSON to the
     * view's polyLine; a call made while one is in flight is dropped, not queued.
     */
    override fun drawPolyLine(
        sourceLat: Double,
        sourceLong: Double,
        destLat: Double,
        destLong: Double,
        key: String
    ) {
        if (isPolylineApiCalling == true) return
        val adapter = Retrofit.Builder()
            .baseUrl(RestClient.mapsUrl())
            .callbackExecutor(RestClient.mainThread)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val apiService = adapter.create<API>(API::class.java)
        isPolylineApiCalling = true
        // Coordinates are joined as "lat,long" using Double.toString, e.g. 12.5 and 77.6 give
        // "12.5,77.6".
        val origin:String = sourceLat.toString()+","+sourceLong
        val destination:String = destLat.toString()+","+destLong
        // Locale.US.language is "en", so direction text is requested in English whatever the
        // device locale is.
        callPolyline = apiService.getDirections(origin,destination, Locale.US.language,key)
        callPolyline?.enqueue(object : Callback<ResponseBody>{
            // A network failure only hides the loader; apiFailure is not called for this request.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                isPolylineApiCalling = false
                getView()?.showLoader(false)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                isPolylineApiCalling = false
                // Non-2xx responses are ignored here, and unlike the other requests no error is
                // routed to handleApiError.
                if (response.isSuccessful) {
                    try {
                        val jsonObject = JSONObject(response.body()?.string())
                        getView()?.polyLine(jsonObject)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

        })
    }

    /**
     * Asks the road-snapping endpoint on the main REST client for points near one coordinate and
     * always answers the view with a list, even an empty one.
     */
    fun getRoadPoints(sourceLat: Double, sourceLong: Double, key: String){
        // Returns early while a request is still outstanding, so at most one road-snapping call
        // runs at a time.
        if (isRoadApiCalling == true) return
        callRoadApi?.cancel()
        val latLng:String = sourceLat.toString()+","+sourceLong
        isRoadApiCalling = true
        callRoadApi = RestClient.get().getRoadPoints(latLng,key)
        callRoadApi?.enqueue(object : Callback<RoadPoints>{
            override fun onFailure(call: Call<RoadPoints>, t: Throwable) {
                // On failure the view still gets snappedPoints, with an empty list, so it can
                // continue without any snapped points.
                getView()?.snappedPoints(arrayListOf())
                isRoadApiCalling = false
            }

            override fun onResponse(call: Call<RoadPoints>, response: Response<RoadPoints>) {
                isRoadApiCalling = false
                // A non-2xx response has no body here, so it also reaches the view as an empty
                // list.
                getView()?.snappedPoints(response.body()?.snappedPoints?: arrayListOf())
            }
        })
    }

    /**
     * Accepts an order at the driver's current position; a bad-request error that carries an order
     * is routed to handleOrderError instead of the generic error handler.
     */
    override fun acceptRequest(lalLng: LatLng, orderId: Long) {
        getView()?.showLoader(true)
        RestClient.get().acceptService(
            lalLng.latitude,
            lalLng.longitude,
            orderId
        ).enqueue(object : Callback<ApiResponse<OrderNew>> {
            override fun onResponse(call: Call<ApiResponse<OrderNew>>, res: Response<ApiResponse<OrderNew>>?) {
                getView()?.showLoader(false)
                // A 2xx response is treated as acceptance without checking the status code in the
                // body.
                if (res != null && res.isSuccessful) {
                    getView()?.onAcceptApiSuccess(res.body()?.result)
                }else {
                    try {

                        // The error body can be read only once, so the string is kept and reused
                        // both for the Gson parse and for the getApiError fallback.
                        val errorString = res?.errorBody()?.string()
                        // A bad-request error body may carry an order in its result; an empty or
                        // non-JSON one carries none
                        val response: ApiResponse<OrderNew>? = try { Gson().fromJson<ApiResponse<OrderNew>>(errorString, object : TypeToken<ApiResponse<OrderNew?>?>() {}.getType()) } catch (e: JsonParseException) { null }
                        // Only the combination of BAD_REQUEST and a non-null result goes to
                        // handleOrderError; every other error body, including ones Gson could not
                        // parse, goes through getApiError.
                        if (response?.statusCode == StatusCode.BAD_REQUEST && response.result!=null) {
                            getView()?.handleOrderError(response.result)
                        } else {
                            val errorModel = errorString.getApiError()
                            getView()?.handleApiError(errorModel.statusCode, errorModel.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ApiResponse<OrderNew>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * Sends the driver's accept or reject answer for a halfway stop and passes the updated order
     * to onHalfwayStopSuccess.
     */
    override fun apiAcceptRejectHalfway(orderId: Long, status: String,order_time : String) {
        getView()?.showLoader(true)
        // The service takes orderId, order_time and then status, which is a different order from
        // this method's parameters; arguments must be matched by position when either side
        // changes.
        RestClient.get().halfwaystopAcceptReject(
            orderId,
            order_time,
            status
        ).enqueue(object : Callback<ApiResponse<OrderNew>> {
            override fun onResponse(call: Call<ApiResponse<OrderNew>>, response: Response<ApiResponse<OrderNew>>?) {
                getView()?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == StatusCode.SUCCESS) {
                        getView()?.onHalfwayStopSuccess(response.body()?.result)
                    } else {
                        getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }

                } else {
                    val errorModel = response?.errorBody()?.string().getApiError()
                    getView()?.handleApiError(errorModel.statusCode,errorModel.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<OrderNew>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

    /**
     * Sends the driver's accept or reject answer for a breakdown and passes the updated order to
     * onBreakDownStopSuccess.
     */
    override fun apiAcceptRejectbreakDown(orderId: Long, status: String,order_distance : String,order_time:String) {
        getView()?.showLoader(true)
        // The service takes orderId, status, order_time and then order_distance, so distance and
        // time are passed in the reverse order from this method's parameters.
        RestClient.get().breakDowntopAcceptReject(
            orderId,
            status,
            order_time,
            order_distance
        ).enqueue(object : Callback<ApiResponse<OrderNew>> {
            override fun onResponse(call: Call<ApiResponse<OrderNew>>, response: Response<ApiResponse<OrderNew>>?) {
                getView()?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    // A 2xx response whose body status is not success is still reported through
                    // handleApiError, using the code and message from the body.
                    if (response.body()?.statusCode == StatusCode.SUCCESS) {
                        getView()?.onBreakDownStopSuccess(response.body()?.result)
                    } else {
                        getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }

                } else {
                    val errorModel = response?.errorBody()?.string().getApiError()
                    getView()?.handleApiError(errorModel.statusCode,errorModel.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<OrderNew>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }

}
