/*
 * Renders each customer of the activity's list as a row with name, address, a product line, the
 * rating with an icon, a dial button and a status button. Click listeners are set once per holder
 * in init and look up the customer by adapterPosition when tapped, so they follow whatever row the
 * holder shows after recycling. The status button is enabled only when todayOrderStatus is
 * "NoOrder"; every other status turns it into a disabled label.
 */
package com.cyriren.driver.ui.home.etokens.customers

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.R
import com.cyriren.driver.utils.getRatingSymbol
import com.cyriren.driver.webservices.models.customers.Customer
import com.cyriren.utilities.OrderStatus
import kotlinx.android.synthetic.main.item_area_customer.view.*

class AreaCustomersAdapter(private val customersList: ArrayList<Customer>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_area_customer, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return customersList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).onBind(customersList[position])
    }

    // Inner so the click handlers can read the adapter's customersList.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Casts the button's context to AreaCustomersActivity and hands it the tapped row's
            // organisation_coupon_user_id.
            itemView.btnStartDelivery?.setOnClickListener {
                (it.context as AreaCustomersActivity).initiateOrderApiCall(
                    customersList[adapterPosition].organisation_coupon_user_id
                )
            }
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            itemView.ivCall?.setOnClickListener {
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.fromParts("tel", customersList[adapterPosition].phone_number.toString(), null)
                )
                itemView.context?.startActivity(
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
        }

        /**
         * Each bind first resets the button to disabled, with the neutral background and dark
         * text, because holders are recycled. Without this, a holder that last showed a "NoOrder"
         * row would stay enabled for a row of any other status.
         */
        fun onBind(customer: Customer?) {
            itemView.tvCustomerName?.text = customer?.name
            itemView.tvAddress?.text = customer?.address
            // For brand "X", product "Y" and quantity 2, this gives "X · Y x 2".
            itemView.tvProduct?.text = "${customer?.brand_name} · ${customer?.product_name} x ${customer?.bottle_quantity}"
            itemView.tvRating?.text = customer?.ratings_avg
            // Converts ratings_avg with toInt() and uses the result to choose the reaction icon.
            itemView.ivReaction.setImageResource(getRatingSymbol(customer?.ratings_avg?.toInt()))
            itemView.btnStartDelivery.isEnabled = false
            itemView.btnStartDelivery.setBackgroundResource(R.drawable.shape_customer_status_bg)
            itemView.btnStartDelivery.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.text_dark
                )
            )
            // Branches are tested in order and the first match sets the label. "NoOrder" is
            // compared as a literal string, while the other statuses use OrderStatus constants;
            // several statuses share one label.
            itemView.btnStartDelivery.text = when {
                customer?.todayOrderStatus == "NoOrder" -> {
                    // This is the only branch that turns the button back on and gives it the
                    // accept styling with white text.
                    itemView.btnStartDelivery.isEnabled = true
                    itemView.btnStartDelivery.setBackgroundResource(R.drawable.back_status_accept)
                    itemView.btnStartDelivery.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.white
                        )
                    )
                    itemView.context?.getString(R.string.start_delivery)
                }
                customer?.todayOrderStatus == OrderStatus.SERVICE_COMPLETE || customer?.todayOrderStatus == OrderStatus.CUSTOMER_CONFIRM_ETOKEN -> itemView.context?.getString(
                    R.string.completed
                )
                customer?.todayOrderStatus == OrderStatus.SCHEDULED ||
                        customer?.todayOrderStatus == OrderStatus.DRIVER_PENDING
                        || customer?.todayOrderStatus == OrderStatus.DRIVER_APPROVED -> itemView.context?.getString(
                    R.string.Scheduled
                )
                customer?.todayOrderStatus == OrderStatus.CUSTOMER_CONFIRMATION_PENDING_ETOKEN ||
                        customer?.todayOrderStatus == OrderStatus.ONGOING -> itemView.context?.getString(
                    R.string.ongoing
                )
                customer?.todayOrderStatus == OrderStatus.CONFIRMED -> itemView.context?.getString(R.string.confirmed)
                customer?.todayOrderStatus == OrderStatus.REACHED -> itemView.context.getString(
                    R.string.reached
                )
                // Any status not matched above, including a null customer or status, ends in the
                // cancelled label.
                customer?.todayOrderStatus == OrderStatus.C_TIMEOUT_ETOKEN -> itemView.context?.getString(
                    R.string.timeout
                )
                else -> itemView.context?.getString(R.string.cancelled)
            }
        }
    }
}
