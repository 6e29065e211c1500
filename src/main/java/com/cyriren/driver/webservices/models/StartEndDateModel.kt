/*
 * Carries start and end dates as strings plus a selection flag; it implements Serializable, so
 * Java serialization can write it.
 */
package com.cyriren.driver.webservices.models

import java.io.Serializable

data class StartEndDateModel (
    var startDate: String? = null,
    var endDate: String? = null,
    var isSelected: Boolean? = false
) : Serializable
