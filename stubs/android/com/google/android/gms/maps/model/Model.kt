// Stand-in for the Google Maps SDK's model classes (positions, camera, markers, polylines, icons, style,
// tile overlays): plain values that the map stand-in keeps.
package com.google.android.gms.maps.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

/** A position in degrees: latitude clamped to [-90, 90], longitude wrapped into [-180, 180). */
class LatLng(latitude: Double, longitude: Double) {
    @JvmField
    val latitude = latitude.coerceIn(-90.0, 90.0)

    @JvmField
    val longitude = if (longitude >= -180 && longitude < 180) longitude else ((longitude - 180) % 360 + 360) % 360 - 180

    override fun equals(other: Any?) = other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode() = latitude.hashCode() * 31 + longitude.hashCode()

    override fun toString() = "lat/lng: ($latitude,$longitude)"
}

class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Float,
    @JvmField val tilt: Float,
    @JvmField val bearing: Float
) {
    class Builder() {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0f
        private var tilt = 0f
        private var bearing = 0f

        constructor(position: CameraPosition) : this() {
            target = position.target
            zoom = position.zoom
            tilt = position.tilt
            bearing = position.bearing
        }

        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Float) = apply { this.zoom = zoom }
        fun bearing(bearing: Float) = apply { this.bearing = bearing }
        /**
         * This builder has no tilt setter, unlike the library's, so a built position keeps the
         * copied tilt, or 0.
         */
        fun build() = CameraPosition(target, zoom, tilt, bearing)
    }

    companion object {
        @JvmStatic
        fun builder(position: CameraPosition) = Builder(position)
    }
}

class BitmapDescriptor internal constructor(val resourceId: Int, val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId, null)

    @JvmStatic
    fun fromBitmap(image: Bitmap?) = BitmapDescriptor(0, image)
}

class MarkerOptions {
    internal var position = LatLng(0.0, 0.0)
    internal var anchorU = 0.5f
    internal var anchorV = 1f
    internal var flat = false
    internal var rotation = 0f

    fun position(position: LatLng) = apply { this.position = position }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
    fun flat(flat: Boolean) = apply { this.flat = flat }
    fun rotation(rotation: Float) = apply { this.rotation = rotation }
}

class Marker internal constructor(options: MarkerOptions, private val owner: MutableList<Marker>) {
    var position = options.position
    var rotation = options.rotation
    var isVisible = true
    val isFlat = options.flat
    var anchorU = options.anchorU
        private set
    var anchorV = options.anchorV
        private set
    private var iconValue: BitmapDescriptor? = null
    val icon: BitmapDescriptor? get() = iconValue

    fun setIcon(icon: BitmapDescriptor?) {
        iconValue = icon
    }

    fun setAnchor(u: Float, v: Float) {
        anchorU = u
        anchorV = v
    }

    fun remove() {
        owner.remove(this)
    }
}

class PolylineOptions {
    internal val points = ArrayList<LatLng>()
    internal var width = 10f
    internal var color = Color.BLACK
    internal var geodesic = false

    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }
    fun width(width: Float) = apply { this.width = width }
    fun color(color: Int) = apply { this.color = color }
    fun geodesic(geodesic: Boolean) = apply { this.geodesic = geodesic }
}

class Polyline internal constructor(options: PolylineOptions, private val owner: MutableList<Polyline>) {
    /**
     * Copied once and fixed. The library's polyline can also change its points and width later
     * through setPoints and setWidth.
     */
    val points: List<LatLng> = ArrayList(options.points)
    val width = options.width
    var color = options.color
    val isGeodesic = options.geodesic

    fun remove() {
        owner.remove(this)
    }
}

class MapStyleOptions(val json: String) {
    companion object {
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int) =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}

/** An image tile of a tile overlay (PNG bytes); what a TileProvider answers. */
class Tile(@JvmField val width: Int, @JvmField val height: Int, @JvmField val data: ByteArray?)

interface TileProvider {
    fun getTile(x: Int, y: Int, zoom: Int): Tile?

    companion object {
        @JvmField
        val NO_TILE = Tile(-1, -1, null)
    }
}

class TileOverlayOptions {
    internal var tileProvider: TileProvider? = null

    fun tileProvider(provider: TileProvider) = apply { tileProvider = provider }
}

class TileOverlay internal constructor(options: TileOverlayOptions, private val owner: MutableList<TileOverlay>) {
    val tileProvider = options.tileProvider

    fun remove() {
        owner.remove(this)
    }
}
