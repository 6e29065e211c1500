/*
 * Parcelable product line with a hand-written parcel format, so writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order. Each nullable number or
 * list is preceded by an Int flag of 1 or 0. The brand list also writes its size after the flag,
 * then one parcelable per Brand. The name is written last with writeString.
 */
package com.cyriren.driver.webservices.models

import android.os.Parcel
import android.os.Parcelable

import com.cyriren.driver.webservices.models.order.Brand

data class ProductsModel(

	var category_brand_product_id: Int? = null,

	var product_quantity: Int? = null,

	var price: Double? = null,

	var category_brand_product_details: ArrayList<Brand>? = null,

	var name: String? = null
):Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		val category_brand_product_id = category_brand_product_id
		if (category_brand_product_id != null) {
			parcel.writeInt(1)
			parcel.writeInt(category_brand_product_id)
		} else {
			parcel.writeInt(0)
		}
		val product_quantity = product_quantity
		if (product_quantity != null) {
			parcel.writeInt(1)
			parcel.writeInt(product_quantity)
		} else {
			parcel.writeInt(0)
		}
		val price = price
		if (price != null) {
			parcel.writeInt(1)
			parcel.writeDouble(price)
		} else {
			parcel.writeInt(0)
		}
		val category_brand_product_details = category_brand_product_details
		if (category_brand_product_details != null) {
			parcel.writeInt(1)
			parcel.writeInt(category_brand_product_details.size)
			for (brand in category_brand_product_details) {
				parcel.writeParcelable(brand, flags)
			}
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(name)
	}

	class Creator : Parcelable.Creator<ProductsModel> {
		override fun createFromParcel(parcel: Parcel): ProductsModel {
			// The flag is read first, and a nonzero flag means a value follows, so a null written
			// earlier reads back as null with no placeholder number.
			val category_brand_product_id: Int? = if (parcel.readInt() != 0) parcel.readInt() else null
			val product_quantity: Int? = if (parcel.readInt() != 0) parcel.readInt() else null
			val price: Double? = if (parcel.readInt() != 0) parcel.readDouble() else null
			var category_brand_product_details: ArrayList<Brand>? = null
			if (parcel.readInt() != 0) {
				val size = parcel.readInt()
				// The size is the writer's list size; for example, 2 here means two readParcelable
				// calls in the loop below.
				category_brand_product_details = ArrayList<Brand>(size)
				var remaining = size
				while (remaining != 0) {
					// The cast relies on every element written being a Brand; ProductsModel's
					// class loader resolves the parcelable's class.
					category_brand_product_details.add(parcel.readParcelable<Parcelable>(ProductsModel::class.java.classLoader) as Brand)
					--remaining
				}
			}
			val name = parcel.readString()
			return ProductsModel(category_brand_product_id, product_quantity, price, category_brand_product_details, name)
		}

		override fun newArray(size: Int): Array<ProductsModel?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		/**
		 * JvmField exposes CREATOR as a static field, which the Android Parcelable lookup needs.
		 */
		@JvmField
		val CREATOR: Parcelable.Creator<ProductsModel> = Creator()
	}
}
