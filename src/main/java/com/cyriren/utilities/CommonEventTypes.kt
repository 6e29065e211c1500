/*
 * String event type tags; HOME_MAP_DRIVERS holds the value CustHomeMap, not its own name.
 */
package com.cyriren.utilities

object CommonEventTypes {
    val UPDATE_DATA = "UpdateData"
    val HOME_MAP_DRIVERS = "CustHomeMap"
}
