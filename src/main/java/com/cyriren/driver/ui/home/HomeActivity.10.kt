package com.cyriren.driver.ui.home

import android.Manifest
import android.content.Context
import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.os.Build
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.confirmService.ConfirmScheduleFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.location.LocationUpdatesHelper
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.Service
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class HomeActivity : LocationUpdatesHelper(), LocationProvider.OnAddressListener,
    NavigationView.OnNavigationItemSelectedListener,
    OnMapReadyCallback, HomeContract.View, ServiceAllRequestFragment.OnRequestStatusChange,
    ConfirmScheduleFragment.OnConfirmRequest, ServiceRequestFragment.OnAcceptRequest {

    var isShowAlert = false
    var profile: AppDetail? = null
    var tts: TextToSpeech? = null
    var homePresenter = HomePresenter()
    lateinit var dialogIndeterminate: DialogIndeterminate
    private var ringTonePlayer: MediaPlayer? = null
    private lateinit var locationCallBack: LocationCallback
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var mMap: GoogleMap
    private var isSchedule = false
    private var list = ArrayList<LatLng>()
    private var listRequestOrderIds = ArrayList<Long>()

    override fun attachBaseContext(newBase: Context) {
        // The locale is applied before resources resolve, so every string in this activity uses
        // the saved language.
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    override fun logoutSuccess() {
        signOut()
    }

    /*****************************************************
     ****************  Services Apis  *******************
     *****************************************************/

    override fun onOrderDetailsSuccess(response: OrderNew?) {
        response?.let {
            // handle order status none searching
            if (it.order_status != null && it.order_status != OrderStatus.SEARCHING) {
                val jsonObject = Gson().toJson(it)
                openServiceRequest(jsonObject, "")
            } else {
                // A null created_at is passed as an empty string.
                val timing = DateUtils.matchTimeExecuted(response.created_at ?: "")
                if (timing < 40) {
                    response.timeProgress = timing
                    val jsonObject = Gson().toJson(it)
                    openServiceRequest(jsonObject, "")
                }
            }
        }
    }

    override fun requestRejected(orderId: Long?) {
        // After shutdown this engine is not used again. startTextToSpeech always builds a new
        // instance before speaking.
        tts?.also {
            it.stop()
            it.shutdown()

        }
        stopRingTone()
        orderId?.let { removeAdapterItemAtIndex(it) }
    }

    override fun onSupportListApiSuccess(response: List<Service>?) {
        // Two columns, and a fresh layout manager and adapter on every response.
        findViewById<RecyclerView>(R.id.rvSupportServices).layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvSupportServices).adapter = SupportServicesAdapter(response)
    }

    override fun onServiceEnd(orderId: Long?) {
        orderId?.let { removeAdapterItemAtIndex(it) }

    }


    override fun onAcceptApiSuccess(order: OrderNew?) {
        // The status is set to REACHED before it reaches requestAccepted.
        order?.order_status = OrderStatus.REACHED
        requestAccepted(order, false)
    }

    override fun handleOrderError(order: OrderNew?) {
        when (order?.order_status) {
            OrderStatus.CUSTOMER_CANCEL -> {
                showToast(R.string.order_already_cancelled_by_customer)
                refreshOrders(order)
            }
            OrderStatus.DRIVER_CANCELLED -> {
                showToast(R.string.order_already_cancelled_by_driver)
                refreshOrders(order)
            }
            OrderStatus.SERVICE_REJECT -> {
                showToast(R.string.order_already_rejected_by_driver)
                refreshOrders(order)
            }
            OrderStatus.SERVICE_TIMEOUT, OrderStatus.DRIVER_SCHEDULED_TIMEOUT -> {
                showToast(R.string.request_timed_out)
                refreshOrders(order)
            }
            else -> {
                val user =
                    SharedPrefs.get().getObject(PROFILE, AppDetail::class.java)
                // When order is null, its driver id is null. The toast and refresh then run
                // whenever the saved profile has a user_detail_id.
                if (order?.driver_user_detail_id != user.user_detail_id) {
                    showToast(R.string.request_accepted_by_other_driver)
                    refreshOrders(order)
                }
            }
        }

    }


    private fun showToast(title: Int?) {
        Toast.makeText(this, title ?: 0, Toast.LENGTH_LONG).show()
    }

    override fun requestAccepted(order: OrderNew?, isSchedule: Boolean) {
        // The field comes from the order status. The dialog below checks the isSchedule parameter
        // instead, and onAcceptApiSuccess always passes false.
        this.isSchedule = order?.order_status.equals("Scheduled", true)
        order?.let {
            // Removes one matching id, so a duplicate id would stay in the list.
            listRequestOrderIds.find { c -> c == it.order_id }?.let {
                listRequestOrderIds.remove(it)
            }
            homePresenter.onGoingOrderApi()
            // show popup booking schedule successfully
            if (isSchedule) {
                AlertDialogUtil.getInstance()
                    .createOkCancelDialog(
                        this, R.string.booking_schedule,
                        R.string.booking_schedule_successfully,
                        R.string.ok, 0, true,
                        object : AlertDialogUtil.OnOkCancelDialogListener {
                            override fun onOkButtonClicked() {
                            }

                            override fun onCancelButtonClicked() {
                            }
                        }
                    ).show()
            }
            tts?.also {
                it.stop()
                it.shutdown()
            }
            stopRingTone()
        }
    }

    override fun requestRejected() {
        tts?.also {
            it.stop()
            it.shutdown()
        }
        stopRingTone()
    }

    override fun onOrdersApiSuccess(response: java.util.ArrayList<OrderNew>?) {
        response?.let {
            addRequestList(it, true)
        }
    }


    private fun startTextToSpeech(textToupdate: String, order: OrderNew?) {
        tts?.also {
            it.stop()
            it.shutdown()
        }
        stopRingTone()
        // The engine is only usable after OnInitListener reports its status, so the speak call
        // waits for it here.
        tts = TextToSpeech(this, TextToSpeech.OnInitListener { status ->
            // announce the request once the engine is ready, otherwise fall back to the ring tone
            if (status == TextToSpeech.SUCCESS) {
                speak(textToupdate)
            } else {
                startRingTone()
            }
        })
    }


    fun speak(text: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // QUEUE_FLUSH drops anything still queued, so only the newest announcement is heard.
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "UniqueID")
        } else {
            // Before Lollipop the utterance id is passed through the params map rather than as an
            // argument.
            val map = HashMap<String, String>()
            map["utteranceId"] = "UniqueID"
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, map)
        }
    }


    fun startRingTone() {
        // Stops any player that is still looping before replacing it.
        ringTonePlayer?.stop()
        // MediaPlayer.create can return null, which is why the calls below are null-safe.
        ringTonePlayer = MediaPlayer.create(this, R.raw.custom_tone)
        // Keeps ringing until stopRingTone is called.
        ringTonePlayer?.isLooping = true
        ringTonePlayer?.start()
    }

    private fun stopRingTone() {
        ringTonePlayer?.stop()
    }


    /*****************************************************
     ****************  HomeContract.View  ***************
     *****************************************************/

    override fun onApiSuccess(
        status: String?,
        directonal: String?
    ) {

        profile?.let {
            it.online_status = status
            it.directional_hire = directonal
        }
        // The profile is saved before the socket and location changes below. If profile is null,
        // null is saved.
        SharedPrefs.with(this).save(PROFILE, profile)
        if (!isShowAlert) {
            onOffSocketForEvents()
        }
        // "1" means online. Any other value, including null, is treated as offline.
        if (profile?.online_status == "1") {
            findViewById<ImageView>(R.id.ivOnlineOffline).setImageResource(R.drawable.ic_full_online)
            HomeActivityPermissionsDispatcher.getLocationWithPermissionCheck(this)
        } else {
            // Going offline stops both update paths. fusedLocationClient and locationCallBack must
            // already be initialized, or this throws.
            stopLocationUpdtes()
            fusedLocationClient.removeLocationUpdates(locationCallBack)
            findViewById<ImageView>(R.id.ivOnlineOffline).setImageResource(R.drawable.ic_full_offline)
        }

        if (profile?.directional_hire == "1") {
            findViewById<ImageView>(R.id.tv_dir_hire).setImageResource(R.drawable.ic_direction_hire_on)
        } else {
            findViewById<ImageView>(R.id.tv_dir_hire).setImageResource(R.drawable.ic_direction_hire_off)
        }
    }

    override fun showLoader(isLoading: Boolean) {
        if (isLoading)
            // dialogIndeterminate must be initialized before any loader call.
            dialogIndeterminate.show()
        else
            dialogIndeterminate.dismiss()

    }

    override fun apiFailure() {
        findViewById<ImageView>(R.id.ivOnlineOffline)?.let {
            showSnack(it, getString(R.string.sww_error))
        }
    }

    override fun handleApiError(code: Int?, errorBody: String?) {
        findViewById<ImageView>(R.id.ivOnlineOffline)?.let {
            showSnack(it, errorBody.toString())
        }
        // The snack is shown first, then an unauthorized code signs the driver out. A null
        // errorBody is shown as the text "null".
        if (code == StatusCode.UNAUTHORIZED)
            signOut()
    }

    /**
     * @return true if system allows drawing over other apps or false is not
     */
    private fun canDrawOverlays(context: Context): Boolean {

        // Below M, overlay drawing needs no runtime grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        // From O_MR1 on, the Settings answer is used as it stands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) return Settings.canDrawOverlays(context)
        if (Settings.canDrawOverlays(context)) {
            return true
        }

        // On this manufacturer, a false from Settings is returned without the probe below.
        if (Build.MANUFACTURER == "Xiaomi")
            return Settings.canDrawOverlays(context)

        // The probe adds a zero-size, untouchable, unfocusable overlay view and removes it at
        // once. Success means drawing is allowed, and an exception means it is not.
        try {
            val mgr = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager ?: return false //getSystemService might return null
            val viewToAdd = View(context)
            val params = WindowManager.LayoutParams(
                0, 0,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT
            )
            viewToAdd.layoutParams = params
            mgr.addView(viewToAdd, params)
            mgr.removeView(viewToAdd)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false

    }

    fun setMapStyle() {
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
    }


    /**
     * Turns the marker from start to end the short way round, with angles in degrees. For example
     * start 350, end 10: the normalized end is 20, below 180, so it turns clockwise by 20, and
     * fraction 0.5 gives 360, which wraps to 0. The +360 before % keeps the result non-negative as
     * long as fraction * rotation + start stays above -360.
     */
    private fun computeRotation(fraction: Float, start: Float, end: Float): Float {
        val normalizeEnd = end - start // rotate start to 0
        val normalizedEndAbs = (normalizeEnd + 360) % 360
        val direction = if (normalizedEndAbs > 180) -1 else 1 // -1 = anticlockwise, 1 = clockwise
        val rotation = if (direction > 0) {
            normalizedEndAbs
        } else {
            normalizedEndAbs - 360
        }
        val result = fraction * rotation + start
        return (result + 360) % 360
    }

    /**
     * Linear Interpolator to move marker from previous location to new location
     */
    private interface LatLngInterpolator {
        fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng
        class LinearFixed : LatLngInterpolator {
            override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
                // Latitude is interpolated directly, since it never wraps.
                val lat = (b.latitude - a.latitude) * fraction + a.latitude
                var lngDelta = b.longitude - a.longitude
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    // For example a.longitude 170 and b.longitude -170 give a delta of -340, which
                    // becomes +20. At fraction 0.5 the longitude is 180, not 0.
                    lngDelta -= Math.signum(lngDelta) * 360
                }
                val lng = lngDelta * fraction + a.longitude
                return LatLng(lat, lng)
            }
        }
    }

    /*****************************************************
     **************   Permissions Callbacks  *************
     *****************************************************/
    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showLocationRationale(request: PermissionRequest) {
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun onNeverAskAgainRationale() {
    }


    /**
     * These values are shared by every instance and outlive activity recreation for as long as the
     * process runs.
     */
    companion object {
        var isServiceGoing: Boolean = false
        val listRequests = arrayListOf<OrderNew>()
        var estimatedDistance: String = ""
        var isalready = false
        var isShowHalfWayDialog = false
        var isShowBreakDownDialog = false
        var currentLatLng: LatLng? = null
        var fullTrackArray: ArrayList<LatLng> = arrayListOf()
        var skipQrFinalCharge: Double = 0.0
        var travelTotalDistance: Double = 0.0
        var travelDistance: Double = 0.0
        var travPickupLat = 0.0
        var travPickupLon = 0.0
        var isOrderComplete: Boolean = false
    }
}
