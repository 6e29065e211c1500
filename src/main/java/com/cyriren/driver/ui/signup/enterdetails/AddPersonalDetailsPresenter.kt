/*
 * Runs the signup step's two network calls, one fetching organisations and one submitting personal
 * details, and reports their outcomes to the attached view. Each method shows the loader, enqueues
 * an asynchronous Retrofit call and hides the loader in both callbacks before routing the result.
 * A SUCCESS_CODE body goes to a success method, while any other status or error body goes to
 * handleApiError and a transport failure goes to apiFailure. Every view call is null-safe, so a
 * callback that finds no view does nothing.
 */
package com.cyriren.driver.ui.signup.enterdetails

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.Organization
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.constants.SUCCESS_CODE

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddPersonalDetailsPresenter : BasePresenterImpl<AddPersonalDetailsContract.View>(), AddPersonalDetailsContract.Presenter {
    override fun getOrganization() {
        getView()?.showLoader(true)
        RestClient.get().searchOrg().enqueue(object : Callback<ApiResponse<ArrayList<Organization>>> {
            override fun onResponse(call: Call<ApiResponse<ArrayList<Organization>>>?, response: Response<ApiResponse<ArrayList<Organization>>>?) {
                getView()?.showLoader(false)
                // isSuccessful only covers HTTP 2xx, and the API's own statusCode in the body
                // still decides success, so a 2xx response with another code is handled as an
                // error.
                if (response?.isSuccessful == true) {
                    when (response.body()?.statusCode) {
                        SUCCESS_CODE -> {
                            // A null result list is replaced by an empty one, so the view always
                            // receives a list.
                            getView()?.onOrgsSuccess((response.body()?.result
                                    ?: arrayListOf()))
                        }
                        else -> getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    // A non-2xx response carries its error in the raw error body, which is handed
                    // to getApiError; that call supplies the statusCode and msg forwarded here.
                    val apiError = response?.errorBody()?.string().getApiError()
                    getView()?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<ArrayList<Organization>>>?, t: Throwable?) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }

        })

    }

    override fun addPersonalDetails(requestPersonalDetails: RequestPersonalDetails) {
        getView()?.showLoader(true)

        // When there is a profile picture, the request is sent as separate parts for name,
        // organisation_id and the image file; otherwise the whole request object goes through the
        // other addPersonalDetails overload.
        val call = if (requestPersonalDetails.profile_pic != null) {
            val map = HashMap<String, RequestBody>()
            // A null name becomes an empty text part, so the name part is always sent.
            map["name"] = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.name
                    ?: "")
            map["organisation_id"] = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.organisation_id.toString())
            // When this key is written into a multipart header, its quote characters close the
            // part name and add a filename attribute.
            map["profile_pic\"; filename=\"pp1.png\" "] = RequestBody.create(MediaType.parse("image/jpeg"), File(requestPersonalDetails.profile_pic))
            RestClient.get().addPersonalDetails(map)
        } else
            RestClient.get().addPersonalDetails(requestPersonalDetails)

        // Both branches yield the same call type, so one callback handles either form of the
        // request.
        call.enqueue(object : Callback<ApiResponse<ResponseCommon>> {


            override fun onResponse(call: Call<ApiResponse<ResponseCommon>>?, response: Response<ApiResponse<ResponseCommon>>?) {
                getView()?.showLoader(false)
                if (response?.isSuccessful == true) {
                    when (response.body()?.statusCode) {
                        SUCCESS_CODE -> {
                            getView()?.onApiSuccess(response.body()?.result)
                        }
                        else -> getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                    }
                } else {
                    val apiError = response?.errorBody()?.string().getApiError()
                    getView()?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<ResponseCommon>>?, t: Throwable?) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }

        })
    }

}
