package com.cyriren.driver.utils.location

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Started at sign-out (with "logged_out" = true); it then ends at once.
 */
class LocationUpdatesService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
