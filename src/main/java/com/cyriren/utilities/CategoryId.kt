/*
 * Integer ids for service categories; the values skip 6, 8 and 9.
 */
package com.cyriren.utilities

object CategoryId {
    val GAS = 1
    val MINERAL_WATER = 2
    val WATER_TANKER = 3
    val FREIGHT = 4
    val TOW = 5
    val FREIGHT_2 = 7
    val AMBULANCE = 10
}
