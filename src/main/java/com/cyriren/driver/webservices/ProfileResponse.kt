package com.cyriren.driver.webservices

import com.google.gson.annotations.SerializedName

/** The server's answer to a profile update: status code, message and the updated profile. */
data class ProfileResponse<T>(
    var statusCode: Int? = null,
    var msg: String? = null,
    @SerializedName("AppDetail") var appDetail: T? = null
)
