/*
 * A location callback that passes delivered fixes to the base class without using them and only
 * logs whether location is currently available.
 */
package com.cyriren.driver.ui.home

import android.util.Log
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class LocationCallbackPeriodic : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult?) {
        super.onLocationResult(locationResult)
    }

    override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
        super.onLocationAvailability(locationAvailability)
        // Logs "null" when no availability object is passed.
        Log.e("location_available",locationAvailability?.isLocationAvailable.toString())
    }
}
