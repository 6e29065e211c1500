package com.cyriren.utilities.webservices.models

/** A brand offered within a service. */
data class Brand(
    var category_brand_id: Int? = null,
    var name: String? = null,
    var image_url: String? = null
) {
    // Shown as is by spinners.
    override fun toString(): String = name ?: ""
}
