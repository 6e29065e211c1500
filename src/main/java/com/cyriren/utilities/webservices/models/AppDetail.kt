/*
 * Holds a user detail record (ids, status strings, coordinates, mulkiya and vehicle strings, plus
 * a nested user, product list and rating) and lets it be passed between Android components by
 * flattening it into a Parcel. writeToParcel emits the fields in declaration order, and the Parcel
 * constructor reads them back in exactly that order, so the two must always be changed together.
 * CREATOR is what the platform calls to rebuild an instance through that constructor. Nested User,
 * ProductsData and UserRating objects are written by their own writeToParcel and read by their own
 * CREATOR, so their formats are embedded inline in this one.
 */
package com.cyriren.utilities.webservices.models

import android.os.Parcel
import android.os.Parcelable
import com.cyriren.driver.webservices.models.homeapi.User

/**
 * Every property is nullable, so an instance can be built from partial data; the properties
 * declared val can only be set through the constructor.
 */
data class AppDetail(
    var user_detail_id: Int?,
    var user_id: Int?,
    var user_type_id: Int?,
    var language_id: Int?,
    var category_id: Int?,
    var category_brand_id: Int?,
    var organisation_id: Int?,
    var online_status: String?,
    var directional_hire: String?,
    var profile_pic: String?,
    var profile_pic_url: String?,
    var access_token: String?,
    var latitude: Double?,
    var home_latitude: Double?,
    var home_longitude: Double?,
    var longitude: Double?,
    var timezone: String?,
    var timezonez: String?,
    var socket_id: String?,
    var fcm_id: String?,
    var mulkiya_number: String?,
    var mulkiya_front: String?,
    var mulkiya_back: String?,
    var mulkiya_validity: String?,
    var maximum_rides: Int?,
    var approved: String?,
    var mulkiya_front_url: String?,
    var mulkiya_back_url: String?,
    var user: User?,
    var user_driver_detail_products: ArrayList<ProductsData>?,
    var user_rating: UserRating?,
    var rating_count: Int?,
    var ratings_avg: Int?,
    var notifications: String?,
    val vehicle_color: String?,
    val vehicle_name: String?,
    val accountStep:Int?,
    var home_address:String?,
    val vehicle_number:String?,
    val vehicle_registration_number:String?,
    val vehicle_back:String?,
    val vehicle_front:String?,
    val qr_code:String?
) : Parcelable {
    // Nullable non-string values are preceded by a 1/0 presence flag.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) arrayListOf<ProductsData>().apply {
            // The element count comes right after the presence flag, which is the same order
            // writeToParcel uses in the list branch.
            val size = parcel.readInt()
            // For a count of 0 the range 1..0 is empty, so an empty but non-null list is restored;
            // for a count of 3, exactly three ProductsData records are consumed.
            for (i in 1..size) {
                add(ProductsData.CREATOR.createFromParcel(parcel))
            }
        } else null,
        if (parcel.readInt() != 0) UserRating.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    /**
     * Each nullable Int or Double is written as a flag 1 followed by its value, or as a lone 0
     * when null. A null latitude therefore takes one int slot, while a set latitude takes an int
     * plus a double. The !! after each check is needed because var properties cannot be
     * smart-cast.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (user_detail_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(user_detail_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (user_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(user_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (user_type_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(user_type_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (language_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(language_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (category_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(category_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (category_brand_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(category_brand_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (organisation_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(organisation_id!!)
        } else {
            parcel.writeInt(0)
        }
        // Strings carry no separate flag, because writeString records null itself and readString
        // returns it.
        parcel.writeString(online_status)
        parcel.writeString(directional_hire)
        parcel.writeString(profile_pic)
        parcel.writeString(profile_pic_url)
        parcel.writeString(access_token)
        if (latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(latitude!!)
        } else {
            parcel.writeInt(0)
        }
        if (home_latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(home_latitude!!)
        } else {
            parcel.writeInt(0)
        }
        if (home_longitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(home_longitude!!)
        } else {
            parcel.writeInt(0)
        }
        if (longitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(longitude!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(timezone)
        parcel.writeString(timezonez)
        parcel.writeString(socket_id)
        parcel.writeString(fcm_id)
        parcel.writeString(mulkiya_number)
        parcel.writeString(mulkiya_front)
        parcel.writeString(mulkiya_back)
        parcel.writeString(mulkiya_validity)
        if (maximum_rides != null) {
            parcel.writeInt(1)
            parcel.writeInt(maximum_rides!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(approved)
        parcel.writeString(mulkiya_front_url)
        parcel.writeString(mulkiya_back_url)
        // The nested user is written inline with flags 0. Its bytes sit between this field's flag
        // and the products list, so User's written format must stay in step with its own CREATOR.
        if (user != null) {
            parcel.writeInt(1)
            user!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // A list of two products is written as 1, 2, and then two product records. The constructor
        // reads the size before it starts looping.
        if (user_driver_detail_products != null) {
            parcel.writeInt(1)
            parcel.writeInt(user_driver_detail_products!!.size)
            user_driver_detail_products!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (user_rating != null) {
            parcel.writeInt(1)
            user_rating!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (rating_count != null) {
            parcel.writeInt(1)
            parcel.writeInt(rating_count!!)
        } else {
            parcel.writeInt(0)
        }
        if (ratings_avg != null) {
            parcel.writeInt(1)
            parcel.writeInt(ratings_avg!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(notifications)
        parcel.writeString(vehicle_color)
        parcel.writeString(vehicle_name)
        // accountStep is a val, so the null check smart-casts it and no !! is needed.
        if (accountStep != null) {
            parcel.writeInt(1)
            parcel.writeInt(accountStep)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(home_address)
        parcel.writeString(vehicle_number)
        parcel.writeString(vehicle_registration_number)
        parcel.writeString(vehicle_back)
        parcel.writeString(vehicle_front)
        // qr_code is the last value written. Any new field must be added at the same position both
        // here and in the Parcel constructor.
        parcel.writeString(qr_code)
    }


    /**
     * Returns 0 to signal that the parcel holds no file descriptors or other special contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcel looks up
     * when unmarshalling.
     */
    companion object CREATOR : Parcelable.Creator<AppDetail> {
        override fun createFromParcel(parcel: Parcel): AppDetail {
            return AppDetail(parcel)
        }

        /**
         * Every slot starts as null and is filled in by the caller.
         */
        override fun newArray(size: Int): Array<AppDetail?> {
            return arrayOfNulls(size)
        }
    }

}
