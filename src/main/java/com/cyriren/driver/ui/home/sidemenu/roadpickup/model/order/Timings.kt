/*
 * Holds an order's accepted, confirmed, started and updated times as nullable strings.
 */
package com.cyriren.driver.ui.home.sidemenu.roadpickup.model.order

data class Timings(
    var accepted_at: String?,
    var confirmed_at: String?,
    var started_at: String?,
    var updated_at: String?
)
