/*
 * Wraps a deferred location permission request, so that a rationale can later go on to the system
 * dialog or drop it.
 */
package com.cyriren.driver.ui.home.sidemenu.heatmap

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class HeatMapActivityGetLocationPermissionRequest(target: HeatMapActivity) : PermissionRequest {
  /**
   * Held weakly so a pending request does not keep a finished activity alive; proceed does nothing
   * once the activity is gone.
   */
  private val weakTarget: WeakReference<HeatMapActivity> = WeakReference(target)

  override fun proceed() {
    val target = weakTarget.get() ?: return
    ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATION, REQUEST_GETLOCATION)
  }
  override fun cancel() {
  }
}
