/*
 * Lets the location rationale resume the permission request: proceed asks the system for
 * PERMISSION_GETLOCATION under REQUEST_GETLOCATION, and cancel does nothing.
 */
package com.cyriren.driver.ui.home

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

// ktlint-disable import-ordering

internal class HomeActivityGetLocationPermissionRequest(target: HomeActivity) : PermissionRequest {
    private val weakTarget: WeakReference<HomeActivity> = WeakReference(target)

    override fun proceed() {
        // If the activity has already been collected, the request is silently dropped.
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(
            target, PERMISSION_GETLOCATION,
            REQUEST_GETLOCATION
        )
    }

    override fun cancel() {

    }
}
