/*
 * Holds one product's nullable fields, including several price figures, and prints as its name
 * alone.
 */
package com.cyriren.utilities.webservices.models

data class Product(

    var category_brand_product_id: Int?,
    var name: String?,
    var description: String?,
    var sort_order: Int?,
    var actual_value: Float?,
    var alpha_price : Float?,
    var price_per_quantity : Float?,
    var price_per_distance : Float?,
    var price_per_weight : Float?

) {

    override fun toString(): String {
        // A null name prints as an empty string rather than "null".
        return name ?: ""
    }

}
