/*
 * Mutable record of one live position, linking user, driver and order ids with coordinates and
 * bearing, all nullable.
 */
package com.cyriren.driver.utils.location

data class LiveLocation(var userId: String?, var driverId: String?, var lat: Double?, var long: Double?, var orderId: String?, var bearing: Float?)
