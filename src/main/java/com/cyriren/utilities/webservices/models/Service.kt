package com.cyriren.utilities.webservices.models

/** A service category; default_brands "0" lets the driver pick one of its brands. */
data class Service(
    var category_id: Int? = null,
    var name: String? = null,
    var image_url: String? = null,
    var default_brands: String? = null,
    var brands: ArrayList<Brand> = arrayListOf()
) {
    // Shown as is by spinners.
    override fun toString(): String = name ?: ""
}
