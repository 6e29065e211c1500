package com.cyriren.utilities.webservices.models

import com.google.gson.annotations.SerializedName

/** Result of the OTP check: the driver's profile and the services with their brands. */
data class LoginModel(
    @SerializedName("AppDetail")
    var appDetail: AppDetail? = null,
    var services: ArrayList<Service>? = null
)
