/*
 * Shows one order for the driver to confirm or cancel and fetches the route from the driver's last
 * saved position to the pickup point. onViewCreated attaches the presenter, reads the order from
 * the "order" JSON argument, fills the views and asks the presenter for a route; onDestroyView
 * detaches it. The presenter answers through the View callbacks: polyLine fills in distance and
 * time, the error callbacks hide the progress bar, and the success callbacks remove this fragment.
 * The host Context must implement OnConfirmRequest, because onAttach casts it to that type.
 */
package com.cyriren.driver.ui.home.confirmService

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.orderDetails.FullOrderDetailsFragment
import com.cyriren.driver.utils.getCurrencySymbol
import com.cyriren.driver.utils.getFinalCharge
import com.cyriren.driver.utils.getRatingSymbol
import com.cyriren.driver.utils.signOut
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.CategoryId
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.constants.PREF_CURRENT_LAT
import com.cyriren.utilities.constants.PREF_CURRENT_LNG
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import kotlinx.android.synthetic.main.fragment_accept_reject.*
import org.json.JSONArray
import org.json.JSONObject

class ConfirmScheduleFragment : Fragment(), ConfirmScheduleContract.View {

    private val presenter = ConfirmSchedulePresenter()
    private lateinit var onConfirmRequest: OnConfirmRequest
    /**
     * Set in onViewCreated, so setData, setListeners and the presenter callbacks run only after
     * that assignment.
     */
    private lateinit var orderDetail: OrderNew
    private var dialogIndeterminate: DialogIndeterminate? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_accept_reject, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(view.context)

        orderDetail = Gson().fromJson(
            arguments?.getString("order"),
            OrderNew::class.java
        )

