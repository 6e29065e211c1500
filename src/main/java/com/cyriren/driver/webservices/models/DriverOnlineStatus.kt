package com.cyriren.driver.webservices.models

/** The driver's online and directional-hire switches as the server holds them ("1" on, "0" off). */
data class DriverOnlineStatus(
    var online_status: String? = null,
    var directional_hire: String? = null
)
