/*
 * Defines the order record that the driver app fills from web-service JSON and hands between
 * Android components as a Parcelable. The primary constructor holds every order field, and the
 * parcel constructor and writeToParcel encode them in one fixed sequence. Nullable numbers and
 * nested objects go in as a presence int followed by the value. Lists go in as a presence int, a
 * size, then the elements. CREATOR turns a parcel back into an OrderNew through the parcel
 * constructor, so the read and write sequences must stay in lockstep.
 */
package com.cyriren.driver.webservices.models.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyriren.driver.webservices.models.ProductsModel
import com.cyriren.driver.webservices.models.RatingBy
import com.cyriren.driver.webservices.models.homeapi.User

data class OrderNew(
    var friend_name: String? = null,
    var friend_phone_code: String? = null,
    var friend_phone_number: String? = null,
    var booking_type: String? = null,
    var order_id: Long? = null,
    var order_token: String? = null,
    var customer_user_id: Int? = null,
    var customer_user_detail_id: Int? = null,
    var customer_organisation_id: Int? = null,
    var customer_user_type_id: Int? = null,
    var user_card_id: Int? = null,
    var driver_user_id: Int? = null,
    var driver_user_detail_id: Int? = null,
    var driver_organisation_id: Int? = null,
    var driver_user_type_id: Int? = null,
    var category_id: Int? = null,
    var category_brand_id: Int? = null,
    var category_brand_product_id: Int? = null,
    var continuous_order_id: Int? = null,
    var order_status: String? = null,
    var payment_status: String? = null,
    var refund_status: String? = null,
    var pickup_address: String? = null,
    var pickup_latitude: Double? = null,
    var pickup_longitude: Double? = null,
    var dropoff_address: String? = null,
    var dropoff_latitude: Double? = null,
    var dropoff_longitude: Double? = null,
    var category_type: String? = null,
    var order_type: String? = null,
    var created_by: String? = null,
    var order_timings: String? = null,
    var future: String? = null,
    var continouos_startdt: String? = null,
    var continuous_enddt: String? = null,
    var continuous_time: String? = null,
    var continuous: String? = null,
    var transaction_id: String? = null,
    var payment_type: String? = null,
    var cancel_reason: String? = null,
    var refund_id: String? = null,
    var cancelled_by: String? = null,
    var order_weight: String? = null,
    var order_distance: String? = null,
    var initial_charge: String? = null,
    var admin_charge: String? = null,
    var final_charge: String? = null,
    var bottle_charge: String? = null,
    var bottle_returned: String? = null,
    var bottle_returned_value: Int? = null,
    var bottle_first_time_value: String? = null,
    var product_quantity: Int? = null,
    var product_actual_value: String? = null,
    var product_alpha_price: String? = null,
    var product_price_per_quantity: String? = null,
    var product_price_per_distance: String? = null,
    var product_price_per_weight: String? = null,
    var organisation_coupon_user_id: Int? = null,
    var created_at: String? = null,
    var updated_at: String? = null,
    var brand: ArrayList<Brand>? = null,
    var payment: Payment? = null,
    var product: ArrayList<Brand>? = null,
    var brand_name: String? = null,
    var driver: Driver? = null,
    var user: User? = null,
    var customer: User? = null,
    var ratingByDriver: RatingBy? = null,
    var ratingByUser: RatingBy? = null,
    var details: String? = null,
    var message: String? = null,
    var my_turn: String? = "0",
    var timeProgress: Int = 0,
    var order_images_url: ArrayList<OrderImageUrls>? = null,

    @SerializedName("ride_stops")
    val rideStops: ArrayList<RideStopsItem?>? = null,

    var pickup_person_name: String? = null,

    var pickup_person_phone: String? = null,
    var invoice_number: String? = null,
    var additional_info: String? = null,
    var product_weight: Int = 0,
    var material_details: String? = null,
    var delivery_person_name: String? = null,
    var purchase_products: ArrayList<ProductsModel>? = arrayListOf(),
    var purchase_product: ArrayList<ProductsModel>? = arrayListOf(),
    ) : Parcelable {
    // Parcelable list elements are read as they were written, null elements included
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // Kotlin evaluates these constructor arguments left to right, so each read consumes
            // the parcel in exactly the order writeToParcel wrote it. For order_id = 42 the parcel
            // holds int 1 then long 42, and this branch returns 42. For a null order_id only int 0
            // was written, so no long is read and the next field starts right after the flag.
            parcel.readLong()
        } else null,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // The same flag-then-value pattern repeats for each nullable Int id, from
            // customer_user_id through continuous_order_id. A 0 flag yields null rather than 0, so
            // an absent id stays distinguishable from id 0.
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // Coordinates use a flag before the double, so a missing pickup or dropoff position
            // comes back as null instead of 0.0.
            parcel.readDouble()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else null,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // bottle_returned_value, product_quantity and organisation_coupon_user_id are the
            // nullable ints in this run of strings. Each has its flag read here in the position it
            // was written.
            parcel.readInt()
        } else null,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // The flag says whether the brand list existed, and size is the element count written
            // next. The list is pre-sized to that count. A written empty list (flag 1, size 0)
            // comes back as an empty list, while flag 0 comes back as null.
            val size = parcel.readInt()
            ArrayList<Brand?>(size).apply {
                repeat(size) {
                    // readParcelable reads the class name stored by writeParcelable and resolves
                    // it through OrderNew's class loader. A null element written there comes back
                    // as null, which is why the list is built as Brand? before the cast.
                    add(parcel.readParcelable(OrderNew::class.java.classLoader))
                }
            } as ArrayList<Brand>
        } else null,
        if (parcel.readInt() != 0) Payment.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) {
            // product is also a list of Brand and uses the same flag, size and readParcelable
            // encoding as brand.
            val size = parcel.readInt()
            ArrayList<Brand?>(size).apply {
                repeat(size) {
                    add(parcel.readParcelable(OrderNew::class.java.classLoader))
                }
            } as ArrayList<Brand>
        } else null,
        parcel.readString(),
        parcel.readParcelable(OrderNew::class.java.classLoader),
        if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null,
        parcel.readParcelable(OrderNew::class.java.classLoader),
        parcel.readParcelable(OrderNew::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        if (parcel.readInt() != 0) {
            // The order images list follows the same flag, size and readParcelable layout, written
            // from order_images_url in writeToParcel.
            val size = parcel.readInt()
            ArrayList<OrderImageUrls?>(size).apply {
                repeat(size) {
                    add(parcel.readParcelable(OrderNew::class.java.classLoader))
                }
            } as ArrayList<OrderImageUrls>
        } else null,
        if (parcel.readInt() != 0) {
            // Ride stops are not written with writeParcelable, so no class name is stored. Each
            // element has its own presence int and is read straight through
            // RideStopsItem.createFromParcel.
            val size = parcel.readInt()
            ArrayList<RideStopsItem?>(size).apply {
                repeat(size) {
                    add(if(parcel.readInt() != 0) RideStopsItem.createFromParcel(parcel) else null)
                }
            }
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // Each purchase product is read directly through ProductsModel.CREATOR with no
            // per-element flag or class name. This matches writeToParcel, which calls each
            // element's own writeToParcel. A size of 3 means three consecutive ProductsModel
            // records follow.
            val size = parcel.readInt()
            arrayListOf<ProductsModel>().apply {
                repeat(size) {
                    add(ProductsModel.CREATOR.createFromParcel(parcel))
                }
            }
        } else null,
        if (parcel.readInt() != 0) {
            // purchase_product uses the identical layout and is read after purchase_products, the
            // same order in which they are written.
            val size = parcel.readInt()
            arrayListOf<ProductsModel>().apply {
                repeat(size) {
                    add(ProductsModel.CREATOR.createFromParcel(parcel))
                }
            }
        } else null,
    ) {
    }

    // Writes every property in declaration order, the order the parcel constructor reads them. The
    // flags argument is forwarded to writeParcelable calls, while nested objects written through
    // their own writeToParcel get 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(friend_name)
        parcel.writeString(friend_phone_code)
        parcel.writeString(friend_phone_number)
        parcel.writeString(booking_type)
        // A nullable number becomes int 1 plus the value, or a lone int 0. The reader checks that
        // int to decide whether a value follows.
        if (order_id!=null) {
            parcel.writeInt(1)
            parcel.writeLong(order_id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(order_token)
        if (customer_user_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(customer_user_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (customer_user_detail_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(customer_user_detail_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (customer_organisation_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(customer_organisation_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (customer_user_type_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(customer_user_type_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (user_card_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(user_card_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (driver_user_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(driver_user_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (driver_user_detail_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(driver_user_detail_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (driver_organisation_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(driver_organisation_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (driver_user_type_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(driver_user_type_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (category_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(category_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (category_brand_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(category_brand_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (category_brand_product_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(category_brand_product_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (continuous_order_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(continuous_order_id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(order_status)
        parcel.writeString(payment_status)
        parcel.writeString(refund_status)
        parcel.writeString(pickup_address)
        if (pickup_latitude!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(pickup_latitude!!)
        } else {
            parcel.writeInt(0)
        }
        if (pickup_longitude!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(pickup_longitude!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(dropoff_address)
        if (dropoff_latitude!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(dropoff_latitude!!)
        } else {
            parcel.writeInt(0)
        }
        if (dropoff_longitude!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(dropoff_longitude!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(category_type)
        parcel.writeString(order_type)
        parcel.writeString(created_by)
        parcel.writeString(order_timings)
        parcel.writeString(future)
        parcel.writeString(continouos_startdt)
        parcel.writeString(continuous_enddt)
        parcel.writeString(continuous_time)
        parcel.writeString(continuous)
        parcel.writeString(transaction_id)
        parcel.writeString(payment_type)
        parcel.writeString(cancel_reason)
        parcel.writeString(refund_id)
        parcel.writeString(cancelled_by)
        parcel.writeString(order_weight)
        parcel.writeString(order_distance)
        parcel.writeString(initial_charge)
        parcel.writeString(admin_charge)
        parcel.writeString(final_charge)
        parcel.writeString(bottle_charge)
        parcel.writeString(bottle_returned)
        if (bottle_returned_value!=null) {
            parcel.writeInt(1)
            parcel.writeInt(bottle_returned_value!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(bottle_first_time_value)
        if (product_quantity!=null) {
            parcel.writeInt(1)
            parcel.writeInt(product_quantity!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(product_actual_value)
        parcel.writeString(product_alpha_price)
        parcel.writeString(product_price_per_quantity)
        parcel.writeString(product_price_per_distance)
        parcel.writeString(product_price_per_weight)
        if (organisation_coupon_user_id!=null) {
            parcel.writeInt(1)
            parcel.writeInt(organisation_coupon_user_id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        // Layout for a present list is flag 1, the size, then each element. For two brands that is
        // 1, 2, brand, brand. A null list writes only 0.
        if (brand!=null) {
            parcel.writeInt(1)
            parcel.writeInt(brand!!.size)
            // The loop variable shadows the brand property, so inside the loop brand is one
            // element and writeParcelable stores its class name and contents.
            for (brand in brand!!) {
                parcel.writeParcelable(brand, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        // Payment and User are written through their own writeToParcel behind a flag. On the read
        // side, Payment.createFromParcel and User.CREATOR must consume exactly these bytes.
        if (payment!=null) {
            parcel.writeInt(1)
            payment!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (product!=null) {
            parcel.writeInt(1)
            parcel.writeInt(product!!.size)
            for (product in product!!) {
                parcel.writeParcelable(product, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(brand_name)
        // writeParcelable records null itself, so driver needs no separate flag. readParcelable in
        // the constructor returns null for it.
        parcel.writeParcelable(driver, flags)
        if (user!=null) {
            parcel.writeInt(1)
            user!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (customer!=null) {
            parcel.writeInt(1)
            customer!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Both ratings rely on writeParcelable's own null handling, like driver, and are read back
        // with readParcelable in the same order: driver's rating first.
        parcel.writeParcelable(ratingByDriver, flags)
        parcel.writeParcelable(ratingByUser, flags)
        parcel.writeString(details)
        parcel.writeString(message)
        parcel.writeString(my_turn)
        // timeProgress is non-nullable, so it is written as a bare int with no flag. The
        // constructor reads it with a plain readInt.
        parcel.writeInt(timeProgress)
        if (order_images_url!=null) {
            parcel.writeInt(1)
            parcel.writeInt(order_images_url!!.size)
            for (order_image_urls in order_images_url!!) {
                parcel.writeParcelable(order_image_urls, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        // rideStops is a val, so the null check smart-casts it and no !! is needed below.
        if (rideStops != null) {
            parcel.writeInt(1)
            parcel.writeInt(rideStops.size)

            for (rideStopItem in rideStops) {
                // Elements may be null because the list type is RideStopsItem?. The per-element 1
                // or 0 lets the reader rebuild those nulls at the same positions.
                if (rideStopItem != null) {
                    parcel.writeInt(1)
                    rideStopItem.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(pickup_person_name)
        parcel.writeString(pickup_person_phone)
        parcel.writeString(invoice_number)
        parcel.writeString(additional_info)
        // product_weight is a non-nullable Int, written bare like timeProgress and read back with
        // a plain readInt.
        parcel.writeInt(product_weight)
        parcel.writeString(material_details)
        parcel.writeString(delivery_person_name)
        if (purchase_products!=null) {
            parcel.writeInt(1)
            parcel.writeInt(purchase_products!!.size)
            // The loop variable shadows the list property, so purchase_products here is one
            // ProductsModel element writing itself. No per-element flag is written, matching the
            // list's non-null element type and the direct CREATOR reads.
            for (purchase_products in purchase_products!!) {
                purchase_products!!.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (purchase_product!=null) {
            parcel.writeInt(1)
            parcel.writeInt(purchase_product!!.size)
            // Same shadowing as above: each purchase_product element writes its own fields, and
            // the reader expects exactly size consecutive records.
            for (purchase_product in purchase_product!!) {
                purchase_product!!.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    // Returning 0 declares that the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds a Parcelable's creator through a static member named CREATOR. Naming the
    // companion CREATOR provides it.
    companion object CREATOR : Parcelable.Creator<OrderNew> {
        override fun createFromParcel(parcel: Parcel): OrderNew {
            return OrderNew(parcel)
        }

        /**
         * Returns an array of the requested length with every slot null, as Parcelable.Creator
         * requires for typed arrays.
         */
        override fun newArray(size: Int): Array<OrderNew?> {
            return arrayOfNulls(size)
        }
    }
}
