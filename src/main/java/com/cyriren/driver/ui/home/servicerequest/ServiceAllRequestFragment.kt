/*
 * Drives the driver's screen for one active order by switching a ViewFlipper between a start
 * panel, an end panel and a rating panel according to the order's status. The order arrives as
 * JSON in the fragment arguments and is parsed in init. showFragmentAsPerStatus then routes it to
 * the matching setup methods. Presenter requests (reach, start, drop-off, halfway, breakdown,
 * rate) answer through the ServiceRequestContract.View callbacks, which mostly set a new
 * order_status and call showFragmentAsPerStatus again. Route distance and time come either from
 * the presenter's polyline response or from an "updateETA" broadcast, and setDistanceAndTime
 * writes both into the panel that fits the status. Changes the host must know about go out through
 * OnRequestStatusChange, and the receiver registered in init is unregistered in onDestroyView.
 */
package com.cyriren.driver.ui.home.servicerequest

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.ui.home.dialogs.DialogInvoice
import com.cyriren.driver.ui.home.serviceDetails.ServiceDetailsAdapter
import com.cyriren.driver.ui.home.sidemenu.roadpickup.PickupLocationActivity
import com.cyriren.driver.utils.currencyConverter
import com.cyriren.driver.utils.currencySymbol
import com.cyriren.driver.utils.getFinalCharge
import com.cyriren.driver.utils.getFormattedPrice
import com.cyriren.driver.utils.getPaymentStringId
import com.cyriren.driver.utils.getRatingSymbol
import com.cyriren.driver.webservices.API
import com.cyriren.driver.webservices.RestClient
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.CategoryId
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.Logger
import com.cyriren.utilities.MapUtils
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.PaymentType
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PREF_CURRENT_LAT
import com.cyriren.utilities.constants.PREF_CURRENT_LNG
import com.cyriren.utilities.constants.PREF_DISTANCE
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.constants.SERVICES
import com.cyriren.utilities.getApiError
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.LoginModel

