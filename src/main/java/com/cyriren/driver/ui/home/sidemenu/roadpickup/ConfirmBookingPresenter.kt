/*
 * Submits booking requests to the server and reports each outcome to the attached view.
 * ConfirmBookingPresenter gets a nullable view from BasePresenterImpl, so every view call is
 * skipped when no view is attached. Both methods follow the same order: show the loader, enqueue
 * an asynchronous Retrofit call from RestClient, then hide the loader and pass the result to
 * onApiSuccess, handleApiError or apiFailure. One method builds a multipart form from a
 * BookingRequest, with optional stops JSON and image files; the other sends stops for an existing
 * order and passes on the first order in the returned list.
 */
package com.cyriren.driver.ui.home.sidemenu.roadpickup

import android.util.Log
import com.google.gson.Gson
import com.cyriren.driver.ui.home.sidemenu.roadpickup.model.BookingRequest
import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.StatusCode
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConfirmBookingPresenter : BasePresenterImpl<ConfirmBookingContract.View>(), ConfirmBookingContract.Presenter {

    /**
     * Sends every BookingRequest field as a text form part produced by toString, so a nullable
     * field that holds null is sent as the text null rather than left out.
     */
    override fun requestServiceApiCall(requestModel: BookingRequest) {

        // The loader is switched on before the request is built, and each callback path below
        // switches it off again.
        view?.showLoader(true)

        val files = ArrayList<MultipartBody.Part>()
        // Map keys become the form part names, so each field is sent once under the name written
        // here.
        val params = HashMap<String, RequestBody>()
        // MultipartBody.FORM is the multipart/form-data media type, so each value goes out as
        // plain text, for example an Int 3 as "3".
        params["category_id"] = RequestBody.create(MultipartBody.FORM, requestModel.category_id.toString())
        params["category_brand_id"] = RequestBody.create(MultipartBody.FORM, requestModel.category_brand_id.toString())
        params["category_brand_product_id"] = RequestBody.create(MultipartBody.FORM, requestModel.category_brand_product_id.toString())
        params["product_quantity"] = RequestBody.create(MultipartBody.FORM, requestModel.product_quantity.toString())
        params["pickup_address"] = RequestBody.create(MultipartBody.FORM, requestModel.pickup_address.toString())
        params["pickup_latitude"] = RequestBody.create(MultipartBody.FORM, requestModel.pickup_latitude.toString())
        params["pickup_longitude"] = RequestBody.create(MultipartBody.FORM, requestModel.pickup_longitude.toString())
        params["dropoff_address"] = RequestBody.create(MultipartBody.FORM, requestModel.dropoff_address.toString())
        params["dropoff_latitude"] = RequestBody.create(MultipartBody.FORM, requestModel.dropoff_latitude.toString())
        params["dropoff_longitude"] = RequestBody.create(MultipartBody.FORM, requestModel.dropoff_longitude.toString())
        params["order_timings"] = RequestBody.create(MultipartBody.FORM, requestModel.order_timings.toString())
        params["future"] = RequestBody.create(MultipartBody.FORM, requestModel.future.toString())
        params["payment_type"] = RequestBody.create(MultipartBody.FORM, requestModel.payment_type.toString())
        params["distance"] = RequestBody.create(MultipartBody.FORM, requestModel.distance.toString())
        params["organisation_coupon_user_id"] = RequestBody.create(MultipartBody.FORM, requestModel.organisation_coupon_user_id.toString())
        params["product_weight"] = RequestBody.create(MultipartBody.FORM, requestModel.product_weight.toString())
        params["details"] = RequestBody.create(MultipartBody.FORM, requestModel.details.toString())
        params["material_details"] = RequestBody.create(MultipartBody.FORM, requestModel.material_details.toString())

        params["order_distance"] = RequestBody.create(MultipartBody.FORM, requestModel.order_distance.toString())
        params["pickup_person_name"] = RequestBody.create(MultipartBody.FORM, requestModel.pickup_person_name.toString())
        params["pickup_person_phone"] = RequestBody.create(MultipartBody.FORM, requestModel.pickup_person_phone.toString())
        params["invoice_number"] = RequestBody.create(MultipartBody.FORM, requestModel.invoice_number.toString())
        params["delivery_person_name"] = RequestBody.create(MultipartBody.FORM, requestModel.delivery_person_name.toString())
        params["final_charge"] = RequestBody.create(MultipartBody.FORM, requestModel.final_charge.toString())
        params["name"] = RequestBody.create(MultipartBody.FORM, requestModel.name.toString())
        params["phone_code"] = RequestBody.create(MultipartBody.FORM, requestModel.phone_code.toString())
        params["phone_number"] = RequestBody.create(MultipartBody.FORM, requestModel.phone_number.toString())
        params["booking_type"] = RequestBody.create(MultipartBody.FORM, requestModel.booking_type.toString())
        params["timezone"] = RequestBody.create(MultipartBody.FORM, requestModel.timezone.toString())

        // Stops are serialized with Gson into one JSON text only when the list has entries, so for
        // two stops the field holds a JSON array of two objects, and with no stops the field is
        // absent.
        if (requestModel.stops.isNotEmpty()) {
            params["stops"] = RequestBody.create(MultipartBody.FORM, (Gson().toJson(requestModel.stops)))
        }

        // if image present then add image in API request
        if (!requestModel.images.isNullOrEmpty()) {
            // Each path becomes its own part, and all parts share the name order_images, so three
            // photos give three order_images parts, each carrying its own file name.
            for (photo in requestModel.images) {
                val file = File(photo)
                // Every file is labelled image/jpeg, whatever format it actually has.
                val reqFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
                files.add(MultipartBody.Part.createFormData("order_images", file.name, reqFile))
            }
        }

        Log.e("book request", params.toString())
        // enqueue returns at once, and Retrofit on Android runs the callbacks on the main thread,
        // which is why the view can be updated directly inside them.
        val call = RestClient.get().requestService(params, files)
        call.enqueue(object : Callback<ApiResponse<OrderNew>> {
            override fun onFailure(call: Call<ApiResponse<OrderNew>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }

            override fun onResponse(call: Call<ApiResponse<OrderNew>>, response: Response<ApiResponse<OrderNew>>?) {
                view?.showLoader(false)
                // A 2xx reply with a SUCCESS status delivers the result. A 2xx reply with any
                // other status sends that status and its message, both null when the body is null.
                // A non-2xx reply falls through to the error body.
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == StatusCode.SUCCESS) {
                        view?.onApiSuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // errorBody().string() reads the stream and uses it up, so it is read once
                    // here and then parsed by getApiError.
                    val errorData = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(errorData.statusCode, errorData.msg)
                }
            }
        })
    }


    /**
     * Sends jsonString to the server exactly as given for orderId, with no multipart form or
     * files, and reports back through the same view callbacks as a new booking.
     */
    override fun requestStopsServiceApiCall(orderId: Int, jsonString: String) {
        view?.showLoader(true)
        val call = RestClient.get().addStopsDuringRide(orderId, jsonString)
        call.enqueue(object : Callback<ApiResponse<ArrayList<OrderNew>>> {
            override fun onFailure(call: Call<ApiResponse<ArrayList<OrderNew>>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }

            override fun onResponse(call: Call<ApiResponse<ArrayList<OrderNew>>>, response: Response<ApiResponse<ArrayList<OrderNew>>>?) {
                view?.showLoader(false)
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == StatusCode.SUCCESS) {
                        // The server returns a list, and only its first order is passed on, so the
                        // view gets the same OrderNew type as in requestServiceApiCall.
                        view?.onApiSuccess(response.body()?.result?.get(0))
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // Non-2xx replies are handled the same way as for a new booking: the error
                    // body is read once and parsed into a status and message.
                    val errorData = getApiError(response?.errorBody()?.string())
                    view?.handleApiError(errorData.statusCode, errorData.msg)
                }
            }
        })
    }

}
