/*
 * Gson model for one heat-map point, mapped from the annotated JSON keys; every field stays null
 * when its key is absent.
 */
package com.cyriren.driver.ui.home.sidemenu.heatmap.response

import com.google.gson.annotations.SerializedName

data class HeatMapResponse(

	@field:SerializedName("pickup_longitude")
	val pickupLongitude: Double? = null,

	@field:SerializedName("distance")
	val distance: Int? = null,

	@field:SerializedName("pickup_latitude")
	val pickupLatitude: Double? = null,

	@field:SerializedName("count")
	val count: Int? = null


)
