package com.cyriren.driver.webservices.models

/** A point snapped to a road. */
data class Location(
    var latitude: Double? = null,
    var longitude: Double? = null
)
