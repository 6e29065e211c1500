/*
 * Checks both location permissions before starting location updates, and routes the permission
 * result back to the activity. If both are granted, getLocation runs. If a rationale is due, the
 * activity gets a request object. Otherwise the system request runs with code 6.
 */
@file:JvmName("HeatMapActivityPermissionsDispatcher")

package com.cyriren.driver.ui.home.sidemenu.heatmap

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

internal val PERMISSION_GETLOCATION = arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")

/**
 * Must match the code checked in onRequestPermissionsResult; any other code is ignored there.
 */
internal const val REQUEST_GETLOCATION = 6

fun HeatMapActivity.getLocationWithPermissionCheck() {
    // Every permission in the array must be held, so coarse location alone is not enough.
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_GETLOCATION)) {
        getLocation()
    } else {

        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETLOCATION)) {
            showLocationRationale(HeatMapActivityGetLocationPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_GETLOCATION, REQUEST_GETLOCATION)
        }

    }
}


fun HeatMapActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {

        REQUEST_GETLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getLocation()
            } else {
                // After a denial, the absence of a rationale means the user chose not to be asked
                // again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETLOCATION)) {
                    onNeverAskAgainRationale()
                }
            }
        }

        else -> {
        }
    }
}
