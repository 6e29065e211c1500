package com.cyriren.utilities

import android.content.Context
import com.cyriren.driver.R
import com.cyriren.driver.webservices.RestClient
import com.google.android.gms.maps.model.LatLng
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object MapUtils {

    private const val EARTH_RADIUS_KM = 6371.0
    /** The static-map web service, at the server's address like the other map services. */
    private val STATIC_MAP_URL get() = RestClient.mapsUrl() + "staticmap?size=600x300&scale=2"

    /** Great-circle distance in km. */
    fun getLocationDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
        return EARTH_RADIUS_KM * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    /** Great-circle distance in km. */
    fun getDistanceBetweenTwoPoints(from: LatLng, to: LatLng): Double =
        getLocationDistance(from.latitude, from.longitude, to.latitude, to.longitude)

    /** Initial bearing from [from] to [to] in degrees clockwise from north, 0 to 360. */
    fun bearingBetweenLocations(from: LatLng, to: LatLng): Float {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val y = sin(dLng) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)
        return ((Math.toDegrees(atan2(y, x)) + 360) % 360).toFloat()
    }

    /** URL of a map image centred on a marker at the point. */
    fun getStaticMapWithMarker(context: Context, lat: Double, lng: Double): String =
        "$STATIC_MAP_URL&zoom=15&markers=$lat,$lng&key=${context.getString(R.string.google_maps_key)}"

    /** URL of a map image with markers at both points and a line between them. */
    fun setStaticPolyLineOnMap(context: Context, lat1: Double, lng1: Double, lat2: Double, lng2: Double): String =
        "$STATIC_MAP_URL&markers=label:A|$lat1,$lng1&markers=label:B|$lat2,$lng2" +
                "&path=color:0x000000ff|weight:4|$lat1,$lng1|$lat2,$lng2" +
                "&key=${context.getString(R.string.google_maps_key)}"
}
