/*
 * String names for service categories, with no link to CategoryId values.
 */
package com.cyriren.utilities

object CategoryName {
    val GAS = "Gas"
    val WATER_DELIVERY = "Water Delivery"
    val MINERAL_WATER = "Mineral Water"
    val PICKUP_DELIVERY= "Pickup Delivery"
}
