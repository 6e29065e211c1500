/*
 * Uploads the mulkiya details and two document photos as one asynchronous multipart call and
 * reports the outcome to the attached view. Text fields go in a map of plain-text bodies, and both
 * photos go in a list of JPEG parts. The loader is shown before the request is built. Each
 * callback hides it before it reports success, an API error or a network failure.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.constants.SUCCESS_CODE

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddMulkiyanDetailsPresenter : BasePresenterImpl<AddMulkiyanDetailsContract.View>(), AddMulkiyanDetailsContract.Presenter
{
    override fun addMulkiyanDetails(requestPersonalDetails : RequestPersonalDetails)
    {
        getView()?.showLoader(true)

        // pic0 and pic1 are used as local file paths, and their contents are sent as JPEG bodies.
        val pic0File = File(requestPersonalDetails.pic0)
        val pic1File = File(requestPersonalDetails.pic1)

        val mulkiyaNumberRB = RequestBody.create ( MediaType.parse ( "text/plain" ), requestPersonalDetails.mulkiya_number )
        val mulkiyaValidityRB = RequestBody.create ( MediaType.parse ( "text/plain" ), requestPersonalDetails.mulkiya_validity )
        // Address and coordinates may be null; orEmpty sends an empty text part instead of
        // failing.
        val addressRB = RequestBody.create ( MediaType.parse ( "text/plain" ), requestPersonalDetails.address.orEmpty() )
        val latitudeRB = RequestBody.create ( MediaType.parse ( "text/plain" ), requestPersonalDetails.latitude.orEmpty() )
        val longitudeRB = RequestBody.create ( MediaType.parse ( "text/plain" ), requestPersonalDetails.longitude.orEmpty() )

        val documentFrontFileRB = RequestBody.create( MediaType.parse( "image/jpeg" ), pic0File )
        val documentBackFileRB = RequestBody.create( MediaType.parse( "image/jpeg" ), pic1File )
        // Keys are the form field names, and home_longitude and home_latitude carry the coordinate
        // strings as given.
        val sendData = HashMap<String, RequestBody>()
        sendData[ "mulkiya_number" ] = mulkiyaNumberRB
        sendData[ "mulkiya_validity" ] = mulkiyaValidityRB
        sendData[ "home_address" ] = addressRB
        sendData[ "home_longitude" ] = longitudeRB
        sendData[ "home_latitude" ] = latitudeRB
        // Unlike the fields above, vehicle_name and vehicle_color must be non-null; !! throws
        // NullPointerException otherwise, and no request is sent.
        sendData[ "vehicle_name" ] = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.vehicle_name!!) 
        sendData[ "vehicle_color" ] = RequestBody.create(MediaType.parse("text/plain"), requestPersonalDetails.vehicle_color!!) 
        // Both photos share the field name "mulkiya", so only their list order (pic0 first, then
        // pic1) and file names tell them apart.
        val documentFront = MultipartBody.Part.createFormData("mulkiya", pic0File.name, documentFrontFileRB )
        val documentBack = MultipartBody.Part.createFormData("mulkiya", pic1File.name, documentBackFileRB )
        val files = ArrayList<MultipartBody.Part>()
        files.add( documentFront )
        files.add( documentBack )

        RestClient.get()
                .addMulkiyanDetails(sendData, files).enqueue(object : Callback<ApiResponse<ResponseCommon>>
                {
                    override fun onResponse(call : Call<ApiResponse<ResponseCommon>>?, response : Response<ApiResponse<ResponseCommon>>?)
                    {
                        getView()?.showLoader( false )
                        // A null or non-2xx response goes to the error branch, and a 2xx response
                        // still needs statusCode equal to SUCCESS_CODE to count as success.
                        if ( response != null && response.isSuccessful )
                        {
                            if ( response.body()?.statusCode == SUCCESS_CODE )
                            {
                                getView()?.onApiSuccess(response.body()?.result)
                            }
                            else
                            {
                                getView()?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                            }
                        }
                        else
                        {
                            // The error body is read as a string and parsed by getApiError into a
                            // status code and a message.
                            val apiError = getApiError(response?.errorBody()?.string())
                            getView()?.handleApiError(apiError.statusCode, apiError.msg)
                        }
                    }

                    // Reached when no response is available, so the view only learns that the call
                    // failed.
                    override fun onFailure(call : Call<ApiResponse<ResponseCommon>>?, t : Throwable?)
                    {
                        getView()?.showLoader( false )
                        getView()?.apiFailure()
                    }
                })
    }
}
