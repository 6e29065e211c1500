/*
 * Shows one incoming service request to a driver and lets them accept or reject it by swiping
 * before a countdown runs out. The order arrives as JSON under the "order" argument and is parsed
 * in onViewCreated. setData and setUIView then render it, and the presenter is asked for a route
 * from the driver's last saved position, which comes back through polyLine. Swipes call the
 * presenter's accept, reject or confirm-schedule requests, and the presenter replies through the
 * ServiceRequestContract.View callbacks below. Those callbacks notify the host activity through
 * OnAcceptRequest and usually remove this fragment. The host activity must implement
 * OnAcceptRequest, and orderDetail must be set before any listener or callback can run.
 */
package com.cyriren.driver.ui.home.servicerequest

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.orderDetails.FullOrderDetailsFragment
import com.cyriren.driver.ui.home.serviceDetails.ServiceDetailsAdapter
import com.cyriren.driver.ui.home.sidemenu.packages.RideDeatailActivity
import com.cyriren.driver.utils.getCurrencySymbol
import com.cyriren.driver.utils.getFinalCharge
import com.cyriren.driver.utils.getRatingSymbol
import com.cyriren.driver.utils.getServiceName
import com.cyriren.driver.utils.swipeButton.Controller.OnSwipeCompleteListener
import com.cyriren.driver.utils.swipeButton.View.LeftSwipeButtonView
import com.cyriren.driver.utils.swipeButton.View.RightSwipeButtonView
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.CategoryId
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.Logger
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.PREF_CURRENT_LAT
import com.cyriren.utilities.constants.PREF_CURRENT_LNG
import com.cyriren.utilities.constants.PREF_DISTANCE
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.webservices.models.AppDetail

import kotlinx.android.synthetic.main.fragment_service_request.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the View half of the presenter contract and holds the parsed order, the countdown and
 * the presenter for as long as the view lives.
 */
class ServiceRequestFragment : Fragment(), ServiceRequestContract.View {

    /**
     * Full response window in milliseconds, reduced in onViewCreated by time already spent on the
     * order. For example, timeProgress 10 gives 45000 - 10000 = 35000 ms.
     */
    private var timeLimit: Long = 45000L
    private var timer: CountDownTimer? = null
    /**
     * Set in onAttach by casting the host context, so every callback below talks to the activity
     * that holds this fragment.
     */
    private lateinit var onAcceptRequest: OnAcceptRequest
    /**
     * Filled in onViewCreated from the "order" argument. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderDetail: OrderNew
    /**
     * Attached in onViewCreated and detached in onDestroyView, so presenter replies reach this
     * view only between those two points.
     */
    private val presenter: ServiceRequestPresenter = ServiceRequestPresenter()

    private var dialogIndeterminate: DialogIndeterminate? = null
    private val handler = Handler()
    private val buttonsDisableRunnable = Runnable { }

    /**
     * Contract the host activity fulfils so it can update its own order list and screens after
     * this request is settled. isSchedule is true only from onConfirmScheduleApiSuccess.
     */
    interface OnAcceptRequest {
        fun requestAccepted(order: OrderNew?, isSchedule : Boolean)
        fun requestRejected()
        fun onOrderTimeoutOrError()
        fun refreshOrders(order: OrderNew?)

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val appDetail =
            SharedPrefs.with(context).getObject(PROFILE, AppDetail::class.java)

        return inflater.inflate(R.layout.fragment_service_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)

        // Needs the "order" string argument set by whoever creates this fragment. Every later step
        // reads orderDetail.
        orderDetail = Gson().fromJson(arguments?.getString("order"), OrderNew::class.java)

        dialogIndeterminate = DialogIndeterminate(view.context)

        setData()

