/*
 * Carries one order image's URL and passes it through a Parcel as a single nullable string.
 */
package com.cyriren.driver.webservices.models.order

import android.os.Parcel
import android.os.Parcelable

/** An image attached to an order. */
data class OrderImageUrls(var image_url: String? = null) : Parcelable {

    /**
     * Reads the one string writeToParcel wrote; a null URL comes back as null.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image_url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OrderImageUrls> {
        override fun createFromParcel(parcel: Parcel): OrderImageUrls = OrderImageUrls(parcel)
        override fun newArray(size: Int): Array<OrderImageUrls?> = arrayOfNulls(size)
    }
}
