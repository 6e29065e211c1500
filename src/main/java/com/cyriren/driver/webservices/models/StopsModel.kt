/*
 * Describes one stop by latitude and longitude, either of which may be null, plus a priority
 * number and an address.
 */
package com.cyriren.driver.webservices.models

data class StopsModel(
    var latitude: Double?,
    var longitude: Double?,
    var priority: Int,
    var address: String
)
