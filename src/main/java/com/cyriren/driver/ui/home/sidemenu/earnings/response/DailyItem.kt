/*
 * Holds one per-day entry of the earnings reply; each field stays null when its JSON key is
 * absent.
 */
package com.cyriren.driver.ui.home.sidemenu.earnings.response

import com.google.gson.annotations.SerializedName

data class DailyItem(

	@field:SerializedName("_id")
	val id: String? = null,

	@field:SerializedName("bookings")
	val bookings: Int? = null,

	@field:SerializedName("earning")
	val earning: Double? = null
)
