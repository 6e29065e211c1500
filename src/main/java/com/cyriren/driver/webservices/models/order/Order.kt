/*
 * Holds one order as a flat record of the server's order fields and moves it between Android
 * components as a Parcel. The Gson annotations show it is filled from JSON by property name, with
 * two fields given special handling. writeToParcel streams every property into the Parcel in one
 * fixed order, and CREATOR.createFromParcel reads them back in exactly that order. The two
 * sequences must stay aligned field for field: adding, removing or reordering a property on one
 * side without the other shifts every later read. Nested payment, user, customer, ride stop and
 * product objects are written through their own writeToParcel and rebuilt through their CREATORs.
 */
package com.cyriren.driver.webservices.models.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.cyriren.driver.webservices.models.ProductsModel
import com.cyriren.driver.webservices.models.RatingBy
import com.cyriren.driver.webservices.models.homeapi.User

/**
 * Every constructor parameter has a default, so Order() can be built empty. Most properties are
 * nullable, but timeProgress and product_weight are plain Int starting at 0, and my_turn starts as
 * the string "0". brand is parsed through the BrandOrFirst adapter instead of Gson's default
 * handling. rideStops is read from the JSON key ride_stops and is the one val. Both purchase lists
 * start as empty lists rather than null.
 */
data class Order(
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
    @JsonAdapter(BrandOrFirst::class) var brand: Brand? = null,
    var payment: Payment? = null,
    var product: Brand? = null,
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
    @SerializedName("ride_stops") val rideStops: ArrayList<RideStopsItem?>? = null,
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

    // Reports no special contents, such as file descriptors, in the flattened form.
    override fun describeContents(): Int {
        return 0
    }

    // Nullable values and lists are preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Plain strings carry no presence flag because writeString already encodes null and
        // readString returns it as null, so the reader pairs each one with a bare readString.
        parcel.writeString(friend_name)
        parcel.writeString(friend_phone_code)
        parcel.writeString(friend_phone_number)
        parcel.writeString(booking_type)
        // Worked case: order_id 42 writes the int 1 and then the long 42, while null writes just
        // 0. createFromParcel, on seeing 0, returns null without reading a long, so both sides
        // consume the same data either way.
        if (order_id != null) {
            parcel.writeInt(1)
            // The !! is required because Kotlin will not smart-cast a var property, even right
            // after the null check above.
            parcel.writeLong(order_id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(order_token)
        if (customer_user_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(customer_user_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (customer_user_detail_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(customer_user_detail_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (customer_organisation_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(customer_organisation_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (customer_user_type_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(customer_user_type_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (user_card_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(user_card_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (driver_user_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(driver_user_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (driver_user_detail_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(driver_user_detail_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (driver_organisation_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(driver_organisation_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (driver_user_type_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(driver_user_type_id!!)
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
        if (category_brand_product_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(category_brand_product_id!!)
        } else {
            parcel.writeInt(0)
        }
        if (continuous_order_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(continuous_order_id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(order_status)
        parcel.writeString(payment_status)
        parcel.writeString(refund_status)
        parcel.writeString(pickup_address)
        // Coordinates follow their flag as doubles, matching readDouble in the reader; writing any
        // other width here would misalign every field after it.
        if (pickup_latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(pickup_latitude!!)
        } else {
            parcel.writeInt(0)
        }
        if (pickup_longitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(pickup_longitude!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(dropoff_address)
        if (dropoff_latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(dropoff_latitude!!)
        } else {
            parcel.writeInt(0)
        }
        if (dropoff_longitude != null) {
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
        if (bottle_returned_value != null) {
            parcel.writeInt(1)
            parcel.writeInt(bottle_returned_value!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(bottle_first_time_value)
        if (product_quantity != null) {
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
        if (organisation_coupon_user_id != null) {
            parcel.writeInt(1)
            parcel.writeInt(organisation_coupon_user_id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        // writeParcelable stores the object's class name before its data, or a null marker, so
        // readParcelable with a class loader can rebuild brand without a manual flag. brand,
        // product, driver and both ratings all use this path.
        parcel.writeParcelable(brand, flags)
        // payment, user and customer take a different path: a manual flag, then the object's own
        // writeToParcel with no class name. The reader must therefore call the matching CREATOR
        // directly, with the concrete type fixed in advance.
        if (payment != null) {
            parcel.writeInt(1)
            payment?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        // product shares the Brand type with brand but has no custom JSON adapter; in the Parcel
        // both are handled the same way.
        parcel.writeParcelable(product, flags)
        parcel.writeString(brand_name)
        parcel.writeParcelable(driver, flags)
        // user and customer are both User objects, each with its own flag, so either may be
        // present without the other.
        if (user != null) {
            parcel.writeInt(1)
            user?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (customer != null) {
            parcel.writeInt(1)
            customer?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeParcelable(ratingByDriver, flags)
        parcel.writeParcelable(ratingByUser, flags)
        parcel.writeString(details)
        parcel.writeString(message)
        parcel.writeString(my_turn)
        // timeProgress is non-null, so it is written bare and read with a bare readInt; making it
        // nullable would require adding a flag on both sides.
        parcel.writeInt(timeProgress)
        // Lists carry two leading ints, presence and then size, so null and empty stay distinct.
        // null writes 0, while an empty list writes 1 then 0 and comes back as an empty ArrayList.
        if (order_images_url != null) {
            parcel.writeInt(1)
            parcel.writeInt(order_images_url!!.size)
            order_images_url?.forEach {
                // Each image entry goes through writeParcelable, which matches the readParcelable
                // call in createListFromParcel.
                parcel.writeParcelable(it, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        // Ride stops may hold null entries, so each element gets its own flag. Example: [stopA,
        // null] writes 1, 2, 1, stopA's fields, 0, and createRideStopsFromParcel rebuilds the same
        // two-slot list.
        if (rideStops != null) {
            parcel.writeInt(1)
            parcel.writeInt(rideStops!!.size)
            rideStops!!.forEach {
                if (it != null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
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
        // product_weight, like timeProgress, is non-null and written without a flag.
        parcel.writeInt(product_weight)
        parcel.writeString(material_details)
        parcel.writeString(delivery_person_name)
        // Product lists carry no per-element flag because their element type is non-null. Elements
        // are written through writeToParcel and rebuilt with ProductsModel.CREATOR.
        if (purchase_products != null) {
            parcel.writeInt(1)
            parcel.writeInt(purchase_products!!.size)
            purchase_products?.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // purchase_product is a separate list of the same shape, written after purchase_products.
        // The reader takes them in the same order, so swapping these blocks on one side only would
        // swap their contents.
        if (purchase_product != null) {
            parcel.writeInt(1)
            parcel.writeInt(purchase_product!!.size)
            purchase_product?.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    // The companion is named CREATOR so that it compiles to the static CREATOR field the
    // Parcelable framework looks up when unparcelling an Order, including through readParcelable
    // calls in other classes.
    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            // Named arguments are evaluated in the order written here, not the constructor's
            // order, so this list fixes the read sequence and must mirror writeToParcel line for
            // line. Each `if (parcel.readInt() == 0) null else ...` reads the presence flag first
            // and reads the value only when the flag is nonzero.
            return Order(
                friend_name = parcel.readString(),
                friend_phone_code = parcel.readString(),
                friend_phone_number = parcel.readString(),
                booking_type = parcel.readString(),
                order_id = if (parcel.readInt() == 0) null else parcel.readLong(),
                order_token = parcel.readString(),
                customer_user_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                customer_user_detail_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                customer_organisation_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                customer_user_type_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                user_card_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                driver_user_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                driver_user_detail_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                driver_organisation_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                driver_user_type_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                category_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                category_brand_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                category_brand_product_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                continuous_order_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                order_status = parcel.readString(),
                payment_status = parcel.readString(),
                refund_status = parcel.readString(),
                pickup_address = parcel.readString(),
                pickup_latitude = if (parcel.readInt() == 0) null else parcel.readDouble(),
                pickup_longitude = if (parcel.readInt() == 0) null else parcel.readDouble(),
                dropoff_address = parcel.readString(),
                dropoff_latitude = if (parcel.readInt() == 0) null else parcel.readDouble(),
                dropoff_longitude = if (parcel.readInt() == 0) null else parcel.readDouble(),
                category_type = parcel.readString(),
                order_type = parcel.readString(),

                created_by = parcel.readString(),
                order_timings = parcel.readString(),
                future = parcel.readString(),
                continouos_startdt = parcel.readString(),
                continuous_enddt = parcel.readString(),
                continuous_time = parcel.readString(),
                continuous = parcel.readString(),
                transaction_id = parcel.readString(),
                payment_type = parcel.readString(),
                cancel_reason = parcel.readString(),
                refund_id = parcel.readString(),
                cancelled_by = parcel.readString(),
                order_weight = parcel.readString(),
                order_distance = parcel.readString(),
                initial_charge = parcel.readString(),
                admin_charge = parcel.readString(),
                final_charge = parcel.readString(),
                bottle_charge = parcel.readString(),
                bottle_returned = parcel.readString(),
                bottle_returned_value = if (parcel.readInt() == 0) null else parcel.readInt(),
                bottle_first_time_value = parcel.readString(),
                product_quantity = if (parcel.readInt() == 0) null else parcel.readInt(),
                product_actual_value = parcel.readString(),
                product_alpha_price = parcel.readString(),
                product_price_per_quantity = parcel.readString(),
                product_price_per_distance = parcel.readString(),
                product_price_per_weight = parcel.readString(),
                organisation_coupon_user_id = if (parcel.readInt() == 0) null else parcel.readInt(),
                created_at = parcel.readString(),
                updated_at = parcel.readString(),
                brand = parcel.readParcelable(Order::class.java.classLoader),
                payment = if (parcel.readInt() == 0) null else Payment.CREATOR.createFromParcel(
                    parcel
                ),

                product = parcel.readParcelable(Order::class.java.classLoader),
                brand_name = parcel.readString(),
                driver = parcel.readParcelable(Order::class.java.classLoader),
                user = if (parcel.readInt() == 0) null else User.CREATOR.createFromParcel(parcel),
                customer = if (parcel.readInt() == 0) null else User.CREATOR.createFromParcel(parcel),

                ratingByDriver = parcel.readParcelable(Order::class.java.classLoader),
                ratingByUser = parcel.readParcelable(Order::class.java.classLoader),
                details = parcel.readString(),
                message = parcel.readString(),
                my_turn = parcel.readString(),
                timeProgress = parcel.readInt(),
                order_images_url = if (parcel.readInt() == 0) null else createListFromParcel(parcel),
                rideStops = if (parcel.readInt() == 0) null else createRideStopsFromParcel(parcel),
                pickup_person_name = parcel.readString(),
                pickup_person_phone = parcel.readString(),
                invoice_number = parcel.readString(),
                additional_info = parcel.readString(),
                product_weight = parcel.readInt(),
                material_details = parcel.readString(),
                delivery_person_name = parcel.readString(),
                purchase_products = if (parcel.readInt() == 0) null else createProductsFromParcel(parcel),
                purchase_product = if (parcel.readInt() == 0) null else createProductsFromParcel(parcel),
            )
        }

        /**
         * Lets the framework allocate an Array<Order?> of the requested size, with all slots null,
         * when unparcelling arrays of orders.
         */
        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }

        /**
         * Called after the presence flag has already been read; it reads the size, then that many
         * entries written by writeParcelable.
         */
        private fun createListFromParcel(parcel: Parcel): ArrayList<OrderImageUrls>? {
            val arrayList = ArrayList<OrderImageUrls>()
            // The range bound is evaluated once, so the size int is read a single time before any
            // element, and a size of 0 yields an empty list.
            for (i in 0 until parcel.readInt()) {
                // Order's class loader resolves the class name stored by writeParcelable, so the
                // image item class must be reachable from that loader.
                arrayList.add(parcel.readParcelable(Order::class.java.classLoader))
            }
            return arrayList
        }

        /**
         * Mirrors the ride stop block in writeToParcel: a size, then for each element a flag and,
         * when the flag is 1, the fields that RideStopsItem.CREATOR reads.
         */
        private fun createRideStopsFromParcel(parcel: Parcel): ArrayList<RideStopsItem?>? {
            val arrayList = ArrayList<RideStopsItem?>()
            for (i in 0 until parcel.readInt()) {
                // A 0 flag keeps a null slot, so positions and the list size match what was
                // written.
                if (parcel.readInt() == 0)
                    arrayList.add(null)
                else
                    arrayList.add(RideStopsItem.CREATOR.createFromParcel(parcel))
            }
            return arrayList
        }

        /**
         * Shared by both purchase lists. It reads a size and then that many ProductsModel objects
         * with no per-element flags, returning an empty list for size 0 and never null.
         */
        private fun createProductsFromParcel(parcel: Parcel): ArrayList<ProductsModel> {
            val arrayList = ArrayList<ProductsModel>()
            for (i in 0 until parcel.readInt()) {
                arrayList.add(ProductsModel.CREATOR.createFromParcel(parcel))
            }
            return arrayList
        }
    }
}
