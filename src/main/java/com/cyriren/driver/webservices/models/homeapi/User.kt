/*
 * Holds one user record (ids, Stripe ids, contact details, rating data, profile picture and
 * timestamps), with every field nullable, and makes it Parcelable so Android can pass it between
 * components. writeToParcel writes the fields in a fixed order and the Parcel constructor reads
 * them back in that same order, so the two must always change together. The CREATOR companion
 * rebuilds instances through that constructor.
 */
package com.cyriren.driver.webservices.models.homeapi

import android.os.Parcel
import android.os.Parcelable

data class User(

    var user_id: Int?,

    var organisation_id: Int?,

    var stripe_customer_id: String?,

    var stripe_connect_id: String?,

    var name: String?,

    var email: String?,

    var phone_code: String?,

    var rating_avg: String?,

    var rating_count: Long?,

    var rating_views: String?,

    var phone_number: Long?,

    var stripe_connect_token: String?,

    var blocked: String?,

    var created_by: String?,

    var profile_pic_url: String?,

    var profile_pic: String?,

    var created_at: String?,

    var updated_at: String?
) :
        Parcelable {
    /**
     * Reads must mirror writeToParcel exactly. For example, a null user_id arrives as flag 0 with
     * no value after it, so the next readInt is organisation_id's flag. Adding or reordering a
     * field on one side only shifts every later read.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable numbers are written as a presence flag followed by the value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the var into a local lets the null check smart-cast it, since the property could
        // change between the check and the write.
        val userId = user_id
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        } else {
            parcel.writeInt(0)
        }
        val organisationId = organisation_id
        if (organisationId != null) {
            parcel.writeInt(1)
            parcel.writeInt(organisationId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(stripe_customer_id)
        parcel.writeString(stripe_connect_id)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone_code)
        parcel.writeString(rating_avg)
        val ratingCount = rating_count
        if (ratingCount != null) {
            parcel.writeInt(1)
            parcel.writeLong(ratingCount)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(rating_views)
        val phoneNumber = phone_number
        if (phoneNumber != null) {
            parcel.writeInt(1)
            parcel.writeLong(phoneNumber)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(stripe_connect_token)
        parcel.writeString(blocked)
        parcel.writeString(created_by)
        parcel.writeString(profile_pic_url)
        parcel.writeString(profile_pic)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
    }

    /**
     * Android finds this companion by the name CREATOR when unparcelling. newArray returns an
     * array of the requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<User?> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

}
