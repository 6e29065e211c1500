/*
 * Parses the first socket argument as JSON and passes its type, its order text and its message to
 * matchTypeAndDoAccordingly, using an empty string when there is no message; a missing type or
 * order throws JSONException.
 */
package com.cyriren.driver.ui.home

import org.json.JSONObject

internal class OrderEventRunnable constructor(val activity: HomeActivity, val args: Array<out Any?>) : Runnable {
    override fun run() {
        if(JSONObject(args[0].toString()).has("message"))
            activity.matchTypeAndDoAccordingly(JSONObject(args[0].toString()).getString("type"),
                JSONObject(args[0].toString()).get("order").toString(),
                JSONObject(args[0].toString()).get("message").toString())
        else
            activity.matchTypeAndDoAccordingly(JSONObject(args[0].toString()).getString("type"),
                JSONObject(args[0].toString()).get("order").toString(),
                "")
    }
}
