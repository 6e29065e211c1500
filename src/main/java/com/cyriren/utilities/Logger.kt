/*
 * Logs a message of any type at error level under the tag; a null message is logged as the text
 * "null".
 */
package com.cyriren.utilities

import android.util.Log

object Logger {
    fun e(tag: String, msg: Any?) {
        Log.e(tag, msg.toString())
    }
}
