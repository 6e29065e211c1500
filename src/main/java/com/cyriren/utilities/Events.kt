/*
 * String names for two kinds of event, order and common.
 */
package com.cyriren.utilities

object Events {
    val ORDER_EVENT = "OrderEvent"
    val COMMON_EVENT = "CommonEvent"
}
