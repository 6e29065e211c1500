/*
 * A camera move listener that does nothing on each camera movement.
 */
package com.cyriren.driver.ui.home

import com.google.android.gms.maps.GoogleMap

internal object OnMapReadyCameraMoveListener: GoogleMap.OnCameraMoveListener {
    override fun onCameraMove() {

    }
}