        setData()
        // Both coordinates default to 0.0 when nothing was saved, so the route request then starts
        // from latitude 0, longitude 0.
        val currentLat = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LAT, 0.0f)
        val currentLng = SharedPrefs.with(activity).getFloat(PREF_CURRENT_LNG, 0.0f)
        // A missing pickup latitude or longitude also becomes 0.0 rather than stopping the
        // request.
        val latlng = LatLng(
            orderDetail.pickup_latitude ?: 0.0,
            orderDetail.pickup_longitude ?: 0.0
        )
        presenter.drawPolyLine(
            currentLat.toDouble(),
            currentLng.toDouble(),
            latlng.latitude,
            latlng.longitude,
            context?.getString(R.string.google_maps_key) ?: ""
        )

        // Stays visible until polyLine, apiFailure or handleApiError sets it to GONE.
        progressBar.visibility = View.VISIBLE
        setListeners()
    }

    private fun setData() {
        val servicesList: Array<String> = resources.getStringArray(R.array.services_list)
        // The label comes from services_list by fixed index for each category. For example, GAS
        // always uses servicesList[1], while MINERAL_WATER uses the first brand's brand_name and
        // uses servicesList[2] only when that name is null.
        tvProductName.text = when (orderDetail.category_id) {
            CategoryId.GAS -> {
                tvQuantity.text = "${orderDetail.brand?.get(0)?.name} x ${orderDetail.payment?.productQuantity}"
                servicesList[1]
            }
            CategoryId.MINERAL_WATER -> {
                tvQuantity.text = "${orderDetail.brand?.get(0)?.name} x ${orderDetail.payment?.productQuantity}"
                orderDetail.brand?.get(0)?.brand_name ?: servicesList[2]
            }
            CategoryId.WATER_TANKER -> {
                tvQuantity.text = "${orderDetail.brand?.get(0)?.name} x ${orderDetail.payment?.productQuantity}"
                servicesList[3]
            }
            CategoryId.FREIGHT, CategoryId.FREIGHT_2 -> {
                // Freight shows only the brand name, with no quantity, unlike every other branch.
                tvQuantity.text = orderDetail.brand?.get(0)?.name
                orderDetail.brand?.get(0)?.brand_name ?: servicesList[4]
            }
            else -> {
                tvQuantity.text = "${orderDetail.brand?.get(0)?.name} x ${orderDetail.payment?.productQuantity}"
                orderDetail.brand?.get(0)?.brand_name ?: servicesList[0]
            }
        }

        // Only a future value of exactly "1" shows the schedule row. A null order_timings is
        // formatted as an empty string.
        if (orderDetail.future == "1") {
            rlSchedule.visibility = View.VISIBLE
            tvScheduleDate.text = DateUtils.getFormattedTimeForBooking(orderDetail.order_timings ?: "")
        } else {
            rlSchedule.visibility = View.GONE
        }
        tvLocation.text = orderDetail.pickup_address
        tvName.text = orderDetail.user?.name
        // toInt truncates the average, so 4.7 selects the symbol for 4. A missing rating gives 0.
        ivRating.setImageResource(getRatingSymbol(orderDetail.user?.rating_avg?.toInt() ?: 0))
        textView.text = orderDetail.user?.rating_count?.toString() ?: "0"
        tvTotal.text = "${getFinalCharge(orderDetail, 0)} ${getCurrencySymbol()}"

        // Only FREIGHT shows the full-details link; FREIGHT_2 hides it.
        if (orderDetail.category_id != CategoryId.FREIGHT) {
            tvFullOrderDetails.visibility = View.GONE
        } else {
            tvFullOrderDetails.visibility = View.VISIBLE
        }
    }

    override fun polyLine(jsonRootObject: JSONObject) {
        progressBar?.visibility = View.GONE
        // Only the first leg of the first route is read, and its distance and duration "text"
        // values are shown as given. An empty routes array leaves both views unchanged.
        val routes = jsonRootObject.getJSONArray("routes")
        if (routes?.length() ?: 0 > 0) {
            val first = routes.getJSONObject(0)
            if ((first.get("legs") as JSONArray).get(0) != null) {
                val distance =
                    ((first.get("legs") as JSONArray).get(0) as JSONObject).get("distance") as JSONObject
                val distanceText = distance.get("text") as String
                val duration =
                    ((first.get("legs") as JSONArray).get(0) as JSONObject).get("duration") as JSONObject
                val durationText = duration.get("text") as String

                // Looked up through view, which is null once the view is destroyed, so a late
                // response updates nothing.
                val tvDistanceStartRequest =
                    view?.findViewById<TextView>(R.id.tvDistanceStartRequest)
                tvDistanceStartRequest?.text = distanceText

                val tvTimeStartRequest =
                    view?.findViewById<TextView>(R.id.tvTimeStartRequest)
                tvTimeStartRequest?.text = durationText
            }
        }
    }

    private fun setListeners() {

        // Read once when the listeners are set, so both buttons send this position and not the
        // position at click time.
        val latlng = LatLng(
            SharedPrefs.with(activity).getFloat(PREF_CURRENT_LAT, 0.0f).toDouble(),
            SharedPrefs.with(activity).getFloat(PREF_CURRENT_LNG, 0.0f).toDouble()
        )

        tvAccept.setOnClickListener {
            // When offline, the click does nothing and shows no message.
            if (CheckNetworkConnection.isOnline(activity))
                // The third argument is 1 for accept and 0 for cancel. A missing order_id is sent
                // as 0.
                presenter.confirmScheduleRequest(latlng, orderDetail.order_id ?: 0, 1)
        }
        tvCancel.setOnClickListener {
            if (CheckNetworkConnection.isOnline(activity))
                presenter.confirmScheduleRequest(latlng, orderDetail.order_id ?: 0, 0)
        }

        tvFullOrderDetails.setOnClickListener {
            val bundle = Bundle()
            // Hands the same order object to the details dialog as a Parcelable under
            // "orderDetails". The dialog is shown through childFragmentManager.
            FullOrderDetailsFragment().apply {
                bundle.putParcelable("orderDetails", orderDetail)
                arguments = bundle
            }.show(
                childFragmentManager,
                FullOrderDetailsFragment::class.java.name
            )
        }

    }

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        progressBar?.visibility = View.GONE
        view?.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
        progressBar?.visibility = View.GONE
        // An unauthorized code signs the user out. Any other code shows the error text and pops
        // the activity back stack.
        if (code == StatusCode.UNAUTHORIZED)
            activity.signOut()
        else {
            view?.showSnack(error.toString())
            activity?.supportFragmentManager?.popBackStackImmediate()
        }
    }

    override fun onConfirmAcceptApiSuccess() {
        // For a non-future order this callback changes nothing, so the fragment stays on screen.
        // For a future order, the status is set to DRIVER_APPROVED before the order is passed to
        // the host.
        if (orderDetail.future == "1") {
            orderDetail.order_status = OrderStatus.DRIVER_APPROVED
            onConfirmRequest.confirmAccepted(orderDetail)
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            activity?.supportFragmentManager?.beginTransaction()?.remove(this@ConfirmScheduleFragment)
                ?.commitAllowingStateLoss()
        }
    }

    override fun onConfirmCancelApiSuccess() {
        activity?.supportFragmentManager?.beginTransaction()?.remove(this@ConfirmScheduleFragment)
            ?.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in onViewCreated.
        presenter.detachView()
    }

    interface OnConfirmRequest {
        fun confirmAccepted(order: OrderNew?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement OnConfirmRequest makes this cast throw
        // ClassCastException.
        onConfirmRequest = context as OnConfirmRequest
    }

}
