package com.cyriren.driver.ui.home

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.media.MediaPlayer
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.confirmService.ConfirmScheduleFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.driver.utils.GeneralFragmentPagerAdapter
import com.cyriren.driver.utils.WrappingViewPager
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.location.LocationUpdatesHelper
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.CategoryId
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.Constants
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.Events
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.LoginModel
import io.socket.emitter.Emitter
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

@Suppress("UNREACHABLE_CODE")
class HomeActivity : LocationUpdatesHelper(),
        LocationProvider.OnAddressListener,
        NavigationView.OnNavigationItemSelectedListener,
        OnMapReadyCallback,
        HomeContract.View,
        ServiceAllRequestFragment.OnRequestStatusChange,
        ConfirmScheduleFragment.OnConfirmRequest,
        ServiceRequestFragment.OnAcceptRequest {

    private var mBackPressed: Long = 0
    internal var profile: AppDetail? = null
    private var loginData: LoginModel? = null
    private var lastKnownLocation: Location? = null
    private var pagerAdapter: GeneralFragmentPagerAdapter? = null
    private lateinit var mMap: GoogleMap
    private var mapFragment: SupportMapFragment? = null
    private var locationCallBack: LocationCallback? = null
    private var mLocationRequest: LocationRequest? = null
    var breakDownStatus: String = ""
    private var list = ArrayList<LatLng>()
    private var listRequestOrderIds = ArrayList<Long>()
    private var fusedLocationClient: FusedLocationProviderClient? = null
    internal var homePresenter = HomePresenter()
    internal var isFirstTime = true
    private var isCurrentLocation = true
    private var estimatedTime = ""
    private var etaTime = ""
    private var brandName = ""
    private val hashMapMarkers = HashMap<Long?, Marker?>()
    private var stopsMarkerList: ArrayList<Marker> = ArrayList()
    private var currentZoomLevel: Float = 15f
    private var destMarker: Marker? = null
    private var carMarker: com.google.android.gms.maps.model.Marker? = null
    private var line: Polyline? = null
    private var order: OrderNew? = null
    private var dialogIndeterminate: DialogIndeterminate? = null
    internal var tts: TextToSpeech? = null

    var RequestTemp: String = ""

    var halfwayDialog: AlertDialog? = null

    var breakDownDialog: AlertDialog? = null

    

     override fun getAddress(address: String, result: List<Address>) {
        // Only the first geocoder result is read, so an empty result list throws here instead of
        // saving nothing.
        SharedPrefs.with(this@HomeActivity).save(Constants.COUNTRY_CODE,result[0].countryCode)
    }

    override fun onApiSuccess(response: AppDetail?) {
        SharedPrefs.with(this@HomeActivity).save(PROFILE, response)

        if (CheckNetworkConnection.isOnline(this@HomeActivity)) {

            // The status comes from the cached profile field, not the response saved above; a
            // missing online_status is sent as "0". The second argument inverts directional_hire:
            // "1" sends "0", and anything else, including null, sends "1".
            homePresenter.driverStatusChange(
                profile?.online_status ?: "0", if (profile?.directional_hire == "1") "0" else "1", true
            )
        } else CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
    }

    override fun onOrderTimeoutOrError() {
        stopRingTone()
    }

    override fun refreshOrders(order: OrderNew?) {
        stopRingTone()
        // An order with no id is removed as id 0.
        removeAdapterItemAtIndex(order?.order_id ?: 0)
    }

    override fun swipeStartStop(isStop: Boolean) {
        // The listener is replaced on every call, so the latest isStop value decides whether the
        // request pager can be swiped.
        findViewById<WrappingViewPager>(R.id.pagerRequests)?.setOnTouchListener(SwipeStartStopTouchListener(isStop))
    }

    override fun requestConfirmed(orderDetail: OrderNew?) {
        isServiceGoing = true
        sourceLatLong = currentLatLng
        // A non-null but empty brand list throws at get(0); only a null brand gives a null
        // category.
        var cat_id = orderDetail?.brand?.get(0)?.category_id
        // Gas and water deliveries place their marker at the drop-off point.
        if(cat_id==CategoryId.GAS || cat_id==CategoryId.WATER_TANKER || cat_id==CategoryId.MINERAL_WATER){
            destLatLong = LatLng(orderDetail?.dropoff_latitude ?: 0.0, orderDetail?.dropoff_longitude ?: 0.0)
            destMarker?.remove()
            destMarker = mMap.addMarker(
                MarkerOptions().anchor(0.5f, 0.5f).position(destLatLong?: LatLng(0.0, 0.0))
            )
            destMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_location_mrkr))
        }else if(cat_id==CategoryId.FREIGHT_2){
            destLatLong = LatLng(orderDetail?.dropoff_latitude ?: 0.0, orderDetail?.dropoff_longitude ?: 0.0)
            pickLatLong = LatLng(orderDetail?.pickup_latitude ?: 0.0, orderDetail?.pickup_longitude ?: 0.0)
            destMarker?.remove()
            // Freight orders mark the pickup point first
            destMarker = mMap.addMarker(
                MarkerOptions().anchor(0.5f, 0.5f).position(pickLatLong?: LatLng(0.0, 0.0))
            )
            destMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_location_mrkr))
        }else{
            // Every other category points both the destination and the pickup at the pickup
            // coordinates. Missing coordinates fall back to 0.0, which places the marker at
            // latitude 0, longitude 0.
            destLatLong = LatLng(orderDetail?.pickup_latitude ?: 0.0, orderDetail?.pickup_longitude ?: 0.0)
            pickLatLong = LatLng(orderDetail?.pickup_latitude ?: 0.0, orderDetail?.pickup_longitude ?: 0.0)
            destMarker?.remove()
            destMarker = mMap.addMarker(
                MarkerOptions().anchor(0.5f, 0.5f).position(destLatLong?: LatLng(0.0, 0.0))
            )
            destMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_drop_location_other))
        }

        // An order keeps the first marker stored for it; a later confirmation of the same id does
        // not replace the entry. A null order id is a valid key in this HashMap.
        if (!hashMapMarkers.containsKey(orderDetail?.order_id))
            hashMapMarkers.put(orderDetail?.order_id, destMarker)

        requestStart(orderDetail)
        tts?.stop()
        // After shutdown this TextToSpeech instance cannot speak again, so speech needs a new
        // instance.
        tts?.shutdown()
        stopRingTone()
    }

    override fun changeTurnSuccess(order: OrderNew?) {

        if (CheckNetworkConnection.isOnline(this))
            homePresenter.onGoingOrderApi()
        else CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))

    }

    override fun confirmAccepted(order: OrderNew?) {
        // The order travels to the request screen as a JSON string, with an empty second argument.
        val ordrStr = Gson().toJson(order)
        openServiceRequest(ordrStr, "")
    }



    companion object {
        /**
         * Both location intervals are 10,000 ms, so updates are requested at most once every 10
         * seconds.
         */
        private val UPDATE_INTERVAL = (10 * 1000 /* 10 secs */).toLong()

        private val FASTEST_INTERVAL: Long = 10000 /* 10 secs */
        const val ICON_WIDTH = 60
        const val ICON_HEIGHT = 90
        const val REQUEST_CHECK_SETTINGS = 2
        private var CODE_DRAW_OVER_OTHER_APP_PERMISSION = 600

        /**
         * Companion fields belong to the class, so this state is shared by all HomeActivity
         * instances and outlives a recreated activity.
         */
        private val listRequests = ArrayList<OrderNew>()
        private var currentLatLng: LatLng? = null
        private var travPickupLat: Double = 0.toDouble()
        private var travPickupLon: Double = 0.0
        private var isShowHalfWayDialog: Boolean = false
        private var isShowBreakDownDialog: Boolean = false
        private var travelDistance: Double = 0.0
        private var isOrderComplete: Boolean = false
        private var travelTotalDistance: Double = 0.0
        private var isalready: Boolean = false
        var skipQrFinalCharge: Double = 0.0
        var isServiceGoing = false


        private var estimatedDistance = ""
        private var fullTrackArray = ArrayList<LatLng>()
    }

    private var pickLatLong: LatLng? = null
    private var sourceLatLong: LatLng? = null
    private var destLatLong: LatLng? = null
    private var startRotation: Float = 0.toFloat()
    private var valueAnimatorRotate: ValueAnimator? = null
    private var valueAnimatorMove: ValueAnimator? = null
    private var currentBearing: Float = 0.toFloat()
    private var rotateHandler: Handler? = null
    private var rotateRunnable: Runnable? = null
    private var animateHandler: Handler? = null
    private var animateRunnable: Runnable? = null
    private var pAddress = ""
    private var pLat: Double = 0.0
    private var pLng: Double = 0.0
    var ringTonePlayer: MediaPlayer? = null
    var isShowAlert = false
    private lateinit var tvStartedAt: TextView
    private var isSchedule: Boolean = false
    private var dialog: Dialog? = null
    /**
     * This keeps five decimal places. For example, 12.3456789 is formatted as "12.34568".
     */
    val precesion = DecimalFormat("0.00000")
    private var dialogOverlayPermission: androidx.appcompat.app.AlertDialog? = null

    private val receiverToken = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // Any broadcast to this receiver refreshes the ongoing order, but only while online;
            // offline, a network error is shown instead.
            if (CheckNetworkConnection.isOnline(this@HomeActivity))
                homePresenter.onGoingOrderApi()
            else CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
        }
    }
    private val orderEventListener: Emitter.Listener = OrderEventListener(this)
    /**
     * Receives order notification broadcasts.
     */
    private val receiverNotifications = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val type = intent?.getStringExtra("type")

            // Arrival, start, searching and generic order events reload one order, and a customer
            // cancel reloads the ongoing order. Any other type is ignored.
            if (type == OrderStatus.DRIVER_ARROVED || type == OrderStatus.DRIVER_START || type == OrderStatus.SEARCHING || type == Events.ORDER_EVENT) {

                // A missing or non-numeric order_id extra throws here.
                homePresenter.getOrderDetails(intent.getStringExtra("order_id").toLong())

            } else if (type == OrderStatus.CUSTOMER_CANCEL) {
                homePresenter.onGoingOrderApi()
            }
        }
    }

   
}
