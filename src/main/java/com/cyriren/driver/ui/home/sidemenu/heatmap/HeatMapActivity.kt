/*
 * Shows a map screen that draws a heat layer from pickup coordinates supplied by the presenter,
 * and follows the device's location. In onPostCreate the activity attaches to the presenter, asks
 * for the map asynchronously, runs the location permission check and requests the data. The data
 * can come back before or after the map is ready, and onApiSuccess waits for the map when it needs
 * to. Location fixes update the current position and bearing and are saved to preferences. The
 * camera centres on that position when data arrives.
 */
package com.cyriren.driver.ui.home.sidemenu.heatmap

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.maps.android.heatmaps.Gradient
import com.google.maps.android.heatmaps.HeatmapTileProvider
import com.google.maps.android.heatmaps.WeightedLatLng
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.sidemenu.heatmap.response.HeatMapResponse
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.location.LocationUpdatesHelper
import com.cyriren.driver.utils.signOut
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.Logger
import com.cyriren.utilities.MapUtils
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.PREF_CURRENT_LAT
import com.cyriren.utilities.constants.PREF_CURRENT_LNG
import permissions.dispatcher.PermissionRequest

/**
 * These top-level properties exist once per process, so every instance of the activity shares them
 * and a new instance sees the last values left behind. The lateinit ones throw if read before they
 * are first assigned.
 */
private lateinit var gradient: Gradient
private lateinit var mProvider: HeatmapTileProvider
private lateinit var mOverlay: TileOverlay
private lateinit var fusedLocationClient: FusedLocationProviderClient
private lateinit var locationCallBack: LocationCallback
private lateinit var mapFragment: SupportMapFragment
private var mLocationRequest: LocationRequest? = null

/**
 * Both lists are cleared and refilled together on every data response, one entry per response
 * item; only points is passed to the tile provider.
 */
private var weightedPoints: ArrayList<WeightedLatLng> = ArrayList()
private var points: ArrayList<LatLng> = ArrayList()

/**
 * Seeded from the last known location in onCreate and replaced by each later fix; wherever it is
 * read, a null value falls back to latitude and longitude 0.0.
 */
private var currentLatLng: LatLng? = null
private var lastKnownLocation: Location? = null
private var currentZoomLevel = 15f
private var currentBearing: Float = 0f

// Gradient colors
var colors = intArrayOf(
    Color.rgb(102, 225, 0), // green
    Color.rgb(255, 0, 0)    // red
)
/**
 * Paired by index with colors, so both arrays must keep the same length, with values in ascending
 * order: intensities shade from green at 0.1 up to red at 1.0.
 */
var startPoints = floatArrayOf(
    0.1f, 1.0f
)

class HeatMapActivity : LocationUpdatesHelper(), OnMapReadyCallback, HeatMapContract.View {
    // Each screen has its own map, presenter and dialog; the presenter lets go of it at destroy.
    private lateinit var mMap: GoogleMap
    private val presenter = HeatMapPresenter()
    // Null until onPostCreate, so a showLoader call before then does nothing because of the safe
    // call.
    private var dialogIndeterminate: DialogIndeterminate? = null

    // Even a null location moves currentLatLng, to 0.0, 0.0, because onLocationProvided replaces
    // missing coordinates with zero.
    override fun onLocationReceived(location: Location?) {
        lastKnownLocation = location
        onLocationProvided(location?.latitude, location?.longitude)
    }

    // The permission dispatcher calls this once every location permission is granted, either at
    // the check or in the result.
    fun getLocation() {
        requestLocationUpdates()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This resolves to the two-argument extension in the dispatcher file, not back to this
        // method, so the location request code is handled there after the framework's own
        // handling.
        onRequestPermissionsResult(requestCode, grantResults)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_heatmap)

