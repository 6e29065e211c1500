/*
 * The weeks list supplies the labels and the row count, and dates supplies selection flags matched
 * to rows by position. A click rewrites those flags so only the tapped week is selected, redraws
 * every row, then reports the position. A null weeks list gives an empty list.
 */
package com.cyriren.driver.ui.home.sidemenu.earnings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.R
import com.cyriren.driver.webservices.models.StartEndDateModel

/**
 * The weeks of the month, such as "5 Mar-11 Mar". The week whose dates are marked isSelected is
 * highlighted; tapping a week selects it and hands its position to the listener.
 */
class WeekAdapter(
    private val weeks: ArrayList<String>?,
    private val dates: ArrayList<StartEndDateModel>?,
    private val listener: OnClickWeek
) : RecyclerView.Adapter<WeekAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_week, parent, false))
    }

    override fun getItemCount(): Int {
        return weeks?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvWeek.text = weeks?.get(position)
        // A null or shorter dates list leaves the row unselected instead of throwing.
        holder.tvWeek.isSelected = dates?.getOrNull(position)?.isSelected == true
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvWeek: TextView = itemView.findViewById(R.id.tvWeek)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // NO_POSITION appears while a row is being removed or a layout is pending; without
                // this check the flags would be rewritten for index -1.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // This sets isSelected on the caller's own StartEndDateModel objects. Tapping
                // position 2 of four weeks gives false, false, true, false.
                dates?.forEachIndexed { index, week -> week.isSelected = index == position }
                // Every row is redrawn because both the old and the new selected rows change.
                notifyDataSetChanged()
                listener.onClickWeekListener(position)
            }
        }
    }

    interface OnClickWeek {
        fun onClickWeekListener(position: Int)
    }
}
