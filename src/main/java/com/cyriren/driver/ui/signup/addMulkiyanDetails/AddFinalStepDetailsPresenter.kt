/*
 * Uploads the final signup step as one multipart request and reports the outcome to the attached
 * view. addDetails wraps the full name as a text part and the selfie and both ID photos as JPEG
 * bodies. It wraps each address, billing and obligation proof file as a JPEG part under its own
 * form field, then enqueues a single RestClient call. Responses are routed with the loader cleared
 * first: a body statusCode equal to SUCCESS_CODE goes to onApiSuccess, any other status or HTTP
 * error to handleApiError, and a transport failure to apiFailure.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.RequestFinalStepDetails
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

class AddFinalStepDetailsPresenter : BasePresenterImpl<AddFinalStepDetailsContract.View>(),
    AddFinalStepDetailsContract.Presenter {

    override fun addDetails(requestDetails: RequestFinalStepDetails) {
        view?.showLoader(true)

        // These File objects only wrap paths. OkHttp reads the file contents when it writes the
        // request body, not here.
        var picFront = File(requestDetails.picFront)
        var picBack = File(requestDetails.picBack)
        var selfie = File(requestDetails.userPic)

        // The name travels as a plain-text part through the dataBody map, not as a file part.
        val nameBody = RequestBody.create(MediaType.parse("text/plain"), requestDetails.fullName)

        val picFrontBody = RequestBody.create(MediaType.parse("image/jpeg"), picFront)
        val picBackBody = RequestBody.create(MediaType.parse("image/jpeg"), picBack)
        val selfieBody = RequestBody.create(MediaType.parse("image/jpeg"), selfie)

        var addressProofList = ArrayList<MultipartBody.Part>()
        // A null list adds no parts. Each entry becomes one part under the shared field name, with
        // the entry's file name as filename; two entries give two address_proof_docs parts.
        requestDetails.addressProof?.let {
            for (i in it.indices) {
                var file = MultipartBody.Part.createFormData("address_proof_docs", it.get(i)?.file?.name, RequestBody.create(MediaType.parse("image/jpeg"), it.get(i)?.file))
                addressProofList.add(file)
            }
        }

        var billingProofList = ArrayList<MultipartBody.Part>()
        // Built the same way as the address proofs, under the billing_proof_docs field.
        requestDetails.billingProof?.let {
            for (i in it.indices) {
                var file = MultipartBody.Part.createFormData("billing_proof_docs", it.get(i)?.file?.name, RequestBody.create(MediaType.parse("image/jpeg"), it.get(i)?.file))
                billingProofList.add(file)
            }
        }

        var obligationProofList = ArrayList<MultipartBody.Part>()
        // Built the same way as the address proofs, under the obligated_letter_docs field.
        requestDetails.obligationProof?.let {
            for (i in it.indices) {
                var file =
                    MultipartBody.Part.createFormData("obligated_letter_docs", it.get(i)?.file?.name, RequestBody.create(MediaType.parse("image/jpeg"), it.get(i)?.file))
                obligationProofList.add(file)
            }
        }

        // Maps form field names to plain-text parts. Only "name" is put in.
        val dataBody = HashMap<String, RequestBody>()
        dataBody.put("name", nameBody)

        var filePartSelfie =
            MultipartBody.Part.createFormData("profile_pic", selfie.name, selfieBody)
        // Front and back share the government_id_images field, so the server can receive up to two
        // parts with that name.
        var filePartPicFront =
            MultipartBody.Part.createFormData("government_id_images", picFront.name, picFrontBody)
        var filePartPicBack =
            MultipartBody.Part.createFormData("government_id_images", picBack.name, picBackBody)

        ArrayList<MultipartBody.Part>().add(filePartSelfie)

        // The ID images the driver picked (an empty path is none)
        var govtIdImages = ArrayList<MultipartBody.Part>()
        // isFile is also false for a missing path or a directory, so that side is left out rather
        // than sent. For example, a valid front with no back yields a one-element list.
        if (picFront.isFile) govtIdImages.add(filePartPicFront)
        if (picBack.isFile) govtIdImages.add(filePartPicBack)

        // Arguments follow the order of the addFinalStepDetails parameters: the text map, the
        // selfie body, then the ID, address, billing and obligation part lists.
        RestClient
            .get()
            .addFinalStepDetails(
                dataBody,
                selfieBody,
                govtIdImages,
                addressProofList,
                billingProofList,
                obligationProofList
            )
            .enqueue(object : Callback<ApiResponse<ResponseCommon?>?> {
                override fun onFailure(call: Call<ApiResponse<ResponseCommon?>?>, t: Throwable) {
                    view?.showLoader(false)
                    view?.apiFailure()
                }

                override fun onResponse(call: Call<ApiResponse<ResponseCommon?>?>, response: Response<ApiResponse<ResponseCommon?>?>?) {
                    // Clearing the loader before branching hides it on every outcome.
                    view?.showLoader(false)
                    if (response != null && response.isSuccessful) {
                        if (response.body()?.statusCode == SUCCESS_CODE) {
                            view?.onApiSuccess(response.body()?.result)
                        } else {
                            view?.handleApiError(response.body()?.statusCode, response.body()?.msg)
                        }
                    } else {
                        // With a null response or error body, getApiError receives null.
                        var apiError = getApiError(response?.errorBody()?.string())
                        view?.handleApiError(apiError.statusCode, apiError.msg)
                    }
                }
            })
    }
}
