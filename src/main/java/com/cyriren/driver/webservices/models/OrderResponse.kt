package com.cyriren.driver.webservices.models

import com.cyriren.driver.webservices.models.order.OrderNew

/** The driver's ongoing orders and those still pending. */
data class OrderResponse(
    var statusCode: Int? = null,
    var msg: String? = null,
    var result: ArrayList<OrderNew>? = null,
    var pendingOrders: ArrayList<OrderNew>? = null
)
