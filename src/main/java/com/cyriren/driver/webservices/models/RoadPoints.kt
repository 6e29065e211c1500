/*
 * Wraps the RoadItem entries under snappedPoints; the list defaults to an empty mutable list.
 */
package com.cyriren.driver.webservices.models

import java.util.ArrayList

data class RoadPoints(var snappedPoints: ArrayList<RoadItem> = arrayListOf())
