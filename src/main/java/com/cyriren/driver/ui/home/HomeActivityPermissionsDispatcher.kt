/*
 * Gates two HomeActivity actions, opening the profile editor and reading location, behind runtime
 * permissions. Each WithPermissionCheck function runs its action at once when every listed
 * permission is held. When the system advises a rationale, it shows one with a PermissionRequest
 * wrapper that can resume the request. Otherwise it asks the system directly. The answer reaches
 * the actions only if the activity's permission callback passes it to onRequestPermissionsResult,
 * which matches the request code and then either runs the action or reports a permanent denial.
 */
@file:JvmName("HomeActivityPermissionsDispatcher")

package com.cyriren.driver.ui.home

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

// ktlint-disable import-ordering

internal const val REQUEST_OPENEDITPROFILE = 8


internal val PERMISSION_OPENEDITPROFILE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE",
    "android.permission.CAMERA")

/**
 * Codes 7 and 8 must stay distinct, or onRequestPermissionsResult cannot tell the two flows apart.
 */
internal const val REQUEST_GETLOCATION = 7


internal val PERMISSION_GETLOCATION = arrayOf("android.permission.ACCESS_COARSE_LOCATION",
    "android.permission.ACCESS_FINE_LOCATION")

internal fun HomeActivity.openEditProfileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENEDITPROFILE)) {
        openEditProfile()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENEDITPROFILE)) {
            showStorageRationale(HomeActivityOpenEditProfilePermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_OPENEDITPROFILE,
                REQUEST_OPENEDITPROFILE)
        }
    }
}

internal fun HomeActivity.getLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_GETLOCATION)) {
        getLocation()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETLOCATION)) {
            showLocationRationale(HomeActivityGetLocationPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_GETLOCATION,
                REQUEST_GETLOCATION)
        }
    }
}

internal fun HomeActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_OPENEDITPROFILE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openEditProfile()
            } else {
                // After a denial, a false rationale check means the user chose not to be asked
                // again, so the never-ask-again handler runs; otherwise nothing happens.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENEDITPROFILE)) {
                    onNeverAskAgainStorageRationale()
                }
            }
        }
        REQUEST_GETLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getLocation()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETLOCATION)) {
                    onNeverAskAgainRationale()
                }
            }
        }
    }
}
