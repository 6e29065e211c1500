// Stand-in for the Google Maps SDK's SupportMapFragment (a map renderer): a plain view that pans the camera
// when dragged, and a GoogleMap that keeps what the code puts on it.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

open class SupportMapFragment : Fragment() {
    private val map = GoogleMap { view }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MapSurface(inflater.context, map)

    /** Hands the map to the callback on the main thread, as soon as the current work there is done. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    private class MapSurface(context: Context, private val map: GoogleMap) : View(context) {
        private var lastX = 0f
        private var lastY = 0f

        init {
            setBackgroundColor(Color.rgb(229, 227, 223))
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_MOVE) map.panBy(lastX - event.x, lastY - event.y)
            lastX = event.x
            lastY = event.y
            return true
        }
    }
}
