/*
 * Shows a list of a driver's OrderNew bookings as cards. Each card holds a static map of the
 * pickup or dropoff point, a date, a payment summary, the order id and a colored status label. The
 * adapter owns one growing list that addBookings appends to. Each ViewHolder stores the order it
 * last bound, so a tap reports that order through OnClickBookingDetails.
 */
package com.cyriren.driver.ui.home.sidemenu.bookings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.cyriren.driver.R
import com.cyriren.driver.utils.currencyConverter
import com.cyriren.driver.utils.getCurrencySymbol
import com.cyriren.driver.utils.getFormattedPrice
import com.cyriren.driver.utils.getPaymentStringId
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.MapUtils
import com.cyriren.utilities.OrderEventType
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.PaymentType
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * listBookings is the adapter's backing list, and addBookings mutates it in place.
 */
class BookingAdapter(
    private val listBookings: ArrayList<OrderNew>,
    internal val onClickBookingDetails: OnClickBookingDetails
) : RecyclerView.Adapter<BookingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_booking, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listBookings.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listBookings[position])
    }

    /**
     * New items are appended to the existing list, never replacing it, and notifyDataSetChanged
     * redraws every row.
     */
    fun addBookings(listBookings: ArrayList<OrderNew>) {
        this.listBookings.addAll(listBookings)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This field holds the order most recently bound to the holder; the click listener reads
         * it at tap time, because holders are recycled across positions.
         */
        internal var orderData: OrderNew? = null

        init {
            // The listener is set once per holder; a tap before any bind passes null.
            itemView.setOnClickListener { onClickBookingDetails.onOpenBookingDetails(orderData) }
        }

        fun bind(orderData: OrderNew?) {
            this.orderData = orderData
            itemView.run {
                // The image is center-cropped first, then only its top corners are rounded with a
                // 12 radius.
                val options = RequestOptions()
                    .transforms(
                        CenterCrop(), RoundedCornersTransformation(12, 0, RoundedCornersTransformation.CornerType.TOP)
                    )
                // The map point defaults to pickup, with 0.0 used when the order or a coordinate
                // is missing.
                var latitude = orderData?.pickup_latitude ?: 0.0
                var longitude = orderData?.pickup_longitude ?: 0.0
                // The dropoff point replaces pickup only when the dropoff latitude's integer part
                // is nonzero. For example, 12.97 truncates to 12, so dropoff is used; 0.4
                // truncates to 0, so pickup stays.
                if (orderData?.dropoff_latitude != null && orderData.dropoff_latitude!!.toInt() != 0) {
                    latitude = orderData.dropoff_latitude!!
                    // Longitude falls back to 0.0 even when the dropoff latitude is used.
                    longitude = orderData.dropoff_longitude ?: 0.0
                }
                Glide.with(itemView.context).applyDefaultRequestOptions(options)
                    .load(MapUtils.getStaticMapWithMarker(itemView.context, latitude, longitude))
                    .into(itemView.findViewById<View>(R.id.ivMap) as ImageView)

                (itemView.findViewById<TextView>(R.id.tvDateTime)).text = DateUtils
                    .getFormattedTimeForBooking(orderData?.order_timings ?: "")
                // The string "0" is used as the payment type whenever the order or its payment is
                // missing.
                val paymentType = orderData?.payment?.paymentType ?: "0"
                val methodName = itemView.context.getString(getPaymentStringId(paymentType))
                // E_TOKEN payments show the product quantity; every other payment type shows the
                // converted final charge with the currency symbol.
                if (orderData?.payment?.paymentType == PaymentType.E_TOKEN) {
                    itemView.findViewById<TextView>(R.id.tvPaymentTypeAmount).text =
                        methodName + " \u00b7 " + orderData?.payment?.productQuantity
                } else {
                    itemView.findViewById<TextView>(R.id.tvPaymentTypeAmount).text =
                        methodName + " \u00b7 " + getFormattedPrice(currencyConverter(orderData?.payment?.finalCharge)) +
                            ' ' + getCurrencySymbol()
                }
                itemView.findViewById<TextView>(R.id.tvBookingId).text = "Id:" + orderData?.order_id
                // The four cancellation statuses turn the label red; all others turn it purple at
                // this step.
                if (orderData?.order_status == OrderStatus.CUSTOMER_CANCEL || orderData?.order_status == OrderStatus.DRIVER_CANCELLED || orderData?.order_status == OrderStatus.SYS_SCHEDULED_CANCELLED || orderData?.order_status == OrderStatus.DRIVER_SCHEDULED_CANCELLED) {
                    itemView.findViewById<TextView>(R.id.tvBookingStatus)
                        .setTextColor(itemView.context.resources.getColor(R.color.colorRed647))
                } else {
                    itemView.findViewById<TextView>(R.id.tvBookingStatus)
                        .setTextColor(itemView.context.resources.getColor(R.color.colorPurple))
                }
                // Maps the status to a label: completed-like states give "completed", the arrival,
                // start and scheduled states give "schedule", and any unlisted status gives
                // "canceled".
                itemView.findViewById<TextView>(R.id.tvBookingStatus)
                    .text = when (orderData?.order_status) {
                    OrderStatus.SERVICE_COMPLETE, OrderEventType.SERVICE_HALFWAY_STOP,
                    OrderEventType.SERVICE_BREAKDOWN_REQUEST, OrderStatus.CUSTOMER_CONFIRM_ETOKEN -> itemView.context
                        .getString(R.string.completed)
                    OrderStatus.CONFIRMED -> itemView.context.getString(R.string.confirmed)
                    OrderStatus.REACHED -> itemView.context.getString(R.string.reached)
                    OrderStatus.DRIVER_CANCELLED -> itemView.context
                        .getString(R.string.driver_cancelled)
                    OrderStatus.CUSTOMER_CONFIRMATION_PENDING_ETOKEN -> itemView.context
                        ?.getString(R.string.approval_pending)

                    OrderStatus.C_TIMEOUT_ETOKEN -> itemView.context?.getString(R.string.timeout)
                    OrderStatus.DRIVER_ARRIVED, OrderStatus.DRIVER_START,
                    OrderStatus.DRIVER_SCHEDULE_SERVICE, OrderStatus.SCHEDULED
                    -> itemView.context.getString(R.string.schedule)
                    else -> {
                        itemView.context.resources.getColor(R.color.dark_red)
                        itemView.context.getString(R.string.canceled)
                    }
                }
                // Any status not listed here gets dark red text, which overrides the purple set
                // above. This block must run after the first color choice for the override to
                // hold.
                when (orderData?.order_status) {
                    OrderStatus.SERVICE_COMPLETE, OrderEventType.SERVICE_HALFWAY_STOP,
                    OrderEventType.SERVICE_BREAKDOWN_REQUEST, OrderStatus.CUSTOMER_CONFIRM_ETOKEN,
                    OrderStatus.CONFIRMED, OrderStatus.REACHED, OrderStatus.DRIVER_CANCELLED,
                    OrderStatus.CUSTOMER_CONFIRMATION_PENDING_ETOKEN, OrderStatus.C_TIMEOUT_ETOKEN,
                    OrderStatus.DRIVER_ARRIVED, OrderStatus.DRIVER_START,
                    OrderStatus.DRIVER_SCHEDULE_SERVICE, OrderStatus.SCHEDULED -> {
                    }
                    else -> {
                        itemView.findViewById<TextView>(R.id.tvBookingStatus)
                            .setTextColor(itemView.context.resources.getColor(R.color.dark_red))

                    }
                }
            }
        }
    }

    /**
     * The host implements this interface to open the details of a tapped booking; the order passed
     * may be null.
     */
    interface OnClickBookingDetails {
        fun onOpenBookingDetails(orderData: OrderNew?)
    }
}
