/*
 * Carries the assigned driver's id and passes it through a Parcel as one nullable value.
 */
package com.cyriren.driver.webservices.models.order

import android.os.Parcel
import android.os.Parcelable

/** The driver an order is assigned to. */
data class Driver(var user_detail_id: Int? = null) : Parcelable {

    /**
     * readValue pairs with writeValue, so a null id comes back as null.
     */
    constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as? Int)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(user_detail_id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Driver> {
        override fun createFromParcel(parcel: Parcel): Driver = Driver(parcel)
        override fun newArray(size: Int): Array<Driver?> = arrayOfNulls(size)
    }
}
