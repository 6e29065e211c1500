/*
 * Sends driver profile changes to the server through RestClient and reports each outcome to the
 * attached view. updateProfile sends a picture body the caller has already built.
 * updateProfileData wraps each text field of a RequestPersonalDetails as a form part and chooses
 * between a call with two images and a text-only call. Both methods show the loader before the
 * call and hide it first in each callback. A success status code sends the result to the view; any
 * other body status or an HTTP error goes to handleApiError, and a transport failure goes to
 * apiFailure.
 */
package com.cyriren.driver.ui.home.sidemenu.profileEdit

import android.util.Log
import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.ProfileResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.constants.SUCCESS_CODE
import com.cyriren.utilities.webservices.models.AppDetail
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfilePresenter : BasePresenterImpl<ProfileContract.View>(), ProfileContract.Presenter {

    /**
     * The caller supplies the complete picture body, so this method only sends it through
     * picUpdate and passes the body's result to onPicApiSuccess.
     */
    override fun updateProfile(pic: RequestBody) {

        view?.showLoader(true)
        RestClient.get().picUpdate(pic).enqueue(object : Callback<ApiResponse<ResponseCommon>> {
            override fun onResponse(call: Call<ApiResponse<ResponseCommon>>, response: Response<ApiResponse<ResponseCommon>>) {
                view?.showLoader(false)
                if (response.isSuccessful) {
                    // An HTTP 2xx reply can still report failure in its body, so the body's
                    // statusCode is compared with SUCCESS_CODE. A null body fails this check, and
                    // handleApiError is then called with null code and message.
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        view?.onPicApiSuccess(response.body()?.result)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }

                } else {
                    // For non-2xx replies the error payload is read as a string, and getApiError
                    // turns it into the status code and message passed to the view.
                    val error = response.errorBody()?.string()
                    val errorObj = getApiError(error)
                    view?.handleApiError(errorObj.statusCode, errorObj.msg)
                }
            }

            // No response exists on this path, but the loader is still hidden so it does not stay
            // on screen.
            override fun onFailure(call: Call<ApiResponse<ResponseCommon>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })


    }

    override fun updateProfileData(requestPersonalDetails: RequestPersonalDetails) {


        view?.showLoader(true)

        // Each text value becomes a text/plain part so it can travel in the same multipart request
        // as the optional images.
        val mulkiya_number = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.mulkiya_number)

        val mulkiya_validity = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.mulkiya_validity)

        val name = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.name)
        val home_address = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.address)
        val latitude = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.latitude)
        val longitude = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.longitude)
        // The map keys are the form field names the server receives; address, latitude and
        // longitude are sent as home_address, home_latitude and home_longitude.
        val body = HashMap<String, RequestBody>()
        body["mulkiya_number"] = mulkiya_number
        body["name"] = name
        body["mulkiya_validity"] = mulkiya_validity
        body["home_address"] = home_address
        body["home_longitude"] = longitude
        body["home_latitude"] = latitude
        // vehicle_color and vehicle_name must be non-null here, because the !! throws otherwise
        // and no request is sent.
        val vehicle_color = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.vehicle_color!!)
        val vehicle_name = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.vehicle_name!!)
        body["vehicle_name"] = vehicle_name
        body["vehicle_color"] = vehicle_color
        Log.e("editprofile_Request", body.toString())

        val frontImagePath = requestPersonalDetails.pic0
        val backImagePath = requestPersonalDetails.pic1

        // Images are only uploaded when both pictures are present
        val result: Call<ProfileResponse<AppDetail>>
        // Example: with pic0 set and pic1 empty, the inner else sends the text-only updateProfile
        // call; with pic0 null, the outer else is taken directly.
        result = if (!(frontImagePath.isNullOrEmpty())) {
            if (!(backImagePath.isNullOrEmpty())) {
                val file = File(requestPersonalDetails.pic0)
                val file2 = File(requestPersonalDetails.pic1)

                // Create RequestBody instance from file
                val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
                val requestFile2 = RequestBody.create(MediaType.parse("image/jpeg"), file2)

                // MultipartBody.Part is used to send also the actual file name
                val part = MultipartBody.Part.createFormData("mulkiya", file.name, requestFile)
                val part2 = MultipartBody.Part.createFormData("mulkiya", file2.name, requestFile2)
                val images: MutableList<MultipartBody.Part> = ArrayList()

                images.add(part)
                images.add(part2)

                RestClient.get().updateProfileWithImage(body, images)
            } else {

                RestClient.get().updateProfile(body)
            }

        } else {
            RestClient.get().updateProfile(body)
        }


        // Both branches yield the same Call type, so one callback handles either request, and on
        // success the body's appDetail goes to onApiSuccess.
        result.enqueue(object : Callback<ProfileResponse<AppDetail>> {
            override fun onResponse(call: Call<ProfileResponse<AppDetail>>, response: Response<ProfileResponse<AppDetail>>) {
                view?.showLoader(false)
                if (response.isSuccessful) {
                    if (response.body()?.statusCode == SUCCESS_CODE) {
                        Log.e("sucess", response.body()?.msg.toString())
                        view?.onApiSuccess(response.body()?.appDetail)
                    } else {
                        view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    val error = response.errorBody()?.string()
                    val errorObj = getApiError(error)
                    view?.handleApiError(errorObj.statusCode, errorObj.msg)
                }
            }

            override fun onFailure(call: Call<ProfileResponse<AppDetail>>, t: Throwable) {
                view?.showLoader(false)
                view?.apiFailure()
            }
        })
    }
}
