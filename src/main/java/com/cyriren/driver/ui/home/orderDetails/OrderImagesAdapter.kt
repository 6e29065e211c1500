/*
 * Supplies the order's image list to a RecyclerView, one cell per OrderImageUrls. The item count
 * always equals the size of the list given to the constructor. Each cell loads its image_url into
 * ivOrderImage with Glide and shows colorAccent as a placeholder until the load finishes.
 */
package com.cyriren.driver.ui.home.orderDetails

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.cyriren.driver.R
import com.cyriren.driver.webservices.models.order.OrderImageUrls

class OrderImagesAdapter(private val images: ArrayList<OrderImageUrls>) :
    RecyclerView.Adapter<OrderImagesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_order_details_image, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(images[position])
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        /**
         * The Glide target is returned, but onBindViewHolder discards it. When a recycled holder
         * loads into the same ImageView, Glide replaces that view's earlier request, so a slow old
         * load cannot overwrite the new image.
         */
        fun bind(data: OrderImageUrls): ViewTarget<ImageView, Drawable> =
            with(itemView) {
                Glide.with(findViewById<ImageView>(R.id.ivOrderImage).context)
                    .setDefaultRequestOptions(RequestOptions().placeholder(R.color.colorAccent))
                    .load(data.image_url)
                    .into(findViewById<ImageView>(R.id.ivOrderImage))
            }
    }
}
