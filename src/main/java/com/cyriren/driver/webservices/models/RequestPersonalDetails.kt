/*
 * Holds a driver's personal, vehicle, bank and location details as one data class, with every
 * field nullable and defaulting to null.
 */
package com.cyriren.driver.webservices.models

import com.google.gson.annotations.SerializedName

/**
 * Gson writes pic0 and pic1 under the indexed keys mulkiya[0] and mulkiya[1]. Every other field
 * keeps its own name as its key.
 */
data class RequestPersonalDetails(
    var name: String? = null,
    var organisation_id: Long? = null,
    var profile_pic: String? = null,
    var category_id: String? = null,
    var vehicle_name: String? = null,
    var vehicle_color: String? = null,
    var category_brand_id: Long? = null,
    var bank_name: String? = null,
    var bank_account_number: String? = null,
    var mulkiya_number: String? = null,
    var mulkiya_validity: String? = null,
    var category_brand_product_ids: String? = null,
    var address: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    @SerializedName("mulkiya[0]") var pic0: String? = null,
    @SerializedName("mulkiya[1]") var pic1: String? = null

)
