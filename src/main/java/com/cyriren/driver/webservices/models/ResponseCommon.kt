package com.cyriren.driver.webservices.models

import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.Service
import com.google.gson.annotations.SerializedName

/** The result of a sign-up step or a profile change: the driver's profile and the services. */
data class ResponseCommon(
    @SerializedName("AppDetail") val appDetail: AppDetail? = null,
    var services: List<Service>? = null
)
