/*
 * A RecyclerView holder that wraps a row view, attaches a click listener to it, and exposes onBind
 * for an Order.
 */
package com.cyriren.driver.ui.home.servicerequest

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.webservices.models.order.Order

class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    init {
        itemView.setOnClickListener {
        }
    }

    fun onBind(orderDetails: Order) {

    }
}
