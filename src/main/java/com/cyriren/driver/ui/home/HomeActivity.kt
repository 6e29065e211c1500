/*
 * Runs the driver's home screen: a map with the vehicle marker, online and directional-hire
 * toggles, and the screens that offer, confirm and track orders. Order events from the
 * "OrderEvent" socket listener, two broadcast receivers and the launching intent end in
 * openServiceRequest, addRequestList or the removal methods, which keep the shared listRequests,
 * the pager and the request fragments in step. Location fixes reach onLocationProvided, through
 * road snapping during a trip, which moves the marker, follows with the camera and reports to the
 * socket; route JSON comes back through polyLine. Only onMapReady assigns mMap, so map code must
 * run after it.
 */
package com.cyriren.driver.ui.home

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.graphics.Point
import android.location.Address
import android.location.Location
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyriren.driver.MainActivity
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.confirmService.ConfirmScheduleFragment
import com.cyriren.driver.ui.home.contactUs.ContactUsActivity
import com.cyriren.driver.ui.home.dialogs.DialogInvoice
import com.cyriren.driver.ui.home.rateCustomer.RateCustomerFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.driver.ui.home.sidemenu.bookings.BookingsActivity
import com.cyriren.driver.ui.home.sidemenu.demo.DemoLinksActivity
import com.cyriren.driver.ui.home.sidemenu.earnings.EarningsActivity
import com.cyriren.driver.ui.home.sidemenu.heatmap.HeatMapActivity
import com.cyriren.driver.ui.home.sidemenu.noticeBoard.NoticeBoardActivity
import com.cyriren.driver.ui.home.sidemenu.packages.PackageActivity
import com.cyriren.driver.ui.home.sidemenu.profileEdit.EditProfileActivity
import com.cyriren.driver.ui.home.sidemenu.roadpickup.RoadPickUpActivity
import com.cyriren.driver.ui.home.sidemenu.settings.SettingsActivity
import com.cyriren.driver.ui.signup.SignupActivity
import com.cyriren.driver.utils.CircleImageView
import com.cyriren.driver.utils.GeneralFragmentPagerAdapter
import com.cyriren.driver.utils.PermissionUtils
import com.cyriren.driver.utils.WrappingViewPager
import com.cyriren.driver.utils.currencyConverter
import com.cyriren.driver.utils.currencySymbol
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.location.LocationUpdatesHelper
import com.cyriren.driver.utils.location.LocationUpdatesService
import com.cyriren.driver.webservices.PolylineModel
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.RoadItem
import com.cyriren.driver.webservices.models.order.Order
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.AppSocket
import com.cyriren.utilities.CategoryId
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.Constants
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.Events
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.Logger
import com.cyriren.utilities.MapUtils
import com.cyriren.utilities.OrderEventType
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.ACCESS_TOKEN_KEY
import com.cyriren.utilities.constants.PREFS_LANGUAGE_ID
import com.cyriren.utilities.constants.PREF_CURRENT_LAT
import com.cyriren.utilities.constants.PREF_CURRENT_LNG
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.constants.SERVICES
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.LoginModel
import com.cyriren.utilities.webservices.models.Service
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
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
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import io.socket.emitter.Emitter
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.system.exitProcess
import kotlinx.android.synthetic.main.activity_home.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@Suppress("UNREACHABLE_CODE")
@RuntimePermissions
class HomeActivity : LocationUpdatesHelper(),
        LocationProvider.OnAddressListener,
        NavigationView.OnNavigationItemSelectedListener,
        OnMapReadyCallback,
        HomeContract.View,
        ServiceAllRequestFragment.OnRequestStatusChange,
        ConfirmScheduleFragment.OnConfirmRequest,
        ServiceRequestFragment.OnAcceptRequest {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; onBackPressed leaves
     * only when the next press comes within 3000 ms of it, so the starting 0 makes the first press
     * always show the toast.
     */
    private var mBackPressed: Long = 0
    /**
     * Driver profile, reloaded from SharedPrefs under PROFILE in onCreate and setHeaderView,
     * replaced by onApiSuccess(AppDetail) and patched by onApiSuccess(status, directional);
     * online_status "1" is what the code treats as online, and directional_hire "1" as directional
     * hire on.
     */
    internal var profile: AppDetail? = null
    /**
     * Saved login data; its services list gives the category name and the brand used for brandName
     * and the header's type line.
     */
    private var loginData: LoginModel? = null
    private var lastKnownLocation: Location? = null
    private var pagerAdapter: GeneralFragmentPagerAdapter? = null
    /**
     * Assigned only in onMapReady; requestStart, requestConfirmed, resetAllToDefault,
     * onLocationProvided and the other map calls throw UninitializedPropertyAccessException if
     * they run before the map is ready.
     */
    private lateinit var mMap: GoogleMap
    var breakDownStatus: String = ""
    /**
     * Points of the last decoded route from polyLine; updateMarkerOfDriver sends nothing while it
     * holds fewer than two.
     */
    private var list = ArrayList<LatLng>()
    /**
     * Ids for which openServiceRequest has put a request or confirm screen on top; an id already
     * here makes a later openServiceRequest for the same order open another request screen, and
     * requestAccepted takes the id out.
     */
    private var listRequestOrderIds = ArrayList<Long>()
    /**
     * Attached to this view in onCreate and detached in onDestroy; its results come back through
     * the HomeContract.View overrides below.
     */
    internal var homePresenter = HomePresenter()
    /**
     * While true, every idle location fix in onLocationProvided also recentres the camera;
     * CUSTOMER_RATED_SERVICE and a successful profile edit set it to true again.
     */
    internal var isFirstTime = true
    /**
     * Camera follow mode: a user drag on the map clears it, the current-location button sets it,
     * and while it is true location fixes keep the camera on the driver.
     */
    private var isCurrentLocation = true
    /**
     * Full duration text of the first route leg, such as "12 mins", set in polyLine and broadcast
     * as "updateETA" with estimatedDistance.
     */
    private var estimatedTime = ""
    /**
     * Number part of the duration text, sent with halfway and breakdown replies: "12 mins" splits
     * into two words and gives "12", while "1 hour 5 mins" gives four words and leaves it empty.
     */
    private var etaTime = ""
    private var brandName = ""
    /**
     * Order id to the destination marker first drawn for it; put runs only when the key is absent,
     * so later markers for the same id are not tracked here, and removal calls remove on the
     * stored marker without dropping the key.
     */
    private val hashMapMarkers = HashMap<Long?, Marker?>()
    /**
     * Markers for the current order's ride stops; each redraw and removal calls remove on every
     * one before new ones are added.
     */
    private var stopsMarkerList: ArrayList<Marker> = ArrayList()
    /**
     * Last zoom seen by the camera-idle listener; the car icon is redrawn only when the zoom
     * changes, at 18 with the full resource and otherwise scaled by zoom / 18, so 15 gives about
     * 0.83.
     */
    private var currentZoomLevel: Float = 15f
    /**
     * The single pickup or drop-off marker of the order being shown; each setter removes the old
     * one first so only one stays on the map.
     */
    private var destMarker: Marker? = null
    /**
     * The driver's vehicle marker, created on first need by onLocationProvided, polyLine or
     * showCurrentMarker and then moved and rotated by the animators; route reports to the socket
     * are skipped while it is null.
     */
    private var carMarker: Marker? = null
    /**
     * Route polyline currently drawn; removed before each redraw and on every idle fix.
     */
    private var line: Polyline? = null
    /**
     * Order last passed to requestStart, set only after its rideStops were checked non-null;
     * onLocationProvided, drawPolyLine and polyLine read it to choose the route.
     */
    private var order: OrderNew? = null
    /**
     * Speech engine for the current request announcement; each new announcement shuts the old one
     * down first, and accepting, rejecting, removing or leaving the screen also stops and shuts it
     * down.
     */
    internal var tts: TextToSpeech? = null

    /**
     * Set to "breakdown" by a breakdown request and to "breakdownNot" by its cancellation, and
     * handed to the invoice dialog on completion.
     */
    var breakdownState: String = ""

    /**
     * Non-null while a halfway-stop dialog exists; showHalfwayStopDialog builds nothing new until
     * a button or a cancel event sets it back to null.
     */
    var halfwayDialog: AlertDialog? = null

    /**
     * Same role as halfwayDialog for breakdown requests, cleared by either button or
     * SERVICE_BREAKDOWN_CANCEL.
     */
    var breakDownDialog: AlertDialog? = null

    
     /**
      * Reverse-geocoding result asked for in onCreate; only the first address's country code is
      * kept, and openPlacePickerIntent later limits place search to that country.
      */
     override fun getAddress(address: String, result: List<Address>) {
        SharedPrefs.with(this@HomeActivity).save(Constants.COUNTRY_CODE,result[0].countryCode)
    }

    /**
     * Profile returned by the presenter; after caching it, the current online and directional
     * state is sent back, and an offline device gets the network-error snack on ivSupport instead.
     */
    override fun onApiSuccess(response: AppDetail?) {
        profile = response
        SharedPrefs.with(this@HomeActivity).save(PROFILE, response)

        if (CheckNetworkConnection.isOnline(this@HomeActivity)) {

            // The status comes from the response, kept as the profile field and saved above; a
            // missing online_status is sent as "0". The second argument inverts directional_hire:
            // "1" sends "0", and anything else, including null, sends "1".
            homePresenter.driverStatusChange(
                profile?.online_status ?: "0", if (profile?.directional_hire == "1") "0" else "1", true
            )
        } else CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
    }

    /**
     * Only silences the ring tone; the order stays listed until a removal path runs.
     */
    override fun onOrderTimeoutOrError() {
        stopRingTone()
    }

    /**
     * Silences the alert and drops the order from the list and pager; a null order falls back to
     * id 0.
     */
    override fun refreshOrders(order: OrderNew?) {
        stopRingTone()
        removeAdapterItemById(order?.order_id ?: 0)
    }

    /**
     * Each call replaces the pager's touch listener with a new SwipeTouchListener built from
     * isStop.
     */
    override fun swipeStartStop(isStop: Boolean) {
        findViewById<WrappingViewPager>(R.id.pagerRequests)?.setOnTouchListener(SwipeTouchListener(isStop))
    }

    /**
     * Marks a service as running, takes the current position as route source and places a first
     * target marker by the first brand's category, then hands over to requestStart, which places
     * the marker again by order status and asks for the route.
     */
    override fun requestConfirmed(orderDetail: OrderNew?) {
        isServiceGoing = true
        sourceLatLong = currentLatLng
        val categoryId = orderDetail?.brand?.get(0)?.category_id
        // Gas, water tanker and mineral water orders mark the drop-off; the branches below mark
        // the pickup, the last one with a different icon.
        if(categoryId==CategoryId.GAS || categoryId==CategoryId.WATER_TANKER || categoryId==CategoryId.MINERAL_WATER){
            destLatLong = LatLng(orderDetail?.dropoff_latitude ?: 0.0, orderDetail?.dropoff_longitude ?: 0.0)
            destMarker?.remove()
            destMarker = mMap.addMarker(
                MarkerOptions().anchor(0.5f, 0.5f).position(destLatLong?: LatLng(0.0, 0.0))
            )
            destMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_location_mrkr))
        }else if(categoryId==CategoryId.FREIGHT_2){
            destLatLong = LatLng(orderDetail?.dropoff_latitude ?: 0.0, orderDetail?.dropoff_longitude ?: 0.0)
            pickLatLong = LatLng(orderDetail?.pickup_latitude ?: 0.0, orderDetail?.pickup_longitude ?: 0.0)
            destMarker?.remove()
            // Freight orders mark the pickup point first
            destMarker = mMap.addMarker(
                MarkerOptions().anchor(0.5f, 0.5f).position(pickLatLong?: LatLng(0.0, 0.0))
            )
            destMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_location_mrkr))
        }else{
            // Both destLatLong and pickLatLong are the pickup here, so a route to destLatLong
            // leads to the pickup point.
            destLatLong = LatLng(orderDetail?.pickup_latitude ?: 0.0, orderDetail?.pickup_longitude ?: 0.0)
            pickLatLong = LatLng(orderDetail?.pickup_latitude ?: 0.0, orderDetail?.pickup_longitude ?: 0.0)
            destMarker?.remove()
            destMarker = mMap.addMarker(
                MarkerOptions().anchor(0.5f, 0.5f).position(destLatLong?: LatLng(0.0, 0.0))
            )
            destMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_location_other))
        }

        // Only the first marker per order id is recorded; requestStart below follows the same
        // rule.
        if (!hashMapMarkers.containsKey(orderDetail?.order_id))
            hashMapMarkers.put(orderDetail?.order_id, destMarker)

        // requestStart replaces destMarker once more and draws the route; any announcement and
        // ring tone are stopped after it.
        requestStart(orderDetail)
        tts?.stop()
        tts?.shutdown()
        stopRingTone()
    }

    /**
     * After a turn change, reloads ongoing orders from the server, whose list then picks the page
     * of the order whose turn it is.
     */
    override fun changeTurnSuccess(order: OrderNew?) {

        if (CheckNetworkConnection.isOnline(this))
            homePresenter.onGoingOrderApi()
        else CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))

    }

    /**
     * Reopens the confirmed order through openServiceRequest with an empty message, so nothing is
     * spoken.
     */
    override fun confirmAccepted(order: OrderNew?) {
        openServiceRequest(Gson().toJson(order), "")
    }


    /**
     * Companion state is shared by every instance of the activity and lasts as long as the
     * process; onDestroy clears listRequests and isServiceGoing, while the other values keep
     * theirs until code sets them again.
     */
    companion object {
        /**
         * Update and fastest intervals of the location request built in startLocationUpdates, both
         * 10 000 ms.
         */
        private val UPDATE_INTERVAL = (10 * 1000 /* 10 secs */).toLong()

        private val FASTEST_INTERVAL: Long = 10000 /* 10 secs */
        /**
         * Car icon size in pixels at zoom 18; scaleDownMarker multiplies both by zoom / 18, so
         * zoom 12 gives 40 by 60.
         */
        const val ICON_WIDTH = 60
        const val ICON_HEIGHT = 90
        /**
         * Both request codes equal 2, so a RESULT_OK with code 2 is handled by the
         * ENABLE_PROVIDER_REQ_CODE branch of onActivityResult whichever name started it.
         */
        const val REQUEST_CHECK_SETTINGS = 2
        const val ENABLE_PROVIDER_REQ_CODE = 2
        /**
         * Any result with this code, whatever its outcome, restarts the app from MainActivity in a
         * new task and ends the process.
         */
        private val CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084

        /**
         * True from requestStart or requestConfirmed until resetAllToDefault or onDestroy; while
         * true the online toggle is ignored and each location fix is snapped to the road before it
         * is used.
         */
        var isServiceGoing: Boolean = false
        /**
         * Orders shown in the pager, in page order; addRequestList rebuilds it from scratch, and
         * removal paths pass a copy of the remainder back to it.
         */
        val listRequests = arrayListOf<OrderNew>()
        /**
         * Distance text of the first route leg, set by polyLine and broadcast with estimatedTime.
         */
        var estimatedDistance: String = ""
        /**
         * Set by the first SERVICE_COMPLETE so later completion events do not open another
         * invoice.
         */
        var isInvoiceShown = false
        /**
         * Set by onHalfwayStopSuccess and cleared on SERVICE_COMPLETE.
         */
        var isShowHalfWayDialog = false
        /**
         * Set by onBreakDownStopSuccess and cleared on SERVICE_COMPLETE.
         */
        var isShowBreakDownDialog = false
        /**
         * Latest driver position, seeded from the last known location in onCreate and replaced by
         * each fix in onLocationProvided; most map and socket code falls back to (0, 0) while it
         * is null.
         */
        var currentLatLng: LatLng? = null
        var fullTrackArray: ArrayList<LatLng> = arrayListOf()
        var skipQrFinalCharge: Double = 0.0
        var travelTotalDistance: Double = 0.0
        /**
         * Kilometres of the first leg of the last route, from its distance value in metres: 2350
         * gives 2.35; sent as order_distance.
         */
        var travelDistance: Double = 0.0
        var travPickupLat = 0.0
        var travPickupLon = 0.0
        /**
         * Set when the driver taps complete on the invoice, just before the rating screen opens.
         */
        var isOrderComplete: Boolean = false
    }

    /**
     * Pickup of the current order, the route end while the order is CONFIRMED.
     */
    private var pickLatLong: LatLng? = null
    /**
     * Route start; requestStart, requestConfirmed and every fix during a trip set it to
     * currentLatLng.
     */
    private var sourceLatLong: LatLng? = null
    /**
     * Route end for orders past CONFIRMED, normally the drop-off.
     */
    private var destLatLong: LatLng? = null
    private var startRotation: Float = 0.toFloat()
    /**
     * Kept so the next animation can cancel the running one; otherwise two animators would write
     * to the car marker at once.
     */
    private var valueAnimatorRotate: ValueAnimator? = null
    private var valueAnimatorMove: ValueAnimator? = null
    private var currentBearing: Float = 0.toFloat()
    private var rotateHandler: Handler? = null
    private var rotateRunnable: Runnable? = null
    private var animateHandler: Handler? = null
    private var animateRunnable: Runnable? = null
    private var homeAddress = ""
    // Stay 0.0 until a place is picked (onActivityResult), and are sent as-is by the Done button in showAlert.
    private var homeLat: Double = 0.0
    private var homeLng: Double = 0.0
    /**
     * Looping alert tone; startRingTone builds a new player each time and stopRingTone only stops
     * it.
     */
    var ringTonePlayer: MediaPlayer? = null
    /**
     * True while a halfway or breakdown request waits for the driver; while true, a status change
     * leaves the OrderEvent socket listener as it is, so events for that request keep arriving
     * even if the driver goes offline.
     */
    var isShowAlert = false
    /**
     * Address field of the directional-hire dialog, assigned in showAlert; the place-picker result
     * in onActivityResult writes to it, and that picker is only opened from this dialog.
     */
    private lateinit var tvStartedAt: TextView
    /**
     * Set in requestAccepted from whether the order status equals "Scheduled", ignoring case.
     */
    private var isSchedule: Boolean = false
    private var dialog: Dialog? = null
    /**
     * Five-decimal formatter used to round the driver position for the skip-QR route: 25.2048493
     * formats as "25.20485".
     */
    val precision = DecimalFormat("0.00000")
    private var dialogOverlayPermission: AlertDialog? = null

    /**
     * Registered for "tokenRequest" in onCreate and unregistered in onDestroy; each broadcast
     * reloads ongoing orders, or shows the network error when offline.
     */
    private val receiverToken = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (CheckNetworkConnection.isOnline(this@HomeActivity))
                homePresenter.onGoingOrderApi()
            else CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
        }
    }
    /**
     * Receives order notification broadcasts.
     */
    private val receiverNotifications = object : BroadcastReceiver() {
        // Registered for "notifications" in initPager; arrival, start, searching and order-event
        // types ask the presenter for that order's details, and a customer cancel reloads every
        // ongoing order. The order_id extra must hold a number for toLong to succeed.
        override fun onReceive(context: Context, intent: Intent) {
            val type = intent?.getStringExtra("type")

            if (type == OrderStatus.DRIVER_ARRIVED || type == OrderStatus.DRIVER_START || type == OrderStatus.SEARCHING || type == Events.ORDER_EVENT) {

                homePresenter.getOrderDetails(intent.getStringExtra("order_id").toLong())

            } else if (type == OrderStatus.CUSTOMER_CANCEL) {
                homePresenter.onGoingOrderApi()
            }
        }
    }

   
    /**
     * Setup that needs no map: receivers, presenter, socket, saved profile and login data, loader
     * dialog, pager adapter, a first position from the last known location and the version label;
     * everything tied to the map waits for onMapReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)


        cl_tap_to_view.visibility = View.GONE
        registerReceiver(receiverToken, IntentFilter("tokenRequest"))
        homePresenter.attachView(this)
        // Stays disabled until onSupportListApiSuccess fills the support list.
        ivSupport.isEnabled = false
        // Locks both drawers against swipe gestures; the profile and support buttons still open
        // them from code.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Initializes the shared socket; the order listener is added later by onOffSocketForEvents
        // once the online status is known.
        AppSocket.get().init()
        loginData = SharedPrefs.with(this)
            .getObject(SERVICES, LoginModel::class.java)
        profile = SharedPrefs.with(this).getObject(PROFILE, AppDetail::class.java)
        dialogIndeterminate = DialogIndeterminate(this)

        pagerAdapter = GeneralFragmentPagerAdapter(supportFragmentManager)

        // The last known location, if any, seeds currentLatLng before updates arrive and starts a
        // reverse geocode whose first country code getAddress stores.
        LocationProvider.CurrentLocationBuilder(this).build()
            .getLastKnownLocation(OnSuccessListener { location ->
                location?.let {
                    lastKnownLocation = it
                    currentLatLng = LatLng(it.latitude, it.longitude)
                    LocationProvider.CurrentLocationBuilder(this).build()
                        .getAddressFromLatLng(it.latitude, it.longitude, this)
                }
            })
        checkDriverLicenseValidity()
        // A missing package name is only logged, leaving the version label as the layout set it.
        try {
        val pInfo =
                packageManager.getPackageInfo(packageName, 0)
        val version = pInfo.versionName
        txtVersion.text = "Version $version"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        currencySymbol
        currencyConverter(0.0)


    }

    private fun checkDriverLicenseValidity() {
        if (profile?.mulkiya_validity?.isNotEmpty() == true) {
        }
    }

    /**
     * Runs after onCreate: resolves the brand name from the saved services, then builds the pager,
     * handles a launching notification and asks for the map; a category or brand with no match
     * leaves brandName empty.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        val services = loginData?.services?.firstOrNull { it.category_id == profile?.category_id }
        val brand =
            services?.brands?.firstOrNull { it.category_brand_id == profile?.category_brand_id }
        brandName = brand?.name ?: ""
        // initLocationService ends with getMapAsync, so onMapReady and the order loading it starts
        // come after the pager is attached.
        initPager()
        checkNotifications()
        initLocationService()
    }

    private fun initPager() {
        pagerRequests?.adapter = pagerAdapter
        // Keeps up to ten pages on each side of the current one alive, so request pages are not
        // rebuilt while the driver swipes.
        pagerRequests.offscreenPageLimit = 10
        // Registered here rather than in onCreate, yet onDestroy unregisters it, so onDestroy
        // relies on this method having run.
        registerReceiver(receiverNotifications, IntentFilter("notifications"))
        pagerRequests.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Selecting a page makes its order the active one, and requestStart redraws its
            // markers and route; the bounds check skips positions that no longer have an order.
            override fun onPageSelected(position: Int) {
                if (position >= 0 && listRequests.size > position) {
                    requestStart(listRequests[position])
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Only a profile with no online_status at all is switched online here; a saved "0" or "1" is
     * left as it is.
     */
    private fun checkStatus() {
        if (profile?.online_status == null) {
            if (CheckNetworkConnection.isOnline(this)) {
                homePresenter.driverStatusChange(
                    "1",
                    profile?.directional_hire ?: "0",
                    true
                )
            } else {
                CheckNetworkConnection.showNetworkError(ivSupport)
            }
        }
    }

    /**
     * A rated order leaves the list; a null id changes nothing.
     */
    override fun onRated(orderId: Long?) {
        orderId?.let {
            removeAdapterItemById(it)
        }

    }

    /**
     * Called only from onMapReady, so handlers that touch mMap never run before the map exists.
     */
    private fun setListeners() {
        nav_view.setNavigationItemSelectedListener(this)

        ivProfile.setOnClickListener {
            drawer_layout?.closeDrawer(GravityCompat.END)
            drawer_layout?.openDrawer(GravityCompat.START)
        }

        ivSupport.setOnClickListener {
            drawer_layout?.closeDrawer(GravityCompat.START)
            drawer_layout?.openDrawer(GravityCompat.END)
        }

        // Recentres only when online: with fine location granted and a known position it enters
        // follow mode, otherwise it goes through the permission check to start location updates.
        fabCurrentLocation.setOnClickListener {
            if (profile?.online_status == "1") {

                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED && currentLatLng != null
                ) {
                    isCurrentLocation = true
                    updateCameraWithBearing()
                } else {
                    getLocationWithPermissionCheck()
                }
            }
        }

        imgAlertCancel.setOnClickListener {
            cl_tap_to_view.visibility = View.GONE
        }
        // Starts with the "on" image; onMapReady and onApiSuccess then set it from
        // directional_hire.
        tv_dir_hire.setImageResource(R.drawable.ic_direction_hire_on)

        // A profile without home_address only gets a snack asking for a profile update. With an
        // address, "0" opens the home-address dialog, and any other value sends a toggle: "1"
        // turns it off and anything else, including null, turns it on.
        tv_dir_hire.setOnClickListener {
            if (CheckNetworkConnection.isOnline(this)) {
                profile?.home_address?.let {
                    if (profile?.directional_hire == "0") {
                        showAlert()
                    } else {
                        homePresenter.driverStatusChange(
                            profile?.online_status ?: "0",
                            if (profile?.directional_hire != "1") {
                                "1"
                            } else {
                                "0"
                            },
                            true
                        )
                    }
                } ?: run {
                    tv_dir_hire?.let {
                        showSnack(
                            it,
                            getString(R.string.v_update_profile)
                        )
                    }
                }

            } else {
                CheckNetworkConnection.showNetworkError(ivSupport)
            }
        }

        // Ignored while a service is running; otherwise flips online_status, with anything other
        // than "1", including null, treated as offline and so switched on.
        ivOnlineOffline.setOnClickListener {
            if (!isServiceGoing) {
                if (CheckNetworkConnection.isOnline(this)) {

                    homePresenter.driverStatusChange(
                        if (profile?.online_status == "1") {
                            "0"
                        } else {
                            "1"
                        },
                        profile?.directional_hire ?: "0",
                        true
                    )

                } else {
                    CheckNetworkConnection.showNetworkError(ivSupport)
                }


            }
        }

        // Normal tiles with a dark route line; the satellite button below pairs hybrid tiles with
        // a white line, and each checks itself and unchecks the other.
        tvMap.setOnClickListener {
            mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            line?.color = ContextCompat.getColor(this, R.color.text_dark)
            tvMap.isChecked = true
            tvSatellite.isChecked = false

        }

        tvSatellite.setOnClickListener {
            mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            line?.color = ContextCompat.getColor(this, R.color.white)
            tvSatellite.isChecked = true
            tvMap.isChecked = false

        }

    }

    /**
     * Opens the full-screen place autocomplete under the given request code, asking for id, name,
     * position and address and limited to the saved country code; any failure is only logged, so
     * no picker opens.
     */
    private fun openPlacePickerIntent(requestCode: Int) {
        try {
            val fieldList = listOf(
                Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG,
                Place.Field.ADDRESS
            )

            val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fieldList)
                .setCountry(SharedPrefs.with(this).getString(Constants.COUNTRY_CODE, ""))
                .build(this)
            startActivityForResult(intent, requestCode)
        } catch (e: GooglePlayServicesRepairableException) {
            Log.e("msg", "Exception : " + e.message)
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.e("msg", "Exception : " + e.message)
        } catch (e: Exception) {
            Log.e("msg", "Exception : " + e.message)
        }
    }


    // Dispatches incoming "OrderEvent" socket messages on the UI thread
    private val orderEventListener = Emitter.Listener { args ->
        runOnUiThread {
            // Socket callbacks arrive off the main thread, so parsing and dispatch run on the UI
            // thread. optString gives "" for a missing key, so an event without a type matches no
            // branch, and a first argument that is not a JSON object is logged and dropped.
            try {
                val data = JSONObject(args[0].toString())
                matchTypeAndDoAccordingly(data.optString("type"), data.optString("order"), data.optString("message"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Assigned in initLocationService from the R.id.map fragment, which then calls onMapReady.
     */
    private lateinit var mapFragment: SupportMapFragment

    /**
     * Builds a new home-address dialog on each call: tapping the address field opens the place
     * picker, and Done sends the picked address and position to the presenter.
     */
    private fun showAlert() {
        val builder = AlertDialog.Builder(this)
        val popupView = layoutInflater.inflate(R.layout.dir_hire_layout, null)
        builder.setView(popupView)
        val addressDialog = builder.create()
        tvStartedAt = popupView.findViewById(com.movedriver.R.id.tvStartedAt)
        tvStartedAt.setOnClickListener {
            openPlacePickerIntent(Constants.PLACEAUTOCOMPLETE_REQUESTCODE)
        }
        popupView.findViewById<TextView>(R.id.tvDone)?.setOnClickListener {
            // A blank field blocks submission, but the request itself carries homeAddress, homeLat
            // and homeLng rather than this text.
            val address = tvStartedAt.text.toString().trim()
            if (address.isEmpty()) {
                return@setOnClickListener
            }
            if (CheckNetworkConnection.isOnline(this)) {
                val requestPersonalDetails = RequestPersonalDetails(
                        address = homeAddress, latitude = homeLat.toString(), longitude = homeLng.toString())
                homePresenter.updateProfileData(requestPersonalDetails)
            } else {
                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
            }
            // The dialog closes after a send attempt even when offline, so the driver has to
            // reopen it to try again.
            addressDialog.dismiss()
        }
        addressDialog.show()
    }

    /**
     * Creates the fused client and the location callback before asking for the map, since
     * onApiSuccess and getLastLocation use both and they are lateinit.
     */
    private fun initLocationService() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationCallBackPeriodic()
        mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * A launching intent with one of these types and an order_id asks the presenter for that
     * order's details; other types, or a missing id, do nothing.
     */
    private fun checkNotifications() {
        if (intent.hasExtra("type")) {
            if (intent.getStringExtra("type") == Events.ORDER_EVENT ||
                    (intent?.getStringExtra("type") == OrderStatus.DRIVER_SCHEDULE_SERVICE
                            || intent?.getStringExtra("type") == OrderStatus.DRIVER_ARRIVED
                            || intent?.getStringExtra("type") == OrderStatus.DRIVER_START)) {
                val orderId = intent?.getStringExtra("order_id")
                if (CheckNetworkConnection.isOnline(this)) {
                    if (orderId != null) {
                        if (CheckNetworkConnection.isOnline(this)) {
                            homePresenter.getOrderDetails(orderId.toLong())
                        } else {
                            CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
                        }
                    }
                } else {
                    CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
                }
            }
        }
    }

    private fun setSpanOnSupportHeader() {
        try {
            val text: CharSequence = findViewById<TextView>(R.id.tvSupportHeader).text
            val spannable = SpannableStringBuilder(text)
            // Enlarges the start of the support header by 1.5 times, as many characters as the
            // support string has: a seven-letter string covers characters 0 to 6. A shorter header
            // makes setSpan throw, which is caught and logged.
            spannable.setSpan(RelativeSizeSpan(1.5f), 0, getString(R.string.support).length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.tvSupportHeader).text = spannable
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The list arrives in onSupportListApiSuccess, which also enables the support button.
     */
    private fun setSupportServices() {
        if (CheckNetworkConnection.isOnline(this)) {
            homePresenter.getSupportList()
        } else {
            CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
        }
    }

    /**
     * Order events are received only while online; going offline removes this listener, and
     * onDestroy removes it again.
     */
    private fun onOffSocketForEvents() {
        if (profile?.online_status == "1") {
            AppSocket.get().on("OrderEvent", orderEventListener)
        } else {
            AppSocket.get().off("OrderEvent", orderEventListener)
        }
    }

    /**
     * Routes one socket order event by type: request and schedule types open screens or fetch
     * details, cancel, reject, timeout and system-cancel types remove the order, halfway and
     * breakdown types manage their approval dialogs, completion opens the invoice, and a
     * destination update redraws the route. An unknown type does nothing.
     */
    @Throws(JSONException::class)
    internal fun matchTypeAndDoAccordingly(type: String?, orderJsonString: String, message: String) {

        if (type != null) {
            // Only this branch passes the event message on, so only new requests are announced by
            // speech.
            if (type == OrderEventType.SERVICE_REQUEST) {

                openServiceRequest(orderJsonString, message)

            } else if (type == OrderEventType.DRIVER_START) {
                // Parsed only for its id; the presenter fetches the full order.
                val order: Order = Gson().fromJson(orderJsonString, Order::class.java)
                if(order.order_id != null) {
                    if (CheckNetworkConnection.isOnline(this)) {
                        homePresenter.getOrderDetails(order.order_id ?: 0)
                    } else {
                        CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
                    }
                }
            } else if (type == OrderEventType.SERVICE_CANCEL) {
                // Dismisses confirmation dialogs held by ServiceAllRequestFragment before the
                // order and its screens are removed; errors here are logged and ignored.
                try {
                    ServiceAllRequestFragment.dialog?.dismiss()
                    ServiceAllRequestFragment.dialogDropoffConfirmation?.dismiss()
                    removeAdapterItem(orderJsonString)

                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            } else if (type == OrderEventType.SERVICE_HALFWAY_CANCEL) {
                // Dismissed only if visible; cleared so the next request shows a new dialog.
                if (halfwayDialog != null && halfwayDialog!!.isShowing) {
                    halfwayDialog?.dismiss()
                }
                halfwayDialog = null
                isShowAlert = false


            } else if (type == OrderEventType.SERVICE_HALFWAY_STOP) {
                // Set before the dialog so a status change meanwhile keeps the socket listener
                // attached; cleared again by either dialog button or the cancel event.
                isShowAlert = true
                val order: Order = Gson().fromJson(orderJsonString, Order::class.java)
                showHalfwayStopDialog(order)

            } else if (type == OrderEventType.SERVICE_BREAKDOWN_CANCEL) {
                // Remembered for the invoice, which receives breakdownState on completion.
                breakdownState = "breakdownNot"
                if (breakDownDialog != null && breakDownDialog!!.isShowing) {
                    breakDownDialog?.dismiss()
                }
                breakDownDialog = null
                isShowAlert = false
            } else if (type == OrderEventType.SERVICE_BREAKDOWN_REQUEST) {
                // The breakdown payload is a JSON array whose first element carries the order id
                // and pickup position, as showBreakDownDialog reads it.
                isShowAlert = true
                breakdownState = "breakdown"
                Log.e("orderJsonString", "" + orderJsonString)
                showBreakDownDialog(orderJsonString)

            } else if (type == OrderEventType.SERVICE_COMPLETE) {

                // Both stop flags are cleared for the next order before the invoice is considered.
                isShowHalfWayDialog = false
                isShowBreakDownDialog = false
                // Parsed before removal so the invoice still has the order after it leaves the
                // list.
                val requestServiceData = Gson().fromJson(orderJsonString, OrderNew::class.java)
                removeAdapterItem(orderJsonString)
                // The isInvoiceShown guard lets only the first completion event open an invoice.
                // Repeats still remove the adapter item above.
                if (!isInvoiceShown) {
                    isInvoiceShown = true
                    val dialogInvoice = DialogInvoice()
                    val ft = supportFragmentManager.beginTransaction()
                    // The final charge is passed as text, so a missing payment or finalCharge
                    // arrives as "null"; the second argument is the literal "0.0".
                    dialogInvoice.setInvoice(requestServiceData.payment?.finalCharge.toString(), "0.0",
                            breakdownState, requestServiceData,
                            object : DialogInvoice.RideCompleteListener {
                                // Completing from the invoice opens the rating screen in
                                // R.id.container with the raw order JSON, then closes the invoice.
                                override fun onCompleteRideClick(isComplete: Boolean) {
                                    isOrderComplete = true
                                    val baseFragment = RateCustomerFragment()
                                    val bundle = Bundle()
                                    bundle.putString("order", orderJsonString)
                                    baseFragment.arguments = bundle
                                    supportFragmentManager.beginTransaction().replace(R.id.container, baseFragment, RateCustomerFragment::class.java.name).commitAllowingStateLoss()
                                    dialogInvoice.dismiss()
                                }
                            })
                    dialogInvoice.show(ft, "DialogInvoice")
                }
            } else if (type == OrderEventType.CUSTOMER_CANCEL || type == OrderEventType.SERVICE_OTHER_ACCEPT
                    || type == OrderEventType.SERVICE_REJECT || type == OrderEventType.SERVICE_TIMEOUT) {
                // These four types all end the offer or trip for this driver: dialogs are
                // dismissed and the order removed, and only a customer cancel also shows a toast.
                ServiceAllRequestFragment.dialog?.dismiss()
                ServiceAllRequestFragment.dialogDropoffConfirmation?.dismiss()
                removeAdapterItem(orderJsonString)
                if (OrderEventType.CUSTOMER_CANCEL == type) {
                    Toast.makeText(this, getString(R.string.your_ride_canelled), Toast.LENGTH_SHORT).show()
                }

            } else if (type == OrderEventType.DRIVER_TIME_OUT) {
                removeAdapterItem(orderJsonString)
            } else if (type == OrderEventType.SYSTEM_CANCELLED) {
                removeAdapterItem(orderJsonString)
            } else if (type == OrderEventType.DRIVER_SCHEDULE_SERVICE) {
                // Only the id is used; a null id does nothing.
                val order: Order = Gson().fromJson(orderJsonString, Order::class.java)
                order.order_id?.let {
                    if (CheckNetworkConnection.isOnline(this)) {
                        homePresenter.getOrderDetails(order.order_id ?: 0)
                    } else (
                            CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
                            )
                }
            } else if (type == OrderEventType.CUSTOMER_RATED_SERVICE) {
                // After the customer's rating, idle fixes recentre the camera again and an idle
                // update is sent from the current position, or (0, 0) when none is known.
                isFirstTime=true
                sendIdleDataToSocket(currentLatLng ?: LatLng(0.0, 0.0))
            } else if (type == OrderEventType.DESTINATION_UPDATED) {
                // The updated order replaces the current one, and requestStart redraws markers and
                // route for its new destination.
                val currentService = Gson().fromJson(orderJsonString, OrderNew::class.java)
                requestStart(currentService)
            }
        }
    }

    /**
     * Builds the halfway-stop dialog only if none exists, so repeated requests while one is open
     * are ignored. Either button replies with the order id, falling back to 0, and the current
     * etaTime, then clears the dialog and the alert flag whether or not the reply could be sent.
     */
    private fun showHalfwayStopDialog(orderDetail: Order) {
        if (halfwayDialog == null) {
            halfwayDialog = AlertDialogUtil.getInstance().createOkCancelDialog(this,
                    R.string.halfway_stop,
                    R.string.user_requested_halfway_stop,
                    R.string.accept,
                    R.string.reject, false,
                    object : AlertDialogUtil.OnOkCancelDialogListener {
                        override fun onOkButtonClicked() {
                            if (CheckNetworkConnection.isOnline(this@HomeActivity)) {
                                homePresenter.apiAcceptRejectHalfway(orderDetail.order_id
                                        ?: 0, "Accepted", etaTime)
                            } else {
                                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
                            }
                            halfwayDialog = null
                            isShowAlert = false
                        }

                        override fun onCancelButtonClicked() {
                            if (CheckNetworkConnection.isOnline(this@HomeActivity)) {
                                homePresenter.apiAcceptRejectHalfway(orderDetail.order_id
                                        ?: 0, "Rejected", etaTime)
                            } else {
                                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
                            }
                            halfwayDialog = null
                            isShowAlert = false
                        }

                    })
            if (halfwayDialog != null && !halfwayDialog!!.isShowing) {
                halfwayDialog?.show()
            }
        }

    }


    /**
     * Reads the order id and pickup position from the first array element; a payload that is not
     * such an array throws JSONException, which the socket listener catches and logs. A second
     * request while a dialog exists is ignored, as for halfway stops.
     */
    @Throws(JSONException::class)
    private fun showBreakDownDialog(orderJsonString: String) {
        val orderId = JSONArray(orderJsonString).getJSONObject(0).getLong("order_id")
        val pickupLatitude = JSONArray(orderJsonString).getJSONObject(0).getDouble("pickup_latitude")
        val pickupLongitude = JSONArray(orderJsonString).getJSONObject(0).getDouble("pickup_longitude")

        // Show dialog if and only if it is not visible.
        if (breakDownDialog == null) {

            breakDownDialog = AlertDialogUtil.getInstance()
                .createOkCancelDialog(this,
                    R.string.vehicle_breakdown_stop,
                    R.string.user_requested_halfway_stop,
                    R.string.accept,
                    R.string.reject,
                    false,
                    object : AlertDialogUtil.OnOkCancelDialogListener {

                        override fun onOkButtonClicked() {

                            // Distance from the order's pickup to the driver's current position,
                            // or to (0, 0) when none is known, sent as mileage with an accept.
                            val mileage = MapUtils.getLocationDistance(
                                pickupLatitude,
                                pickupLongitude, currentLatLng?.latitude ?: 0.0,
                                currentLatLng?.longitude ?: 0.0
                            )

                            if (CheckNetworkConnection.isOnline(this@HomeActivity)) {

                                homePresenter.apiAcceptRejectbreakDown(
                                    orderId,
                                    "Accepted",
                                    mileage.toString(),
                                    etaTime
                                )

                            } else
                                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))


                            breakDownDialog = null
                            isShowAlert = false
                        }

                        // A rejection sends an empty mileage.
                        override fun onCancelButtonClicked() {
                            if (CheckNetworkConnection.isOnline(this@HomeActivity))
                                homePresenter.apiAcceptRejectbreakDown(
                                    orderId,
                                    "Rejected",
                                    "",
                                    etaTime
                                )
                            else
                                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))

                            breakDownDialog = null
                            isShowAlert = false
                        }
                    })

            if (breakDownDialog != null && !breakDownDialog!!.isShowing)
                breakDownDialog?.show()
        }
    }

    /**
     * Success of the breakdown reply; the flag stays set until SERVICE_COMPLETE clears it.
     */
    override fun onBreakDownStopSuccess(response: OrderNew?) {
        isShowBreakDownDialog = true
    }

    /**
     * Success of the halfway reply; the flag stays set until SERVICE_COMPLETE clears it.
     */
    override fun onHalfwayStopSuccess(response: OrderNew?) {
        isShowHalfWayDialog = true
    }

    /**
     * Removes one order named by a JSON payload. If listed, its marker, the stop markers and all
     * pager screens go and the remaining orders are rebuilt, or an empty list resets the map to
     * idle; then any ServiceRequestFragment tagged with the id is removed, and speech and ring
     * tone stop.
     */
    private fun removeAdapterItem(orderJsonString: String) {
        val orderData = Gson().fromJson(
            orderJsonString,
            OrderNew::class.java
        )

        // Matching is by order_id only; an id that is not listed skips straight to the cleanup
        // below.
        val orderPojo = listRequests.firstOrNull { it.order_id == orderData?.order_id }


        if (orderPojo != null) {
            listRequests.remove(orderPojo)
            // Remove marker from map
            if (hashMapMarkers.containsKey(orderData?.order_id)) {
                hashMapMarkers[orderData?.order_id]?.remove()
            }
            // The directional-hire button is hidden on every removal of a listed order.
            findViewById<ImageView>(R.id.tv_dir_hire).visibility = View.GONE
            stopsMarkerList.forEach { it.remove() }
            removeAllFrag()
            pagerAdapter?.removeFragmentAll()
            pagerAdapter?.notifyDataSetChanged()

            if (listRequests.isEmpty()) {
                findViewById<WrappingViewPager>(R.id.pagerRequests).visibility = View.GONE
                resetAllToDefault()
            } else {
                // A copy is passed because addRequestList clears listRequests before iterating its
                // argument; passing listRequests itself would rebuild from an empty list.
                val list = arrayListOf<OrderNew>()
                list.addAll(listRequests)
                listRequests.clear()
                addRequestList(list, false)
            }
        }

        // Runs even when the order was not listed, so an event for an unknown order still resets
        // an empty screen to idle.
        if (listRequests.isEmpty()) {
            findViewById<WrappingViewPager>(R.id.pagerRequests).visibility = View.GONE
            resetAllToDefault()
        }
        //remove fragment if any
        val fm: FragmentManager? = supportFragmentManager
        // openServiceRequest adds request screens with the order id as tag, which is how the
        // matching one is found here.
        for (frag in fm?.fragments ?: arrayListOf()) {
            if (frag is ServiceRequestFragment && frag.tag == orderData?.order_id.toString()) {
                fm?.beginTransaction()?.remove(frag)?.commitAllowingStateLoss()

            }
        }
        tts?.stop()
        tts?.shutdown()
        stopRingTone()

    }

    /**
     * Makes an order the active one on the map: marks a service as running, places the target
     * marker, redraws stop markers, stores the order and asks for a route. A CONFIRMED order
     * targets its pickup and leaves destLatLong as it was; any other status targets the drop-off.
     */
    override fun requestStart(order: OrderNew?) {
        isServiceGoing = true
        sourceLatLong = currentLatLng

        if (order?.order_status == OrderStatus.CONFIRMED) {
            pickLatLong =
                LatLng(order?.pickup_latitude ?: 0.0, order?.pickup_longitude ?: 0.0)

            destMarker?.remove()
            destMarker =
                mMap.addMarker(MarkerOptions().anchor(0.5f, 0.5f).position(pickLatLong ?: LatLng(0.0, 0.0)))
        } else {
            destLatLong =
                LatLng(order?.dropoff_latitude ?: 0.0, order?.dropoff_longitude ?: 0.0)

            destMarker?.remove()
            destMarker =
                mMap.addMarker(MarkerOptions().anchor(0.5f, 0.5f).position(destLatLong ?: LatLng(0.0, 0.0)))
        }

        destMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_location_mrkr))
        if (!hashMapMarkers.containsKey(order?.order_id)) {
            hashMapMarkers[order?.order_id] = destMarker
        }

        stopsMarkerList.forEach {
            it.remove()
        }

        // A null order or a null rideStops throws NullPointerException before the stop markers are
        // drawn and this.order is replaced; an empty list is accepted and means no stops.
        if (order?.rideStops == null)
            throw NullPointerException()

        for (i in 0 until order?.rideStops?.size!!) {
            val marker = mMap.addMarker(
                MarkerOptions().position(
                    LatLng(
                        order.rideStops!![i]?.latitude ?: 0.0,
                        order.rideStops!![i]?.longitude ?: 0.0
                    )
                )
            )

            marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pick_location))
            marker?.setAnchor(0.5f, 0.5f)
            stopsMarkerList.add(marker!!)
        }

        // Stored only after the checks above, which is why onLocationProvided can use rideStops!!
        // on it.
        this.order = order
        if (order.rideStops == null)
            throw NullPointerException()

        // With stops, the presenter builds a route through them from the source to destLatLong;
        // without stops, drawPolyLine picks the end by status and booking type.
        if (order.rideStops!!.isNotEmpty()) {

            if (CheckNetworkConnection.isOnline(this)) {
                homePresenter.drawPolyLineWithWayPoints(
                    order,
                    sourceLatLong,
                    destLatLong
                )

            } else
                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))

        } else {
            drawPolyLine()
        }

        // Starting a trip silences any pending announcement.
        tts?.stop()
        tts?.shutdown()
        stopRingTone()
    }


    /**
     * Removes an order by id with the same steps as removeAdapterItem, except that it hides
     * recyclerRequest instead of the pager, leaves ServiceRequestFragment screens alone, and
     * always removes every ServiceAllRequestFragment at the end.
     */
    private fun removeAdapterItemById(orderId: Long) {

        findViewById<ImageView>(R.id.tv_dir_hire).visibility = View.GONE
        val orderPojo = listRequests.firstOrNull { it.order_id == orderId }

        if (orderPojo != null) {
            listRequests.removeAt(listRequests.indexOf(orderPojo))
            // Remove marker from map
            if (hashMapMarkers.containsKey(orderId)) {
                hashMapMarkers[orderId]?.remove()
            }
            stopsMarkerList.forEach { it.remove() }
            pagerAdapter?.removeFragmentAll()
            if (listRequests.isEmpty()) {
                pagerAdapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.recyclerRequest).visibility = View.GONE
                resetAllToDefault()
            } else {
                // Copied for the same reason as in removeAdapterItem: addRequestList clears
                // listRequests before reading its argument.
                val list = arrayListOf<OrderNew>()
                list.addAll(listRequests)
                listRequests.clear()
                addRequestList(list, false)
            }
        }

        if (listRequests.isEmpty()) {
            pagerAdapter?.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.recyclerRequest).visibility = View.GONE
            resetAllToDefault()
        }

        removeAllFrag()
        tts?.stop()
        tts?.shutdown()
        stopRingTone()
    }

    /**
     * Removes every ServiceAllRequestFragment, whichever order it shows.
     */
    private fun removeAllFrag() {
        val fm: FragmentManager? = supportFragmentManager
        for (frag in fm?.fragments ?: arrayListOf()) {
            if (frag is ServiceAllRequestFragment) {
                fm?.beginTransaction()?.remove(frag)?.commitAllowingStateLoss()
            }
        }
    }


    // Road pickups are accepted straight away; other orders are shown as a request screen
    // or, once the driver has arrived, drawn as a route from the current source.
    private fun openServiceRequest(orderJson: String?, message: String) {
        val order = Gson().fromJson<OrderNew>(orderJson, OrderNew::class.java)
        Log.e("order", orderJson)

        // Road pickup bookings, matched ignoring case, are accepted at once without a request
        // screen, using the position onLocationProvided last saved.
        if (order.booking_type.equals(
                "RoadPickupPhone",
                true
            ) || order.booking_type.equals("RoadPickupSkipQR", true)
        ) {
            // Read back as floats, so the position keeps about seven significant digits.
            val currentLat = SharedPrefs.with(this).getFloat(PREF_CURRENT_LAT, 0.0f)
            val currentLng = SharedPrefs.with(this).getFloat(PREF_CURRENT_LNG, 0.0f)
            val currentLoc = LatLng(currentLat.toDouble(), currentLng.toDouble())
            homePresenter.acceptRequest(currentLoc, order.order_id ?: 0L)
        } else {
            // Arrived orders skip the request screen: they join the pager and a route to the
            // pickup is requested.
            if (order.order_status == OrderStatus.DRIVER_ARRIVED) {
                val latLng: LatLng
                if (order.category_id == CategoryId.FREIGHT || order.category_id == CategoryId.TOW) {
                    latLng =
                        LatLng(order.pickup_latitude ?: 0.0, order.pickup_longitude ?: 0.0)
                } else {
                    latLng = LatLng(order.pickup_latitude ?: 0.0, order.pickup_longitude ?: 0.0)
                }

                // addRequestList clears listRequests first, so this one-element list leaves the
                // arrived order as the only listed one.
                val orderList = ArrayList<OrderNew>()
                orderList.add(order)

                addRequestList(orderList, false)
                // The route starts at sourceLatLong, or at 0.0 when no source is known yet.
                homePresenter.drawPolyLine(
                    sourceLatLong?.latitude ?: 0.0,
                    sourceLatLong?.longitude ?: 0.0,
                    latLng.latitude,
                    latLng.longitude,
                    getString(R.string.google_maps_key)
                )

            } else {
                // A request or confirm screen is added only for ids not seen before, with the
                // exception in the else branch below.
                val listedOrderId = listRequestOrderIds.firstOrNull { it == order.order_id }
                if (listedOrderId == null) {
                    // Scheduled and driver-start orders get the confirm screen on top of the
                    // content, tagged with the order id, and the method returns.
                    if (order.order_status == OrderStatus.DRIVER_SCHEDULE_SERVICE ||
                        order.order_status == OrderStatus.DRIVER_START
                    ) {
                        listRequestOrderIds.add(order.order_id ?: 0L)
                        val confirmScheduledRequestFragment = ConfirmScheduleFragment()
                        val bundle = Bundle()
                        bundle.putString("order", orderJson)
                        confirmScheduledRequestFragment.arguments = bundle

                        supportFragmentManager.beginTransaction()
                            .add(
                                android.R.id.content,
                                confirmScheduledRequestFragment,
                                (order.order_id?.toString())
                            )
                            .commitAllowingStateLoss()
                        return
                    }
                    // New requests, with no status or SEARCHING, get the request screen, with a
                    // non-empty message spoken first; an unseen id with any other status falls
                    // through and opens nothing.
                    if (order.order_status == null || order.order_status == OrderStatus.SEARCHING) {
                        listRequestOrderIds.add(order.order_id ?: 0L)
                        val serviceRequestFragment = ServiceRequestFragment()
                        val bundle = Bundle()
                        if (message.isNotEmpty()) {
                            startTextToSpeech(message, order)
                        }
                        bundle.putString("order", orderJson)
                        serviceRequestFragment.arguments = bundle

                        supportFragmentManager.beginTransaction()
                            .add(
                                android.R.id.content,
                                serviceRequestFragment,
                                (order.order_id?.toString())
                            )
                            .commitAllowingStateLoss()
                        return
                    }

                } else {
                    // listedOrderId was found by equality with order_id, so this holds, and a seen
                    // id opens another request screen whatever its status.
                    if (listedOrderId == order.order_id) {
                        listRequestOrderIds.add(order.order_id ?: 0L)
                        val serviceRequestFragment = ServiceRequestFragment()
                        val bundle = Bundle()
                        if (message.isNotEmpty()) {
                            startTextToSpeech(message, order)
                        }
                        bundle.putString("order", orderJson)
                        serviceRequestFragment.arguments = bundle

                        supportFragmentManager.beginTransaction()
                            .add(
                                android.R.id.content,
                                serviceRequestFragment,
                                (order.order_id?.toString())
                            )
                            .commitAllowingStateLoss()

                    }

                }
            }
        }

    }


    /**
     * Rebuilds listRequests, the pager and the request screens from a list of orders. With
     * isOngoing set the list is the server's full set: an empty set resets everything, and listed
     * orders missing from it are removed first. Orders past searching are listed and shown;
     * searching and future orders go to openServiceRequest, and scheduled ones that are not future
     * are skipped.
     */
    private fun addRequestList(listOrders: ArrayList<OrderNew>, isOngoing: Boolean) {
        if (isOngoing) {
            if (listOrders.isEmpty()) {
                listRequests.clear()
                removeAllFrag()
                pagerAdapter?.removeFragmentAll()
                pagerAdapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.recyclerRequest).visibility = View.GONE

                resetAllToDefault()

            } else {
                // Each listed order absent from the server's list goes through
                // removeAdapterItemById, which itself rebuilds the pager; the rebuild below then
                // starts over from the given list.
                listRequests.filter { r ->
                    listOrders.none { it.order_id == r.order_id }
                }.forEach { removeAdapterItemById(it.order_id ?: 0L) }
            }

        }
        // Cleared before the loop, which is why callers pass a copy rather than listRequests
        // itself.
        listRequests.clear()

        removeAllFrag()
        pagerAdapter?.removeFragmentAll()
        pagerAdapter?.notifyDataSetChanged()
        listOrders.forEach { order ->

            if (order.order_status != null && order.order_status != OrderStatus.SEARCHING &&
                order.order_status != OrderStatus.DRIVER_SCHEDULE_SERVICE
            ) {
                val listedOrder = listRequests.firstOrNull { it.order_id == order.order_id }
                if (listedOrder == null) {
                    // replace on android.R.id.content removes fragments already added to that
                    // container, request and confirm screens included, so with several orders the
                    // last one's screen is the one left while all stay in listRequests.
                    if (order.order_status == OrderStatus.DRIVER_ARRIVED) {
                        listRequests.add(order)
                        findViewById<WrappingViewPager>(R.id.pagerRequests).visibility =
                            View.VISIBLE
                        val serviceRequestList = ServiceAllRequestFragment()
                        serviceRequestList.setRequestChangeListener(this)
                        val bundle = Bundle()
                        bundle.putString("order", Gson().toJson(order))
                        serviceRequestList.arguments = bundle
                        supportFragmentManager.beginTransaction()
                            .replace(
                                android.R.id.content,
                                serviceRequestList,
                                (order.order_id?.toString())
                            )
                            .commitAllowingStateLoss()

                    } else {
                        if (order.booking_type.equals(
                                "RoadPickupPhone",
                                true
                            ) || order.booking_type.equals("RoadPickupSkipQR", true)
                        ) {
                            // Road pickups start as REACHED unless they are already ONGOING.
                            if (order.order_status != OrderStatus.ONGOING) {
                                order.order_status = OrderStatus.REACHED
                            }
                            listRequests.add(order)
                            findViewById<WrappingViewPager>(R.id.pagerRequests).visibility =
                                View.VISIBLE
                            val serviceRequestList = ServiceAllRequestFragment()
                            serviceRequestList.setRequestChangeListener(this)
                            val bundle = Bundle()
                            bundle.putString("order", Gson().toJson(order))
                            serviceRequestList.arguments = bundle
                            supportFragmentManager.beginTransaction()
                                .replace(
                                    android.R.id.content,
                                    serviceRequestList,
                                    (order.order_id?.toString())
                                )
                                .commitAllowingStateLoss()

                        } else {
                            listRequests.add(order)
                            findViewById<WrappingViewPager>(R.id.pagerRequests).visibility =
                                View.VISIBLE
                            val serviceRequestList = ServiceAllRequestFragment()
                            serviceRequestList.setRequestChangeListener(this)
                            val bundle = Bundle()
                            bundle.putString("order", Gson().toJson(order))
                            serviceRequestList.arguments = bundle
                            supportFragmentManager.beginTransaction()
                                .replace(
                                    android.R.id.content,
                                    serviceRequestList,
                                    (order.order_id?.toString())
                                )
                                .commitAllowingStateLoss()
                        }

                    }
                }

            } else {
                // Future orders, marked "1", are reopened through openServiceRequest without the
                // age check.
                if (order.future == "1") {
                    openServiceRequest(Gson().toJson(order), "")
                    return@forEach
                }
                if (order.order_status == null || order.order_status == OrderStatus.SEARCHING) {
                    // A searching order is shown only while its age from created_at is under 40,
                    // with timeProgress set to that age: 25 opens the request with 25 already
                    // elapsed, 45 drops it.
                    val timeDuration = DateUtils.secondsSince(order.created_at ?: "")
                    if (timeDuration < 40) {
                        order.timeProgress = timeDuration
                        openServiceRequest(Gson().toJson(order), "")
                    }

                }
            }


        }

        // Shows the page of the order whose my_turn is "1", or the first page when none is.
        if (listRequests.size > 0) {
            val mine = listRequests.find { it.my_turn == "1" }
            var position = if (mine == null) 0 else listRequests.indexOf(mine)
            findViewById<WrappingViewPager>(R.id.pagerRequests)?.currentItem =
                if (position < 0) 0 else position
        }
        pagerAdapter?.notifyDataSetChanged()
    }


    /**
     * Fills the drawer header from the saved profile: name, phone as code-number, rating, vehicle
     * number, photo and service type, plus click handlers for the photo, road pickup and sign-out.
     */
    internal fun setHeaderView() {
        profile = SharedPrefs.with(this).getObject(PROFILE, AppDetail::class.java)
        val phoneCode = "${profile?.user?.phone_code}-${profile?.user?.phone_number}"

        findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)?.apply {
            findViewById<TextView>(R.id.tvName)?.text = profile?.user?.name
            findViewById<TextView>(R.id.tvNumber)?.text = phoneCode

            // The rating views appear only when both the average and the count are present.
            if (profile?.user_rating?.rating_avg.isNullOrEmpty() || profile?.user_rating?.rating_count.isNullOrEmpty()) {
                findViewById<TextView>(R.id.textView)?.visibility = View.GONE
                findViewById<ImageView>(R.id.ivRating)?.visibility = View.GONE

            } else {
                findViewById<TextView>(R.id.textView)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivRating)?.visibility = View.VISIBLE

                findViewById<RatingBar>(R.id.ratingUser)?.rating = profile?.user_rating?.rating_count?.toFloat() ?: 0f
                findViewById<TextView>(R.id.textView)?.text = profile?.user_rating?.rating_avg ?: "0"
            }

            when (profile?.category_id) {
                CategoryId.AMBULANCE, CategoryId.FREIGHT -> {
                    findViewById<RelativeLayout>(R.id.rlRoadPickUp).visibility = View.GONE
                }

                else -> {
                    findViewById<RelativeLayout>(R.id.rlRoadPickUp).visibility = View.GONE
                }
            }

            // Falls back to the registration number when vehicle_number is null or empty.
            if (profile?.vehicle_number.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.txtUserID).text = profile?.vehicle_registration_number
            } else {
                findViewById<AppCompatTextView>(R.id.txtUserID).text = profile?.vehicle_number
            }
            // Glide crops the photo to a circle and shows a placeholder until it loads.
            Glide.with(applicationContext).setDefaultRequestOptions(
                RequestOptions()
                    .circleCrop()
                    .placeholder(R.drawable.ic_profie_bg_ph)
            )
                .load("https://api.driverapp.example/images/${profile?.profile_pic}").into(
                    findViewById<CircleImageView>(R.id.imageView)
                )

            // Opening the profile editor goes through the permission check helper first.
            findViewById<FrameLayout>(R.id.flImage).setOnClickListener {
                this@HomeActivity.openEditProfileWithPermissionCheck()
            }
            // Today's date as yyyy-MM-dd in the device time zone, compared with mulkiya_validity
            // to count the days left.
            val curDate =
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            val prefs = SharedPrefs.get()
            val data = prefs.getObject(
                PROFILE,
                AppDetail::class.java
            )
            // Licence expiry alert, based on the days left until the mulkiya validity date
            if (!profile?.mulkiya_validity.isNullOrEmpty()) {
                DateUtils.getFormattedDateForUTCLocale(data?.mulkiya_validity ?: "")?.let {
                    DateUtils.getFormattedDateForUTCLocale(data?.mulkiya_validity ?: "")?.let {
                        DateUtils.getCountOfDays(
                            curDate,
                            it
                        )
                    }?.let { days ->
                        if (days <= 0) {
                            this@HomeActivity.findViewById<ConstraintLayout>(R.id.cl_tap_to_view).visibility = View.GONE
                            this@HomeActivity.findViewById<AppCompatTextView>(R.id.txtAlert).text = getString(R.string.licence_espired)
                        } else if (days <= 5) {
                            // For 1 to 5 days left the alert reads the expire-in text, the count
                            // and the tap-to-view text, so 3 days puts 3 between them; 0 or fewer
                            // uses the expired text.
                            this@HomeActivity.findViewById<ConstraintLayout>(R.id.cl_tap_to_view).visibility = View.GONE
                            this@HomeActivity.findViewById<AppCompatTextView>(R.id.txtAlert).text =
                                getString(R.string.licence_expire_in) + " " + days + " " + getString(
                                    R.string.tap_to_view_info
                                )

                        } else {
                            this@HomeActivity.findViewById<ConstraintLayout>(R.id.cl_tap_to_view).visibility = View.GONE
                        }

                    }

                }
            }
            findViewById<RelativeLayout>(R.id.rlRoadPickUp).setOnClickListener {
                startActivity(Intent(
                    this@HomeActivity,
                    RoadPickUpActivity::class.java
                ).putExtra("latitude", currentLatLng?.latitude)
                    .putExtra("longitude", currentLatLng?.longitude)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
                this@HomeActivity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            }

            this@HomeActivity.findViewById<AppCompatTextView>(R.id.txtSignOut)?.setOnClickListener(LogoutClickListener(this@HomeActivity))

            // Category name and brand joined by " - "; a category with no match appears as "null".
            findViewById<TextView>(R.id.tvType)?.text =
                loginData?.services?.find { it.category_id == profile?.category_id }?.name + " - " + brandName
        }


    }

    /**
     * Request code 1001 marks this launch; a RESULT_OK back in onActivityResult resends the idle
     * update.
     */
    fun openEditProfile() {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        startActivityForResult(
            Intent(
                this@HomeActivity,
                EditProfileActivity::class.java
            ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 1001
        )

    }

    /**
     * Back closes an open drawer first. Otherwise, with exactly one back-stack entry, or with the
     * map fragment first among fragments, a second press within 3000 ms leaves and a slower one
     * only shows the toast again: presses at 0 and 2 s leave, presses at 0 and 3.5 s do not. In
     * any other state back does nothing.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
        } else {
            if (supportFragmentManager.backStackEntryCount == 1) {
                if (mBackPressed + 3000 > System.currentTimeMillis()) {
                    finish()
                } else {
                    Toast.makeText(
                        this, getString(R.string.press_back),
                        Toast.LENGTH_SHORT
                    ).show()
                    mBackPressed = System.currentTimeMillis()
                }
            } else {
                val myFragment = supportFragmentManager?.fragments?.get(0)

                if (myFragment is SupportMapFragment) {
                    if (mBackPressed + 3000 > System.currentTimeMillis()) {
                        super.onBackPressed()
                    } else {
                        Toast.makeText(
                            this, getString(R.string.press_back),
                            Toast.LENGTH_SHORT
                        ).show()
                        mBackPressed = System.currentTimeMillis()
                    }
                }
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main2, menu)
        return true
    }

    /**
     * The settings item is consumed with no action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each item opens its screen single-top, except the package screen, which has no flag, and the
     * payment-method item, which only shows an information dialog; the drawer closes in every
     * case.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_demo -> {
                startActivity(
                    Intent(
                        this,
                        DemoLinksActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_contact_us -> {
                startActivity(
                    Intent(
                        this,
                        ContactUsActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_payments -> {
                startActivity(
                    Intent(
                        this,
                        EarningsActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_settings -> {
                startActivity(
                    Intent(
                        this,
                        SettingsActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_bookings -> {
                startActivity(
                    Intent(
                        this,
                        BookingsActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_heat_map -> {
                startActivity(
                    Intent(
                        this,
                        HeatMapActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_noticeBoard -> {
                startActivity(
                    Intent(
                        this,
                        NoticeBoardActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }
            R.id.nav_package -> {
                startActivity(
                    Intent(
                        this,
                        PackageActivity::class.java
                    )
                )
            }
            R.id.nav_payment_method -> {
                AlertDialogUtil.getInstance().createOkCancelDialog(
                    this@HomeActivity,
                    R.string.nav_payment_method, R.string.request_received, R.string.ok, 0, false,
                    object : AlertDialogUtil.OnOkCancelDialogListener {
                        override fun onOkButtonClicked() {
                        }

                        override fun onCancelButtonClicked() {
                        }
                    }
                ).show()

            }
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Order matters: the shared request list is cleared, every socket listener dropped and the
     * connection closed before stored data is wiped; then all activities of the task finish,
     * sign-up opens, and the location service is told the user logged out.
     */
    internal fun signOut() {
        listRequests.clear()
        AppSocket.get().off()
        AppSocket.get().disconnect()
        AppSocket.get().setSocket(null)
        SharedPrefs.with(this).removeAllSharedPrefsChangeListeners()
        SharedPrefs.with(this).removeAll()
        finishAffinity()
        startActivity(Intent(this, SignupActivity::class.java))
        startService(Intent(this, LocationUpdatesService::class.java).putExtra("logged_out", true))
    }


    /**
     * Created in initLocationService.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Built only in startLocationUpdates; getLastLocation needs it.
     */
    private lateinit var mLocationRequest: LocationRequest
    /**
     * Created by locationCallBackPeriodic; forwards each fix to onLocationReceived.
     */
    private lateinit var locationCallBack: LocationCallback

    /**
     * Finishes setup once the map exists: gestures, a cleared map, the header, a first online
     * status if none is saved, support services, listeners, toggle images and, when online,
     * location updates; then ongoing orders load. The camera listeners keep the current-location
     * button and the car icon size in step with the map.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.uiSettings?.isTiltGesturesEnabled = false
        mMap.uiSettings?.isCompassEnabled = false
        mMap.uiSettings?.isMyLocationButtonEnabled = true
        mMap.clear()
        // setHeaderView reloads profile from prefs, so the checks below see the saved values.
        setHeaderView()
        checkStatus()
        setSupportServices()
        setListeners()
        setSpanOnSupportHeader()
        if (profile?.online_status == "1") {
            findViewById<ImageView>(R.id.ivOnlineOffline).setImageResource(R.drawable.ic_full_online)
            getLocationWithPermissionCheck()
        } else {
            findViewById<ImageView>(R.id.ivOnlineOffline).setImageResource(R.drawable.ic_full_offline)
        }

        if (profile?.directional_hire == "1") {
            findViewById<ImageView>(R.id.tv_dir_hire).setImageResource(R.drawable.ic_direction_hire_on)
        } else {
            findViewById<ImageView>(R.id.tv_dir_hire).setImageResource(R.drawable.ic_direction_hire_off)
        }

        if (CheckNetworkConnection.isOnline(this))
        homePresenter.onGoingOrderApi()
            else
                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))

        mMap.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                // When the camera comes to rest at a distance below 1, as
                // MapUtils.getDistanceBetweenTwoPoints measures it, from the driver, the button is
                // hidden in follow mode and shown otherwise.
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
                // Icon size follows zoom only once the car marker exists; exactly 18 uses the full
                // resource, any other level a bitmap scaled by zoom / 18.
                if (carMarker != null)
                    if (currentZoomLevel != mMap.cameraPosition?.zoom) {
                        currentZoomLevel = mMap.cameraPosition?.zoom ?: 15f
                        if (currentZoomLevel == 18f) {
                            setMarkerIcon()
                        } else {
                            scaleDownMarker(currentZoomLevel / 18f)
                        }
                    }
            }
        })

        // Only a user gesture leaves follow mode and shows the button; camera moves started by
        // code keep following.
        mMap.setOnCameraMoveStartedListener {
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
        // Scales the category bitmap by the given factor: 0.5 gives 30 by 45 pixels. A factor
        // small enough to truncate width or height to 0 leaves the icon as it was.
        var bitmap: Bitmap? = getIconBitmap()
        val iconwidth = (ICON_WIDTH * scale).toInt()
        if (iconwidth > 0) {
            val iconheight = (ICON_HEIGHT * scale).toInt()
            if (iconheight > 0) {
                if (bitmap != null) bitmap = Bitmap.createScaledBitmap(bitmap, iconwidth, iconheight, false)
                carMarker?.isVisible = true
                carMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
            }
        }
    }

    /**
     * Method use to set icon of marker according to service
     **/
    private fun getIconBitmap(): Bitmap? {
        // Same category-to-icon mapping as setMarkerIcon, so scaled and full-size icons match.
        return when (profile?.category_id) {
            CategoryId.GAS -> BitmapFactory.decodeResource(resources, R.drawable.ic_mini_truck_m_gas)
            CategoryId.MINERAL_WATER -> BitmapFactory.decodeResource(resources, R.drawable.ic_mini_truck_water_m)
            CategoryId.WATER_TANKER -> BitmapFactory.decodeResource(resources, R.drawable.ic_truck_water_tank_m)
            CategoryId.FREIGHT -> BitmapFactory.decodeResource(resources, R.drawable.ic_truck_m_freights)
            CategoryId.FREIGHT_2 -> BitmapFactory.decodeResource(resources, R.drawable.ic_car_cab)
            CategoryId.AMBULANCE -> BitmapFactory.decodeResource(resources, R.drawable.ambu_marker)
            else -> BitmapFactory.decodeResource(resources, R.drawable.ic_car_cab)
        }

    }

    /**
     * Method use to location request for current location provider
     **/

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Create the location request to start receiving updates
        mLocationRequest = LocationRequest()
        // High-accuracy updates at most every 10 s, and only after the device has moved at least
        // 30 metres.
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = UPDATE_INTERVAL
        mLocationRequest.fastestInterval = FASTEST_INTERVAL
        mLocationRequest.smallestDisplacement = 30f
        val builder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest)
        builder.setAlwaysShow(true)
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
        // If settings already allow these updates, the subscription starts at once; if the user
        // can fix them, the system dialog opens and a RESULT_OK with ENABLE_PROVIDER_REQ_CODE
        // starts it from onActivityResult; other failures leave updates off.
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build()).addOnCompleteListener(object : OnCompleteListener<LocationSettingsResponse> {
            override fun onComplete(task: Task<LocationSettingsResponse>) {
                try {
                    task.getResult(ApiException::class.java)
                    getLastLocation()
                } catch (exception: ApiException) {
                    when (exception.statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                            try {
                                // Cast to a resolvable exception.
                                val resolvable: ResolvableApiException = exception as ResolvableApiException
                                // Show the dialog by calling startResolutionForResult().
                                resolvable.startResolutionForResult(this@HomeActivity,
                                        ENABLE_PROVIDER_REQ_CODE)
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
        // Each delivery passes its last location to onLocationReceived.
        locationCallBack = object : LocationCallback() {

            override fun onLocationResult(result: LocationResult?) {
                Logger.e("location_service", result.toString())
                onLocationReceived(result?.lastLocation)
            }
        }
    }

    /**
     * During a trip each fix is first snapped to the road by the presenter and comes back through
     * snappedPoints; when idle it is used directly. A null location is sent as (0, 0).
     */
    override fun onLocationReceived(location: Location?) {
        lastKnownLocation = location
        if (isServiceGoing) {
            homePresenter.getRoadPoints(location?.latitude
                    ?: 0.0, location?.longitude ?: 0.0, getString(R.string.google_maps_key))
        }else{
            onLocationProvided(location?.latitude, location?.longitude)

        }
        Logger.e("location_service","updated")

    }

    /**
     * Reports the driver's position, the route model and the trip distance on "CommonEvent" with
     * type DCurrentOrders; the position sent is currentLatLng, and a NaN bearing is sent as 0.
     */
    private fun sendDataToSocket(latLng: LatLng, polylineModel: PolylineModel?,travelDistance: Double) {
        try {

            Log.e("DCURRENT_ORDER_SOCKET ==================", "commming")
            val json = JSONObject()
            json.put("type", "DCurrentOrders")
            json.put("access_token", ACCESS_TOKEN)
            json.put("latitude", currentLatLng?.latitude)
            json.put("longitude", currentLatLng?.longitude)
            // The route model goes through Gson into a JSONObject so the socket receives a nested
            // object rather than a string.
            json.put("polyline", JSONObject(Gson().toJson(polylineModel)))
            json.put("order_distance", travelDistance)
            if (currentBearing.isNaN())
            json.put("bearing", 0f)
            else
                json.put("bearing", currentBearing)

            // The acknowledgement brings the track driven so far (fullTrackArray).
            AppSocket.get()?.emit("CommonEvent", json, SendDataAck())

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports the idle driver on "update" with position, bearing, language id (1 when unset), time
     * zone and device token. The emit waits for the Firebase instance id, so it happens later in
     * the success callback, and nothing is sent if that lookup fails.
     */
    private fun sendIdleDataToSocket(latLng: LatLng) {
        try {
            val json = JSONObject()
            json.put("type", "UpdateData")
            json.put("access_token", SharedPrefs.with(this@HomeActivity).getString(ACCESS_TOKEN_KEY, ""))
            json.put("latitude", latLng.latitude)
            json.put("longitude", latLng.longitude)
            // Bearing 90 is sent while no car marker exists or the bearing is NaN.
            if (carMarker != null && !currentBearing.isNaN())
            json.put("bearing", currentBearing)
            else
            json.put("bearing", 90f)
            json.put("language_id", SharedPrefs.get().getInt(PREFS_LANGUAGE_ID, 1).toString())
            json.put("timezone", TimeZone.getDefault().id)
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
                json.put("notification_token", instanceIdResult?.token)
                json.put("module", "1")

                AppSocket.get()?.emit("update", json, IdleDataAck(this))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Full-size car icon by profile category, with the cab icon for any other category.
     */
    private fun setMarkerIcon() {
        var drawable: Int = R.drawable.ic_car_cab
        when (profile?.category_id) {
            CategoryId.GAS -> drawable = R.drawable.ic_mini_truck_m_gas
            CategoryId.WATER_TANKER -> drawable = R.drawable.ic_truck_water_tank_m
            CategoryId.MINERAL_WATER -> drawable = R.drawable.ic_mini_truck_water_m
            CategoryId.FREIGHT -> drawable = R.drawable.ic_truck_m_freights
            CategoryId.AMBULANCE -> drawable = R.drawable.ambu_marker
        }
        carMarker?.setIcon(BitmapDescriptorFactory.fromResource(drawable))
    }

    /**
     * Method use to fetch current location of device
     **/
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        // Subscribes the periodic callback with the request from startLocationUpdates on the
        // calling thread's looper, so it must run after startLocationUpdates has built
        // mLocationRequest.
        fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallBack,
                Looper.myLooper());
    }


    /**
     * when takes the first matching branch: a location-settings success starts updates, a
     * profile-edit success resends the idle update, the overlay code restarts the app whatever the
     * result, and a place pick fills the home address fields.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK && requestCode == ENABLE_PROVIDER_REQ_CODE ->
                getLastLocation()

            resultCode == Activity.RESULT_OK && requestCode == 1001 -> {
                isFirstTime=true
                sendIdleDataToSocket(currentLatLng ?: LatLng(0.0, 0.0))
            }

            requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                exitProcess(0)
            }

            // A place without an address or position leaves empty text and 0.0 coordinates, which
            // Done then sends.
            resultCode == RESULT_OK && requestCode == Constants.PLACEAUTOCOMPLETE_REQUESTCODE && data != null -> {
                val place = Autocomplete.getPlaceFromIntent(data)
                val address = place.address ?: ""
                val latLng = place.latLng
                homeLat = latLng?.latitude ?: 0.0
                homeLng = latLng?.longitude ?: 0.0
                homeAddress = address
                tvStartedAt.text = address
            }
        }
    }

    /**
     * Starts location updates through LocationUpdatesHelper, then checks the draw-over permission.
     */
    fun getLocation() {
        requestLocationUpdates()
        checkAndShowOverlayPermissionDialog()
    }


    /**
     * Shows the overlay dialog when drawing over other apps is not allowed and dismisses it
     * otherwise; with no dialog built, both calls do nothing.
     */
    private fun checkAndShowOverlayPermissionDialog() {
        if (!canDrawOverlays(this)) {
            dialogOverlayPermission?.show()
        } else {
            dialogOverlayPermission?.dismiss()
        }
    }

    /**
     * Hands the pending storage request to PermissionUtils with the storage-required message.
     */
    fun showStorageRationale(request: PermissionRequest) {
        PermissionUtils.showRationalDialog(this, R.string.storage_permission_required, request)
    }

    /**
     * Sends the user towards app settings with the storage-required message after a
     * never-ask-again denial.
     */
    fun onNeverAskAgainStorageRationale() {
        PermissionUtils.showAppSettingsDialog(this, R.string.storage_permission_required)
    }

    /**
     * Forwards the result to PermissionsDispatcher after the normal handling, so the annotated
     * callbacks run.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Uses only the first snapped point; a null or empty reply leaves the driver's position
     * unchanged for that fix.
     */
    override fun snappedPoints(response: List<RoadItem?>?) {
        when {
            response != null && response.isNotEmpty() -> {
                val latitude = response[0]?.location?.latitude
                val longitude = response[0]?.location?.longitude
                onLocationProvided(latitude, longitude)
            }
        }
    }

    /**
     * Applies a new driver position: bearing from the previous one, saved to prefs, then trip mode
     * (new source, route redrawn, marker animated, camera follows) or idle mode (marker created or
     * animated, camera, idle socket update, route removed).
     */
    private fun onLocationProvided(lat: Double?, lng: Double?) {
        // On the first fix, with no earlier position, the bearing is measured from (0, 0).
        val oldLocation =
            LatLng(currentLatLng?.latitude ?: 0.0, currentLatLng?.longitude ?: 0.0)
        currentLatLng = LatLng(lat ?: 0.0, lng ?: 0.0)

        currentBearing = MapUtils.bearingBetweenLocations(
            oldLocation, currentLatLng ?: LatLng(0.0, 0.0)
        )
        Logger.e("bearing", currentBearing)

        // Saved as floats for the road-pickup accept in openServiceRequest.
        SharedPrefs.with(this).save(PREF_CURRENT_LAT, (currentLatLng?.latitude ?: 0.0).toFloat())
        SharedPrefs.with(this).save(PREF_CURRENT_LNG, (currentLatLng?.longitude ?: 0.0).toFloat())
        // During a trip every fix asks the presenter for a new route, with waypoints when the
        // order has stops.
        if (isServiceGoing) {
            sourceLatLong = currentLatLng
            order?.run {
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
            // In idle mode the first fix creates the car marker flat and rotated to the bearing;
            // later fixes animate it.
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
            // isFirstTime forces a recentre even outside follow mode.
            if (isFirstTime) {
                updateCameraWithBearing()
            }
            sendIdleDataToSocket(currentLatLng ?: LatLng(0.0, 0.0))

            // Idle mode shows no route.
            line?.remove()
        }
    }


    /**
     * Keeps the current tilt and sets bearing from currentBearing, zoom 15 and target
     * currentLatLng, or (0, 0) when unknown, then animates there.
     */
    private fun updateCameraWithBearing() {


        val cameraPosition = CameraPosition.builder(mMap.cameraPosition)
            .bearing(currentBearing)
            .zoom(15f)
            .target(currentLatLng ?: LatLng(0.0, 0.0))
            .build()

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

    }

    /**
     * Handles route JSON with routes, legs and overview_polyline: the first route and leg give
     * distance and duration, broadcast on "updateETA"; the route is redrawn and, with at least two
     * points, reported to the socket. An empty routes array changes nothing.
     */
    @Throws(JSONException::class)
    override fun polyLine(jsonRootObject: JSONObject) {


        val routeArray = jsonRootObject.getJSONArray("routes")
        if (routeArray.length() == 0) {
            return
        }
        val routes = routeArray.getJSONObject(0)
        line?.remove()
        val overviewPolyLines = routes.getJSONObject("overview_polyline")
        val encodedString = overviewPolyLines.getString("points")

        // Only the first leg is read, so a route with waypoints reports that leg's distance and
        // duration.
        val legs = (routes.get("legs") as JSONArray).get(0) as JSONObject
        estimatedDistance = (legs.get("distance") as JSONObject).get("text") as String
        estimatedTime = (legs.get("duration") as JSONObject).get("text") as String


        // The distance value is read as an Int of metres and divided by 1000: 5400 gives 5.4.
        travelDistance = ((routes.get("legs") as JSONArray).get(0) as JSONObject)["distance"]
            .run {
                (this as JSONObject)["value"] as Int / 1000.0
            }

        // eta
        run {
            val leg = (routes.get("legs") as JSONArray).get(0) as JSONObject

            val eta = (leg.get("duration") as JSONObject)["text"] as String
            etaTime = ""
            if (eta.isNotEmpty()) {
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
        // A route can arrive before any idle fix, so the car marker is created here if needed.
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
        if (list.size >= 2) {
            val polylineModel = PolylineModel(encodedString, estimatedDistance, (legs.get("distance") as JSONObject).getInt("value"), estimatedTime, (legs.get("duration") as JSONObject).getInt("value"))
            // For skip-QR bookings the route runs from pickup to the driver, so its last point is
            // the driver end; other routes start at the driver, point 0.
            if (order?.booking_type == "RoadPickupSkipQR") {
                updateMarkerOfDriver(list.last(), polylineModel, travelDistance)
            } else {
                updateMarkerOfDriver(list[0], polylineModel, travelDistance)
            }
        }

        mMap.uiSettings.isZoomGesturesEnabled = true
    }


    // Decodes an encoded route polyline into its list of coordinates.
    private fun decodePoly(encoded: String): ArrayList<LatLng> {
        val poly = ArrayList<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0f
        // Each point is two variable-length values, latitude then longitude, each a difference
        // from the previous point in units of 1e-5 degrees.
        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                // Each character minus 63 holds five data bits, and 0x20 flags that more
                // characters follow; chunks are stacked least significant first, so 'A' gives 2
                // and ends the value.
                b = encoded[index++].code - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            // The lowest bit holds the sign: 2 decodes to 1, 1 decodes to -1 (the inverse of 0),
            // and 0 stays 0.
            val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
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
            // Totals of the differences are divided by 1e5: a latitude total of 2520485 gives
            // 25.20485.
            val latLng = LatLng(lat.toDouble() / 1e5, lng.toDouble() / 1e5)
            poly.add(latLng)
        }
        return poly
    }

    /**
     * Returns the map to the idle view: when no trip runs, the target marker and route go; the car
     * marker is created if needed and the camera recentred.
     */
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

    /**
     * Centres on the driver at zoom 15, animated or at once; nothing happens before the car marker
     * exists.
     */
    private fun moveCameraToUserLocation(animate: Boolean) {
        if (carMarker != null) {
            val cameraPosition = CameraPosition.Builder()
            cameraPosition.zoom(15f)
            cameraPosition.target(currentLatLng ?: LatLng(0.0, 0.0))
            val update = CameraUpdateFactory.newCameraPosition(cameraPosition.build())
            if (animate) {
                mMap.animateCamera(update)
            } else {
                mMap.moveCamera(update)
            }
        }
    }


    /**
     * Asks the presenter for a route, whose reply comes back in polyLine: source to pickup while
     * CONFIRMED, pickup to the driver's rounded position for skip-QR bookings, and source to
     * destLatLong otherwise; missing points are sent as 0.0.
     */
    private fun drawPolyLine() {
        if (order?.order_status == OrderStatus.CONFIRMED) {
            homePresenter.drawPolyLine(
                sourceLatLong?.latitude ?: 0.0,
                sourceLatLong?.longitude ?: 0.0,
                pickLatLong?.latitude ?: 0.0,
                pickLatLong?.longitude ?: 0.0,
                getString(R.string.google_maps_key)
            )
        } else {
            if (order?.booking_type == "RoadPickupSkipQR") {

                homePresenter.drawPolyLine(
                    order?.pickup_latitude ?: 0.0,
                    order?.pickup_longitude ?: 0.0,
                    precision.format(currentLatLng?.latitude).toDouble(),
                    precision.format(currentLatLng?.longitude).toDouble(),
                    getString(R.string.google_maps_key)
                )
            } else {
                homePresenter.drawPolyLine(
                    sourceLatLong?.latitude ?: 0.0,
                    sourceLatLong?.longitude ?: 0.0,
                    destLatLong?.latitude ?: 0.0,
                    destLatLong?.longitude ?: 0.0,
                    getString(R.string.google_maps_key)
                )
            }
        }
    }

    /**
     * Reports the route to the socket only when at least two route points exist and the car marker
     * is on the map.
     */
    private fun updateMarkerOfDriver(
        location: LatLng?,
        polylineModel: PolylineModel?,
        travelDistance: Double
    ) {
        if (list.size < 2) {
            return
        }
        if (carMarker != null) {
            sendDataToSocket(location ?: LatLng(0.0, 0.0), polylineModel, travelDistance)
        }
    }


    /**
     * Ends the running service on screen: silences alerts, clears isServiceGoing before
     * showCurrentMarker so that it removes the target marker and route, recentres, and resets map
     * padding.
     */
    private fun resetAllToDefault() {
        stopRingTone()
        tts?.stop()
        tts?.shutdown()
        isServiceGoing = false
        showCurrentMarker(true)
        line?.remove()
        mMap.setPadding(0, 0, 0, 0)
    }

    /**
     * Undoes onCreate and initPager: both receivers are unregistered, the presenter detached, the
     * shared request list cleared and the OrderEvent listener removed.
     */
    protected override fun onDestroy() {
        tts?.stop()
        tts?.shutdown()
        stopRingTone()
        isServiceGoing = false
        unregisterReceiver(receiverNotifications)
        unregisterReceiver(receiverToken)
        homePresenter.detachView()

        listRequests.clear()
        AppSocket.get().off("OrderEvent", orderEventListener)
        super.onDestroy()
    }

    /**
     * Leaving the screen silences any announcement or ring tone; the orders stay.
     */
    protected override fun onStop() {
        tts?.stop()
        tts?.shutdown()
        stopRingTone()
        super.onStop()
    }


    /**
     * Coming back clears the app's notifications, sends an idle update when no orders are listed,
     * resends online status "1" with a false third argument when online, and reloads orders once
     * when "SAVE_STOPS" holds anything, removing the key so the reload is not repeated.
     */
    protected override fun onResume() {
        super.onResume()
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        if (listRequests.size == 0) {
            currentLatLng?.let {
                sendIdleDataToSocket(it)
            }
        }
        if (CheckNetworkConnection.isOnline(this)) {
            if (profile?.online_status == "1") {
                homePresenter.driverStatusChange(
                    "1", profile?.directional_hire ?: "0", false
                )
            }
            val stops = SharedPrefs.with(this).getString("SAVE_STOPS", "")
            if (stops.isNotEmpty()) {
                homePresenter.onGoingOrderApi()
                SharedPrefs.with(this).remove("SAVE_STOPS")
            }
        } else {
            CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
        }
    }


    /**
     * Animates the car marker's rotation over 2000 ms from the given marker's current rotation
     * toward shortestRotation; a pending rotateHandler callback is removed first.
     */
    private fun rotateMarker(marker: Marker?, toRotation: Float, st: Float) {
        rotateHandler?.removeCallbacks(rotateRunnable)
        rotateHandler = Handler()
        val start = SystemClock.uptimeMillis()

        val startRotation = marker?.rotation ?: 0f
        val interpolator = LinearInterpolator()
        val rotationDelta = toRotation - startRotation
        // Reduce the turn to the shortest angle, keeping its direction.
        val normalizeEq =
            (abs(rotationDelta) % 360)

        // The remainder of the absolute delta is folded into at most 180: 200 gives 160, while 90
        // stays 90.
        val normalizeOrient = if (normalizeEq > 180.0f) 360.0f - normalizeEq else normalizeEq
        // The sign is positive for deltas of 0..180 and of -360..-180, since the latter wrap into
        // a positive turn. For a delta of -200 this gives +160; for 340 it gives -1, so
        // shortestRotation is -20.
        val sign =
            if (rotationDelta >= 0 && rotationDelta <= 180 || rotationDelta <= -180 && rotationDelta >= -360) 1 else -1


        val shortestRotation = normalizeOrient * sign


        val isLongWay = abs(rotationDelta) % 360.0f > 180.0f
        val isHalfTurn = abs(rotationDelta) % 360.0f == 180.0f

        val animator = ValueAnimator.ofFloat(startRotation, shortestRotation)
        animator.duration = 2000
        animator.addUpdateListener { animation -> carMarker?.rotation = (animation.animatedValue as Float) }
        animator.start()
    }


    /**
     * Glides the car marker from where it is to currentLatLng over 10 000 ms, the same span as the
     * 10 s update interval; a move still running is cancelled, so the new one starts wherever the
     * marker stopped. The rotation animation starts with it.
     */
    private fun animateMarker() {
        if (carMarker != null) {
            val startPosition = carMarker?.position
            val endPosition = LatLng(currentLatLng?.latitude ?: 0.0, currentLatLng?.longitude ?: 0.0)
            val carMarkerRotate = carMarker?.rotation

            val interpolator = LatLngInterpolator.LinearFixed()
            valueAnimatorMove?.cancel()
            valueAnimatorMove = ValueAnimator.ofFloat(0f, 1f)
            valueAnimatorMove?.setDuration(10000)
            valueAnimatorMove?.setInterpolator(LinearInterpolator())
            valueAnimatorMove?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    try {
                        val animatedFraction: Float = animation.getAnimatedFraction()
                        val newPosition: LatLng =
                            interpolator.interpolate(animatedFraction, startPosition ?: LatLng(0.0, 0.0), endPosition)
                        carMarker?.position = newPosition
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
            valueAnimatorMove?.start()
            rotateMarker()
        }
    }

    /**
     * Turns the car marker from its rotation at start toward currentBearing over 5000 ms along the
     * shorter way; currentBearing is read on every frame, so a newer bearing takes effect
     * mid-turn, and a turn still running is cancelled first.
     */
    private fun rotateMarker() {
        if (carMarker != null) {
            val startPosition = carMarker?.position
            val endPosition = LatLng(currentLatLng?.latitude ?: 0.0, currentLatLng?.longitude ?: 0.0)

            val interpolator = LatLngInterpolator.LinearFixed()
            valueAnimatorRotate?.cancel()
            val startRotation =
                carMarker?.rotation
            valueAnimatorRotate = ValueAnimator.ofFloat(0f, 1f)
            valueAnimatorRotate?.setDuration(5000)
            valueAnimatorRotate?.setInterpolator(LinearInterpolator())
            valueAnimatorRotate?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    try {
                        val animatedFraction: Float = animation.getAnimatedFraction()
                        val newPosition: LatLng =
                            interpolator.interpolate(animatedFraction, startPosition ?: LatLng(0.0, 0.0), endPosition)
                        carMarker?.rotation =
                            computeRotation(animatedFraction, startRotation ?: 0f, currentBearing)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
            valueAnimatorRotate?.start()
        }
    }

    /**
     * Handler-driven move of any marker to toPosition over 3500 ms, reposting every 16 ms; at 1750
     * ms the marker is halfway. A move from an earlier call is cancelled first, and at the end the
     * marker is hidden when hideMarker is true.
     */
    private fun animateMarker(
        marker: Marker,
        toPosition: LatLng,
        hideMarker: Boolean
    ) {
        if (null != animateHandler && null != animateRunnable) {
            animateHandler?.removeCallbacks(animateRunnable)
        }
        animateHandler = Handler()
        val start = SystemClock.uptimeMillis()
        val proj: Projection? = mMap.projection
        val startPoint: Point? = proj?.toScreenLocation(marker.position)
        // The start goes to screen coordinates and back, so it is the marker position as the
        // current projection places it on a pixel.
        val startLatLng: LatLng? = proj?.fromScreenLocation(startPoint)
        val duration = 3500
        val interpolator = LinearInterpolator()

        animateRunnable = object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                val t: Float = interpolator.getInterpolation(elapsed
                    .toFloat() / duration)
                val lng: Double = t * toPosition.longitude + (1 - t) *
                        (startLatLng?.longitude ?: 0.0)
                val lat: Double = t * toPosition.latitude + (1 - t) *
                        (startLatLng?.latitude ?: 0.0)
                marker.position = LatLng(lat, lng)
                if (t < 1.0) { // Post again 16ms later.
                    animateHandler?.postDelayed(this, 16)
                } else {
                    marker.isVisible = !hideMarker
                }
            }
        }
        animateHandler?.post(animateRunnable)
    }

    lateinit var dialogIndeterminate: DialogIndeterminate

    /**
     * Wraps the base context with the app's locale before anything else uses it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    override fun logoutSuccess() {
        signOut()
    }

    /*****************************************************
     ****************  Services Apis  *******************
     *****************************************************/

    override fun onOrderDetailsSuccess(response: OrderNew?) {
        // Non-searching orders open at once; searching ones only while their age from created_at
        // is under 40, with timeProgress set to that age, the same rule addRequestList applies.
        response?.let {
            // handle order status none searching
            if (it.order_status != null && it.order_status != OrderStatus.SEARCHING) {
                openServiceRequest(Gson().toJson(it), "")
            } else {
                val timing = DateUtils.secondsSince(response.created_at ?: "")
                if (timing < 40) {
                    response.timeProgress = timing
                    openServiceRequest(Gson().toJson(it), "")
                }
            }
        }
    }

    /**
     * Silences alerts and removes the rejected order when an id is given.
     */
    override fun requestRejected(orderId: Long?) {
        tts?.also {
            it.stop()
            it.shutdown()

        }
        stopRingTone()
        orderId?.let { removeAdapterItemById(it) }
    }

    /**
     * Shows the support services in two columns.
     */
    override fun onSupportListApiSuccess(response: List<Service>?) {
        findViewById<RecyclerView>(R.id.rvSupportServices).layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvSupportServices).adapter = SupportServicesAdapter(response)
        // The support button, off since onCreate, opens the list now that it is here.
        ivSupport.isEnabled = true
    }

    /**
     * A finished service removes its order when an id is given.
     */
    override fun onServiceEnd(orderId: Long?) {
        orderId?.let { removeAdapterItemById(it) }

    }


    /**
     * Treats the accepted order as REACHED and passes it to requestAccepted with isSchedule false,
     * so no schedule dialog appears.
     */
    override fun onAcceptApiSuccess(order: OrderNew?) {
        order?.order_status = OrderStatus.REACHED
        requestAccepted(order, false)
    }

    /**
     * Explains why an order action failed: cancelled, rejected and timed-out statuses get their
     * toast and the order is removed; for any other status the order is removed only when it
     * belongs to a driver other than the saved profile.
     */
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

    /**
     * Drops the accepted id so a later request for it counts as new, reloads ongoing orders to
     * show it, shows the schedule dialog when asked, and silences alerts; a null order does
     * nothing.
     */
    override fun requestAccepted(order: OrderNew?, isSchedule: Boolean) {
        // The field is set from the status, while the if below reads the isSchedule parameter,
        // which shadows it.
        this.isSchedule = order?.order_status.equals("Scheduled", true)
        order?.let {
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

    /**
     * Rejecting without an id only silences alerts; the order stays listed.
     */
    override fun requestRejected() {
        tts?.also {
            it.stop()
            it.shutdown()
        }
        stopRingTone()
    }

    /**
     * Full ongoing list from the server; a null reply changes nothing.
     */
    override fun onOrdersApiSuccess(response: ArrayList<OrderNew>?) {
        response?.let {
            addRequestList(it, true)
        }
    }


    /**
     * Announces a new request: the old engine and tone are stopped, and the new engine speaks once
     * its start, which runs asynchronously, has finished.
     */
    private fun startTextToSpeech(message: String, order: OrderNew?) {
        tts?.also {
            it.stop()
            it.shutdown()
        }
        stopRingTone()
        tts = TextToSpeech(this, TextToSpeech.OnInitListener { status ->
            // announce the request once the engine is ready, otherwise fall back to the ring tone
            if (status == TextToSpeech.SUCCESS) {
                speak(message)
            } else {
                startRingTone()
            }
        })
    }


    /**
     * QUEUE_FLUSH drops anything still being spoken. From Lollipop on the utterance id is passed
     * directly; older versions pass it in the params map.
     */
    fun speak(text: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "UniqueID")
        } else {
            val map = HashMap<String, String>()
            map["utteranceId"] = "UniqueID"
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, map)
        }
    }


    /**
     * Stops any playing tone, then plays the tone in a loop until stopRingTone.
     */
    fun startRingTone() {
        ringTonePlayer?.stop()
        ringTonePlayer = MediaPlayer.create(this, R.raw.custom_tone)
        ringTonePlayer?.isLooping = true
        ringTonePlayer?.start()
    }

    /**
     * Stopping keeps the player object; the next startRingTone replaces it.
     */
    private fun stopRingTone() {
        ringTonePlayer?.stop()
    }


    /*****************************************************
     ****************  HomeContract.View  ***************
     *****************************************************/

    override fun onApiSuccess(
        status: String?,
        directional: String?
    ) {

        // Result of a status change: the values go into the profile, which is saved. Unless an
        // alert is pending, the OrderEvent listener follows the new online state. Online starts
        // location updates through the permission check; offline stops both the helper's updates
        // and the fused callback, which needs initLocationService to have run.
        profile?.let {
            it.online_status = status
            it.directional_hire = directional
        }
        SharedPrefs.with(this).save(PROFILE, profile)
        if (!isShowAlert) {
            onOffSocketForEvents()
        }
        if (profile?.online_status == "1") {
            findViewById<ImageView>(R.id.ivOnlineOffline).setImageResource(R.drawable.ic_full_online)
            getLocationWithPermissionCheck()
        } else {
            stopLocationUpdates()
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
            dialogIndeterminate.show()
        else
            dialogIndeterminate.dismiss()

    }

    /**
     * Generic failure snack anchored on the online button.
     */
    override fun apiFailure() {
        findViewById<ImageView>(R.id.ivOnlineOffline)?.let {
            showSnack(it, getString(R.string.sww_error))
        }
    }

    override fun handleApiError(code: Int?, error: String?) {
        findViewById<ImageView>(R.id.ivOnlineOffline)?.let {
            showSnack(it, error.toString())
        }
        // The snack is shown first, then an unauthorized code signs the driver out. A null
        // error is shown as the text "null".
        if (code == StatusCode.UNAUTHORIZED)
            signOut()
    }

    /**
     * @return true if system allows drawing over other apps or false is not
     */
    private fun canDrawOverlays(context: Context): Boolean {

        // Below Marshmallow no runtime grant is needed, and from Oreo MR1 the system setting is
        // trusted. Between them, a "no" from the setting is checked again: one manufacturer value
        // gets the setting's answer, and others add and remove a zero-size, untouchable overlay
        // view, where success means allowed and any exception means not.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) return Settings.canDrawOverlays(context)
        if (Settings.canDrawOverlays(context)) {
            return true
        }

        if (Build.MANUFACTURER == "Xiaomi")
            return Settings.canDrawOverlays(context)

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

    /**
     * Applies the raw map style; mMap must be ready.
     */
    fun setMapStyle() {
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
    }


    /**
     * Interpolates a rotation from start toward end along the shorter way, in 0..360. Start 350,
     * end 10: the difference -340 becomes 20, clockwise, so fraction 0.5 gives 360, returned as 0.
     * Start 10, end 350: 340 is over 180, so the turn is -20 and halfway is 0.
     */
    private fun computeRotation(fraction: Float, start: Float, end: Float): Float {
        val normalizeEnd = end - start // rotate start to 0
        // Adding 360 before % brings differences between -360 and 360 into 0..359.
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
        /**
         * Moves in a straight line in degrees from a to b, except that longitude crosses the 180th
         * meridian when that way is shorter.
         */
        class LinearFixed : LatLngInterpolator {
            override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
                val lat = (b.latitude - a.latitude) * fraction + a.latitude
                var lngDelta = b.longitude - a.longitude
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360
                }
                // a at 179 and b at -179 give a delta of -358, corrected to 2, so halfway is 180
                // rather than 0.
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


}