        // Gives currentLatLng a starting value before live updates arrive, so the first camera
        // move and the first bearing have a real position to use.
        LocationProvider.CurrentLocationBuilder(this).build().getLastKnownLocation(OnSuccessListener<Location> {
            lastKnownLocation = it
            currentLatLng = LatLng(it.latitude, it.longitude)
        })

        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Order matters here. The view is attached before the data request so the presenter has a
        // target, and the dialog exists before the loader can be shown. initLocationService
        // assigns mapFragment before onApiSuccess may need it to wait for the map.
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(this)
        initLocationService()
        getLocationWithPermissionCheck()
        presenter.getHeatMapLatLng()
    }


    // Creates the fused client and a callback that only logs, then requests the map; onMapReady
    // fires later on the main thread.
    private fun initLocationService() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        locationCallBackPeriodic()

        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }


    private fun locationCallBackPeriodic() {

        // Only availability changes are logged; location results go to the base class and are not
        // used here.
        locationCallBack = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
            }

            override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                super.onLocationAvailability(locationAvailability)
                Log.e("location_available", locationAvailability?.isLocationAvailable.toString())
            }
        }
    }


    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        //disabling tilt gesture
        mMap.uiSettings?.isTiltGesturesEnabled = false
        //disabling compass view
        mMap.uiSettings?.isCompassEnabled = false
        mMap.uiSettings?.isMyLocationButtonEnabled = true

        // Clearing removes anything drawn earlier on this map before the custom style is applied.
        mMap.clear()
        setMapStyle()
    }

    // Builds a provider from points with radius 40 and opacity 0.9 and adds it as a new tile
    // overlay; mOverlay is reassigned on each call.
    private fun addHeatMap() {
        // Create the gradient.
        gradient = Gradient(colors, startPoints)

        // Create the tile provider.
        mProvider = HeatmapTileProvider.Builder().data(points).opacity(0.9).radius(40)
            .build()

        // Add the tile overlay to the map.
        mOverlay = mMap.addTileOverlay(TileOverlayOptions().tileProvider(mProvider))

    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        showSWWerror(findViewById<AppCompatImageView>(R.id.ivBack))
    }


    override fun handleApiError(code: Int?, error: String?) {
        when(code){
            // Any other code shows the error text in a snackbar anchored to ivBack, and nothing is
            // shown if that view is not in the layout.
            StatusCode.UNAUTHORIZED -> signOut(this)
            else -> findViewById<AppCompatImageView>(R.id.ivBack)?.let { showSnack(it, error.toString()) }
        }
    }

    override fun onApiSuccess(response: ArrayList<HeatMapResponse>?) {
        // An answer that comes before the map is ready waits for it.
        if (!::mMap.isInitialized) return mapFragment.getMapAsync { onApiSuccess(response) }
        // The camera moves before the points are rebuilt, so it re-centres even when the response
        // is null or empty.
        updateCameraWithBearing()
        weightedPoints.clear()
        points.clear()
        response?.forEach {
            // Missing coordinates become 0.0; for example, pickupLatitude 12.5 with a null
            // longitude gives LatLng(12.5, 0.0).
            var latLng = LatLng(it.pickupLatitude ?: 0.0, it.pickupLongitude ?: 0.0)
            weightedPoints.add(WeightedLatLng(latLng, 0.8))
            points.add(latLng)
        }
        // A null or empty response adds no overlay, so the provider is never built from an empty
        // list.
        if(points.size > 0)
            addHeatMap()
    }


    /*Desc : Handling current location result here if location permission is enabled*/

    private fun onLocationProvided(lat: Double?, lng: Double?) {
        // Before any position is known the old point is 0.0, 0.0, so the first bearing is measured
        // from there.
        val oldLatLng = LatLng(currentLatLng?.latitude ?: 0.0, currentLatLng?.longitude ?: 0.0)
        currentLatLng = LatLng(lat ?: 0.0, lng ?: 0.0)

        currentBearing = MapUtils.bearingBetweenLocations(oldLatLng, currentLatLng ?: LatLng(0.0, 0.0))
        Logger.e("bearing", currentBearing)

        // store current location in sharedPref
        SharedPrefs.with(this).save(PREF_CURRENT_LAT, currentLatLng?.latitude?.toFloat() ?: 0f)
        // Coordinates are saved as Float, which keeps about seven significant digits.
        SharedPrefs.with(this).save(PREF_CURRENT_LNG, currentLatLng?.longitude?.toFloat() ?: 0f)
    }


    /*Desc : Moving camera to current location */
    private fun updateCameraWithBearing() {
        // Copies the map's current camera, so tilt and bearing stay as the map has them. Only the
        // zoom changes, to 10, and the target becomes currentLatLng, or 0.0, 0.0 when no position
        // is known.
        val position = CameraPosition.builder(mMap.cameraPosition).zoom(10f)
        val cameraPosition = position.target( currentLatLng ?: LatLng(0.0,0.0)).build()
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }

    /*Desc : Applying custom map style */
    fun setMapStyle() {
        // Needs mMap to be assigned; here it is only called from onMapReady.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    // The dispatcher calls this after a denial when the system will no longer show a rationale;
    // the empty body lets the screen carry on without location.
    fun onNeverAskAgainRationale() {
    }

    // Receives the request when a rationale is due; it neither proceeds nor cancels, so no system
    // dialog follows from this path.
    fun showLocationRationale(request: PermissionRequest) {
    }

}
