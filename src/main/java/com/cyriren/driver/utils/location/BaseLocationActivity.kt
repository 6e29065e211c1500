/*
 * Activity that asks a LocationProvider for the last known location when it is created and again
 * on every resume, passing itself as the success listener.
 */
package com.cyriren.driver.utils.location

import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.OnSuccessListener

class BaseLocationActivity : AppCompatActivity(), OnSuccessListener<Location> {

    private lateinit var locationProvider: LocationProvider
    /**
     * onResume relies on locationProvider being set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locationProvider = LocationProvider.CurrentLocationBuilder(this).build()
        locationProvider.getLastKnownLocation(this)
    }

    override fun onResume() {
        super.onResume()
        // Requesting again on resume refreshes the location after the activity returns to the
        // foreground.
        locationProvider.getLastKnownLocation(this)
    }

    override fun onSuccess(location: Location?) {
    }
}
