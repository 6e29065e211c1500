/*
 * Sends the settings update request and turns its reply into calls on the attached view. The
 * loader is shown before the request and hidden on every outcome. A reply counts as success only
 * when the HTTP call succeeded and the body carries StatusCode.SUCCESS. The body's result then
 * goes to onSettingsApiSuccess, other replies go to handleApiError, and transport failures go to
 * apiFailure.
 */
package com.cyriren.driver.ui.home.sidemenu.settings

import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.RestClient
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.basearc.BasePresenterImpl
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.StatusCode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsPresenter : BasePresenterImpl<SettingsContract.View>(),
    SettingsContract.Presenter {

    override fun updateSettingsApiCall(languageId: String, notificationFlag: String) {
        // Each view call is null-safe, so when no view is attached the screen update is skipped.
        getView()?.showLoader(true)
        RestClient.get().updateSettings(
            notifications = notificationFlag,
            language_id = languageId).enqueue(object :

            Callback<ApiResponse<AppDetail>> {
            override fun onResponse(
                call: Call<ApiResponse<AppDetail>>,
                response: Response<ApiResponse<AppDetail>>?
            ) {
                getView()?.showLoader(false)
                // A successful HTTP reply whose body status is not SUCCESS, or whose body is
                // missing, is reported with the body's own code and message, and either may be
                // null.
                if (response != null && response.isSuccessful) {
                    if (response.body()?.statusCode == StatusCode.SUCCESS)
                        getView()?.onSettingsApiSuccess(response.body()?.result)
                    else getView()?.handleApiError(
                        response.body()?.statusCode,
                        response.body()?.msg
                    )
                } else {
                    // A failed HTTP reply carries its code and message in the error body, which
                    // getApiError parses.
                    val apiError = getApiError(response?.errorBody()?.string())
                    getView()?.handleApiError(apiError.statusCode, apiError.msg)
                }
            }

            override fun onFailure(call: Call<ApiResponse<AppDetail>>, t: Throwable) {
                getView()?.showLoader(false)
                getView()?.apiFailure()
            }
        })
    }
}
