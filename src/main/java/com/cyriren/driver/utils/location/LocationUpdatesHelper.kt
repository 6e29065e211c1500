package com.cyriren.driver.utils.location

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * A screen that follows the device: after requestLocationUpdates each new position reaches
 * onLocationReceived on the main thread, every 10 seconds at most, until stopLocationUpdates.
 */
abstract class LocationUpdatesHelper : AppCompatActivity() {

    private var updatesClient: FusedLocationProviderClient? = null

    private val updatesCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult?) {
            onLocationReceived(result?.lastLocation)
        }
    }

    open fun onLocationReceived(location: Location?) {
    }

    /**
     * Needs the location permission; the callers ask for it first.
     */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates() {
        val request = LocationRequest()
        request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        request.interval = UPDATE_INTERVAL
        request.fastestInterval = UPDATE_INTERVAL
        val client = updatesClient ?: LocationServices.getFusedLocationProviderClient(this)
        updatesClient = client
        // A second request replaces the first, so there is never more than one stream.
        client.requestLocationUpdates(request, updatesCallback, Looper.getMainLooper())
    }

    fun stopLocationUpdates() {
        updatesClient?.removeLocationUpdates(updatesCallback)
    }

    override fun onDestroy() {
        stopLocationUpdates()
        super.onDestroy()
    }

    companion object {
        private const val UPDATE_INTERVAL = 10000L
    }
}
