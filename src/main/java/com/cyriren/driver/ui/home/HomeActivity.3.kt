package com.cyriren.driver.ui.home

import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.confirmService.ConfirmScheduleFragment
import com.cyriren.driver.ui.home.dialogs.DialogInvoice
import com.cyriren.driver.ui.home.rateCustomer.RateCustomerFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceAllRequestFragment
import com.cyriren.driver.ui.home.servicerequest.ServiceRequestFragment
import com.cyriren.driver.utils.location.LocationProvider
import com.cyriren.driver.utils.location.LocationUpdatesHelper
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.order.Order
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.AppSocket
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.Constants
import com.cyriren.utilities.Events
import com.cyriren.utilities.OrderEventType
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.webservices.models.AppDetail
import io.socket.emitter.Emitter
import org.json.JSONException
import org.json.JSONObject

/**
 * Driver home screen that reacts to "OrderEvent" socket messages and notification extras by
 * opening, refreshing or removing orders and their dialogs.
 */
class HomeActivity : LocationUpdatesHelper(), LocationProvider.OnAddressListener, NavigationView.OnNavigationItemSelectedListener
    , OnMapReadyCallback, HomeContract.View, ServiceAllRequestFragment.OnRequestStatusChange, ConfirmScheduleFragment.OnConfirmRequest
    , ServiceRequestFragment.OnAcceptRequest {

    // Dispatches incoming "OrderEvent" socket messages on the UI thread
    private val orderEventListener = Emitter.Listener { args ->
        runOnUiThread {
            try {
                // Only args[0] is read. Malformed JSON is caught below and the event is dropped.
                // optString yields "" for missing keys, so type reaches the dispatcher non-null.
                val data = JSONObject(args[0].toString())
                matchTypeAndDoAccordingly(data.optString("type"), data.optString("order"), data.optString("message"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
    private lateinit var mapFragment: SupportMapFragment
    private lateinit var tvStartedAt: TextView
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var dialog: Dialog? = null
    private var order: OrderNew? = null
    // Stay 0.0 until set elsewhere, and are sent as-is by the Done button in showAlert.
    private var pLat = 0.0
    private var pLng = 0.0
    private var pAddress = ""
    var profile: AppDetail? = null
    var isFirstTime: Boolean = true
    var homePresenter = HomePresenter()
    private var etaTime = ""
    private var breakDownDialog: AlertDialog? = null
    var halfwayDialog: AlertDialog? = null
    // Holds "breakdown" or "breakdownNot" from the last breakdown event and is passed to the
    // invoice on completion.
    private var RequestTemp = ""
    private var isShowAlert: Boolean = false

    private fun showAlert() {
        val builder = AlertDialog.Builder(this)
        val inflater2 = layoutInflater
        val popupView = inflater2.inflate(R.layout.dir_hire_layout, null)
        builder.setView(popupView)
        val dialog1 = builder.create()
        tvStartedAt = popupView.findViewById(com.movedriver.R.id.tvStartedAt)
        tvStartedAt.setOnClickListener {
            openPlacePickerIntent(Constants.PLACEAUTOCOMPLETE_REQUESTCODE)
        }
        popupView.findViewById<TextView>(R.id.tvDone)?.setOnClickListener {
            // A blank field blocks submission, but the request itself carries pAddress, pLat and
            // pLng rather than this text.
            val address = tvStartedAt.text.toString().trim()
            if (address.isEmpty()) {
                return@setOnClickListener
            }
            if (CheckNetworkConnection.isOnline(this)) {
                val requestPersonalDetails = RequestPersonalDetails(
                        address = pAddress, latitude = pLat.toString(), longitude = pLng.toString())
                homePresenter.updateProfileData(requestPersonalDetails)
            } else {
                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
            }
            // Dismissed whether or not the request was sent.
            dialog1.dismiss()
        }
        dialog1.show()
    }

    private fun initLocationService() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationCallBackPeriodic()
        mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        // The map callback arrives in this activity's onMapReady.
        mapFragment.getMapAsync(this)
    }

    private fun checkNotifications() {
        if (intent.hasExtra("type")) {
            if (intent.getStringExtra("type") == Events.ORDER_EVENT ||
                    (intent?.getStringExtra("type") == OrderStatus.DRIVER_SCHEDULE_SERVICE
                            || intent?.getStringExtra("type") == OrderStatus.DRIVER_ARROVED
                            || intent?.getStringExtra("type") == OrderStatus.DRIVER_START)) {
                // Must be numeric: toLong() throws NumberFormatException otherwise.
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
            // Enlarges the leading run the length of the support string to 1.5x. For a 7-character
            // string, chars 0..6 grow. A shorter header makes setSpan throw, which is caught
            // below.
            spannable.setSpan(RelativeSizeSpan(1.5f), 0, getString(R.string.support).length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.tvSupportHeader).text = spannable
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setSupportServices() {
        if (CheckNetworkConnection.isOnline(this)) {
            homePresenter.getSupportList()
        } else {
            CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
        }
    }

    private fun onOffSocketForEvents() {
        // Listens only while online_status is exactly "1". Any other value, or a null profile,
        // unregisters the listener.
        if (profile?.online_status == "1") {
            AppSocket.get().on("OrderEvent", orderEventListener)
        } else {
            AppSocket.get().off("OrderEvent", orderEventListener)
        }
    }

    @Throws(JSONException::class)
    internal fun matchTypeAndDoAccordingly(type: String?, orderJsonString: String, message: String) {

        // Null or unrecognised types are ignored.
        if (type != null) {
            if (type == OrderEventType.SERVICE_REQUEST) {

                openServiceRequest(orderJsonString, message)

            } else if (type == OrderEventType.DRIVER_START) {
                val order: Order = Gson().fromJson(orderJsonString, Order::class.java)
                if(order.order_id != null) {
                    order.order_id!!.toLong()
                    if (CheckNetworkConnection.isOnline(this)) {
                        homePresenter.getOrderDetails(order.order_id ?: 0)
                    } else {
                        CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
                    }
                }
            } else if (type == OrderEventType.SERVICE_CANCEL) {
                try {
                    // The request dialogs are closed before the item is removed, so none stays
                    // open for a gone order.
                    ServiceAllRequestFragment.dialog?.dismiss()
                    ServiceAllRequestFragment.dialogDropoffConfirmation?.dismiss()
                    removeAdapterItem(orderJsonString)

                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            } else if (type == OrderEventType.SERVICE_HALFWAY_CANCEL) {
                // Dismissed only if visible. The reference itself is kept.
                if (halfwayDialog != null && halfwayDialog!!.isShowing) {
                    halfwayDialog?.dismiss()
                }


            } else if (type == OrderEventType.SERVICE_HALFWAY_STOP) {
                // The order payload is deserialised and handed to the halfway dialog, which sends
                // its order_id (0 when absent) with the driver's answer.
                isShowAlert = true
                val order: Order = Gson().fromJson(orderJsonString, Order::class.java)
                showHalwStopDialog(order)

            } else if (type == OrderEventType.SERVICE_BREAKDOWN_CANCEL) {
                // Recorded before dismissing so a later invoice sees the breakdown was cancelled.
                RequestTemp = "breakdownNot"
                if (breakDownDialog != null && breakDownDialog!!.isShowing) {
                    breakDownDialog?.dismiss()
                }
            } else if (type == OrderEventType.SERVICE_BREAKDOWN_REQUEST) {
                isShowAlert = true
                RequestTemp = "breakdown"
                Log.e("orderJsonString", "" + orderJsonString)
                showbreakDownDialog(orderJsonString)

            } else if (type == OrderEventType.SERVICE_COMPLETE) {

                // Both dialog flags are cleared before the invoice so a finished ride triggers
                // neither prompt again.
                isShowHalfWayDialog = false
                isShowBreakDownDialog = false
                val requestServiceData = Gson().fromJson(orderJsonString, OrderNew::class.java)
                removeAdapterItem(orderJsonString)
                // The isalready guard lets only the first completion event open an invoice.
                // Repeats still remove the adapter item above.
                if (!isalready) {
                    isalready = true
                    val dialogInvoice = DialogInvoice()
                    val ft = supportFragmentManager.beginTransaction()
                    // Falls back to "null" text when payment or finalCharge is missing. The second
                    // amount is fixed at "0.0".
                    dialogInvoice.DialogInvoice(requestServiceData.payment?.finalCharge.toString(), "0.0",
                            RequestTemp, requestServiceData,
                            object : DialogInvoice.RideCompleteListener {
                                override fun onCompleteRideClick(isComplete: Boolean) {
                                    isOrderComplete = true
                                    val baseFragment = RateCustomerFragment()
                                    val bundle = Bundle()
                                    bundle.putString("order", orderJsonString)
                                    baseFragment.arguments = bundle
                                    // Allows the swap after state is saved, where commit() would
                                    // throw IllegalStateException. The transaction may then be
                                    // lost on restore.
                                    supportFragmentManager.beginTransaction().replace(R.id.container, baseFragment, RateCustomerFragment::class.java.name).commitAllowingStateLoss()
                                    dialogInvoice.dismiss()
                                }
                            })
                    dialogInvoice.show(ft, "DialogInvoice")
                }
            } else if (type == OrderEventType.CUSTOMER_CANCEL || type == OrderEventType.SERVICE_OTHER_ACCEPT
                    || type == OrderEventType.SERVICE_REJECT || type == OrderEventType.SERVICE_TIMEOUT) {
                ServiceAllRequestFragment.dialog?.dismiss()
                ServiceAllRequestFragment.dialogDropoffConfirmation?.dismiss()
                removeAdapterItem(orderJsonString)
                // All four types clear the same dialogs and item, but only a customer cancel shows
                // a toast.
                if (OrderEventType.CUSTOMER_CANCEL == type) {
                    Toast.makeText(this, getString(R.string.your_ride_canelled), Toast.LENGTH_SHORT).show()
                }

            } else if (type == OrderEventType.DRIVER_TIME_OUT) {
                removeAdapterItem(orderJsonString)
            } else if (type == OrderEventType.SYSTEM_CANCELLED) {
                removeAdapterItem(orderJsonString)
            } else if (type == OrderEventType.DRIVER_SCHEDULE_SERVICE) {
                val order: Order = Gson().fromJson(orderJsonString, Order::class.java)
                // Details are fetched only when order_id is present.
                order.order_id?.toLong()?.let {
                    if (CheckNetworkConnection.isOnline(this)) {
                        homePresenter.getOrderDetails(order.order_id ?: 0)
                    } else (
                            CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
                            )
                }
            } else if (type == OrderEventType.CUSTOMER_RATED_SERVICE) {
                isFirstTime=true
                // Uses (0.0, 0.0) when no current location is known yet.
                sendIdleDataToSocket(currentLatLng ?: LatLng(0.0, 0.0))
            } else if (type == OrderEventType.DESTINATION_UPDATED) {
                val currentService = Gson().fromJson(orderJsonString, OrderNew::class.java)
                requestStart(currentService)
            }
        }
    }

    private fun showHalwStopDialog(orderDetail: Order) {
        // Built only when none exists, so further halfway-stop events are ignored while one is
        // pending.
        if (halfwayDialog == null) {
            halfwayDialog = AlertDialogUtil.getInstance().createOkCancelDialog(this,
                    R.string.halfway_stop,
                    R.string.user_requested_halfway_stop,
                    R.string.accept,
                    R.string.reject, false,
                    object : AlertDialogUtil.OnOkCancelDialogListener {
                        override fun onOkButtonClicked() {
                            if (CheckNetworkConnection.isOnline(this@HomeActivity)) {
                                // Sends the driver's answer with the current etaTime. The dialog
                                // is cleared afterwards even when offline, so the request is then
                                // not sent.
                                homePresenter.apiAcceptRejectHalfway(orderDetail.order_id
                                        ?: 0, "Accepted", etaTime)
                            } else {
                                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
                            }
                            // Reset so the next halfway-stop event can build a new dialog.
                            halfwayDialog = null
                        }

                        override fun onCancelButtonClicked() {
                            if (CheckNetworkConnection.isOnline(this@HomeActivity)) {
                                homePresenter.apiAcceptRejectHalfway(orderDetail.order_id
                                        ?: 0, "Rejected", etaTime)
                            } else {
                                CheckNetworkConnection.showNetworkError(findViewById<ImageView>(R.id.ivSupport))
                            }
                            halfwayDialog = null
                        }

                    })
            if (halfwayDialog != null && !halfwayDialog!!.isShowing) {
                halfwayDialog?.show()
            }
        }

    }

}