import java.io.IOException
import java.net.MalformedURLException
import java.net.ProtocolException
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServiceAllRequestFragment : Fragment(), ServiceRequestContract.View, View.OnClickListener {


    /**
     * Shared by every instance. dialog is replaced both in onViewCreated and in
     * showCancellationDialog, so it holds whichever Dialog was created last.
     */
    companion object {

        var dialog: Dialog? = null
        var dialogDropoffConfirmation: AlertDialog? = null
    }

    /**
     * Attached in init before the first status routing, so that drawPolyLine and the other
     * presenter calls made during setup have a view to answer to. Detached in onDestroyView.
     */
    val presenter = ServiceRequestPresenter()
    /**
     * Human-readable duration text. It is written by the broadcast receiver and by polyLine, and
     * only shown through setDistanceAndTime.
     */
    private var time = ""
    private var tvDropAtAddressStart: TextView? = null
    /**
     * Numeric part of the leg duration, passed to halfwayStop and breakdownStop. polyLine sets it
     * to the first word of a two-word duration, and to "" for any other word count.
     */
    internal var etaTime = ""
    private var dialogIndeterminate: DialogIndeterminate? = null
    private var timer: CountDownTimer? = null
    private var tvAddStops: TextView? = null
    private var flipperViews: ViewFlipper? = null
    private var selectedTextView: TextView? = null
    /**
     * Defaults to 5.0, but the submit button refuses to send until a face has been tapped
     * (selectedTextView non-null). So this default is never sent on its own.
     */
    private var rating = 5.0
    private var onRequestStatusChange: OnRequestStatusChange? = null
    /**
     * "" until onBreakdownSuccess sets it to "breakdown". It is handed to DialogInvoice when the
     * order reaches SERVICE_COMPLETE.
     */
    private var breakdownState = ""
    /**
     * Chooses which presenter request the distance callbacks send while isDropOff is true:
     * "normal" sends dropAtAddressRequest, "half" sends halfwayStop and "break" sends
     * breakdownStop. Any other value sends nothing, yet isDropOff is still cleared.
     */
    var dropType: String = "normal"
    /**
     * Running sum, in kilometres, of the leg distances returned to getTravelDistance. It becomes
     * the distance in the drop request once matchCount reaches the size of secondTracklist.
     */
    var totalDistance = 0.0
    var matchCount = 0
    /**
     * One-shot trigger. While it is true, the next polyLine response (or the last awaited
     * getTravelDistance response) sends the drop request chosen by dropType and then sets it back
     * to false.
     */
    var isDropOff = false
    private var secondTracklist = ArrayList<LatLng>()
    private var imageViewRate: ImageView? = null

    /**
     * Handles "updateETA" broadcasts. A missing extra becomes "", which blanks the matching label
     * rather than leaving the old text.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            time = intent?.getStringExtra("time") ?: ""
            distance = intent?.getStringExtra("distance") ?: ""
            setDistanceAndTime()
        }
    }

    /**
     * Picks the label pair from the order status. CONFIRMED and DRIVER_APPROVED use the accept
     * labels, ONGOING uses the start labels, and a null status (also the case when orderDetail is
     * null) uses the request labels. Any other status, for example REACHED, updates nothing.
     */
    private fun setDistanceAndTime() {
        when (orderDetail?.order_status) {
            OrderStatus.CONFIRMED, OrderStatus.DRIVER_APPROVED -> {
                view?.findViewById<TextView>(R.id.tvDistanceAccept)?.text = distance
                view?.findViewById<TextView>(R.id.tvTimeAccept)?.text = time
            }
            OrderStatus.ONGOING -> {
                view?.findViewById<TextView>(R.id.tvDistanceStart)?.text = distance
                view?.findViewById<TextView>(R.id.tvTimeStart)?.text = time
            }
            null -> {
                view?.findViewById<TextView>(R.id.tvDistanceStartRequest)?.text = distance
                view?.findViewById<TextView>(R.id.tvTimeStartRequest)?.text = time

            }
        }
    }

    private var distance = ""
    /**
     * The order on screen. init parses it from the "order" argument, and onChangeTurnSuccess and
     * onAcceptApiSuccess replace it.
     */
    var orderDetail: OrderNew? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_all_request, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        (activity as HomeActivity).findViewById<ImageView>(R.id.tv_dir_hire).visibility = View.GONE
        // Creates the shared companion dialog from the host activity; it stays null if the
        // fragment has no activity.
        dialog = activity?.let { Dialog(it) }


    }

    /**
     * Marks every order in the shared HomeActivity list as not in turn. It then adopts the listed
     * order with the same id as orderDetail, so later edits reach the shared list, and opens
     * navigation to its drop-off point. If no listed order matches, the parsed copy is kept, and
     * it still ends up ONGOING with my_turn "1".
     */
    override fun onChangeTurnSuccess() {

        // Set on the current copy first, so the status is ONGOING even when the list has no
        // matching order.
        orderDetail?.order_status = OrderStatus.ONGOING
        for (item in HomeActivity.listRequests) {
            item.my_turn = "0"
        }

        HomeActivity.listRequests.find {
            orderDetail?.order_id == it.order_id
        }?.let {
            it.order_status = OrderStatus.ONGOING
            orderDetail = it
        }
        // Must come after the loop, because the loop has just set my_turn to "0" on every listed
        // order, this one included.
        orderDetail?.my_turn = "1"
        onRequestStatusChange?.changeTurnSuccess(orderDetail)

        // The navigation URI is "google.navigation:q=" followed by drop-off latitude, comma and
        // longitude. The intent is pinned to the Google Maps package.
        val gmmIntentUri =
            Uri.parse("google.navigation:q=" + orderDetail?.dropoff_latitude + ',' + orderDetail?.dropoff_longitude)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        val packageManager = activity?.packageManager
        // resolveActivityInfo returns null when Google Maps is not installed. In that case a
        // snackbar is shown instead of starting an activity that cannot be resolved.
        if (packageManager != null && mapIntent.resolveActivityInfo(packageManager, 0) != null) {
            startActivity(mapIntent)
        } else {
            view?.showSnack(getString(R.string.google_maps_not_installed))
        }

    }

    /**
     * The order returned by the schedule call is not used. The current order's id is reported
     * through requestRejected, which takes the request off the host's list.
     */
    override fun onConfirmScheduleApiSuccess(order: OrderNew?) {
        onRequestStatusChange?.requestRejected(orderDetail?.order_id)

    }

    fun setRequestChangeListener(onRequestStatusChange: OnRequestStatusChange) {
        this.onRequestStatusChange = onRequestStatusChange
    }

    /**
     * Reads the charge shared in HomeActivity.skipQrFinalCharge. The "%s" format passes the
     * assembled "bill symbol amount" string through unchanged.
     */
    fun updateSkipQrPrice() {
        view?.findViewById<AppCompatTextView>(R.id.tvSkipQrPrice)
            ?.setText(
                String.format(
                    "%s",
                    getString(R.string.bill) + " " + currencySymbol + " " +
                            currencyConverter(HomeActivity.skipQrFinalCharge)
                )
            )
    }


    /**
     * Maps the order category to a service label. A null or unlisted category falls through to the
     * pickup_delivery string.
     */
    fun setUIData(tvServiceView: TextView) {
        val text = when (orderDetail?.category_id) {
            CategoryId.GAS -> {
                getString(R.string.gas)
            }
            CategoryId.WATER_TANKER -> {
                getString(R.string.water_tanker)
            }
            CategoryId.MINERAL_WATER -> {
                getString(R.string.mineral_water)
            }
            else -> {
                getString(R.string.pickup_delivery)
            }
        }

        tvServiceView.text = text
    }


    /**
     * Fills the end-ride panel. When my_turn is "0" the drop button reads continue_ride. For any
     * other value it reads end_ride and the halfway and breakdown controls are hidden. The
     * directions icon is hidden in both cases.
     */
    private fun setEndData() {
        if (orderDetail?.my_turn == "0") {
            tvDropAtAddressStart?.text = getString(R.string.continue_ride)
            view?.findViewById<ImageView>(R.id.ivDirections)?.visibility = View.GONE

        } else {
            tvDropAtAddressStart?.text = getString(R.string.end_ride)
            view?.findViewById<ImageView>(R.id.ivDirections)?.visibility = View.GONE

            view?.findViewById<LinearLayout>(R.id.llHalfwayAndBreakdown)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tvHalfWayStop)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tvBreackDown)?.visibility = View.GONE


        }
        // services_list is indexed by position: GAS uses 1, WATER_TANKER 3, FREIGHT 4 and
        // everything else 2. The array therefore needs at least five entries, or this throws
        // ArrayIndexOutOfBoundsException.
        val servicesList = resources.getStringArray(R.array.services_list)
        view?.findViewById<TextView>(R.id.tvProductNameStart)?.text = when (orderDetail?.category_id) {
                CategoryId.GAS -> servicesList[1]
                CategoryId.WATER_TANKER -> servicesList[3]
                CategoryId.FREIGHT -> servicesList[4]
                else -> servicesList[2]

        }
        view?.findViewById<TextView>(R.id.tvNameStart)?.text = orderDetail?.user?.name

        // Rating details appear only when rating_count is above zero. A count of 0, or a missing
        // user, hides the icon and the count.
        if ((orderDetail?.user?.rating_count ?: 0) > 0) {
            view?.findViewById<ImageView>(R.id.ivRatingStart)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.textViewStart)?.visibility = View.VISIBLE
            view?.findViewById<RatingBar>(R.id.ratingUserStartRide)?.rating =
                orderDetail?.user?.rating_avg!!.toFloat()
            view?.findViewById<ImageView>(R.id.ivRatingStart)?.setImageResource(
                getRatingSymbol(
                    orderDetail?.user?.rating_avg?.toInt() ?: 0
                )
            )

            view?.findViewById<TextView>(R.id.textViewStart)?.text =
                (orderDetail?.user?.rating_count ?: 0).toString()
        } else {
            view?.findViewById<ImageView>(R.id.ivRatingStart)?.visibility = View.INVISIBLE
            view?.findViewById<TextView>(R.id.textViewStart)?.visibility = View.INVISIBLE

        }
        // E_TOKEN orders show the payment-type name and the quantity instead of a price. A missing
        // payment type is looked up as "0".
        if (orderDetail?.payment_type == PaymentType.E_TOKEN) {
            val paymentStringId = getPaymentStringId(orderDetail?.payment?.paymentType ?: "0")
            val paymentType = getString(paymentStringId)

            view?.findViewById<TextView>(R.id.tvTotalStart)?.text =
                "$paymentType · ${orderDetail?.payment?.productQuantity}"
        } else {
            // Other payment types show getFinalCharge with the PREF_DISTANCE preference, which
            // defaults to 1. polyLine saves that preference as whole kilometres.
            view?.findViewById<TextView>(R.id.tvTotalStart)?.text =
                "${getFinalCharge(orderDetail, SharedPrefs.get().getInt(PREF_DISTANCE, 1))} ${currencySymbol}"
        }
        // Comes from the fragment arguments, and is "" when the key is absent. While the status is
        // ONGOING, the "updateETA" receiver overwrites these labels.
        view?.findViewById<TextView>(R.id.tvDistanceStart)?.text =if(arguments?.containsKey("distance") == true)  arguments?.getString("distance") ?:"" else ""
        view?.findViewById<TextView>(R.id.tvTimeStart)?.text = if(arguments?.containsKey("time") == true)  arguments?.getString("time") ?:"" else ""
        // Loads the profile picture by appending profile_pic to a fixed image base path, cropped
        // to a circle, with a placeholder shown while it loads or if it fails.
        view?.findViewById<ImageView>(R.id.imageViewStart)?.apply {
            Glide.with(context)
                .setDefaultRequestOptions(RequestOptions().circleCrop().placeholder(R.drawable.ic_profie_bg_ph))
                .load("https://app.example/images/" + orderDetail?.user?.profile_pic).into(this)
        }


        // Friend bookings (the match ignores case) must be applied after the generic fill so they
        // can override it. The photo becomes the placeholder, the name becomes friend_name and the
        // rating row is hidden.
        if ("Friend".equals(orderDetail?.booking_type, true)) {
            view?.findViewById<ImageView>(R.id.imageViewStart)?.apply {
                Glide.with(context)
                    .setDefaultRequestOptions(
                        RequestOptions().circleCrop().placeholder(R.drawable.ic_profie_bg_ph)
                    )
                    .load(R.drawable.ic_profie_bg_ph).into(this)
            }

            view?.findViewById<TextView>(R.id.tvNameStart)?.text =
                orderDetail?.friend_name
            view?.findViewById<LinearLayout>(R.id.ln_rating)?.visibility = View.GONE
        }

    }


    /**
     * Fills the start panel (flipper child 2). For example, a GAS order reads "services_list[1] .
     * first brand name × quantity". brand.get(0) throws IndexOutOfBoundsException on an empty
     * brand list, and a null value shows as the text "null".
     */
    private fun setStartData() {
        val servicesList = resources.getStringArray(R.array.services_list)

        view?.findViewById<TextView>(R.id.tvProductNameAccept)?.text =
            when (orderDetail?.category_id) {
                CategoryId.GAS -> servicesList[1] + " . " + orderDetail?.brand?.get(0)?.name + " × " + orderDetail?.payment?.productQuantity
                CategoryId.WATER_TANKER -> servicesList[3] + " . " + orderDetail?.brand?.get(0)?.name + " × " + orderDetail?.payment?.productQuantity
                CategoryId.FREIGHT -> servicesList[4] + " . " + orderDetail?.brand?.get(0)?.name
                else -> orderDetail?.brand?.get(0)?.brand_name + " . " + orderDetail?.brand?.get(0)?.name + " × " + orderDetail?.payment?.productQuantity
            }
        view?.findViewById<TextView>(R.id.tvNameAccept)?.text = orderDetail?.user?.name
        // The RatingBar shows the average rating, or 0 when the average is missing. The count
        // label is hidden when nobody has rated.
        if ((orderDetail?.user?.rating_count ?: 0) > 0) {
            view?.findViewById<TextView>(R.id.textViewAccept)?.visibility = View.VISIBLE
            view?.findViewById<RatingBar>(R.id.ratingUserArrive)?.rating =
                orderDetail?.user?.rating_avg?.toFloat() ?: 0f
            view?.findViewById<TextView>(R.id.textViewAccept)?.text =
                (orderDetail?.user?.rating_count ?: 0).toString()
        } else {
            view?.findViewById<TextView>(R.id.textViewAccept)?.visibility = View.INVISIBLE
        }
        if (orderDetail?.payment_type == PaymentType.E_TOKEN) {
            val paymentStringId = getPaymentStringId(orderDetail?.payment?.paymentType ?: "0")
            val paymentType = getString(paymentStringId)

            view?.findViewById<TextView>(R.id.tvTotalAccept)?.text =
                "$paymentType · ${orderDetail?.payment?.productQuantity}"
        } else {
            view?.findViewById<TextView>(R.id.tvTotalAccept)?.text =
                "${getFinalCharge(orderDetail, SharedPrefs.get().getInt(PREF_DISTANCE, 1))} ${currencySymbol}"
        }

        view?.findViewById<ImageView>(R.id.imageViewAccept)?.apply {
            Glide.with(context)
                .setDefaultRequestOptions(RequestOptions().circleCrop().placeholder(R.drawable.ic_profie_bg_ph))
                .load("https://app.example/images/" + orderDetail?.user?.profile_pic).into(this)
        }

        // Opens Google Maps navigation to the order's drop-off coordinates, or shows a snackbar
        // when Maps is missing.
        view?.findViewById<ImageView>(R.id.ivDirectionsRider)?.setOnClickListener {

            val prefsLat = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LAT, 0f).toDouble()
            val prefsLong = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LNG, 0f).toDouble()

            val gmmIntentUri =
                Uri.parse("google.navigation:q=" + orderDetail?.dropoff_latitude + ',' + orderDetail?.dropoff_longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            val packageManager = activity?.packageManager
            if (packageManager != null && mapIntent.resolveActivityInfo(packageManager, 0) != null) {
                startActivity(mapIntent)
            } else {
                view?.showSnack(getString(R.string.google_maps_not_installed))
            }
        }
        // Same Friend override as in setEndData: friend name, placeholder photo and hidden rating
        // view.
        if ("Friend".equals(orderDetail?.booking_type, true)) {
            view?.findViewById<TextView>(R.id.tvNameAccept)?.text =
                orderDetail?.friend_name
            view?.findViewById<ImageView>(R.id.imageViewAccept)?.apply {
                Glide.with(context)
                    .setDefaultRequestOptions(
                        RequestOptions().circleCrop().placeholder(R.drawable.ic_profie_bg_ph)
                    )
                    .load(R.drawable.ic_profie_bg_ph).into(this)
            }

            view?.findViewById<LinearLayout>(R.id.ln_ratingView)?.visibility = View.GONE

        }

    }

    /**
     * The order of steps matters. The presenter is attached and the views are looked up before
     * showFragmentAsPerStatus uses them. A missing "order" argument makes Gson return null, and
     * showFragmentAsPerStatus then does nothing. The receiver registered here is paired with
     * unregisterReceiver in onDestroyView.
     */
    private fun init(view: View) {
        presenter.attachView(this)
        tvDropAtAddressStart = view?.findViewById(R.id.tvDropAtAddressStart)
        tvAddStops = view?.findViewById(R.id.tvAddStops)
        flipperViews = view?.findViewById(R.id.flipperViews)
        imageViewRate = view?.findViewById(com.movedriver.R.id.imageViewRate)
        dialogIndeterminate = DialogIndeterminate(view.context)
        orderDetail = Gson().fromJson(arguments?.getString("order"), OrderNew::class.java)
        activity?.registerReceiver(receiver, IntentFilter("updateETA"))

        showFragmentAsPerStatus(orderDetail)

    }

    /**
     * Compares the pickup point with HomeActivity.currentLatLng, using 0.0 for any missing
     * coordinate. When the distance is above 1, a Runnable re-checks every 5000 ms and posts
     * itself again until the distance is 1 or less. tvStart is made visible on every branch.
     */
    private fun start() {
        if (MapUtils.getLocationDistance(
                orderDetail?.pickup_latitude ?: 0.0,
                orderDetail?.pickup_longitude ?: 0.0,
                HomeActivity.currentLatLng?.latitude ?: 0.0,
                HomeActivity.currentLatLng?.longitude ?: 0.0
            ) <= 1
        ) {
            view?.findViewById<TextView>(R.id.tvStart)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.tvStart)?.visibility = View.VISIBLE
            // A Handler built without arguments uses the looper of the calling thread, here the
            // main thread, so the Runnable can touch views.
            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    if (MapUtils.getLocationDistance(
                            orderDetail?.pickup_latitude ?: 0.0,
                            orderDetail?.pickup_longitude ?: 0.0,
                            HomeActivity.currentLatLng?.latitude ?: 0.0,
                            HomeActivity.currentLatLng?.longitude ?: 0.0
                        ) <= 1
                    ) {
                        view?.findViewById<TextView>(R.id.tvStart)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<TextView>(R.id.tvStart)?.visibility = View.VISIBLE
                        handler.postDelayed(this, 5 * 1000)

                    }
                }
            }, 5 * 1000)
        }
    }

    /**
     * Routes an order to its panel: flipper child 2 for CONFIRMED, REACHED and DRIVER_ARRIVED, 3
     * for ONGOING and 5 for SERVICE_INVOICED. SERVICE_COMPLETE opens the invoice dialog, and any
     * other status, or a null order, changes nothing. The parameter hides the field of the same
     * name, so status changes land on whichever object is passed in.
     */
    fun showFragmentAsPerStatus(orderDetail: OrderNew?) {

        when (orderDetail?.order_status) {

            OrderStatus.CONFIRMED -> {
                onRequestStatusChange?.requestConfirmed(orderDetail)
                // A non-freight CONFIRMED order is rewritten as REACHED and routed again. The host
                // therefore receives requestConfirmed twice, and the panel opens with start_ride
                // and the drop-off address.
                if (orderDetail?.category_id != CategoryId.FREIGHT) {
                    orderDetail?.order_status = OrderStatus.REACHED
                    showFragmentAsPerStatus(orderDetail)
                } else {

                    flipperViews?.displayedChild = 2
                    setStartListeners()
                    setPolyLine(orderDetail)
                    setStartData()
                    // The "arrive" text is the state that setStartListeners reads when tvStart is
                    // tapped: while it matches, a tap sends reachRequest instead of startRequest.
                    view?.findViewById<TextView>(R.id.tvStart)?.text = getString(R.string.arrive)
                    view?.findViewById<AppCompatTextView>(R.id.tvLocationStart)?.text = orderDetail?.pickup_address
                    view?.findViewById<AppCompatTextView>(R.id.textView19)?.text = getString(R.string.pick_up_location)
                    start()

                    view?.findViewById<TextView>(R.id.tvServiceAfterAccept)?.let {
                        setUIData(it)
                    }
                }
            }
            // The panel is set to start_ride with the drop-off address, so the next tap on tvStart
            // sends startRequest.
            OrderStatus.REACHED -> {
                onRequestStatusChange?.requestConfirmed(orderDetail)
                flipperViews?.displayedChild = 2
                setStartListeners()
                setPolyLine(orderDetail)
                setStartData()
                view?.findViewById<AppCompatTextView>(R.id.tvLocationStart)?.text = orderDetail?.dropoff_address
                view?.findViewById<TextView>(R.id.tvStart)?.text = getString(R.string.start_ride)
                start()
                view?.findViewById<TextView>(R.id.tvServiceAfterAccept)?.let {
                    setUIData(it)
                }

            }

            // ONGOING tells the host through requestStart and shows the end-ride panel with the
            // drop-off address.
            OrderStatus.ONGOING -> {
                onRequestStatusChange?.requestStart(orderDetail)
                flipperViews?.displayedChild = 3
                setEndListeners()
                setEndData()
                view?.findViewById<AppCompatTextView>(R.id.tvLocationEndRide)?.text = orderDetail?.dropoff_address
            }

            // finalCharge and previousDriverCharge are passed through toString(), so a missing
            // value reaches the invoice as the text "null". breakdownState is "breakdown" only after
            // onBreakdownSuccess.
            OrderStatus.SERVICE_COMPLETE -> {
                // When the invoice dialog's complete button is pressed, the order moves to
                // SERVICE_INVOICED and shows the rating panel. If the activity is gone, ft is null
                // and the dialog is never shown.
                val dialogInvoice = DialogInvoice()
                val ft = activity?.supportFragmentManager?.beginTransaction()
                dialogInvoice.setInvoice(
                    orderDetail?.payment?.finalCharge.toString(),
                    orderDetail?.payment?.previousDriverCharge.toString(),
                    breakdownState,
                    orderDetail,
                    object : DialogInvoice.RideCompleteListener {
                        override fun onCompleteRideClick(isComplete: Boolean) {
                            orderDetail?.order_status = OrderStatus.SERVICE_INVOICED
                            showFragmentAsPerStatus(orderDetail)
                            dialogInvoice.dismiss()

                        }

                    })
                ft?.let { dialogInvoice.show(it, "DialogInvoice") }
            }

            OrderStatus.SERVICE_INVOICED -> {
                // setRateListeners clears the comment box and setRatingDefault greys out all five
                // faces before the customer name is filled in.
                flipperViews?.displayedChild = 5
                setRateListeners()
                setRatingDefault()
                setRatingData()
            }
            // Unlike REACHED, this branch sets neither tvStart's text nor tvLocationStart, so both
            // keep whatever they showed before.
            OrderStatus.DRIVER_ARRIVED -> {
                onRequestStatusChange?.requestConfirmed(orderDetail)
                flipperViews?.displayedChild = 2
                setStartListeners()
                setPolyLine(orderDetail)
                setStartData()
            }
        }
    }

    /**
     * Asks the presenter for a route from the last saved location (0,0 when nothing is saved) and
     * handles the result in polyLine. GAS, WATER_TANKER, MINERAL_WATER and FREIGHT_2, judged by
     * the field's first brand, route to the parameter's drop-off point, and every other category
     * routes to the field's pickup point. Within this class both always refer to the same object.
     */
    private fun setPolyLine(orderDetail: OrderNew?) {


        val prefsLat = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LAT, 0f).toDouble()
        val prefsLong = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LNG, 0f).toDouble()

        val latLng = when (this.orderDetail?.brand?.get(0)?.category_id) {
            CategoryId.GAS, CategoryId.WATER_TANKER, CategoryId.MINERAL_WATER, CategoryId.FREIGHT_2 -> {
                LatLng(orderDetail?.dropoff_latitude ?: 0.0, orderDetail?.dropoff_longitude ?: 0.0)
            }
            else -> {
                LatLng(this.orderDetail?.pickup_latitude ?: 0.0, this.orderDetail?.pickup_longitude ?: 0.0)
            }
        }

        presenter.drawPolyLine(
            prefsLat,
            prefsLong,
            latLng.latitude,
            latLng.longitude,
            activity?.getString(R.string.google_maps_key) ?: "",
            false
        )


    }


    /**
     * Resets all five faces first, then highlights only the tapped one and records its value from
     * 1.0 to 5.0. A click from any other view still clears the highlight but leaves rating and
     * selectedTextView unchanged.
     */
    override fun onClick(v: View?) {
        setRatingDefault()
        when (v?.id) {
            com.movedriver.R.id.tvRate1 -> {
                rating = 1.0
                selectedTextView = view?.findViewById(R.id.tvRate1)
                setSelectedViewRating(R.drawable.ic_1)
            }
            com.movedriver.R.id.tvRate2 -> {
                rating = 2.0
                selectedTextView = view?.findViewById(R.id.tvRate2)
                setSelectedViewRating(R.drawable.ic_2)
            }
            com.movedriver.R.id.tvRate3 -> {
                rating = 3.0
                selectedTextView = view?.findViewById(R.id.tvRate3)
                setSelectedViewRating(R.drawable.ic_3)
            }
            com.movedriver.R.id.tvRate4 -> {
                rating = 4.0
                selectedTextView = view?.findViewById(R.id.tvRate4)
                setSelectedViewRating(R.drawable.ic_4)
            }
            com.movedriver.R.id.tvRate5 -> {
                rating = 5.0
                selectedTextView = view?.findViewById(R.id.tvRate5)
                setSelectedViewRating(R.drawable.ic_5)
            }
        }
    }

    /**
     * Draws the coloured icon above the text and recolours it. context!! throws if the fragment is
     * detached.
     */
    private fun setSelectedViewRating(drawable: Int) {
        selectedTextView?.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0)
        selectedTextView?.setTextColor(ContextCompat.getColor(context!!, R.color.colorRate))
    }

    /**
     * Returns every face to white text and its "off" icon. It runs before each selection and when
     * the rating panel opens.
     */
    private fun setRatingDefault() {

        view?.findViewById<TextView>(R.id.tvRate1)
            ?.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        view?.findViewById<TextView>(R.id.tvRate2)
            ?.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        view?.findViewById<TextView>(R.id.tvRate3)
            ?.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        view?.findViewById<TextView>(R.id.tvRate4)
            ?.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        view?.findViewById<TextView>(R.id.tvRate5)
            ?.setTextColor(ContextCompat.getColor(context!!, R.color.white))

        view?.findViewById<TextView>(R.id.tvRate1)
            ?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_1off, 0, 0)
        view?.findViewById<TextView>(R.id.tvRate2)
            ?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_2off, 0, 0)
        view?.findViewById<TextView>(R.id.tvRate3)
            ?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_3off, 0, 0)
        view?.findViewById<TextView>(R.id.tvRate4)
            ?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_4off, 0, 0)
        view?.findViewById<TextView>(R.id.tvRate5)
            ?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_5off, 0, 0)
    }


    /**
     * "Skip" reports onRated at once without calling the API. "Submit" needs a selected face and a
     * network connection, then sends rateOrder with the trimmed comment, using 0 as the order id
     * when it is missing. onRateApiSuccess then reports onRated.
     */
    private fun setRateListeners() {
        view?.findViewById<EditText>(R.id.etComments)?.setText("")
        view?.findViewById<TextView>(R.id.tvRate1)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tvRate2)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tvRate3)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tvRate4)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tvRate5)?.setOnClickListener(this)

        view?.findViewById<AppCompatTextView>(R.id.tvSkipNow)?.setOnClickListener {
            onRequestStatusChange?.onRated(orderDetail?.order_id)
        }

        view?.findViewById<AppCompatButton>(R.id.tvSubmitRate)?.setOnClickListener {
            val strMessage = view?.findViewById<EditText>(R.id.etComments)?.text.toString().trim()
            if (selectedTextView != null) {
                if (CheckNetworkConnection.isOnline(activity)) {
                    presenter.rateOrder(rating, strMessage, orderDetail?.order_id ?: 0)
                } else {
                    view?.findViewById<AppCompatButton>(R.id.tvSubmitRate)
                        ?.let {
                            CheckNetworkConnection.showNetworkError(
                                it
                            )
                        }
                }
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.select_rating),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    override fun onRateApiSuccess() {
        onRequestStatusChange?.onRated(orderDetail?.order_id)
    }


    /**
     * Tapping "next" on the invoice panel moves the order to SERVICE_INVOICED and routes it to the
     * rating panel.
     */
    private fun setInvoiceListeners() {
        view?.findViewById<TextView>(R.id.tvNextInvoice)?.setOnClickListener {
            orderDetail?.order_status = OrderStatus.SERVICE_INVOICED
            showFragmentAsPerStatus(orderDetail)
        }
    }

    private fun setRatingData() {
        view?.findViewById<TextView>(R.id.tvNameRate)?.text = orderDetail?.user?.name
    }

    /**
     * The category comes from the driver profile saved under PROFILE, not from the order. Each
     * branch writes the quantity label as a side effect and returns the service name. Tax and GST
     * are always shown as 0.0, and the total uses the order's final_charge rather than
     * payment.finalCharge.
     */
    private fun setInvoiceData() {

        val servicesList = resources.getStringArray(R.array.services_list)
        val appDetail = SharedPrefs.with(activity).getObject(PROFILE, AppDetail::class.java)
        view?.findViewById<TextView>(R.id.tvServiceNameInvoice)?.text =
            when (appDetail?.category_id) {
                CategoryId.GAS -> {
                    view?.findViewById<TextView>(R.id.tvQuantityInvoice)?.text =
                        "${orderDetail?.brand?.get(0)?.name} × ${orderDetail?.payment?.productQuantity}"
                    getString(R.string.gas)
                }
                CategoryId.WATER_TANKER -> {
                    view?.findViewById<TextView>(R.id.tvQuantityInvoice)?.text =
                        "${orderDetail?.brand?.get(0)?.name} × ${orderDetail?.payment?.productQuantity}"
                    getString(R.string.water_tanker)
                }

                CategoryId.MINERAL_WATER -> {
                    view?.findViewById<TextView>(R.id.tvQuantityInvoice)?.text =
                        "${orderDetail?.brand?.get(0)?.name} × ${orderDetail?.payment?.productQuantity}"
                    orderDetail?.brand?.get(0)?.brand_name


                }
                // For freight, the service name is the brand in the saved SERVICES list whose
                // category id and brand id match the profile. If there is no match the name is "".
                CategoryId.FREIGHT, CategoryId.FREIGHT_2-> {
                    val loginModel =
                        SharedPrefs.with(activity).getObject(SERVICES, LoginModel::class.java)
                    val item =
                        loginModel?.services?.find { it.category_id == appDetail?.category_id }
                    val brand =
                        item?.brands?.find { it.category_brand_id == appDetail?.category_brand_id }
                    view?.findViewById<TextView>(R.id.tvQuantityInvoice)?.text =
                        orderDetail?.brand?.get(0)?.name
                    brand?.name ?: ""

                }
                else -> {
                    getString(R.string.default_category_name)

                }
            }


        view?.findViewById<TextView>(R.id.tvPriceInvoice)?.text =
            "${getFormattedPrice(currencyConverter(orderDetail?.payment?.initialCharge))} ${currencySymbol}"
        view?.findViewById<TextView>(R.id.tvTexInvoice)?.text =
            "${getFormattedPrice(0.0)} ${currencySymbol}"
        view?.findViewById<TextView>(R.id.tvBuraqPercentage)?.text =
            "${getFormattedPrice(currencyConverter(orderDetail?.payment?.adminCharge))} ${currencySymbol}"
        view?.findViewById<TextView>(R.id.tvGstInvoice)?.text =
            "${getFormattedPrice(0.0)} ${currencySymbol}"
        view?.findViewById<AppCompatTextView>(R.id.tvTotalInvoice)?.text =
            "$currencySymbol ${currencyConverter(orderDetail?.final_charge?.toDouble())}"
    }

    /**
     * tvStart decides between reachRequest and startRequest by comparing its own text with the
     * arrive string. onReachApiSuccess changes that text to start_ride, so the second tap starts
     * the ride. When offline, the network error is shown on tvStart and no request is sent.
     */
    private fun setStartListeners() {
        view?.findViewById<AppCompatImageView>(R.id.imgNavigation3)?.setOnClickListener {
            val gmmIntentUri =
                Uri.parse("google.navigation:q=" + orderDetail?.dropoff_latitude + ',' + orderDetail?.dropoff_longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            val packageManager = activity?.packageManager
            if (packageManager != null && mapIntent.resolveActivityInfo(packageManager, 0) != null) {
                startActivity(mapIntent)
            } else {
                view?.showSnack(getString(R.string.google_maps_not_installed))
            }
        }

        view?.findViewById<TextView>(R.id.tvStart)?.setOnClickListener {

            val prefsLat = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LAT, 0f).toDouble()
            val prefsLong = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LNG, 0f).toDouble()
            val loc = LatLng(prefsLat, prefsLong)

            if (CheckNetworkConnection.isOnline(activity)) {
                val isArrive = view?.findViewById<TextView>(R.id.tvStart)?.text.toString() == getString(R.string.arrive)
                val order_id = orderDetail?.order_id ?: 0
                if (isArrive) {
                    presenter.reachRequest(loc, order_id )
                } else {
                    presenter.startRequest(loc, order_id )

                }
            } else {
                view?.findViewById<TextView>(R.id.tvStart)?.let {
                    CheckNetworkConnection.showNetworkError(
                        it
                    )
                }
            }
        }

        // The cancel dialog receives the last saved location, or 0,0 when none has been stored.
        view?.findViewById<TextView>(R.id.imgCancelReq)?.setOnClickListener {

            val prefsLat = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LAT, 0f).toDouble()
            val prefsLong = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LNG, 0f).toDouble()
            val loc = LatLng(prefsLat, prefsLong)
            showCancellationDialog(loc)

        }
        view?.findViewById<AppCompatImageView>(R.id.imageViewCallAccept)?.setOnClickListener {

            // Friend bookings dial friend_phone_number, and a null value becomes the text "null".
            // Other bookings dial the user's number, or "" when it is missing.
            val phone = if ("Friend".equals(orderDetail?.booking_type, true)) {
                orderDetail?.friend_phone_number.toString()
            } else {
                orderDetail?.user?.phone_number?.toString() ?: ""
            }

            // ACTION_DIAL only opens the dialer with the number filled in. It places no call, so
            // no call permission is needed.
            val intent =
                Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

        }
        view?.findViewById<TextView>(R.id.tvServiceAfterAcceptDetails)?.setOnClickListener {
            openOrderDetailDialog(orderDetail)
        }
    }

    /**
     * Wires the end-ride panel. The add-stops control is shown only for "RoadPickupPhone"
     * bookings, and rl_view is shown only when the drop button is visible as well. The three drop
     * buttons are given listener objects built with this fragment.
     */
    private fun setEndListeners() {

        val prefsLat = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LAT, 0f).toDouble()
        val prefsLong = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LNG, 0f).toDouble()
        val loc = LatLng(prefsLat, prefsLong)


        if (orderDetail?.booking_type == "RoadPickupPhone") {
            tvAddStops?.visibility = View.VISIBLE
            if (tvAddStops?.visibility == View.VISIBLE && tvDropAtAddressStart?.visibility == View.VISIBLE)
                view?.findViewById<RelativeLayout>(R.id.rl_view)?.visibility = View.VISIBLE
        }
        // Opens the pickup-location screen with an "addStops" marker and the current order as
        // extras. activity!! throws if the fragment is detached.
        tvAddStops?.setOnClickListener {
            startActivity(
                Intent(
                    activity!!,
                    PickupLocationActivity::class.java
                ).putExtra("addStops", "addStops")
                    .putExtra("order", orderDetail)
            )
        }
        view?.findViewById<TextView>(R.id.tvServiceDetailAfterStart)?.setOnClickListener {
            openOrderDetailDialog(orderDetail)
        }
        tvDropAtAddressStart?.setOnClickListener(NormalDropOffClickListener(this))
        view?.findViewById<TextView>(R.id.tvHalfWayStop)?.setOnClickListener(HalfWayClickListener(this))
        view?.findViewById<TextView>(R.id.tvBreackDown)?.setOnClickListener(BreakdownClickListener(this))

        view?.findViewById<ImageView>(R.id.ivDirections)?.setOnClickListener {
            val gmmIntentUri =
                Uri.parse("google.navigation:q=" + orderDetail?.dropoff_latitude + ',' + orderDetail?.dropoff_longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            val packageManager = activity?.packageManager
            if (packageManager != null && mapIntent.resolveActivityInfo(packageManager, 0) != null) {
                startActivity(mapIntent)
            } else {
                view?.showSnack(getString(R.string.google_maps_not_installed))
            }

        }
        view?.findViewById<AppCompatImageView>(R.id.imgNavigation2)?.setOnClickListener {
            val gmmIntentUri =
                Uri.parse("google.navigation:q=" + orderDetail?.dropoff_latitude + ',' + orderDetail?.dropoff_longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            val packageManager = activity?.packageManager
            if (packageManager != null && mapIntent.resolveActivityInfo(packageManager, 0) != null) {
                startActivity(mapIntent)
            } else {
                view?.showSnack(getString(R.string.google_maps_not_installed))
            }
        }
        view?.findViewById<AppCompatImageView>(R.id.imageViewCallStart)?.setOnClickListener {

            val phone = if ("Friend".equals(orderDetail?.booking_type, true)) {
                orderDetail?.friend_phone_number.toString()
            } else {
                orderDetail?.user?.phone_number?.toString() ?: ""
            }

            val intent =
                Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

        }

    }

    /**
     * Builds a separate Retrofit client for the maps base URL on every call and queues a
     * directions request. enqueue returns at once, and Retrofit runs the callback later on the
     * main thread. All the drop logic below therefore runs inside that callback.
     */
    private fun getTravelDistance(
        sourceLat: Double,
        sourceLong: Double,
        destLat: Double,
        destLong: Double
    ): Double {

        var travelDistance = 0.0

        try {

            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(RestClient.mapsUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()


            val api = retrofit.create(API::class.java)
            api.getDirections(
                "$sourceLat,$sourceLong",
                "$destLat,$destLong",
                Locale.getDefault().language,
                getString(R.string.google_maps_key)
            )

                .enqueue(object : Callback<ResponseBody> {
                    // A failed request is dropped without incrementing matchCount. The total then
                    // never reaches secondTracklist.size, and no drop request is sent for that
                    // batch.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {

                        if (response.isSuccessful) {
                            try {
                                val responseString = response.body()?.string()
                                val jsonObject = JSONObject(responseString)
                                val routes = jsonObject.getJSONArray("routes")
                                if (routes.length() > 0) {
                                    val route = routes.getJSONObject(0)
                                    (route.get("legs") as JSONArray).get(0)
                                        ?.let {
                                            it as JSONObject
                                            // An Int divided by a Double yields a Double in
                                            // kilometres. For example, a leg of 2350 metres gives
                                            // 2.35.
                                            travelDistance =
                                                ((it.get("distance") as JSONObject).get("value") as Int) / 1000.toDouble()

                                            totalDistance += travelDistance
                                            matchCount++

                                            // Send the drop request once every tracked segment has been measured
                                            if (matchCount == secondTracklist.size) {
                                                if (isDropOff) {
                                                    Log.e("distance in meters", "${travelDistance}")
                                                    Log.e("distance in km", "${travelDistance}")
                                                    when (dropType) {
                                                        "normal" -> presenter.dropAtAddressRequest(
                                                            LatLng(
                                                                HomeActivity.currentLatLng?.latitude
                                                                    ?: 0.0,
                                                                HomeActivity.currentLatLng?.longitude ?: 0.0
                                                            ),
                                                            (orderDetail?.order_id) ?: 0,
                                                            totalDistance.toFloat()
                                                        )
                                                        "half" -> presenter.halfwayStop(
                                                            LatLng(
                                                                HomeActivity.currentLatLng?.latitude
                                                                    ?: 0.0,
                                                                HomeActivity.currentLatLng?.longitude ?: 0.0
                                                            ),
                                                            (orderDetail?.order_id) ?: 0,
                                                            totalDistance.toFloat(),
                                                            etaTime
                                                        )
                                                        "break" -> presenter.breakdownStop(
                                                            LatLng(
                                                                HomeActivity.currentLatLng?.latitude
                                                                    ?: 0.0,
                                                                HomeActivity.currentLatLng?.longitude ?: 0.0
                                                            ),
                                                            (orderDetail?.order_id) ?: 0,
                                                            totalDistance.toFloat(),
                                                            etaTime
                                                        )
                                                    }
                                                    isDropOff = false
                                                }
                                            }
                                        }
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else {
                            // A non-success response passes its error body to getApiError, and the
                            // counters are left as they were.
                            val error = response.errorBody()?.string()
                            getApiError(error)
                        }
                    }
                })


        } catch (error: ProtocolException) {
            error.printStackTrace()
        } catch (error: MalformedURLException) {
            error.printStackTrace()
        } catch (error: IOException) {
            error.printStackTrace()
        } catch (error: JSONException) {
            error.printStackTrace()
        } catch (error: Exception) {
            error.printStackTrace()
        }
        return travelDistance
    }

    /**
     * Replaces the shared companion dialog with a cancel-reason form. Submitting it is handled by
     * CancellationSubmitClickListener, which receives the dialog, the message field, the button,
     * this fragment and the location (0,0 when null). The window is then sized to full width and
     * wrap-content height.
     */
    private fun showCancellationDialog(latlng: LatLng?) {

        dialog = context?.let { Dialog(it) }
        dialog?.apply {

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_cancel_reason)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val etMessage = findViewById<EditText>(R.id.etMessage)
            val tvSubmit = findViewById<TextView>(com.movedriver.R.id.tvSubmit)

            tvSubmit.setOnClickListener(
                CancellationSubmitClickListener(
                    this,
                    etMessage,
                    tvSubmit,
                    this@ServiceAllRequestFragment,
                    latlng ?: LatLng(0.0, 0.0)
                )
            )
            show()
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * The order returned by the API, not the orderDetail field, is marked SERVICE_COMPLETE and
     * routed, which opens the invoice dialog. The shared HomeActivity completion flag is set and
     * its travel distance and pickup coordinates are reset to 0.0.
     */
    override fun onEndApiSuccess(order: OrderNew?) {

        HomeActivity.isOrderComplete = true
        order?.payment?.finalCharge = order?.payment?.finalCharge
        order?.order_status = OrderStatus.SERVICE_COMPLETE
        HomeActivity.travelTotalDistance = 0.0
        HomeActivity.travelDistance = 0.0
        HomeActivity.travPickupLat = 0.0
        HomeActivity.travPickupLon = 0.0
        showFragmentAsPerStatus(order)
    }

    /**
     * Same move to SERVICE_COMPLETE as a normal drop-off, except that the HomeActivity travel
     * counters and completion flag are left untouched.
     */
    override fun onHalfWaySuccess(order: OrderNew?) {

        order?.payment?.finalCharge = order?.payment?.finalCharge
        order?.order_status = OrderStatus.SERVICE_COMPLETE
        showFragmentAsPerStatus(order)
    }

    /**
     * Only records the breakdown on this fragment and on the host activity. The order status and
     * the panel stay as they are, and the invoice reads this state later.
     */
    override fun onBreakdownSuccess(order: OrderNew?) {
        breakdownState = "breakdown"
        (activity as HomeActivity).breakdownState = "breakdown"
    }

    /**
     * Reads the first leg of the first route. If routes is empty nothing happens, and isDropOff
     * stays set for a later response. A leg of 2350 metres is saved to PREF_DISTANCE and
     * order_distance as 2 (integer division), while the drop request below uses 2350 / 1000.00 =
     * 2.35.
     */
    override fun polyLine(jsonRootObject: JSONObject) {

        val routes = jsonRootObject.getJSONArray("routes")
        if (routes.length() > 0) {
            val route = routes.getJSONObject(0)
            ((route.get("legs")) as JSONArray).get(0)?.let {
                it as JSONObject
                SharedPrefs.with(activity)
                    .save(PREF_DISTANCE, ((it.get("distance") as JSONObject).get("value") as Int) / 1000)
                orderDetail?.order_distance =
                    (((it.get("distance") as JSONObject).get("value") as Int) / 1000).toString()
                distance = ((it.get("distance") as JSONObject).get("text") as String)
                time = ((it.get("duration") as JSONObject).get("text") as String)
                etaTime = ((it.get("duration") as JSONObject).get("text") as String)

                // Keep only the number of a two-part duration such as "12 mins"
                if (etaTime.isNotEmpty()) {
                    // Example: "12 mins" splits into two words and gives "12". "1 hour 5 mins" has
                    // four words and gives "".
                    val split = etaTime.split(" ")
                    etaTime = if (split.size == 2) split.get(0) else ""
                }
                setDistanceAndTime()
                // Only the single leg of this route is sent here. The multi-segment total in
                // getTravelDistance is not used on this path.
                if (isDropOff) {

                    val distance = ((it.get("distance") as JSONObject).get("value") as Int) / 1000.00
                    when (dropType) {
                        "normal" -> presenter.dropAtAddressRequest(
                            LatLng(
                                HomeActivity.currentLatLng?.latitude ?: 0.0,
                                HomeActivity.currentLatLng?.longitude ?: 0.0
                            ),
                            (orderDetail?.order_id) ?: 0,
                            distance.toFloat()
                        )
                        "half" -> presenter.halfwayStop(
                            LatLng(
                                HomeActivity.currentLatLng?.latitude ?: 0.0,
                                HomeActivity.currentLatLng?.longitude ?: 0.0
                            ),
                            (orderDetail?.order_id) ?: 0,
                            distance.toFloat(),
                            etaTime
                        )
                        "break" -> presenter.breakdownStop(
                            LatLng(
                                HomeActivity.currentLatLng?.latitude ?: 0.0,
                                HomeActivity.currentLatLng?.longitude ?: 0.0
                            ),
                            (orderDetail?.order_id) ?: 0,
                            distance.toFloat(),
                            etaTime
                        )
                    }

                    isDropOff = false


                }

            }

        }
    }

    /**
     * If the current order is marked future "1", it is handled as a rejection and taken off the
     * host list. Otherwise the response's driver id is compared with the saved profile: on a match
     * the order is adopted and routed, and if the ids differ a toast says another driver took it
     * and the host refreshes.
     */
    override fun onAcceptApiSuccess(order: OrderNew?) {


        if (orderDetail?.future == "1")
            onRejectApiSuccess()
        else {
            val appDetail = SharedPrefs.get().getObject(PROFILE, AppDetail::class.java)
            Logger.e("order_driver_id", "${order?.driver?.user_detail_id}")
            Logger.e("my_driver_id", "${order?.driver?.user_detail_id}")
            if (order?.driver_user_detail_id == appDetail.user_detail_id) {
                orderDetail = order
                showFragmentAsPerStatus((orderDetail))

            } else {
                showToast(R.string.request_accepted_by_other_driver)
                onRequestStatusChange?.refreshOrders(order)
            }

        }
    }

    override fun onRejectApiSuccess() {
        onRequestStatusChange?.requestRejected(orderDetail?.order_id)
    }


    /**
     * Switches the start panel from its arrive state to start_ride, with the drop-location heading
     * and address. The next tap on tvStart therefore sends startRequest.
     */
    override fun onReachApiSuccess() {
        view?.findViewById<TextView>(R.id.tvStart)?.text = getString(R.string.start_ride)
        view?.findViewById<AppCompatTextView>(R.id.textView19)?.text = getString(R.string.drop_location)
        view?.findViewById<AppCompatTextView>(R.id.tvLocationStart)?.text = orderDetail?.dropoff_address

    }

    /**
     * isOrderComplete is cleared before the follow-up call for the started order.
     */
    override fun onStartApiSuccess() {
        HomeActivity.isOrderComplete = false
        // A missing order id is sent as 0.
        presenter.startOtherRide(orderDetail?.order_id ?: 0)
    }

    override fun showLoader(isLoading: Boolean) {
        // The same call with false hides the loader, which onDestroyView relies on.
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        view?.let {
            showSWWerror(it)
        }
    }


    /**
     * Shows the error text (the text "null" when error is null), cancels timer if one is set and
     * pops the back stack at once, which leaves this screen.
     */
    override fun handleApiError(
        code: Int?,
        error: String?
    ) {
        view?.showSnack(error.toString())
        timer?.cancel()
        activity?.let {
            it.supportFragmentManager.popBackStackImmediate()

        }
    }


    /**
     * Each terminal status shows its own toast and then asks the host to refresh. For any other
     * status, the "accepted by another driver" toast appears only when the order's driver id
     * differs from the saved profile's, and the refresh always happens.
     */
    override fun handleOrderError(order: OrderNew?) {
        when (order?.order_status) {

            OrderStatus.CUSTOMER_CANCEL -> {
                showToast(R.string.order_already_cancelled_by_customer)
                onRequestStatusChange?.refreshOrders(order)
            }
            OrderStatus.DRIVER_CANCELLED -> {
                showToast(R.string.order_already_cancelled_by_driver)
                onRequestStatusChange?.refreshOrders(order)
            }
            OrderStatus.SERVICE_REJECT -> {
                showToast(R.string.order_already_rejected_by_driver)
                onRequestStatusChange?.refreshOrders(order)
            }
            OrderStatus.SERVICE_TIMEOUT, OrderStatus.DRIVER_SCHEDULED_TIMEOUT -> {
                showToast(R.string.request_timed_out)
                onRequestStatusChange?.refreshOrders(order)
            }
            else -> {
                val appDetail =
                    SharedPrefs.get().getObject(PROFILE, AppDetail::class.java)
                if (order?.driver_user_detail_id != appDetail.user_detail_id) {
                    showToast(R.string.request_accepted_by_other_driver)
                }
                onRequestStatusChange?.refreshOrders(order)
            }

        }
    }

    private fun showToast(msg: Int?) {
        Toast.makeText(activity, msg ?: 0, Toast.LENGTH_LONG).show()
    }

    /**
     * Undoes what init set up: detaches the presenter, unregisters the "updateETA" receiver
     * registered on the activity and hides any loader that is still showing.
     */
    override fun onDestroyView() {
        presenter.detachView()

        activity?.unregisterReceiver(receiver)
        dialogIndeterminate?.show(false)

        super.onDestroyView()
    }

    /**
     * Uses a local Dialog, not the shared companion one. It lists the order's purchase_products
     * through ServiceDetailsAdapter, and the submit button only dismisses it.
     */
    fun openOrderDetailDialog(orderDetail: OrderNew?) {
        val dialog = context?.let { Dialog(it) }
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_service_details)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val rvOrderDetails = findViewById<RecyclerView>(R.id.rvOrderDetails)
            rvOrderDetails?.layoutManager = LinearLayoutManager(context)

            rvOrderDetails?.adapter = ServiceDetailsAdapter(orderDetail?.purchase_products)

            val tvSubmit = findViewById<TextView>(com.movedriver.R.id.tvSubmit)
            tvSubmit.setOnClickListener(
                DismissDialogClickListener(this)
            )
            show()
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Callbacks to the host. Within this class, requestConfirmed comes from CONFIRMED, REACHED and
     * DRIVER_ARRIVED routing, requestStart from ONGOING, requestRejected from reject and schedule
     * confirmation, refreshOrders from accept and order errors, onRated from skip and rating
     * success, and changeTurnSuccess from a turn change.
     */
    interface OnRequestStatusChange {
        fun requestConfirmed(orderDetail: OrderNew?)
        fun requestStart(order: OrderNew?)
        fun requestRejected(orderId: Long?)
        fun refreshOrders(order: OrderNew?)
        fun onServiceEnd(orderId: Long?)
        fun onRated(orderId: Long?)
        fun swipeStartStop(isStop: Boolean)
        fun changeTurnSuccess(order: OrderNew?)

    }

}
