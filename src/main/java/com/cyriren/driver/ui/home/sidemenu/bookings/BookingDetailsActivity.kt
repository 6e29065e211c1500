/*
 * Shows the driver one booking: a route map image, status, addresses, payment and fare breakdown,
 * the customer's profile and both ratings. From this screen the driver can also call the customer,
 * rate them, list the purchased products or cancel a scheduled booking with a reason. onCreate
 * fills the header at once from the OrderNew passed under "data", then asks the presenter for full
 * details. onOrderDetailsSuccess replaces the stored order, fills the user and payment sections
 * and flips the extra-details flipper to child 1, while apiFailure flips it to child 2. Click
 * listeners read the shared `order` field at click time, so they see the newest order stored. The
 * presenter is attached in onCreate and detached in onDestroy.
 */
package com.cyriren.driver.ui.home.sidemenu.bookings

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.rateCustomer.RateCustomerFragment
import com.cyriren.driver.ui.home.serviceDetails.ServiceDetailsAdapter
import com.cyriren.driver.utils.currencyConverter
import com.cyriren.driver.utils.getCurrencySymbol
import com.cyriren.driver.utils.getFormattedPrice
import com.cyriren.driver.utils.getPaymentStringId
import com.cyriren.driver.utils.getRatingSymbol
import com.cyriren.driver.webservices.models.homeapi.User
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.MapUtils
import com.cyriren.utilities.OrderEventType
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.PaymentType
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.PREF_CURRENT_LAT
import com.cyriren.utilities.constants.PREF_CURRENT_LNG
import kotlinx.android.synthetic.main.activity_booking_details.*
import java.text.DecimalFormat

