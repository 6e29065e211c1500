package com.cyriren.driver.webservices.models.customers

/** A customer of a delivery area and the state of today's order ("NoOrder" or an order status). */
data class Customer(
    var organisation_coupon_user_id: Int? = null,
    var name: String? = null,
    var phone_number: Long? = null,
    var address: String? = null,
    var brand_name: String? = null,
    var product_name: String? = null,
    var bottle_quantity: Int? = null,
    var ratings_avg: String? = null,
    var todayOrderStatus: String? = null
)
