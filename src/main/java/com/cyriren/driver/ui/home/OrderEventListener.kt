/*
 * Moves each socket order event onto the main thread, where OrderEventRunnable handles its
 * payload.
 */
package com.cyriren.driver.ui.home

import io.socket.emitter.Emitter

internal class OrderEventListener constructor(private var activity: HomeActivity) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        activity.runOnUiThread(OrderEventRunnable(activity,args));
    }
}
