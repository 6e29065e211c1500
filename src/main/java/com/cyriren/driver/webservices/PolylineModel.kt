package com.cyriren.driver.webservices

/** The route being driven, as sent to the server with the driver's position. */
data class PolylineModel(
    var points: String? = null,
    var distanceText: String? = null,
    var distanceValue: Int? = null,
    var durationText: String? = null,
    var durationValue: Int? = null
)