        // Driver's last stored position, used as the route origin. It falls back to 0.0 when
        // nothing has been saved yet.
        val prevLat = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LAT, 0.0f)
        val prevLng = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LNG, 0.0f)


        // Route target defaults to pickup. For gas, water tanker and mineral water, chosen from
        // the first brand's category, it switches to dropoff. A null brand matches no case and
        // leaves pickup in place.
        var latLng = LatLng(
            orderDetail.pickup_latitude?:0.0,orderDetail.pickup_longitude?:0.0
        )
        when (orderDetail.brand?.get(0)?.category_id) {
            CategoryId.GAS, CategoryId.WATER_TANKER, CategoryId.MINERAL_WATER -> {
                latLng = LatLng(
                    orderDetail.dropoff_latitude?:0.0,orderDetail.dropoff_longitude?:0.0
                )
            }
        }

       presenter.drawPolyLine(prevLat.toDouble(),prevLng.toDouble(),
           latLng.latitude, latLng.longitude, getString(R.string.google_maps_key),false)

        // timeProgress is in seconds, hence the factor of 1000. The progress bar max is set to the
        // reduced limit so the bar fills exactly when the timer ends.
        timeLimit -= ((orderDetail.timeProgress.toLong()) * 1000)
        progressBar.max = timeLimit.toInt()


        // A 16 ms tick updates the bar about sixty times a second, so it fills smoothly. The
        // progress counts up as elapsed time, timeLimit minus remaining.
        timer = object : CountDownTimer(timeLimit, 16) {

            override fun onTick(millisUntilFinished: Long) {

                // Uses a safe call because the view may already be destroyed while the timer still
                // ticks.
                progressBar?.progress = (timeLimit - millisUntilFinished).toInt()

            }

            override fun onFinish() {
                // commitAllowingStateLoss lets the removal go through even if the activity has
                // already saved its state. After that the host is told the request expired.
                activity?.supportFragmentManager?.beginTransaction()?.remove(this@ServiceRequestFragment)
                    ?.commitAllowingStateLoss()
                onAcceptRequest.onOrderTimeoutOrError()

            }

        }

        // The final charge is shown before the currency symbol, for example "120 " plus the
        // symbol.
        tvTotal.text =
            getFinalCharge(orderDetail, 0) + " " + getCurrencySymbol()
        progressBar.visibility = View.VISIBLE
        startTimer()

        setListeners()

        setUIView()


    }

    /**
     * Hides the pickup group for gas and water tanker only. The category here comes from the order
     * itself, not from its first brand.
     */
    fun setUIView(){
        when(orderDetail.category_id){
            CategoryId.GAS->{
                groupPickup.visibility = View.GONE

            }
            CategoryId.WATER_TANKER->{
                groupPickup.visibility = View.GONE

            }
        }
    }

    /**
     * Fills every text field, image and visibility from orderDetail. Sections are shown or hidden
     * by booking type, by the first brand's category and by the future flag.
     */
    private fun setData() {
        val servicesList = resources.getStringArray(R.array.services_list)
        tvProductName.text = getServiceName(orderDetail, servicesList)

        textViewPickLocation?.visibility = View.VISIBLE

        // The booking type is compared case-insensitively, so "package" and "PACKAGE" both show
        // the package row.
        if(orderDetail.booking_type.equals("Package",true)){
            llPackage.visibility=View.VISIBLE
        }
        when (orderDetail.brand?.get(0)?.category_id) {
            // Delivery-style categories have no separate pickup line, item photos or extra notes,
            // so those views are hidden.
            CategoryId.GAS, CategoryId.MINERAL_WATER, CategoryId.WATER_TANKER -> {
                tvLocation2?.visibility = View.GONE
                rvImage?.visibility= View.GONE
                tvAdditionalInfo?.visibility=View.GONE
            }

            else->{
                textViewPickLocation?.visibility = View.VISIBLE
                tvLocation2?.visibility = View.VISIBLE
                tvLocation2?.text = orderDetail.pickup_address

                // The image strip appears only when at least one image URL exists. Otherwise it
                // keeps its layout visibility.
                if((orderDetail.order_images_url?.size?:0)>0) {
                    rvImage?.visibility= View.VISIBLE
                        rvImage?.layoutManager = LinearLayoutManager(
                            context,
                            RecyclerView.HORIZONTAL, false
                        )
                        rvImage?.adapter = ImageAdapter(orderDetail.order_images_url ?: mutableListOf())
                    }
                // Extra notes appear only when details is neither null nor empty.
                val isDetail =orderDetail.details.isNullOrEmpty().not()
                if(isDetail){
                    tvAdditionalInfo?.visibility=View.VISIBLE
                    tvAdditionalInfo?.text=orderDetail.details
                }
            }
        }


        // The string "1" marks a scheduled order. Its timing is formatted for display, and a null
        // timing is passed as an empty string.
        if (orderDetail.future == "1") {
            rlSchedule.visibility = View.VISIBLE
            tvScheduleDate.text =
                DateUtils.getFormattedTimeForBooking(orderDetail.order_timings?:"")
        } else {
            rlSchedule.visibility = View.GONE
        }
        // Freight shows only the brand name. Other categories show name and quantity, for example
        // "Cylinder x 2".
        tvQuantity.text = if (orderDetail.brand?.get(0)?.category_id == CategoryId.FREIGHT) {
            orderDetail.brand?.get(0)?.name
        } else {
            "${orderDetail.brand?.get(0)?.name} x ${orderDetail.payment?.productQuantity}"
        }
        // Sets the pickup text again for every category, even when the view was hidden above. Only
        // the visibility decides whether it is seen.
        tvLocation2.text = orderDetail.pickup_address
        tvLocation.text = orderDetail.dropoff_address
        // Friend bookings show the friend's name and a placeholder avatar instead of the
        // customer's profile, and the rating row is hidden.
        if (orderDetail.booking_type.equals("Friend",true)){
            tvName.text = orderDetail.friend_name
            llRating.visibility = View.GONE
            Glide.with(imageView.context)
                .setDefaultRequestOptions(
                    RequestOptions().circleCrop().placeholder(R.drawable.ic_profie_bg_ph)
                )
                .load(R.drawable.ic_profie_bg_ph)
                .into(imageView)
            val user= orderDetail.user
            val rating=user?.rating_avg
            if (rating.isNullOrEmpty().not()){
                ivRating.visibility=View.GONE
                // rating_avg is a string, so a value that is not a number would throw
                // NumberFormatException here.
                ratingUser.rating = rating!!.toFloat()
                textView.text=user?.rating_count?.toString()?:"0"
            }else{
                ivRating.visibility=View.GONE
            }
        }else{
            tvName.text = orderDetail.user?.name
            val user = orderDetail.user
            val rating = user?.rating_avg
            if (!rating.isNullOrEmpty()) {
                ivRating.visibility = View.GONE
                // average ratings may be decimal, e.g. "4.5"
                ivRating.setImageResource(getRatingSymbol(rating.toFloat().toInt()))
                ratingUser.rating = rating!!.toFloat()
                textView.text = user?.rating_count?.toString() ?: "0"
            } else {
                ivRating.visibility = View.GONE
            }
            // The profile picture path is appended to a fixed server base. Glide shows the
            // circular placeholder until the image loads or when it fails.
            Glide.with(imageView.context)
                .setDefaultRequestOptions(
                    RequestOptions().circleCrop().placeholder(R.drawable.ic_profie_bg_ph)
                )
                .load("https://backend.example/images/" + orderDetail.user?.profile_pic)
                .into(imageView)
        }

        // Any category other than gas, water tanker or mineral water is labelled as pickup and
        // delivery.
        tvServiceName.text = when (orderDetail.category_id) {
            CategoryId.GAS -> {
                getString(R.string.gas)
            }
            CategoryId.WATER_TANKER -> {
                getString(R.string.water_tanker)
            }CategoryId.MINERAL_WATER -> {
                getString(R.string.mineral_water)
            }
            else -> {
                getString(R.string.pickup_delivery)
            }
        }

        // Only freight orders offer the full order details sheet.
        tvFullOrderDetails.visibility =
            if (orderDetail.category_id == CategoryId.FREIGHT) View.VISIBLE else View.GONE

    }

    private fun setListeners() {
        // The position is read once, when the listeners are set, so accept and reject send the
        // location stored at view creation, not a fresh one.
        val prevLat = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LAT, 0.0f)
        val prevLng = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LNG, 0.0f)
        var latLng =
            LatLng(
               prevLat.toDouble(),prevLng.toDouble()
            )

        tvServiceDetails.setOnClickListener {
            openOrderDetailDialog()
        }

        // Only the forward swipe of the accept button acts. The other three directions are left
        // empty.
        tvAccept.setOnSwipeCompleteListener_forward_reverse(object : OnSwipeCompleteListener{
            override fun onSwipe_Forward(swipe_button_view: LeftSwipeButtonView?) {
                with(tvAccept.context){
                    val profileDetail = SharedPrefs.with(this).getObject(
                        PROFILE,
                        AppDetail::class.java
                    )
                    // The stored profile must be online ("1"). Otherwise the driver is asked to go
                    // online and nothing is sent.
                    if (profileDetail.online_status == "1") {
                        if (CheckNetworkConnection.isOnline(context = activity)) {
                            // The countdown stops before the request is sent, so onFinish cannot
                            // remove the fragment while the accept call is in flight.
                            timer?.cancel()
                            when {
                                (orderDetail.order_status == null
                                        || orderDetail.order_status == OrderStatus.SEARCHING) -> {
                                    presenter.acceptRequest(latLng, orderDetail.order_id?:0)
                                }
                                else -> {
                                    presenter.confirmScheduleRequest(latLng, orderDetail.order_id?:0, 1)
                                }

                            }
                        } else {
                            CheckNetworkConnection.showNetworkError(tvAccept)
                        }
                    } else {
                        view?.showSnack(getString(R.string.go_online_to_accept_request))
                    }
                }
            }

            override fun onSwipe_Reverse(swipe_button_view: LeftSwipeButtonView?) {

            }

            override fun onSwipe_RejectForward(swipe_button_view: RightSwipeButtonView?) {

            }

            override fun onSwipe_RejectReverse(swipe_button_view: RightSwipeButtonView?) {

            }

        })
        // Both reject directions run the same logic. Flag 0 on confirmScheduleRequest declines a
        // scheduled order. The timer keeps running until onRejectApiSuccess cancels it.
        tvCancel.setOnSwipeCompleteListener_forward_reverse(object: OnSwipeCompleteListener{
            override fun onSwipe_RejectForward(swipe_button_view: RightSwipeButtonView?) {
                if (CheckNetworkConnection.isOnline(context = activity)) {
                    when {
                        (orderDetail.order_status == null
                                || orderDetail.order_status == OrderStatus.SEARCHING) -> {
                            presenter.rejectRequest(latLng, orderDetail.order_id?:0)
                        }
                        else -> {
                            presenter.confirmScheduleRequest(latLng, orderDetail.order_id?:0, 0)
                        }
                    }
                } else {
                    CheckNetworkConnection.showNetworkError(tvCancel)
                }
            }

            override fun onSwipe_RejectReverse(swipe_button_view: RightSwipeButtonView?) {
                if (CheckNetworkConnection.isOnline(context = activity)) {
                    when {
                        (orderDetail.order_status == null
                                || orderDetail.order_status == OrderStatus.SEARCHING) -> {
                            presenter.rejectRequest(latLng, orderDetail.order_id?:0)
                        }
                        else -> {
                            presenter.confirmScheduleRequest(latLng, orderDetail.order_id?:0, 0)
                        }
                    }
                } else {
                    CheckNetworkConnection.showNetworkError(tvCancel)
                }
            }

            override fun onSwipe_Forward(swipe_button_view: LeftSwipeButtonView?) {

            }

            override fun onSwipe_Reverse(swipe_button_view: LeftSwipeButtonView?) {

            }

        })

        // Opens the package detail screen with the whole order serialized back to JSON. SINGLE_TOP
        // reuses that activity if it is already on top.
        tvViewPackageDetail.setOnClickListener {
            startActivity(
                Intent(activity, RideDeatailActivity::class.java)
                    .putExtra("order", Gson().toJson(orderDetail))
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }

        // The order is passed as a Parcelable and shown in a dialog fragment owned by this
        // fragment's child manager.
        tvFullOrderDetails.setOnClickListener {
            val fragment = FullOrderDetailsFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("orderDetails", orderDetail)
            }
            fragment.show(
                childFragmentManager,
                FullOrderDetailsFragment::class.java.canonicalName
            )
        }

    }

    private fun startTimer() {
        timer?.start()
    }

    override fun apiFailure() {
        view?.showSWWerror()
    }

    /**
     * A null error message is shown as the text "null". Unlike the other exits, this pops the back
     * stack instead of removing the fragment, then tells the host the request failed.
     */
    override fun handleApiError(code: Int?, error: String?) {
        view?.showSnack(error.toString())
        timer?.cancel()
        activity?.supportFragmentManager?.popBackStackImmediate()
        onAcceptRequest.onOrderTimeoutOrError()

    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    /**
     * Turns a server-reported order state into a toast and always asks the host to refresh with
     * the returned order. The fragment is removed only when an order was returned.
     */
    override fun handleOrderError(order: OrderNew?) {
        when (order?.order_status) {
            OrderStatus.CUSTOMER_CANCEL -> {
                showToast(R.string.order_already_cancelled_by_customer)
                onAcceptRequest.refreshOrders(order)
            }
            OrderStatus.DRIVER_CANCELLED -> {
                showToast(R.string.order_already_cancelled_by_driver)
                onAcceptRequest.refreshOrders(order)
            }
            OrderStatus.SERVICE_REJECT -> {
                showToast(R.string.order_already_rejected_by_driver)
                onAcceptRequest.refreshOrders(order)
            }
            OrderStatus.SERVICE_TIMEOUT, OrderStatus.DRIVER_SCHEDULED_TIMEOUT  -> {
                showToast(R.string.request_timed_out)
                onAcceptRequest.refreshOrders(order)
            }
            else -> {
                // For an unlisted status, a driver id on the order that differs from the stored
                // profile's id means someone else took the job. A matching id means the order is
                // invalid.
                val profileDetail = SharedPrefs.get().getObject(
                    PROFILE,
                    AppDetail::class.java
                )
                if (order?.driver_user_detail_id != profileDetail.user_detail_id) {
                    showToast(R.string.request_accepted_by_other_driver)
                } else {
                    showToast(R.string.invalid_order)
                }
                onAcceptRequest.refreshOrders(order)
            }
        }
        order?.run {
            activity?.supportFragmentManager?.beginTransaction()?.remove(this@ServiceRequestFragment)
                ?.commitAllowingStateLoss()
        }
    }

    /**
     * Scheduled orders are handed to the host as accepted at once. Immediate orders are accepted
     * only when the returned driver id equals the stored profile's id. Otherwise a toast is shown,
     * the host refreshes, and this fragment stays on screen.
     */
    override fun onAcceptApiSuccess(result: OrderNew?) {
        if (orderDetail.future == "1") {
            onAcceptRequest.requestAccepted(result,false)
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)
                ?.commitAllowingStateLoss()
        } else {
            val profileDetail = SharedPrefs.get().getObject(PROFILE, AppDetail::class.java)
            Logger.e("order_driver_id", result?.driver?.user_detail_id.toString())
            Logger.e("my_driver_id", result?.driver?.user_detail_id.toString())
            if (result?.driver_user_detail_id == profileDetail.user_detail_id) {
                // Marks the returned order CONFIRMED locally before the host receives it.
                result?.order_status = OrderStatus.CONFIRMED
                onAcceptRequest.requestAccepted(result,false)
                activity?.supportFragmentManager?.beginTransaction()?.remove(this)
                    ?.commitAllowingStateLoss()
                timer?.cancel()
            } else {
                showToast ( R.string.request_accepted_by_other_driver)
                onAcceptRequest.refreshOrders(result)
            }
        }
    }

    /**
     * This screen reacts only to accept, reject, schedule confirmation and route results. This and
     * the other empty contract callbacks do nothing here.
     */
    override fun onReachApiSuccess() {

    }

    override fun onHalfWaySuccess(order: OrderNew?) {
    }

    override fun onEndApiSuccess(order: OrderNew?) {

    }

    /**
     * Removes the fragment, tells the host the request was declined, then stops the countdown.
     */
    override fun onRejectApiSuccess() {
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)
            ?.commitAllowingStateLoss()
        onAcceptRequest.requestRejected()
        timer?.cancel()
    }

    override fun onStartApiSuccess() {

    }

    /**
     * Forwards the schedule answer with isSchedule set to true. Removing the fragment is left to
     * the host.
     */
    override fun onConfirmScheduleApiSuccess(order: OrderNew?) {
        onAcceptRequest.requestAccepted(order,true)
    }

    override fun onRateApiSuccess() {

    }

    override fun onChangeTurnSuccess() {

    }

    override fun onBreakdownSuccess(order: OrderNew?) {
    }

    /**
     * Hides any open loader and detaches the presenter, so replies that arrive late do not touch
     * views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(buttonsDisableRunnable)
        dialogIndeterminate?.show(false)
        presenter.detachView()
    }

    /**
     * Throws ClassCastException if the hosting context does not implement OnAcceptRequest.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAcceptRequest = context as OnAcceptRequest
    }

    /**
     * Lists purchase_product in a dismissable, untitled dialog. setLayout runs after show so the
     * window spans the full width.
     */
    fun openOrderDetailDialog() {
        val dialog = context?.let { Dialog(it) }
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setContentView(R.layout.dialog_service_details)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val recyclerView  = dialog.findViewById<RecyclerView?>(R.id.rvOrderDetails)
            recyclerView?.layoutManager = LinearLayoutManager(
                dialog.context,
                RecyclerView.VERTICAL, false
            )
            recyclerView?.adapter =
                ServiceDetailsAdapter( orderDetail.purchase_product)
            dialog.findViewById<TextView>(com.movedriver.R.id.tvSubmit).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
     /**
      * Reads the first leg of the first route from a directions response. Its distance in metres
      * is stored in whole kilometres by integer division: 12345 becomes 12, saved to PREF_DISTANCE
      * and as order_distance "12". The distance and duration text go straight to the labels. An
      * empty routes array leaves everything unchanged.
      */
     override fun polyLine(jsonRootObject:JSONObject) {
        val jsonArray: JSONArray = jsonRootObject.getJSONArray("routes")

        if (jsonArray?.length()?:0 > 0) {
            val routes: JSONObject = jsonArray.getJSONObject(0)
            val legs_array: JSONArray = (routes.get("legs")) as JSONArray
            if(legs_array.get(0)!=null){
                val obj: JSONObject = (routes.get("legs")as JSONArray).get(0) as JSONObject
                val distance:JSONObject = obj.get("distance") as JSONObject
                val distanceVal:Int = distance.get("value") as Int
                SharedPrefs.with(activity).save(PREF_DISTANCE, distanceVal/1000)
                orderDetail.order_distance=(distanceVal/1000).toString()

                val distanceText:String = ((((routes.get("legs") as JSONArray).get(0)) as JSONObject).get("distance") as JSONObject).get("text") as String
                val durationText:String = ((((routes.get("legs") as JSONArray).get(0)) as JSONObject).get("duration") as JSONObject).get("text") as String
                tvDistanceStartRequest?.text = distanceText
                tvTimeStartRequest?.text = durationText
            }

        }

    }
    /**
     * Long toast tied to the activity and shared by the error and acceptance paths.
     */
    private fun showToast(msg: Int) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }



}