class BookingDetailsActivity : AppCompatActivity(), BookingContract.View, RateCustomerFragment.OnRateDone {
    /**
     * Created in onCreate; until then it is null, so showLoader calls made earlier have no effect.
     */
    private var dialogIndeterminate: DialogIndeterminate? = null
    private val presenter = BookingsPresenter()
    /**
     * Every presenter call passes 0 in place of this id when it is null.
     */
    private var orderId: Long? = null
    /**
     * Starts as the intent's order and is replaced by each details response, including a null one.
     */
    private var order: OrderNew? = null
    /**
     * Presenter callback after the cancel request succeeds; RESULT_OK tells the launching screen
     * the booking changed before this screen closes.
     */
    override fun onScheduleCancelApiSuccess() {
        Toast.makeText(
            this,
            getString(R.string.booking_cancelled),
            Toast.LENGTH_SHORT
        ).show()
        setResult(Activity.RESULT_OK)
        finish()
    }
    /**
     * Called when RateCustomerFragment finishes; refetching lets setPaymentData see the driver's
     * new rating, show it and hide the rate button.
     */
    override fun onRated() {
        presenter.getOrderDetails(orderId?:0)
    }
    /**
     * The response is stored even when null, and the user and payment sections are filled from it
     * whatever its status.
     */
    override fun onOrderDetailsSuccess(response: OrderNew?) {
        order = response
        if (response?.order_status == OrderStatus.CUSTOMER_CANCEL || response?.order_status == OrderStatus.DRIVER_CANCELLED || response?.order_status == OrderStatus.DRIVER_SCHEDULED_CANCELLED) {
            //do nothing
        } else {
            // For orders that are not cancelled, the first brand's name is replaced with its
            // product_name, and setPaymentData later shows that in tvBrand.
            response?.brand?.get(0)?.name = response?.brand?.get(0)?.product_name
            // The bottom buttons, which hold the cancel action, appear only for a future order
            // ("1") still in SCHEDULED status; nothing on this screen hides them again.
            if (response?.future == "1" && response?.order_status == OrderStatus.SCHEDULED)
            {
                findViewById<LinearLayout>(R.id.llBottomButton).visibility = View.VISIBLE
            }
        }

        setUserData(response?.user)

        setPaymentData(response)

        // Child 1 shows the filled details; apiFailure shows child 2 instead.
        findViewById<ViewFlipper>(R.id.viewFlipperExtraDetails).displayedChild = 1
    }
    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }
    override fun apiFailure() {
        findViewById<ViewFlipper>(R.id.viewFlipperExtraDetails).displayedChild = 2
    }
    /**
     * The code is ignored; a null error produces the text "null" through toString().
     */
    override fun handleApiError(code: Int?, error: String?) {
        findViewById<TextView>(R.id.tvCancelStart)?.showSnack(error.toString())
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_details)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(this)
        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
        // The intent's copy fills the map, status and payment line right away; the full response
        // fetched next fills the remaining sections.
        val order = intent?.getParcelableExtra<OrderNew>("data")
        orderId = order?.order_id?.toLong()
        setBookingData(order)
        presenter.getOrderDetails(orderId ?: 0)
        // The cancel dialog opens only when online, using the last saved location, with 0 for each
        // coordinate that was never saved; offline taps do nothing.
        tvCancelStart.setOnClickListener {
            if (CheckNetworkConnection.isOnline(this)) {
                val latLng = LatLng(
                    SharedPrefs.with(this).getFloat(PREF_CURRENT_LAT, 0F).toDouble(),
                    SharedPrefs.with(this).getFloat(PREF_CURRENT_LNG, 0F).toDouble()
                )
                showCancellationDialog(latLng)
            }
        }
        // setListeners reads this field once to set the rate button's visibility, so the field
        // must be assigned before that call.
        this.order = order
        setListeners()
    }
    private fun setListeners() {
        tvBookingDetails.setOnClickListener {
            openOrderDetailDialog()
        }
        ivCall.setOnClickListener {
            // A null phone number becomes the text "null" through toString().
            val number = order?.user?.phone_number.toString()
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
        // Hides the rate button for driver and customer cancellations known from the intent's
        // order; setPaymentData hides it again once the driver has rated.
        if (order?.order_status == OrderStatus.DRIVER_CANCELLED)
            txtRateUser.visibility = View.GONE
        else if (order?.order_status == OrderStatus.CUSTOMER_CANCEL)
            txtRateUser.visibility = View.GONE
        txtRateUser.setOnClickListener {
            // Only SERVICE_COMPLETE, SERVICE_HALFWAY_STOP and SERVICE_BREAKDOWN_REQUEST orders
            // open the rating screen; taps in any other status return at once.
            if (order?.order_status == OrderStatus.SERVICE_COMPLETE ||
                order?.order_status == OrderEventType.SERVICE_HALFWAY_STOP ||
                order?.order_status == OrderEventType.SERVICE_BREAKDOWN_REQUEST
            ) {
            } else {
                return@setOnClickListener
            }
            val rateCustomerFragment = RateCustomerFragment()
            val args = Bundle()
            // The fragment gets the order as a Gson JSON string under the key "order", read as an
            // Order, whose product is a single object, so only the product list is left out.
            args.putString("order", Gson().toJson(order?.copy(product = null)))
            rateCustomerFragment.arguments = args
            // The fragment is added over the whole content view and put on the back stack, so Back
            // removes it; commitAllowingStateLoss lets the transaction run even after the
            // activity's state was saved.
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_top,
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom,
                    R.anim.slide_out_top
                )
                .add(
                    android.R.id.content,
                    rateCustomerFragment,
                    RateCustomerFragment::class.java.name
                )
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }
    /**
     * The reason is trimmed and must not be blank, so "  late " is sent as "late" and "   " only
     * shows the validation toast. When online, the reason, location and order id (0 if null) go to
     * confirmScheduleRequest and the dialog closes before any reply. When offline, a network error
     * appears on tvCancelStart and the dialog stays open.
     */
    private fun showCancellationDialog(latLng: LatLng) {
        val dialog = Dialog(this@BookingDetailsActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.dialog_cancel_reason)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val etMessage = dialog.findViewById<View>(R.id.etMessage) as EditText
        val tvSubmit = dialog.findViewById<View>(com.movedriver.R.id.tvSubmit) as TextView
        tvSubmit.setOnClickListener {
            val cancellationReason = etMessage.text.toString()
            if (cancellationReason.trim().isNotEmpty()) {
                val cancellationReasonTrimmed = cancellationReason.trim()
                if (CheckNetworkConnection.isOnline(this@BookingDetailsActivity)) {
                    if (CheckNetworkConnection.isOnline(this@BookingDetailsActivity)) {
                        presenter.confirmScheduleRequest(
                            latLng,
                            orderId ?: 0,
                            cancellationReasonTrimmed
                        )
                    }
                    dialog.dismiss()
                } else {
                    CheckNetworkConnection.showNetworkError(findViewById<TextView>(R.id.tvCancelStart))
                }
            } else {
                Toast.makeText(
                    this@BookingDetailsActivity,
                    getString(R.string.cancellation_reason_validation_text),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        dialog.show()
        // The window size is set after show() so the dialog spans the full screen width.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    /**
     * Fills both ratings and the fare breakdown. Example: productAlphaCharge 5, waiting_time 10 at
     * product_per_hr_charge 2 gives 20, and distance 3.5 at productPerDistanceCharge 4 gives 14.
     * That makes normalCharges 39, and previous_charges 1 brings totalFare to 40. Each amount is
     * passed through currencyConverter and shown with two decimals after the currency symbol.
     */
    private fun setPaymentData(order: OrderNew?) {
        // The customer's rating of the driver fills llBottom; the comment line is hidden when it
        // is null or empty.
        if (order?.ratingByUser?.ratings != null) {
            llBottom.visibility = View.VISIBLE
            ivRating?.visibility = View.VISIBLE
            ivRating.setImageResource(getRatingSymbol(order?.ratingByUser?.ratings))
            val comments = order?.ratingByUser?.comments
            if (comments.isNullOrEmpty()) {
                tvComments.visibility = View.GONE
            } else {
                tvComments.visibility = View.VISIBLE
                tvComments.text = comments
            }
        } else {
            llBottom.visibility = View.GONE
        }
        // Once the driver has rated the customer, their stars and number replace the rate button.
        if (order?.ratingByDriver?.ratings != null) {
            ratingUser.rating = order?.ratingByDriver?.ratings!!.toFloat()
            textViewStart.text = order?.ratingByDriver?.ratings.toString()
            txtRateUser.visibility = View.GONE
            ln_rating.visibility = View.VISIBLE
            txtUserName.text = getString(R.string.rating_by_me)
        }
        // Formats with exactly two decimals, so 14 becomes "14.00".
        val decimalFormat = DecimalFormat("0.00")
        tvBrand.text = order?.brand?.get(0)?.name
        tv_base_fare.text = "${getCurrencySymbol()} ${decimalFormat.format(
            currencyConverter(
                order?.payment?.productAlphaCharge
            )
        )}"
        tv_time.text = "Waiting Time (${order?.payment?.waiting_time} min)"
        // Waiting cost is waiting_time as an integer times the per-hour charge, e.g. 10 × 2 = 20.
        val timeCost = order?.payment?.waiting_time?.toInt()
            ?.times(order?.payment?.product_per_hr_charge!!)
        tv_time_fare.text = "${getCurrencySymbol()} ${decimalFormat.format(
            currencyConverter(timeCost)
        )}"
        tv_distance.text =
            "Distance (${decimalFormat.format(order?.payment?.order_distance?.toDouble())} KM)"
        val distanceCost = order?.payment?.order_distance?.toDouble()
            ?.times(order?.payment?.productPerDistanceCharge!!)
        tv_diatance_fare.text =
            "${getCurrencySymbol()} ${decimalFormat.format(currencyConverter(distanceCost))}"
        // The separate waiting-charges row is always hidden on this screen.
        tvWaitingChargesLabel.visibility = View.GONE
        tv_waiting_charges.visibility = View.GONE
        // Only an exact 0.0 hides the previous-charge row; a null value keeps the row visible and
        // shows 0.00.
        if (order?.payment?.previous_charges == 0.0) {
            ll_previous_charge.visibility = View.GONE
        } else {
            ll_previous_charge.visibility = View.VISIBLE
        }
        tv_previous_charge.text = "${getCurrencySymbol()} ${decimalFormat.format(
            currencyConverter(
                order?.payment?.previous_charges ?: 0.0
            )
        )}"
        // Null when productAlphaCharge is null; a missing time or distance cost counts as 0.
        val normalCharges =
            order?.payment?.productAlphaCharge?.plus(timeCost ?: 0.0)?.plus(distanceCost ?: 0.0)
        tv_normal_fare.text =
            "${getCurrencySymbol()} ${decimalFormat.format(currencyConverter(normalCharges))}"
        val totalFare = normalCharges?.plus(order?.payment?.previous_charges ?: 0.0)
        var unitPriceOfProduct = 0.0
        // Sum of purchased product prices, with null prices as 0; it is used only in the first
        // branch below.
        for (item in order?.purchase_products ?: ArrayList()) {
            unitPriceOfProduct += item.price ?: 0.0
        }
        val totalDiscountAmount: Double
        val totalServiceChargeFees: Double
        // A null productActualValue counts as 0. When totalFare exceeds it, the booking fee is
        // totalFare × buraqPercentage / 100, e.g. 40 × 10 / 100 = 4.00. In that case the service
        // row shows finalCharge minus the product prices, e.g. 60 − 15 = 45.00.
        if ((totalFare?:0.0) > order?.payment?.productActualValue ?: 0) {
            val totalDisamount = totalFare?.times(order?.payment?.buraqPercentage!!)
            totalDiscountAmount = totalDisamount?.div(100) ?: 0.0
            tv_booking_fare.text =
                "${getCurrencySymbol()} ${decimalFormat.format(currencyConverter(totalDiscountAmount))}"
            tv_service_charge_fare.text =
                "${getCurrencySymbol()} ${decimalFormat.format(
                    currencyConverter(
                        order?.payment?.finalCharge?.minus(
                            unitPriceOfProduct
                        )
                    )
                )}"
            totalServiceChargeFees = 0.0
        } else {
            // Here totalFare is at most productActualValue, so the fee uses productActualValue
            // plus previous charges. For example, actual value 50, previous charges 1 and a
            // percentage of 10 give (50 + 1) × 10 / 100 = 5.10.
            val productActualValue = order?.payment?.productActualValue?.toDouble()?.plus(order?.payment?.previous_charges?: 0.0)

            val totalDisamount = productActualValue?.times(order?.payment?.buraqPercentage!!)
            totalDiscountAmount = totalDisamount?.div(100) ?: 0.0

            tv_booking_fare.text =
                "${getCurrencySymbol()} ${decimalFormat.format(
                    currencyConverter(
                        totalDiscountAmount
                    )
                )}"
            // In this branch the service-charge row ends up as productActualValue minus totalFare,
            // e.g. 50 − 40 = 10.00.
            val fare = totalFare?:0.0
            val actualValue = (order?.payment?.productActualValue?:0).toDouble()
            totalServiceChargeFees = if ( fare > actualValue) {
                totalFare?.minus(order?.payment?.productActualValue?:0)?:0.0
            } else {
                order?.payment?.productActualValue?.minus(totalFare ?: 0.0) ?: 0.0
            }
            tv_service_charge_fare.text =
                "${getCurrencySymbol()} ${decimalFormat.format(
                    currencyConverter(
                        totalServiceChargeFees
                    )
                )}"
        }
        // Both the sub-total and the total show finalCharge as it is, independent of the figures
        // computed above.
        val totalCharges = order?.payment?.finalCharge
        tv_sub_total_fare.text =
            "${getCurrencySymbol()} ${decimalFormat.format(currencyConverter(totalCharges))}"
        tv_total_charge.text =
            "${getCurrencySymbol()} ${decimalFormat.format(currencyConverter(totalCharges))}"
        // Any value other than exactly 0.0, null included, shows the previous-driver and
        // your-charge rows.
        if (order?.payment?.previousDriverCharge != 0.0) {
            ll_previous.visibility = View.VISIBLE
            ll_your_charge.visibility = View.VISIBLE
            // Both amounts are rounded to two decimals through format and parse before
            // subtracting, so 40.456 and 12.3 give 40.46 − 12.30 = 28.16.
            val formatForPrevious = decimalFormat.format(order?.payment?.finalCharge)
            val prevAmount = decimalFormat.format(order?.payment?.previousDriverCharge)

            // The previous fare is converted but not formatted again, so its decimals follow the
            // converted value.
            tv_prev_fare.text =
                "${getCurrencySymbol()} ${currencyConverter(decimalFormat.parse(prevAmount).toDouble())}"
            val yourCharges = decimalFormat.parse(formatForPrevious).toDouble() - decimalFormat.parse(prevAmount).toDouble()
            tv_your_fare.text = "${getCurrencySymbol()} ${decimalFormat.format(
                currencyConverter(yourCharges)
            )}"
        }
    }
    /**
     * Loads the profile picture circle-cropped, with a placeholder while loading or when the URL
     * is missing. A null name appears as "null" in the rating label.
     */
    private fun setUserData(user: User?) {
        val options =
            RequestOptions().transforms(CircleCrop()).placeholder(R.drawable.ic_profie_bg_ph)
        Glide.with(this).applyDefaultRequestOptions(options).load(user?.profile_pic_url)
            .into(imageView)
        tvName.text = user?.name
        txtUserName.text = "${getString(R.string.give_rating_to)} ${user?.name}"
    }
    /**
     * Builds a static route image from the pickup and drop-off coordinates, rounded to 8 px
     * corners. After that it sets the date and address lines by status, then the payment line, id,
     * status label and drop-off text.
     */
    private fun setBookingData(orderData: OrderNew?) {
        val options = RequestOptions().transforms(
            CenterCrop(),
            RoundedCorners(8)
        )
        val latitude = orderData?.pickup_latitude?.toDouble() ?: 0.0
        val longitude = orderData?.pickup_longitude?.toDouble() ?: 0.0
        var dropOffLatitude: Double
        var dropOffLongitude: Double
        // When the drop-off latitude converts to integer 0, both drop-off coordinates are sent as
        // 0.0; a null latitude also ends up as 0.0 through the defaults.
        if (orderData?.dropoff_latitude?.toInt() == 0) {
            dropOffLatitude = 0.0
            dropOffLongitude = 0.0
        } else {
            dropOffLatitude = orderData?.dropoff_latitude?.toDouble() ?: 0.0
            dropOffLongitude = orderData?.dropoff_longitude?.toDouble() ?: 0.0
        }
        Glide.with(this)
            .applyDefaultRequestOptions(options)
            .load(
                MapUtils.setStaticPolyLineOnMap(
                    this, latitude, longitude, dropOffLatitude,
                    dropOffLongitude
                )
            )
            .into(ivMap)
        // Finished and customer-cancelled orders show the date with pickup and drop-off addresses,
        // and future ones hide the pickup line. Active states hide both address lines, and
        // unlisted states set only the date.
        when (orderData?.order_status) {
            OrderStatus.SERVICE_COMPLETE, OrderEventType.SERVICE_HALFWAY_STOP,
            OrderEventType.SERVICE_BREAKDOWN_REQUEST, OrderStatus.CUSTOMER_CONFIRM_ETOKEN,
            OrderStatus.CUSTOMER_CANCEL -> {
                if (orderData?.order_status == OrderStatus.CUSTOMER_CANCEL) {
                }
                if (orderData?.future == "1") {
                    tvStartedAt.visibility = View.GONE
                }
                tvCompleteAt.visibility = View.VISIBLE
                tvDateTime.text = DateUtils.getFormattedTimeForBooking(orderData?.order_timings ?: "")
                tvStartedAt.text = orderData?.pickup_address
                tvCompleteAt.text = orderData?.dropoff_address
                txtUserName.text =
                    "${getString(R.string.give_rating_to)}${orderData?.user?.name}"
            }
            OrderStatus.REACHED, OrderStatus.CONFIRMED, OrderStatus.DRIVER_SCHEDULE_SERVICE -> {
                tvStartedAt.visibility = View.GONE
                tvCompleteAt.visibility = View.GONE
            }
            // This branch ends with both address lines visible, showing the pickup and drop-off
            // addresses.
            OrderStatus.DRIVER_CANCELLED, OrderStatus.DRIVER_SCHEDULED_CANCELLED -> {
                tvStartedAt.visibility = View.GONE
                tvCompleteAt.visibility = View.VISIBLE
                tvDateTime.text = DateUtils.getFormattedTimeForBooking(orderData?.order_timings ?: "")
                tvCompleteAt.text = DateUtils.getFormattedTimeForBooking(orderData?.updated_at ?: "")
                tvStartedAt.visibility = View.VISIBLE
                tvStartedAt.text = orderData?.pickup_address
                tvCompleteAt.text = orderData?.dropoff_address
            }
            else -> {
                tvDateTime.text = DateUtils.getFormattedTimeForBooking(orderData?.order_timings ?: "")
            }
        }
        // A null payment type is looked up as "0". E_TOKEN orders show the product quantity, while
        // other orders show the converted finalCharge followed by the currency symbol.
        val paymentTypeId = getPaymentStringId(orderData?.payment?.paymentType ?: "0")
        val paymentName = getString(paymentTypeId)
        if (orderData?.payment?.paymentType == PaymentType.E_TOKEN) {
            tvPaymentTypeAmount.text =
                "$paymentName · ${orderData?.payment?.productQuantity}"
        } else {
            tvPaymentTypeAmount.text =
                "$paymentName · ${getFormattedPrice(currencyConverter(orderData?.payment?.finalCharge))} ${getCurrencySymbol()}"
        }
        tvBookingId.text = "Id:${orderData?.order_id}"
        // Statuses not listed here, including CUSTOMER_CANCEL, DRIVER_SCHEDULED_CANCELLED and a
        // null status, show the canceled label.
        tvBookingStatus.text = when (orderData?.order_status) {
            OrderStatus.SERVICE_COMPLETE -> getString(R.string.completed)
            OrderStatus.CONFIRMED -> getString(R.string.confirmed)
            OrderStatus.REACHED -> getString(R.string.reached)
            OrderStatus.DRIVER_CANCELLED -> getString(R.string.driver_cancelled)
            OrderStatus.CUSTOMER_CONFIRMATION_PENDING_ETOKEN -> getString(R.string.approval_pending)
            OrderStatus.CUSTOMER_CONFIRM_ETOKEN -> getString(R.string.completed)
            OrderStatus.C_TIMEOUT_ETOKEN -> getString(R.string.timeout)
            OrderStatus.DRIVER_ARRIVED, OrderStatus.DRIVER_START, OrderStatus.DRIVER_SCHEDULE_SERVICE, OrderStatus.SCHEDULED -> getString(
                R.string.schedule
            )
            else -> getString(R.string.canceled)
        }
        // Falls back to the pickup address when the drop-off address is null or empty.
        tvDropOffLocation.text =
            if (orderData?.dropoff_address.isNullOrEmpty()) orderData?.pickup_address else
                orderData?.dropoff_address
    }
    override fun onResume() {
        super.onResume()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        presenter.detachView()
    }
    /**
     * Wraps the base context before any resources load, so every getString here resolves against
     * the context LocaleManager returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
    /**
     * Lists the current order's purchase_products in a vertical list through
     * ServiceDetailsAdapter; its button only closes the dialog.
     */
    fun openOrderDetailDialog() {
        val dialog = Dialog(this@BookingDetailsActivity)
        dialog?.let {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(true)
            it.setContentView(R.layout.dialog_service_details)
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            it.findViewById<RecyclerView>(R.id.rvOrderDetails)?.run {
                layoutManager =
                    LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            }
            it.findViewById<RecyclerView>(R.id.rvOrderDetails)?.adapter =
                ServiceDetailsAdapter(order?.purchase_products)
            val tvSubmit = it.findViewById<TextView>(com.movedriver.R.id.tvSubmit)
            tvSubmit.setOnClickListener { view ->
                dialog.dismiss()
            }
            dialog.show()
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
    override fun onApiSuccess(listBookings: ArrayList<OrderNew>) {
    }
}
