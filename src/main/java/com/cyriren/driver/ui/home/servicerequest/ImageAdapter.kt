/*
 * Shows order images in a RecyclerView, one image view per entry, and a null list counts as empty.
 * onBindViewHolder passes the entry at each position to ViewHolder.bind, which has Glide load its
 * image_url into the row's image view.
 */
package com.cyriren.driver.ui.home.servicerequest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyriren.driver.R
import com.cyriren.driver.webservices.models.order.OrderImageUrls

class ImageAdapter(private val response: List<OrderImageUrls>?) :
    RecyclerView.Adapter<ImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives the row its layout params without
        // adding it, because the RecyclerView attaches rows itself.
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return response?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(response?.get(position))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
            }
        }

        fun bind(data: OrderImageUrls?) {
            // Each bind sets default options on this context's Glide request manager: the image is
            // fitted inside the view without upscaling and its corners are rounded with an 8-pixel
            // radius.
            Glide.with(itemView.context)
                .applyDefaultRequestOptions(
                    RequestOptions()
                        .centerInside()
                        .transform(RoundedCorners(8))
                )
                .load(data?.image_url)
                .into(itemView.findViewById<ImageView>(R.id.ivImageRequest))
        }
    }
}
