/*
 * Holds one point of a road response, read by Gson from the JSON keys placeId, originalIndex and
 * location; any of the three may be null.
 */
package com.cyriren.driver.webservices.models

import com.google.gson.annotations.SerializedName

data class RoadItem(
        @SerializedName("placeId") val placeId: String? = null,
        @SerializedName("originalIndex") val originalIndex: Int? = null,
        @SerializedName("location") val location: Location? = null
)
