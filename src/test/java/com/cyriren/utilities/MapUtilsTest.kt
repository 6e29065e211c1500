/*
 * Checks MapUtils distances in kilometres and bearings in degrees on points with known answers.
 */
package com.cyriren.utilities

import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test

class MapUtilsTest {

    @Test
    fun distanceInKm() {
        // One degree of longitude on the equator is about 111.19 km.
        assertEquals(111.19, MapUtils.getLocationDistance(0.0, 0.0, 0.0, 1.0), 0.01)
        // Dubai to Abu Dhabi
        assertEquals(
            122.9,
            MapUtils.getDistanceBetweenTwoPoints(LatLng(25.2048, 55.2708), LatLng(24.4539, 54.3773)),
            0.1
        )
    }

    @Test
    fun bearingClockwiseFromNorth() {
        val origin = LatLng(0.0, 0.0)
        assertEquals(0f, MapUtils.bearingBetweenLocations(origin, LatLng(1.0, 0.0)), 0.01f)
        assertEquals(90f, MapUtils.bearingBetweenLocations(origin, LatLng(0.0, 1.0)), 0.01f)
        // Due west must come back as 270, not −90, so bearings lie in 0 to 360.
        assertEquals(270f, MapUtils.bearingBetweenLocations(origin, LatLng(0.0, -1.0)), 0.01f)
    }
}
