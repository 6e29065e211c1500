package com.cyriren.driver.utils.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.OnSuccessListener
import java.io.IOException
import java.util.Locale

/**
 * The device's last known location and the address at a position. It asks for the location
 * permission and for location to be switched on itself; the screen forwards its
 * onRequestPermissionsResult and onActivityResult here.
 */
class LocationProvider private constructor(private val activity: Activity?, private val fragment: Fragment?) {

    // Listeners waiting for the permission or the settings answer.
    private val pending = ArrayList<OnSuccessListener<Location>>()

    /**
     * Hands [listener] the last known location, which is null when none is known or the
     * permission is refused.
     */
    fun getLastKnownLocation(listener: OnSuccessListener<Location>) {
        val activity = activity ?: return
        pending.add(listener)
        if (hasPermission(activity)) {
            checkSettings(activity)
        } else if (fragment != null) {
            fragment.requestPermissions(PERMISSIONS, REQUEST_PERMISSION)
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSION)
        }
    }

    /**
     * Looks up the address at the position in the background and hands it to [listener] on the
     * main thread; the listener hears only of addresses found.
     */
    fun getAddressFromLatLng(lat: Double, lng: Double, listener: OnAddressListener) {
        val activity = activity ?: return
        val geocoder = Geocoder(activity, Locale.getDefault())
        Thread {
            val result: List<Address> = try {
                geocoder.getFromLocation(lat, lng, 1) ?: emptyList()
            } catch (e: IOException) {
                emptyList()
            } catch (e: IllegalArgumentException) {
                emptyList()
            }
            if (result.isNotEmpty()) {
                Handler(Looper.getMainLooper()).post {
                    listener.getAddress(result[0].getAddressLine(0) ?: "", result)
                }
            }
        }.start()
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_PERMISSION) return
        val activity = activity ?: return
        if (hasPermission(activity)) checkSettings(activity) else deliver(null)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Whether or not location was switched on, the waiting listeners get what is known.
        if (requestCode == REQUEST_SETTINGS) activity?.let { fetch(it) }
    }

    private fun hasPermission(activity: Activity) =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun checkSettings(activity: Activity) {
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
            .build()
        LocationServices.getSettingsClient(activity).checkLocationSettings(request)
            .addOnSuccessListener { fetch(activity) }
            .addOnFailureListener { e ->
                if (e is ResolvableApiException) {
                    if (fragment != null) {
                        fragment.startIntentSenderForResult(e.resolution.intentSender, REQUEST_SETTINGS, null, 0, 0, 0, null)
                    } else {
                        e.startResolutionForResult(activity, REQUEST_SETTINGS)
                    }
                } else {
                    fetch(activity)
                }
            }
    }

    @SuppressLint("MissingPermission")
    private fun fetch(activity: Activity) {
        if (!hasPermission(activity)) {
            deliver(null)
            return
        }
        LocationServices.getFusedLocationProviderClient(activity).lastLocation
            .addOnSuccessListener { deliver(it) }
            .addOnFailureListener { deliver(null) }
    }

    private fun deliver(location: Location?) {
        val listeners = ArrayList(pending)
        pending.clear()
        listeners.forEach { it.onSuccess(location) }
    }

    /**
     * Builds a provider for a screen: an activity, or an activity with the fragment that asks.
     */
    class CurrentLocationBuilder(private val activity: Activity?) {

        private var fragment: Fragment? = null

        constructor(activity: Activity?, fragment: Fragment) : this(activity) {
            this.fragment = fragment
        }

        // The asking activity is the screen itself.
        constructor(activity: Activity?, caller: Activity) : this(activity ?: caller)

        fun build(): LocationProvider {
            return LocationProvider(activity ?: fragment?.activity, fragment)
        }
    }

    interface OnAddressListener {
        fun getAddress(address: String, result: List<Address>)
    }

    companion object {
        private const val REQUEST_PERMISSION = 4001
        private const val REQUEST_SETTINGS = 4002
        private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}
