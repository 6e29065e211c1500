/*
 * A mutable holder whose fields all start as null except the stops and images lists, which start
 * empty. Any field left unset therefore stays null. The field names are the snake_case keys as
 * they stand.
 */
package com.cyriren.driver.ui.home.sidemenu.roadpickup.model

import com.cyriren.driver.webservices.models.StopsModel

/**
 * A road pickup booking as the driver fills it in; each field goes to the server as its text.
 */
class BookingRequest {
    var category_id: Int? = null
    var category_brand_id: Int? = null
    var category_brand_product_id: Int? = null
    var product_quantity: Int? = null
    var pickup_address: String? = null
    var pickup_latitude: Double? = null
    var pickup_longitude: Double? = null
    var dropoff_address: String? = null
    var dropoff_latitude: Double? = null
    var dropoff_longitude: Double? = null
    var order_timings: String? = null
    var future: String? = null
    var payment_type: String? = null
    /**
     * Typed Any, like final_charge, so any kind of value can be stored here; readers must know
     * which type was put in.
     */
    var distance: Any? = null
    var organisation_coupon_user_id: Int? = null
    var product_weight: Int? = null
    var details: String? = null
    var material_details: String? = null
    /**
     * Sits beside the untyped distance field; the two are separate and neither is derived from the
     * other here.
     */
    var order_distance: Float? = null
    var pickup_person_name: String? = null
    var pickup_person_phone: String? = null
    var invoice_number: String? = null
    var delivery_person_name: String? = null
    var final_charge: Any? = null
    var name: String? = null
    var phone_code: String? = null
    var phone_number: String? = null
    var booking_type: String? = null
    var timezone: String? = null
    /**
     * Starts empty rather than null, so stops can be appended without a null check.
     */
    var stops: ArrayList<StopsModel> = arrayListOf()
    // Paths of the photos to upload.
    var images: ArrayList<String> = arrayListOf()
}
