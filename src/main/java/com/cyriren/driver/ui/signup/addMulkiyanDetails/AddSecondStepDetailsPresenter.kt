/*
 * Uploads the second signup step in one multipart request: four text fields, up to five vehicle
 * photos, and any number of RC and insurance documents. Text goes in a field-name map. All files
 * go in one part list ordered RC documents, insurance documents, then the photos that exist on
 * disk. The callback hides the loader and reports success, an API error or a network failure to
 * the view.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.RequestSecondStepDetails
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

class AddSecondStepDetailsPresenter : BasePresenterImpl<AddSecondStepDetailsContract.View>(), AddSecondStepDetailsContract.Presenter
{
    override fun addDetails(requestDetails : RequestSecondStepDetails)
    {
        getView()?.showLoader(true)

        // Each photo path becomes a File even when the path is empty; whether the photo is sent is
        // decided later by isFile.
        val frontFile = File(requestDetails.picFront   )
        val backFile = File(requestDetails.picBack)
        val rightFile = File(requestDetails.picRight)
        val leftFile = File(requestDetails.picLeft )
        val insideFile = File(requestDetails.picInside)

        val vehicleNumberRB = RequestBody.create ( MediaType.parse ( "text/plain" ), requestDetails.vehicleNumber )
        val registrationNumberRB = RequestBody.create ( MediaType.parse ( "text/plain" ), requestDetails.vehicleRegistrationNumber )
        val rcExpiryRB = RequestBody.create ( MediaType.parse ( "text/plain" ), requestDetails.vehicleRCExpiryDate )
        val insuranceExpiryRB = RequestBody.create ( MediaType.parse ( "text/plain" ), requestDetails.insuranceExpiryDate )

        val frontRB = RequestBody.create( MediaType.parse( "image/jpeg" ), frontFile )
        val backRB = RequestBody.create( MediaType.parse( "image/jpeg" ), backFile )
        val rightRB = RequestBody.create( MediaType.parse( "image/jpeg" ), rightFile )
        val leftRB = RequestBody.create( MediaType.parse( "image/jpeg" ), leftFile )
        val insideRB = RequestBody.create( MediaType.parse( "image/jpeg" ), insideFile )

        val rcDocsParts = ArrayList<MultipartBody.Part>()
        // Adds one part per vehicleDoc entry, all named "vehicle_rc_docs"; an empty list adds
        // none.
        for ( i in 0 until requestDetails.vehicleDoc.size )
        {
            // Each entry is expected to hold a file: the ?. calls only carry a null forward and do
            // not skip the entry.
            val fileRb = RequestBody.create( MediaType.parse( "image/jpeg" ), requestDetails.vehicleDoc[ i ]?.file )
            val docs = MultipartBody.Part.createFormData("vehicle_rc_docs", requestDetails.vehicleDoc[ i ]?.file?.name, fileRb )
            rcDocsParts.add(docs)
        }

        // Works like the RC loop, but under the name "insurance_docs".
        val insuranceDocsParts = ArrayList<MultipartBody.Part>()
        for ( i in 0 until requestDetails.insuranceDoc.size )
        {
            val fileRb = RequestBody.create( MediaType.parse( "image/jpeg" ), requestDetails.insuranceDoc[ i ]?.file)
            val docs = MultipartBody.Part.createFormData("insurance_docs", requestDetails.insuranceDoc[ i ]?.file?.name, fileRb )
            insuranceDocsParts.add(docs)
        }

        // Only the four text fields go in the map; every file travels in the part list.
        val sendData = HashMap<String, RequestBody>()
        sendData[ "vehicle_registration_number" ] = registrationNumberRB
        sendData[ "vehicle_rc_expiry" ] = rcExpiryRB
        sendData[ "vehicle_number" ] = vehicleNumberRB
        sendData[ "insurance_expiry" ] = insuranceExpiryRB


        // All five photos share the name "vehicle_images", so they differ only by order and file
        // name.
        val front = MultipartBody.Part.createFormData("vehicle_images", frontFile.name, frontRB )
        val back = MultipartBody.Part.createFormData("vehicle_images", backFile.name, backRB )
        val right = MultipartBody.Part.createFormData("vehicle_images", rightFile.name, rightRB )
        val left = MultipartBody.Part.createFormData("vehicle_images", leftFile.name, leftRB )
        val inside = MultipartBody.Part.createFormData("vehicle_images", insideFile.name, insideRB )
        val files = ArrayList<MultipartBody.Part>()
        files.add( front )
        files.add( back )
        files.add( right )
        files.add( left )
        // The filter below picks parts by their index in this list, so these adds must keep the
        // order of listOf(frontFile, backFile, rightFile, leftFile, insideFile). For example, if
        // only the front and inside paths name existing files, indices 0 and 4 survive. The
        // request then carries the RC parts, the insurance parts, then the front and inside
        // photos.
        files.add( inside )
        // The RC and insurance documents go with the photos the driver picked (an empty path is none)
        RestClient.get()
                .addSecondStepDetails(sendData, rcDocsParts + insuranceDocsParts + files.filterIndexed { i, _ -> listOf(frontFile, backFile, rightFile, leftFile, insideFile)[i].isFile })
                .enqueue(object : Callback<ApiResponse<ResponseCommon>>
                {
                    override fun onResponse(
                        call : Call<ApiResponse<ResponseCommon>>?,
                        response : Response<ApiResponse<ResponseCommon>>?
                    )
                    {
                        getView()?.showLoader(false)
                        // A null or non-2xx response is parsed from the error body, while a 2xx
                        // response still needs statusCode equal to SUCCESS_CODE to count as
                        // success.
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
                            val apiError = getApiError(response?.errorBody()?.string())
                            getView()?.handleApiError(apiError.statusCode, apiError.msg)
                        }
                    }

                    // On a network failure the loader is hidden and the view gets apiFailure with
                    // no details.
                    override fun onFailure(call : Call<ApiResponse<ResponseCommon>>?, t : Throwable?)
                    {
                        getView()?.showLoader(false)
                        getView()?.apiFailure()
                    }
                })
    }
}
