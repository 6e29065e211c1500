package com.cyriren.driver.ui.home

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.confirmService.ConfirmScheduleFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.location.LocationUpdatesHelper
import com.cyriren.driver.webservices.PolylineModel
import com.cyriren.utilities.AppSocket
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.Logger
import com.cyriren.utilities.MapUtils
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.ACCESS_TOKEN_KEY
import com.cyriren.utilities.constants.PREFS_LANGUAGE_ID
import com.cyriren.utilities.webservices.models.AppDetail
import java.util.TimeZone
import org.json.JSONObject
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class HomeActivity : LocationUpdatesHelper(), LocationProvider.OnAddressListener, NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, HomeContract.View, ServiceAllRequestFragment.OnRequestStatusChange, ConfirmScheduleFragment.OnConfirmRequest,
        ServiceRequestFragment.OnAcceptRequest {

    /**
     * Companion values are shared by every HomeActivity instance and survive recreation of the
     * activity.
     */
    companion object {
        private var isServiceGoing: Boolean = false
        private var currentLatLng: LatLng? = null
    }

    private lateinit var mMap: GoogleMap
    var homePresenter = HomePresenter()
    var profile: AppDetail? = null
    private var lastKnownLocation: Location? = null
    private var isCurrentLocation: Boolean = true
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var mLocationRequest: LocationRequest
    private lateinit var locationCallBack: LocationCallback
    private var currentZoomLevel: Float = 15f
    private var carMarker: Marker? = null
    private var currentBearing:Float = 0f

    @SuppressLint("SetJavaScriptEnabled")
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.uiSettings?.isTiltGesturesEnabled = false
        mMap.uiSettings?.isCompassEnabled = false
        mMap.uiSettings?.isMyLocationButtonEnabled = true
        mMap.clear()
        setHeaderView()
        checkStatus()
        setSupportServices()
        setListeners()
        setSpanOnSupportHeader()
        // Location updates are requested only when the profile reports online status "1".
        if (profile?.getOnline_status() == "1") {
            findViewById<ImageView>(R.id.ivOnlineOffline).setImageResource(R.drawable.ic_full_online)
            getLocationWithPermissionCheck()
        } else {
            findViewById<ImageView>(R.id.ivOnlineOffline).setImageResource(R.drawable.ic_full_offline)
        }

        if (profile?.getDirectional_hire() == "1") {
            findViewById<ImageView>(R.id.tv_dir_hire).setImageResource(R.drawable.ic_direction_hire_on)
        } else {
            findViewById<ImageView>(R.id.tv_dir_hire).setImageResource(R.drawable.ic_direction_hire_off)
        }

        // Without a connection, the ongoing order is not fetched and a network error is shown on
        // the support view.
        if (CheckNetworkConnection.isOnline(this))
        homePresenter.onGoingOrderApi()
            else
                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))

        mMap.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                // Fires after every pan or zoom. With no current position yet, the camera target
                // is measured against 0,0. The FAB state only changes when the target is within 1
                // unit of MapUtils distance from currentLatLng.
                if (MapUtils.getDistanceBetweenTwoPoints(LatLng(mMap.cameraPosition?.target?.latitude ?: 0.0, mMap.cameraPosition?.target?.longitude ?: 0.0),
                                LatLng(currentLatLng?.latitude ?: 0.0, currentLatLng?.longitude ?: 0.0)) < 1) {
                    if (isCurrentLocation) {
                        findViewById<FloatingActionButton>(R.id.fabCurrentLocation).visibility = View.GONE
                        findViewById<FloatingActionButton>(R.id.fabCurrentLocation).setImageResource(R.drawable.ic_my_location_blue_24dp)
                    } else {
                        findViewById<FloatingActionButton>(R.id.fabCurrentLocation).visibility = View.VISIBLE
                        findViewById<FloatingActionButton>(R.id.fabCurrentLocation).setImageResource(R.drawable.ic_my_location_black_24dp)
                    }
                }
                // Rescaling is skipped until a car marker exists.
                if (carMarker != null)
                    // currentZoomLevel is stored only when it differs, so idle events at the same
                    // zoom do not rebuild the icon.
                    if (currentZoomLevel != mMap.cameraPosition?.zoom) {
                        currentZoomLevel = mMap.cameraPosition?.zoom ?: 15f
                        // At zoom 18 the marker uses the plain resource. Every other zoom scales
                        // the bitmap by zoom/18. For example, zoom 15 gives 0.833, so 60x90
                        // becomes 50x75.
                        if (currentZoomLevel == 18f) {
                            setMarkerIcon()
                        } else {
                            scaleDownMarker(currentZoomLevel / 18f)
                        }
                    }
            }
        })

        mMap.setOnCameraMoveStartedListener {
            // Only user gestures clear isCurrentLocation. Programmatic camera moves leave it set,
            // so the FAB stays hidden after recentering.
            if (it == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                isCurrentLocation = false
                findViewById<FloatingActionButton>(R.id.fabCurrentLocation).visibility = View.VISIBLE
                findViewById<FloatingActionButton>(R.id.fabCurrentLocation)?.setImageResource(R.drawable.ic_my_location_black_24dp)
            }
        }

        mMap.setOnCameraMoveListener { }

    }

    /**
     * Method use to scale down marker when zoom level change
     **/
    private fun scaleDownMarker(scale: Float) {
        var b: Bitmap? = getIconBitmap()
        // Bitmap.createScaledBitmap rejects a width or height of 0. Below a scale of 1/60 (about
        // zoom 0.3) the width truncates to 0, so the icon is left as it was.
        val iconwidth = (60 * scale).toInt()
        if (iconwidth > 0) {
            val iconheight = (90 * scale).toInt()
            if (iconheight > 0) {
                if (b != null) b = Bitmap.createScaledBitmap(b, iconwidth, iconheight, false)
                carMarker?.isVisible = true
                carMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(b))
            }
        }
    }

    /**
     * Method use to set icon of marker according to service
     **/
    private fun getIconBitmap(): Bitmap? {
        // Keep these category ids in step with setMarkerIcon, so zoom 18 and scaled zooms show the
        // same vehicle. Category 7 and unknown ids share the cab icon.
        val bitmap: Bitmap? = when (profile?.getCategory_id()) {
            1 -> BitmapFactory.decodeResource(resources, R.drawable.ic_mini_truck_m_gas)
            2 -> BitmapFactory.decodeResource(resources, R.drawable.ic_mini_truck_water_m)
            3 -> BitmapFactory.decodeResource(resources, R.drawable.ic_truck_water_tank_m)
            4 -> BitmapFactory.decodeResource(resources, R.drawable.ic_truck_m_freights)
            7 -> BitmapFactory.decodeResource(resources, R.drawable.ic_car_cab)
            10 -> BitmapFactory.decodeResource(resources, R.drawable.ambu_marker)
            else -> BitmapFactory.decodeResource(resources, R.drawable.ic_car_cab)
        }
        return bitmap

    }

    /**
     * Method use to location request for current location provider
     **/

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Create the location request to start receiving updates
        mLocationRequest = LocationRequest()
        // Updates arrive at most every 10 seconds, and only after the device has moved at least 30
        // metres.
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = 10000
        mLocationRequest.fastestInterval = 10000
        mLocationRequest.smallestDisplacement = 30f
        val builder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest)
        builder.setAlwaysShow(true)
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build()).addOnCompleteListener(object : OnCompleteListener<LocationSettingsResponse> {
            override fun onComplete(task: Task<LocationSettingsResponse>) {
                try {
                    // This throws ApiException when device settings do not meet the request.
                    // Updates start only when it returns.
                    task.getResult(ApiException::class.java)
                    getLastLocation()
                } catch (exception: ApiException) {
                    when (exception.statusCode) {
                        // Other status codes are dropped, and location updates are not started.
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                            try {
                                // Cast to a resolvable exception.
                                val resolvable: ResolvableApiException = exception as ResolvableApiException
                                // Show the dialog by calling startResolutionForResult().
                                resolvable.startResolutionForResult(this@HomeActivity,
                                        2)
                            } catch (e: ClassCastException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Method use for periodic callback of current location
     **/


    private fun locationCallBackPeriodic() {
        locationCallBack = object : LocationCallback() {

            override fun onLocationResult(result: LocationResult?) {
                Logger.e("location_service", result.toString())
                val location = result?.lastLocation
                onLocationReceived(location)
            }
        }
    }

    override fun onLocationReceived(location: Location?) {
        lastKnownLocation = location
        // While a service is in progress, the position goes through getRoadPoints with the maps
        // key. Otherwise it goes straight to onLocationProvided.
        if (isServiceGoing) {
            var mapsKey = getString(R.string.google_maps_key)
            // A null location is sent as 0,0.
            homePresenter.getRoadPoints(location?.latitude
                    ?: 0.0, location?.longitude ?: 0.0, mapsKey)
        }else{
            onLocationProvided(location?.latitude, location?.longitude)

        }
        Logger.e("location_service","updated")

    }

    private fun sendDataToSocket(latLng: LatLng, polylineModel: PolylineModel?,travelDistance: Double) {
        try {

            android.util.Log.e("DCURRENT_ORDER_SOCKET ==================", "commming")
            val json = JSONObject()
            json.put("type", "DCurrentOrders")
            json.put("access_token", ACCESS_TOKEN)
            json.put("latitude", currentLatLng?.latitude)
            json.put("longitude", currentLatLng?.longitude)
            json.put("polyline", JSONObject(Gson().toJson(polylineModel)))
            json.put("order_distance", travelDistance)
            // The bearing can be NaN, and 0 is sent instead.
            if (currentBearing.isNaN())
            json.put("bearing", 0f)
            else
                json.put("bearing", currentBearing)

            // The acknowledgement is ignored.
            AppSocket.get()?.emit("CommonEvent", json) { args -> }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendIdleDataToSocket(latLng: LatLng) {
        try {
            val json = JSONObject()
            json.put("type", "UpdateData")
            json.put("access_token", SharedPrefs.with(this@HomeActivity).getString(ACCESS_TOKEN_KEY, ""))
            json.put("latitude", latLng.latitude)
            json.put("longitude", latLng.longitude)
            // 90 is the fallback bearing when there is no car marker or the bearing is NaN.
            if (carMarker != null && !currentBearing.isNaN())
            json.put("bearing", currentBearing)
            else
            json.put("bearing", 90f)
            // The language id is sent as a string and defaults to 1.
            json.put("language_id", SharedPrefs.get().getInt(PREFS_LANGUAGE_ID, 1).toString())
            val timezone = TimeZone.getDefault()
            json.put("timezone", timezone.id)
            val instanceIdResult = FirebaseInstanceId.getInstance().instanceId
            // The update is emitted only once the Firebase instance id resolves. If that fetch
            // fails, nothing is sent.
            instanceIdResult.addOnSuccessListener { instanceIdResult ->
                json.put("notification_token", instanceIdResult?.token)
                json.put("module", "1")

                AppSocket.get()?.emit("update", json) { args -> }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * At zoom 18 the unscaled resource is used. The ids here must match getIconBitmap, and 7
     * reaches the cab default.
     */
    private fun setMarkerIcon() {
        var drawable: Int = R.drawable.ic_car_cab
        when (profile?.getCategory_id()) {
            1 -> drawable = R.drawable.ic_mini_truck_m_gas
            3 -> drawable = R.drawable.ic_truck_water_tank_m
            2 -> drawable = R.drawable.ic_mini_truck_water_m
            4 -> drawable = R.drawable.ic_truck_m_freights
            10 -> drawable = R.drawable.ambu_marker
        }
        carMarker?.setIcon(BitmapDescriptorFactory.fromResource(drawable))
    }

    /**
     * Method use to fetch current location of device
     **/
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        // mLocationRequest and locationCallBack are lateinit. locationCallBackPeriodic and
        // startLocationUpdates must both run before this call. Callbacks are delivered on the
        // looper of the calling thread.
        fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallBack,
                Looper.myLooper());
    }
}
