/*
 * Lists support services in a RecyclerView, one row per Service, each showing the service name and
 * an image that Glide loads. A null list is shown as an empty list.
 */
package com.cyriren.driver.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyriren.driver.R
import com.cyriren.utilities.webservices.models.Service

class SupportServicesAdapter(private val response: List<Service>?) :
    RecyclerView.Adapter<SupportServicesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_support_service, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so no row is ever bound and the get below is not reached
        // with a null list.
        return response?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(response?.get(position))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: Service?) {
            // When data is null, the safe calls set the text to null.
            itemView.findViewById<TextView>(R.id.tvSupportServiceName).text = data?.name
            // centerInside scales the image to fit within the ImageView without cropping it.
            Glide.with(itemView.context)
                .applyDefaultRequestOptions(RequestOptions().centerInside())
                .load(data?.image_url)
                .into(itemView.findViewById<ImageView>(R.id.ivSupportServiceImage))
        }
    }
}
