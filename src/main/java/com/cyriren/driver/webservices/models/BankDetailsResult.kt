package com.cyriren.driver.webservices.models

import com.cyriren.driver.webservices.models.homeapi.Product
import com.cyriren.utilities.webservices.models.AppDetail
import com.google.gson.annotations.SerializedName

/** The result of choosing service, brand and products: the profile and the chosen products. */
data class BankDetailsResult(
    @SerializedName("AppDetail") var appDetail: AppDetail? = null,
    var products: ArrayList<Product>? = null
)
