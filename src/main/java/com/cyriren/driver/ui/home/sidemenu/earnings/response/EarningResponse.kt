/*
 * Holds the earnings payload: booking counts, earning totals and the per-day list. Every field
 * defaults to null when missing from the JSON.
 */
package com.cyriren.driver.ui.home.sidemenu.earnings.response

import com.google.gson.annotations.SerializedName

data class EarningResponse(

	@field:SerializedName("totalCancelledBooking")
	val totalCancelledBooking: Int? = null,

	@field:SerializedName("totalEarnings")
	val totalEarnings: Double? = null,

	val weeklyEarnings: Double? = null,

	@field:SerializedName("totalBooking")
	val totalBooking: Int? = null,

	@field:SerializedName("totalUpcomingBooking")
	val totalUpcomingBooking: Int? = null,

	@field:SerializedName("daily")
	val daily: ArrayList<DailyItem>? = null
)
