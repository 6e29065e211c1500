/*
 * Holds one string constant, the notification broadcast name.
 */
package com.cyriren.utilities

object Broadcast {
    val NOTIFICATION = "notification"
}
