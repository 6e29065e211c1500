/*
 * Holds an order's brand fields, passes them between Android components through a Parcel, and lets
 * Gson read them whether the server sends one object or a list. Both Parcel methods handle the
 * four fields in one fixed order, which they must keep in step.
 */
package com.cyriren.driver.webservices.models.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** The brand or product line of an order. */
data class Brand(
    var category_id: Int? = null,
    var name: String? = null,
    var brand_name: String? = null,
    var product_name: String? = null
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel wrote them; readValue gives back the boxed Int
     * or null, so a missing category survives the trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(category_id)
        parcel.writeString(name)
        parcel.writeString(brand_name)
        parcel.writeString(product_name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Brand> {
        override fun createFromParcel(parcel: Parcel): Brand = Brand(parcel)
        override fun newArray(size: Int): Array<Brand?> = arrayOfNulls(size)
    }
}

/** Reads Order.brand given as one object or, as the server's orders carry it, as a list (its first entry). */
class BrandOrFirst : JsonDeserializer<Brand> {
    /**
     * An array gives its first entry and an empty array gives null; anything else is read as one
     * Brand.
     */
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): Brand? =
        (if (json.isJsonArray) json.asJsonArray.firstOrNull() else json)?.let { context.deserialize(it, Brand::class.java) }
}
