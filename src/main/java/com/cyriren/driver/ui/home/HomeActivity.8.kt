package com.cyriren.driver.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.material.navigation.NavigationView
import com.cyriren.driver.MainActivity
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.confirmService.ConfirmScheduleFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.driver.utils.PermissionUtils
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.location.LocationUpdatesHelper
import com.cyriren.driver.webservices.PolylineModel
import com.cyriren.driver.webservices.models.RoadItem
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.Constants
import com.cyriren.utilities.Logger
import com.cyriren.utilities.MapUtils
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PREF_CURRENT_LAT
import com.cyriren.utilities.constants.PREF_CURRENT_LNG
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import permissions.dispatcher.PermissionRequest
import kotlin.system.exitProcess

class HomeActivity : LocationUpdatesHelper(), LocationProvider.OnAddressListener, NavigationView.OnNavigationItemSelectedListener,
    OnMapReadyCallback, HomeContract.View,
    ServiceAllRequestFragment.OnRequestStatusChange, ConfirmScheduleFragment.OnConfirmRequest, ServiceRequestFragment.OnAcceptRequest {


    companion object {
        const val ENABLE_PROVIDER_REQ_CODE = 2

        /**
         * Shared through the companion object, so the value outlives this activity instance.
         */
        public var currentLatLng: LatLng? = null
        private var isServiceGoing = false
        private var travelDistance = 0.0
        private val CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084
        private var estimatedDistance: String? = null

    }

    private var dialogOverlayPermission: AlertDialog? = null
    private var sourceLatLong: LatLng? = null
    private var destLatLong: LatLng? = null
    private var carMarker: Marker? = null
    private var currentBearing = 0f

    private var destMarker: Marker? = null
    private var line: Polyline? = null
    private lateinit var mMap: GoogleMap
    private var order: OrderNew? = null
    private var pLat: Double = 0.0
    private var pLng: Double = 0.0
    private var pAddress = ""
    private lateinit var tvStartedAt: TextView
    var homePresenter = HomePresenter()
    var isFirstTime = true


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK && requestCode == ENABLE_PROVIDER_REQ_CODE ->
                getLastLocation()

            resultCode == Activity.RESULT_OK && requestCode == 1001 -> {
                // Resetting isFirstTime makes the next fix recentre the camera. Before any fix,
                // (0, 0) is sent.
                isFirstTime=true
                sendIdleDataToSocket(currentLatLng ?: LatLng(0.0, 0.0))
            }

            // This matches whatever the result code is. It relaunches MainActivity as a fresh task
            // and then kills the process, so nothing after this runs.
            requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                exitProcess(0)
            }

            resultCode == RESULT_OK && requestCode == Constants.PLACEAUTOCOMPLETE_REQUESTCODE && data != null -> {
                val place = Autocomplete.getPlaceFromIntent(data)
                val address = place.address ?: ""
                val lat = place.latLng
                // A place without coordinates is stored as 0.0, 0.0.
                pLat = lat?.latitude ?: 0.0
                pLng = lat?.longitude ?: 0.0
                pAddress = address
                tvStartedAt.text = address
            }
        }
    }

    fun getLocation() {
        requestLocationUpdates()
        checkAndShowOverlayPermissionDialog()
    }


    private fun checkAndShowOverlayPermissionDialog() {
        // If the dialog was never created, nothing is shown.
        if (!canDrawOverlays(this)) {
            dialogOverlayPermission?.show()
        } else {
            dialogOverlayPermission?.dismiss()
        }
    }

    fun showStorageRationale(request: PermissionRequest) {
        PermissionUtils.showRationalDialog(this, R.string.storage_permission_required, request)
    }

    fun onNeverAskAgainStorageRationale() {
        PermissionUtils.showAppSettingsDialog(this, R.string.storage_permission_required)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results to PermissionsDispatcher so the annotated permission callbacks run.
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun snappedPoints(response: List<RoadItem>?) {
        when {
            // Null or empty results are ignored, and only the first snapped point is used.
            response != null && response.isNotEmpty() -> {
                val latitude = response[0]?.location?.latitude
                val longitude = response[0]?.location?.longitude
                onLocationProvided(latitude, longitude)
            }
        }
    }

    private var estimatedTime = ""
    private var etaTime = ""
    private fun onLocationProvided(lat: Double?, lng: Double?) {
        val oldLocation =
            LatLng(currentLatLng?.latitude ?: 0.0, currentLatLng?.longitude ?: 0.0)
        currentLatLng = LatLng(lat ?: 0.0, lng ?: 0.0)

        currentBearing = MapUtils.bearingBetweenLocations(
            oldLocation, currentLatLng ?: LatLng(0.0, 0.0)
        )
        Logger.e("bearing", currentBearing)

        // Coordinates are kept as Float, which holds about 7 significant digits.
        SharedPrefs.with(this).save(PREF_CURRENT_LAT, (currentLatLng?.latitude ?: 0.0).toFloat())
        SharedPrefs.with(this).save(PREF_CURRENT_LNG, (currentLatLng?.longitude ?: 0.0).toFloat())
        if (isServiceGoing) {
            sourceLatLong = currentLatLng
            order?.run {
                // rideStops must be non-null here. Any stops switch drawing to the presenter's
                // waypoint route.
                if (this.rideStops!!.isNotEmpty()) {
                    homePresenter.drawPolyLineWithWayPoints(order, sourceLatLong, destLatLong)
                } else {
                    drawPolyLine()
                }
            }
            animateMarker()
            if (isCurrentLocation) {
                updateCameraWithBearing()
            }

        } else {
            if (carMarker == null) {
                carMarker = mMap.addMarker(
                    MarkerOptions()
                        .position(currentLatLng ?: LatLng(0.0, 0.0))
                        .anchor(0.5f, 0.5f).flat(true)
                        .rotation(currentBearing)
                )
                setMarkerIcon()
            } else {
                animateMarker()
                if (isCurrentLocation) {
                    updateCameraWithBearing()
                }

            }
            if (isFirstTime) {
                updateCameraWithBearing()
            }
            // While idle, every fix is sent to the socket and any leftover route line is cleared.
            sendIdleDataToSocket(currentLatLng ?: LatLng(0.0, 0.0))

            line?.remove()
        }
    }


    private fun updateCameraWithBearing() {


        // Building from the current position keeps its tilt; bearing, zoom 15 and target are
        // replaced.
        val cameraPosition = CameraPosition.builder(mMap.cameraPosition)
            .bearing(currentBearing)
            .zoom(15f)
            .target(currentLatLng ?: LatLng(0.0, 0.0))
            .build()

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

    }

    private val list = ArrayList<LatLng>()
    @Throws(JSONException::class)
    override fun polyLine(jsonRootObject: JSONObject) {


        // With no routes, this returns before the old line is removed, so the previous route stays
        // on the map.
        val routeArray = jsonRootObject.getJSONArray("routes")
        if (routeArray.length() == 0) {
            return
        }
        val routes = routeArray.getJSONObject(0)
        line?.remove()
        val overviewPolyLines = routes.getJSONObject("overview_polyline")
        val encodedString = overviewPolyLines.getString("points")

        // Only the first leg is read, so a route with several legs gets the first leg's distance
        // and time only.
        val legs = (routes.get("legs") as JSONArray).get(0) as JSONObject
        estimatedDistance = (legs.get("distance") as JSONObject).get("text") as String
        estimatedTime = (legs.get("duration") as JSONObject).get("text") as String


        travelDistance = ((routes.get("legs") as JSONArray).get(0) as JSONObject)["distance"]
            .run {
                val customObj = this as JSONObject
                // "value" is in metres, so 12345 becomes 12.345 km.
                customObj["value"] as Int / 1000.0
            }

        // eta
        run {
            val leg = (routes.get("legs") as JSONArray).get(0) as JSONObject

            val eta = (leg.get("duration") as JSONObject)["text"] as String
            etaTime = ""
            if (eta.isNotEmpty()) {
                // Only a two-word text such as "15 mins" yields a number ("15"). A longer text
                // such as "1 hour 5 mins" leaves etaTime empty.
                val index = eta.split(" ")
                if (index.size == 2) etaTime= index[0]
            }
        }
        sendBroadcast(
            Intent("updateETA").putExtra("time", estimatedTime).putExtra("distance", estimatedDistance)
        )
        line?.remove()
        list.clear()
        list.addAll(decodePoly(encodedString))
        if (carMarker == null) {
            carMarker = mMap.addMarker(
                MarkerOptions().position(currentLatLng ?: LatLng(0.0, 0.0)).anchor(0.5f, 0.5f)
                    .rotation(
                        currentBearing
                    ).flat(true)
            )

            setMarkerIcon()
        }
        line = mMap.addPolyline(
            PolylineOptions().addAll(list).width(6f).color(
                ContextCompat.getColor(this, R.color.colorRed647)
            ).geodesic(true))
        // A driver-marker update needs at least two decoded points. RoadPickupSkipQR bookings use
        // the route's end point; all others use its start point.
        if (list.size >= 2) {
            val polylineModel = PolylineModel(encodedString, estimatedDistance, (legs.get("distance") as JSONObject).getInt("value"), estimatedTime, (legs.get("duration") as JSONObject).getInt("value"))
            if (order?.booking_type == "RoadPickupSkipQR") {
                updateMarkerOfDriver(list.last(), polylineModel, travelDistance)
            } else {
                updateMarkerOfDriver(list[0], polylineModel, travelDistance)
            }
        }

        val uiSetting = mMap.uiSettings
        uiSetting.isZoomGesturesEnabled = true
    }



    // Decodes an encoded route polyline into its list of coordinates.
    private fun decodePoly(encoded: String): ArrayList<LatLng> {
        val poly = ArrayList<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0f
        // Each pass reads one latitude and one longitude delta, so each pass adds exactly one
        // point.
        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                // Each value is stored as 5-bit groups, one per character offset by 63; a group of
                // 0x20 or more means another group follows. Example: "_p~iF" gives 0, 17, 31, 10,
                // 7, which sum to 7700000 once shifted into place. A string that ends inside a
                // value throws an index error.
                b = encoded[index++].code - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            // The low bit carries the sign: if it is set, the rest is inverted to a negative
            // number. So 7700000 becomes 3850000, which is 38.5 after the 1e5 scaling below.
            val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            // Points after the first are deltas from the previous point, so the running sums must
            // never be reset inside the loop.
            lat += dlat
            shift = 0
            result = 0
            do {
                b = encoded[index++].code - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lng += dlng.toFloat()
            val latLng = LatLng(lat.toDouble() / 1e5, lng.toDouble() / 1e5)
            poly.add(latLng)
        }
        return poly
    }

    private fun showCurrentMarker(showMarker: Boolean) {
        if (!isServiceGoing) {
            destMarker?.remove()
            line?.remove()
        }
        if (carMarker == null) {
            carMarker = mMap.addMarker(MarkerOptions().anchor(0.5f, 0.5f).position(currentLatLng ?: LatLng(0.0, 0.0)).flat(true).rotation(currentBearing))
            setMarkerIcon()
        }
        updateCameraWithBearing()
    }

    private var isCurrentLocation = true
    private fun moveCameraToUserLocation(animate: Boolean) {
        // Does nothing until the car marker exists.
        if (carMarker != null) {
            val cameraPosition = CameraPosition.Builder()
            cameraPosition.zoom(15f)
            cameraPosition.target(currentLatLng ?: LatLng(0.0, 0.0))
            val cameraPositionObj = cameraPosition.build()
            val update = CameraUpdateFactory.newCameraPosition(cameraPositionObj)
            if (animate) {
                mMap.animateCamera(update)
            } else {
                mMap.moveCamera(update)
            }
        }
    }

}
