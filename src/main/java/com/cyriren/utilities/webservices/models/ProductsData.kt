/*
 * Carries one nullable product id through an Android Parcel: writeToParcel puts a presence flag
 * before the value, and CREATOR hands the parcel to the secondary constructor, which reads in the
 * same order so a null id comes back as null.
 */
package com.cyriren.utilities.webservices.models

import android.os.Parcel
import android.os.Parcelable

data class ProductsData(

    var category_brand_product_id: Int?

) : Parcelable {

    // A leading flag tells whether the id was present
    constructor(source: Parcel) : this(
            if (source.readInt() != 0) source.readInt() else null
            )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {

        val id = category_brand_product_id
        // For example, id 7 writes 1 then 7, while null writes only 0, so no second int follows.
        if (id != null) {
            writeInt(1)
            writeInt(id)
        } else {
            writeInt(0)
        }

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProductsData> = object : Parcelable.Creator<ProductsData> {
            override fun createFromParcel(source: Parcel): ProductsData = ProductsData(source)
            override fun newArray(size: Int): Array<ProductsData?> = arrayOfNulls(size)
        }
    }
}
