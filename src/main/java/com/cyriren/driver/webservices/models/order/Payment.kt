/*
 * Holds the charges, party identifiers and status details of one order's payment, decoded from the
 * JSON keys named in the Gson annotations, and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the fields in constructor order, and the Parcel constructor,
 * reached through CREATOR.createFromParcel, reads them back in that same order. Each nullable
 * number travels as an int flag, followed by the value only when the flag is 1, while strings go
 * through writeString and readString, which carry null themselves. Any field added, removed or
 * reordered must change the writer and the reader together, or every later read shifts.
 */
package com.cyriren.driver.webservices.models.order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a JSON key that is absent or a parcel flag of 0 leaves it null.
 * package_distance has no SerializedName, so Gson matches it by the property name itself.
 * finalCharge and previousDriverCharge are var, so they can be changed after construction, and the
 * changed value is what writeToParcel writes.
 */
data class Payment(

    val package_distance: Double?,

    @SerializedName("customer_user_type_id")
    val customerUserTypeId: Int? = null,


    @SerializedName("user_card_id")
    val userCardId: Int? = null,


    @SerializedName("product_weight")
    val productWeight: Int? = null,

    @SerializedName("created_at")
    val createdAt: String? = null,


    @SerializedName("final_charge")
     var finalCharge: Double? = null,

    @SerializedName("previous_driver_charges")
    var previousDriverCharge: Double? = null,


    @SerializedName("bottle_returned_value")
    val bottleReturnedValue: Int? = null,


    @SerializedName("product_quantity")
    val productQuantity: Int? = null,


    @SerializedName("updated_at")
    val updatedAt: String? = null,


    @SerializedName("product_per_weight_charge")
    val productPerWeightCharge: Double? = null,


    @SerializedName("payment_id")
    val paymentId: Int? = null,


    @SerializedName("bottle_charge")
    val bottleCharge: Double? = null,


    @SerializedName("seller_user_type_id")
    val sellerUserTypeId: Int? = null,


    @SerializedName("initial_charge")
    val initialCharge: Double? = null,


    @SerializedName("customer_organisation_id")
    val customerOrganisationId: Int? = null,


    @SerializedName("customer_user_detail_id")
    val customerUserDetailId: Int? = null,


    @SerializedName("transaction_id")
    val transactionId: String? = null,


    @SerializedName("admin_charge")
    val adminCharge: Double? = null,

    @SerializedName("previous_charges")
    val previous_charges: Double? = 0.0,

    @SerializedName("waiting_charges")
    val waiting_charges: Double? = 0.0,

    @SerializedName("product_per_quantity_charge")
    val productPerQuantityCharge: Double? = null,


    @SerializedName("refund_status")
    val refundStatus: String? = null,

    @SerializedName("order_time")
    val order_time: Int? = null,


    @SerializedName("payment_status")
    val paymentStatus: String? = null,


    @SerializedName("product_actual_value")
    val productActualValue: Int? = null,

    @SerializedName("order_distance")
    val order_distance: String? = null,

    @SerializedName("refund_id")
    val refundId: String? = null,


    @SerializedName("product_per_distance_charge")
    val productPerDistanceCharge: Double? = null,

    @SerializedName("product_per_hr_charge")
    val product_per_hr_charge: Double? = null,

    @SerializedName("seller_user_id")
    val sellerUserId: Int? = null,


    @SerializedName("payment_type")
    val paymentType: String? = null,


    @SerializedName("buraq_percentage")
    val buraqPercentage: Double? = null,


    @SerializedName("seller_organisation_id")
    val sellerOrganisationId: Int? = null,


    @SerializedName("seller_user_detail_id")
    val sellerUserDetailId: Int? = null,


    @SerializedName("product_alpha_charge")
    val productAlphaCharge: Double? = null,

    @SerializedName("customer_user_id")
    val customerUserId: Int? = null,


    @SerializedName("bank_charge")
    val bankCharge: Double? = null,


    @SerializedName("order_id")
    val orderId: Int? = null,


 @SerializedName("waiting_time")
    val waiting_time: String? = null) : Parcelable {
    // Arguments are positional and must follow both the primary constructor's parameter order and
    // the write order in writeToParcel. For each number it first reads the flag int, and a nonzero
    // flag means the value follows. For example, an adminCharge of 12.5 was written as 1 then 12.5
    // and is read back as 12.5, while a null was written as 0 alone and the Double read is
    // skipped. The flag-0 case passes null explicitly, so previous_charges and waiting_charges
    // come back null rather than taking their 0.0 defaults.
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString()) {
    }

    // Writes the fields in the exact order of the primary constructor's parameters, because the
    // reading constructor consumes them by position.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The elvis branch runs only when the field is null and writes the single 0 flag. When the
        // field is present, let writes 1 and the value, and because the block returns Unit rather
        // than null, the elvis branch is not triggered as well.
        package_distance?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        customerUserTypeId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        userCardId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        productWeight?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
         // Strings need no flag, so createdAt takes one writeString here, and the reader matches
         // it with a bare readString.
         parcel.writeString(createdAt)
        // finalCharge is written as it stands at the moment of writing, including any change made
        // after construction.
        finalCharge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        previousDriverCharge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        bottleReturnedValue?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        productQuantity?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(updatedAt)

        productPerWeightCharge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        paymentId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        bottleCharge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        sellerUserTypeId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        initialCharge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        customerOrganisationId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        customerUserDetailId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(transactionId)

        adminCharge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)

        // previous_charges is flagged like the other numbers, so its default 0.0 is written as 1
        // then 0.0 and survives the round trip as 0.0 rather than null.
        previous_charges?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        waiting_charges?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        productPerQuantityCharge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(refundStatus)
        order_time?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(paymentStatus)
        productActualValue?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // order_distance is a String, unlike its numeric neighbours, so it is written without a
        // flag; the reader must likewise use readString at this position.
        parcel.writeString(order_distance)
        parcel.writeString(refundId)
        productPerDistanceCharge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        product_per_hr_charge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        sellerUserId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(paymentType)
        buraqPercentage?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        sellerOrganisationId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        sellerUserDetailId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        productAlphaCharge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        customerUserId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        bankCharge?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        orderId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // waiting_time is last on both sides, so any new field appended after it must also be read
        // last in the Parcel constructor.
        parcel.writeString(waiting_time)
    }

    // Returns 0 because no field is a file descriptor, which is the only special content that
    // Parcelable flags.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that Android's Parcel
    // code looks up to rebuild Payment objects.
    companion object CREATOR : Parcelable.Creator<Payment> {
        /**
         * Delegates to the Parcel constructor, so the read order is defined in one place.
         */
        override fun createFromParcel(parcel: Parcel): Payment {
            return Payment(parcel)
        }

        /**
         * Gives the framework a typed array of the requested size, all null, for it to fill with
         * unparcelled items; a size of 0 yields an empty array.
         */
        override fun newArray(size: Int): Array<Payment?> {
            return arrayOfNulls(size)
        }
    }
}
