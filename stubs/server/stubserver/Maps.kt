package stubserver

import com.cyriren.utilities.MapUtils
import kotlin.math.roundToInt

/**
 * Stands in for two of the Google web services the app calls over HTTP: Directions (maps/api/directions/json)
 * and Roads snap-to-roads (roads/v1/snapToRoads), answered in their JSON shapes. A route runs from
 * point to point along a street grid (first north-south, then east-west) at 40 km/h.
 */
object Maps {

    private const val SPEED_KMH = 40.0

    fun km(a: DoubleArray, b: DoubleArray): Double = MapUtils.getLocationDistance(a[0], a[1], b[0], b[1])

    /** The road distance of a route through [points], in km. */
    fun routeKm(points: List<DoubleArray>): Double =
        points.zipWithNext { a, b -> leg(a, b).zipWithNext { p, q -> km(p, q) }.sum() }.sum()

    fun point(s: String?): DoubleArray? =
        s?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }?.toDoubleArray()

    private fun leg(a: DoubleArray, b: DoubleArray) = listOf(a, doubleArrayOf(b[0], a[1]), b)

    /** Legs end at the destination and at each waypoint; "via:" waypoints only shape the route. */
    fun directions(p: Map<String, String>): Any {
        val origin = point(p["origin"])
        val destination = point(p["destination"])
        val via = p["waypoints"]?.split("|")?.filter { it.isNotBlank() && !it.startsWith("optimize") }
            ?.map { (point(it.removePrefix("via:")) ?: return invalid()) to it.startsWith("via:") } ?: emptyList()
        if (origin == null || destination == null) return invalid()
        val stops = listOf(origin to false) + via + listOf(destination to false)
        val path = arrayListOf(origin)
        val legs = ArrayList<Any>()
        var from = 0
        for (i in 1 until stops.size) if (!stops[i].second) {
            val through = stops.subList(from, i + 1).map { it.first }
            val corners = through.zipWithNext { a, b -> leg(a, b).drop(1) }.flatten()
            val metres = (routeKm(through) * 1000).roundToInt()
            val seconds = (metres / (SPEED_KMH / 3.6)).roundToInt()
            path.addAll(corners)
            legs += linkedMapOf(
                "distance" to mapOf("text" to distanceText(metres), "value" to metres),
                "duration" to mapOf("text" to durationText(seconds), "value" to seconds),
                "start_location" to latLng(stops[from].first), "end_location" to latLng(stops[i].first), "steps" to emptyList<Any>()
            )
            from = i
        }
        val route = mapOf("summary" to "", "legs" to legs, "overview_polyline" to mapOf("points" to encode(path)))
        return mapOf("status" to "OK", "routes" to listOf(route))
    }

    fun snapToRoads(p: Map<String, String>): Any {
        val points = p["path"]?.split("|")?.map { point(it) } ?: emptyList()
        return mapOf("snappedPoints" to points.mapIndexedNotNull { i, q ->
            q?.let { mapOf("location" to mapOf("latitude" to it[0], "longitude" to it[1]), "originalIndex" to i, "placeId" to "p${it[0]},${it[1]}") }
        })
    }

    private fun invalid() = mapOf("status" to "INVALID_REQUEST", "routes" to emptyList<Any>())

    private fun latLng(a: DoubleArray) = mapOf("lat" to a[0], "lng" to a[1])

    private fun distanceText(m: Int) = if (m < 1000) "$m m" else String.format(java.util.Locale.US, "%.1f km", m / 1000.0)

    private fun durationText(s: Int): String {
        val min = maxOf(1, (s / 60.0).roundToInt())
        fun unit(n: Int, w: String) = "$n $w" + if (n == 1) "" else "s"
        return if (min < 60) unit(min, "min") else unit(min / 60, "hour") + if (min % 60 > 0) " " + unit(min % 60, "min") else ""
    }

    /** The encoded polyline format: each coordinate's change in 1e-5 degrees, in 5-bit chunks. */
    fun encode(points: List<DoubleArray>): String {
        val out = StringBuilder()
        var last = longArrayOf(0, 0)
        for (p in points) {
            val now = longArrayOf(Math.round(p[0] * 1e5), Math.round(p[1] * 1e5))
            for (i in 0..1) {
                val d = now[i] - last[i]
                var v = if (d < 0) (d shl 1).inv() else d shl 1
                while (v >= 0x20) {
                    out.append(((0x20L or (v and 0x1f)) + 63).toInt().toChar())
                    v = v shr 5
                }
                out.append((v + 63).toInt().toChar())
            }
            last = now
        }
        return out.toString()
    }
}
