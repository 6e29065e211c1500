/*
 * Lets the driver's rating travel in a Parcel, for example in an intent's extras. Both fields are
 * written and read as nullable strings, in the same order.
 */
package com.cyriren.utilities.webservices.models

import android.os.Parcel
import android.os.Parcelable

/** The driver's average rating and number of ratings, as the server sends them (text). */
data class UserRating(
    var rating_avg: String?,
    var rating_count: String?
) : Parcelable {

    /**
     * Reads in writeToParcel's order, average first and then count; changing the order on one side
     * only would swap the values.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rating_avg)
        parcel.writeString(rating_count)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserRating> {
        override fun createFromParcel(parcel: Parcel): UserRating = UserRating(parcel)

        override fun newArray(size: Int): Array<UserRating?> = arrayOfNulls(size)
    }
}
