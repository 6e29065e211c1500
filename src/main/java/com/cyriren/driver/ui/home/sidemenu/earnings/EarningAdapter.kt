/*
 * Shows daily earning records in a RecyclerView, one row per record. setList replaces the backing
 * list and redraws every row, and onBindViewHolder passes the record at each position to its
 * ViewHolder, which fills that row's text views.
 */
package com.cyriren.driver.ui.home.sidemenu.earnings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.sidemenu.earnings.response.DailyItem
import kotlinx.android.synthetic.main.item_earning.view.*

class EarningAdapter : RecyclerView.Adapter<EarningAdapter.ViewHolder>() {

    private var dailyList = ArrayList<DailyItem>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_earning, parent, false)
        )

    }

    override fun getItemCount(): Int {
        return dailyList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dailyList[position]
        holder.bind(data)
    }

    fun setList(daily: ArrayList<DailyItem>?) {
        // The caller's list is kept by reference rather than copied, so later changes to it appear
        // only after the next redraw.
        this.dailyList = daily as ArrayList<DailyItem>
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(dailyItem: DailyItem) {
            itemView.apply {
                tvDate.text = dailyItem.id
                tvBookingCount.text = "${dailyItem.bookings}"
                // Rounds to two decimals, e.g. 12.5 shows as "AED 12.50".
                tvEarning.text = "AED ${String.format("%.2f", dailyItem.earning)}"
            }
        }

    }
}
