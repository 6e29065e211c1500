/*
 * Holds vehicle numbers, five photo references, and document lists with their expiry dates.
 */
package com.cyriren.driver.webservices.models

import java.util.ArrayList

/**
 * The two document lists have no defaults, so every construction must pass them.
 */
data class RequestSecondStepDetails(
    var vehicleNumber: String? = null,
    var vehicleRegistrationNumber: String? = null,
    var picFront: String? = null,
    var picBack: String? = null,
    var picInside: String? = null,
    var picRight: String? = null,
    var picLeft: String? = null,
    var vehicleDoc: ArrayList<DocFilesPOJO>,
    var insuranceDoc: ArrayList<DocFilesPOJO>,
    var vehicleRCExpiryDate: String? = null,
    var insuranceExpiryDate: String? = null
)
