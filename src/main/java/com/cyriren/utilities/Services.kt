/*
 * Holds string identifiers for eight service kinds.
 */
package com.cyriren.utilities

object Services
{
    val TOW = "tow"
    val GAS = "gas"
    val DRINKING_WATER = "drinking_water"
    val WATER_TANKER = "water_tanker"
    val FREIGHT = "freight"
    val FIRE_BRIGADE = "fire_brigade"
    val AMBULANCE = "ambulance"
    // Only uppercase value here; all other values are lowercase.
    val E_WORKSHOP = "E_WORKSHOP"
}
