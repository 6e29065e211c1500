// Stand-in for the Google Maps SDK's GoogleMap (a map renderer): it keeps markers, polylines, tile overlays,
// map type, style and camera as the code sets them, and reports camera moves to the listeners.
package com.google.android.gms.maps

import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import org.json.JSONArray
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sinh

class GoogleMap internal constructor(private val view: () -> View?) {
    val markers = ArrayList<Marker>()
    val polylines = ArrayList<Polyline>()
    val tileOverlays = ArrayList<TileOverlay>()
    val uiSettings = UiSettings()
    var mapType = MAP_TYPE_NORMAL
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
        private set
    private var style: MapStyleOptions? = null
    val mapStyle: MapStyleOptions? get() = style
    private var idleListener: OnCameraIdleListener? = null
    private var moveListener: OnCameraMoveListener? = null
    private var moveStartedListener: OnCameraMoveStartedListener? = null

    val projection: Projection get() = Projection(cameraPosition, view()?.width ?: 0, view()?.height ?: 0)

    fun addMarker(options: MarkerOptions): Marker = Marker(options, markers).also { markers.add(it) }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(options, polylines).also { polylines.add(it) }

    fun addTileOverlay(options: TileOverlayOptions): TileOverlay =
        TileOverlay(options, tileOverlays).also { tileOverlays.add(it) }

    fun clear() {
        markers.clear()
        polylines.clear()
        tileOverlays.clear()
    }

    /** Keeps the style when its JSON is a valid style array; answers whether it was taken. */
    fun setMapStyle(options: MapStyleOptions?): Boolean {
        val valid = options == null || runCatching { JSONArray(options.json) }.isSuccess
        if (valid) style = options
        return valid
    }

    /**
     * Empty: the real map shifts its centre and controls by the padding, but here the projection
     * and camera ignore it.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {}

    fun moveCamera(update: CameraUpdate) = moveTo(update.position, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)

    /**
     * Jumps at once, like moveCamera. The real map animates over time and calls onCameraMove
     * repeatedly.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    internal fun panBy(dx: Float, dy: Float) {
        val p = projection
        val target = p.fromScreenLocation(Point(p.width / 2 + dx.roundToInt(), p.height / 2 + dy.roundToInt()))!!
        moveTo(CameraPosition.builder(cameraPosition).target(target).build(), OnCameraMoveStartedListener.REASON_GESTURE)
    }

    private fun moveTo(position: CameraPosition, reason: Int) {
        // Stored as given, whereas the real map clamps zoom to its minimum and maximum levels.
        cameraPosition = position
        Handler(Looper.getMainLooper()).post {
            moveStartedListener?.onCameraMoveStarted(reason)
            moveListener?.onCameraMove()
            idleListener?.onCameraIdle()
        }
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        idleListener = listener
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        moveListener = listener
    }

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
        moveStartedListener = listener
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            const val REASON_GESTURE = 1
            const val REASON_DEVELOPER_ANIMATION = 3
        }
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_HYBRID = 4
    }
}

class UiSettings internal constructor() {
    var isTiltGesturesEnabled = true
    var isCompassEnabled = true
    var isMyLocationButtonEnabled = true
    var isZoomGesturesEnabled = true
}

class CameraUpdate internal constructor(internal val position: CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(position: CameraPosition) = CameraUpdate(position)
}

/** Web Mercator between positions and view pixels, centred on the camera target (256 px world at zoom 0). */
class Projection internal constructor(private val camera: CameraPosition, internal val width: Int, internal val height: Int) {
    /**
     * Tilt and bearing are ignored, unlike the real projection, which turns and tilts with the
     * camera.
     */
    private val world = 256.0 * 2.0.pow(camera.zoom.toDouble())

    private fun x(lng: Double) = worldX(lng, world)

    private fun y(lat: Double) = worldY(lat, world)

    fun toScreenLocation(location: LatLng) = Point(
        (x(location.longitude) - x(camera.target.longitude) + width / 2.0).roundToInt(),
        (y(location.latitude) - y(camera.target.latitude) + height / 2.0).roundToInt()
    )

    fun fromScreenLocation(point: Point?): LatLng? {
        point ?: return null
        val wx = point.x - width / 2.0 + x(camera.target.longitude)
        val wy = point.y - height / 2.0 + y(camera.target.latitude)
        return LatLng(Math.toDegrees(atan(sinh(PI * (1 - 2 * wy / world)))), wx / world * 360 - 180)
    }
}

/** Web Mercator: the pixel column of a longitude and the pixel row of a latitude in a world [world] px wide. */
internal fun worldX(lng: Double, world: Double) = (lng + 180) / 360 * world

internal fun worldY(lat: Double, world: Double): Double {
    val s = sin(Math.toRadians(lat.coerceIn(-85.0511, 85.0511)))
    return (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * world
}
