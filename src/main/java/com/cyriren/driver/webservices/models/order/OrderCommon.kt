package com.cyriren.driver.webservices.models.order

/** One order's details. */
data class OrderCommon(
    var statusCode: Int? = null,
    var msg: String? = null,
    var order: OrderNew? = null
)
