/*
 * Holds one area record for an organisation: label, address and coordinates, an optional distance,
 * a category, one integer per weekday for service, and string status and timestamp fields.
 */
package com.cyriren.driver.webservices.models.customers

/**
 * Data class equality and hashing use all nineteen constructor properties, and every property is a
 * var, so changing an instance changes its hash.
 */
data class Area(
    var organisation_area_id: Int?,
    var organisation_id: Int?,
    var label: String?,
    var address: String?,
    var address_latitude: Double?,
    var address_longitude: Double?,
    var distance: Double?,
    var category_id: Int,
    var sunday_service: Int,
    var monday_service: Int,
    var tuesday_service: Int,
    var wednesday_service: Int,
    var thursday_service: Int,
    var friday_service: Int,
    var saturday_service: Int,
    var deleted: String,
    var blocked: String,
    var created_at: String,
    var updated_at: String
)
