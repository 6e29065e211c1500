/*
 * Lists delivery areas by label. A tap opens AreaCustomersActivity for that area, passing its
 * label, organisation area id and the location held by the hosting DeliveryAreasActivity, then
 * finishes the host. The adapter reads the list it was given at every call, so the activity can
 * refill that same list in place and call notifyDataSetChanged.
 */
package com.cyriren.driver.ui.home.etokens.areas

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyriren.driver.R
import com.cyriren.driver.ui.home.etokens.customers.AreaCustomersActivity
import com.cyriren.driver.webservices.models.customers.Area
import com.cyriren.utilities.Constants

import kotlinx.android.synthetic.main.item_delivery_areas.view.*

class DeliveryAreaAdapter(private val areasList: ArrayList<Area>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.item_delivery_areas, parent ,false))
    }

    // A null list counts as zero rows.
    override fun getItemCount()= areasList?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).onBind(areasList?.get(position))
    }



    // Inner, so the click listener can reach the adapter's areasList.
    inner class ViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
        fun onBind(area: Area?) {

            itemView.tvAreaName?.text = area?.label

        }

        init {
            // Set once per holder, and it reads adapterPosition at tap time, so it always uses the
            // row currently bound rather than the one bound when the holder was made.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context,AreaCustomersActivity::class.java)
                intent.putExtra("area",areasList?.get(adapterPosition)?.label)
                intent.putExtra("organisation_area_id",areasList?.get(adapterPosition)?.organisation_area_id)
                // Requires the item view's context to be a DeliveryAreasActivity, or the cast
                // throws. A location that has not arrived yet puts null coordinates in the intent.
                intent.putExtra(Constants.LATITUDE,(itemView.context as DeliveryAreasActivity).location?.latitude)
                intent.putExtra(Constants.LONGITUDE,(itemView.context as DeliveryAreasActivity).location?.longitude)


                // The host is finished after the new screen starts, so going back from the
                // customers screen skips the area list.
                itemView.context.startActivity(intent)
                (itemView.context as? Activity)?.finish()

            }
        }
    }
}
