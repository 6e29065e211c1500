/*
 * Shows an ArrayList of orders as rows bound by ServiceViewHolder, and lets callers append more
 * orders later.
 */
package com.cyriren.driver.ui.home.servicerequest

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyriren.driver.R
import com.cyriren.driver.webservices.models.order.Order

class ServiceAdapter(private val listRequests: ArrayList<Order>) : RecyclerView.Adapter<ServiceViewHolder>() {
    override fun getItemCount(): Int {
        return listRequests.size
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        holder.onBind(listRequests[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.layout_all_request, parent, false)
        return ServiceViewHolder(view)
    }

    /**
     * Appends to the same list that was passed to the constructor, so the caller's list changes
     * too. The notification starts at the old size: with 10 existing orders and 5 new ones,
     * positions 10 to 14 are marked as inserted.
     */
    fun addItems(listRequest: ArrayList<Order>) {
        val previousSize = listRequests.size
        listRequests.addAll(listRequest)
        notifyItemRangeInserted(previousSize, listRequest.size)
    }
}
