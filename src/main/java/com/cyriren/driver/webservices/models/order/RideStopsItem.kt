/*
 * Models one stop of a ride order, filled from JSON by Gson through the serialized names and
 * passed between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order, and CREATOR.createFromParcel reads them back in the same order, passing them to the
 * constructor by position. A change to either one must be matched in the other, or later fields
 * are read from the wrong bytes. Strings are written directly, while each nullable number is
 * preceded by an int flag.
 */
package com.cyriren.driver.webservices.models.order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RideStopsItem(

	@field:SerializedName("address")
	val address: String? = null,

	@field:SerializedName("deleted")
	val deleted: String? = null,

	@field:SerializedName("updated_at")
	val updatedAt: String? = null,

	@field:SerializedName("ride_stop_id")
	val rideStopId: Int? = null,

	@field:SerializedName("latitude")
	val latitude: Double? = null,

	@field:SerializedName("created_at")
	val createdAt: String? = null,

	@field:SerializedName("customer_user_id")
	val customerUserId: Int? = null,

	@field:SerializedName("priority")
	val priority: Int? = null,

	@field:SerializedName("order_id")
	val orderId: Int? = null,

	@field:SerializedName("longitude")
	val longitude: Double? = null,

	@field:SerializedName("added_with_ride")
	val added_with_ride: Int? = null
) : Parcelable {

	/**
	 * Fields are written in constructor order. For example, a stop with only latitude set writes
	 * three null strings, then 0, then 1 and the double, then a null string and five 0 flags.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(address)
		parcel.writeString(deleted)
		parcel.writeString(updatedAt)
		if (rideStopId != null) {
			parcel.writeInt(1)
			parcel.writeInt(rideStopId)
		}
		else {
			parcel.writeInt(0)
		}

		if (latitude != null) {
			parcel.writeInt(1)
			parcel.writeDouble(latitude)
		}
		else {
			parcel.writeInt(0)
		}

		// createdAt is written between the latitude and customerUserId entries because the
		// constructor declares it there.
		parcel.writeString(createdAt)
		if (customerUserId != null) {
			parcel.writeInt(1)
			parcel.writeInt(customerUserId)
		}
		else {
			parcel.writeInt(0)
		}

		if (priority != null) {
			parcel.writeInt(1)
			parcel.writeInt(priority)
		}
		else {
			parcel.writeInt(0)
		}

		if (orderId != null) {
			parcel.writeInt(1)
			parcel.writeInt(orderId)
		}
		else {
			parcel.writeInt(0)
		}

		if (longitude != null) {
			parcel.writeInt(1)
			parcel.writeDouble(longitude)
		}
		else {
			parcel.writeInt(0)
		}

		if (added_with_ride != null) {
			parcel.writeInt(1)
			parcel.writeInt(added_with_ride)
		}
		else {
			parcel.writeInt(0)
		}
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<RideStopsItem> {
		override fun createFromParcel(parcel: Parcel): RideStopsItem {
			// Nullable numbers are preceded by a presence flag (1 = value follows, 0 = null)
			return RideStopsItem(
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				if (parcel.readInt() != 0) parcel.readInt() else null,
				if (parcel.readInt() != 0) parcel.readDouble() else null,
				parcel.readString(),
				if (parcel.readInt() != 0) parcel.readInt() else null,
				if (parcel.readInt() != 0) parcel.readInt() else null,
				if (parcel.readInt() != 0) parcel.readInt() else null,
				if (parcel.readInt() != 0) parcel.readDouble() else null,
				if (parcel.readInt() != 0) parcel.readInt() else null
			)
		}

		/**
		 * Called when the platform unparcels arrays of this type, and every slot starts as null.
		 */
		override fun newArray(size: Int): Array<RideStopsItem?> {
			return arrayOfNulls(size)
		}
	}
}
