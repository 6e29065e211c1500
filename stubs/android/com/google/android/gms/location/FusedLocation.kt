// Stand-in for Google Play services' fused location provider (a device). The position comes from one setting,
// the system property driver.location ("lat,lng"; default DEFAULT_LOCATION), read again at every fix so a run
// can move the driver; updates come at the requested interval, and the location settings check passes.
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient()
}

class FusedLocationProviderClient internal constructor(private val context: Context) {

    /**
     * Always gives a fix when permission is granted. The real provider can give a null location
     * when it has none.
     */
    val lastLocation: Task<Location>
        get() = if (permitted()) Tasks.forResult(currentFix()) else Tasks.forException(SecurityException(NO_PERMISSION))

    /** Reports a fix now and then every request.interval ms, when it lies request.smallestDisplacement m or more from the last one reported. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        if (!permitted()) return Tasks.forException(SecurityException(NO_PERMISSION))
        removeLocationUpdates(callback)
        // Priority and fastestInterval are ignored, so ticks follow request.interval only. The
        // real provider may deliver sooner, down to fastestInterval.
        val handler = Handler(looper ?: Looper.myLooper() ?: Looper.getMainLooper())
        val tick = object : Runnable {
            var last: Location? = null

            override fun run() {
                val fix = currentFix()
                if (last.let { it == null || it.distanceTo(fix) >= request.smallestDisplacement }) {
                    last = fix
                    callback.onLocationResult(LocationResult(listOf(fix)))
                }
                handler.postDelayed(this, request.interval)
            }
        }
        updates[callback] = handler to tick
        handler.post { callback.onLocationAvailability(LocationAvailability(true)) }
        handler.post(tick)
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        updates.remove(callback)?.let { (handler, tick) -> handler.removeCallbacks(tick) }
        return Tasks.forResult(null)
    }

    private fun permitted() = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    private fun currentFix(): Location {
        val setting = System.getProperty(PROPERTY) ?: DEFAULT_LOCATION
        val parts = setting.split(",").mapNotNull { it.trim().toDoubleOrNull() }
        require(parts.size == 2) { "$PROPERTY must be \"latitude,longitude\", not \"$setting\"" }
        return Location("fused").apply {
            latitude = parts[0]
            longitude = parts[1]
            // A fixed 5 m accuracy, where real fixes report the accuracy they measured.
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
    }

    companion object {
        const val PROPERTY = "driver.location"
        const val DEFAULT_LOCATION = "25.2048,55.2708" // Dubai
        private const val NO_PERMISSION = "Location permission not granted"
        private val updates = HashMap<LocationCallback, Pair<Handler, Runnable>>()
    }
}

class LocationRequest {
    var priority = 102
    var interval = 3_600_000L
    var fastestInterval = 600_000L
    var smallestDisplacement = 0f

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}

    open fun onLocationAvailability(locationAvailability: LocationAvailability?) {}
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

class LocationAvailability(val isLocationAvailable: Boolean)

class LocationSettingsRequest internal constructor(val locationRequests: List<LocationRequest>, val alwaysShow: Boolean) {
    class Builder {
        private val requests = ArrayList<LocationRequest>()
        private var alwaysShow = false

        fun addLocationRequest(request: LocationRequest) = apply { requests.add(request) }
        fun setAlwaysShow(show: Boolean) = apply { alwaysShow = show }
        fun build() = LocationSettingsRequest(requests.toList(), alwaysShow)
    }
}

class LocationSettingsResponse internal constructor(val request: LocationSettingsRequest)

/** The device's location settings always meet the request. */
class SettingsClient internal constructor() {
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
        Tasks.forResult(LocationSettingsResponse(request))
}

object LocationSettingsStatusCodes {
    const val RESOLUTION_REQUIRED = 6
}
