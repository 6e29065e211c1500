/*
 * Gson-mapped organisation record; every field defaults to null when absent from the JSON, and
 * toString shows only the name.
 */
package com.cyriren.driver.webservices.models

import com.google.gson.annotations.SerializedName

data class Organization(

        @field:SerializedName("organisation_id")
	val organisationId: Int? = null,

	@field:SerializedName("image")
	val image: String? = null,

	@field:SerializedName("licence_number")
	val licenceNumber: String? = null,

	@field:SerializedName("image_url")
	val imageUrl: String? = null,

	@field:SerializedName("name")
	val name: String? = null
){
	override fun toString(): String {
		// A missing name yields an empty string, not the text "null".
		return name ?: ""
	}
}
