/*
 * Binds each NotificationData into a row of three text views and keeps no state besides the list
 * reference. The list is not copied, so the item count follows the caller's list. The caller must
 * notify after changing it, or rows and count fall out of step.
 */
package com.cyriren.driver.ui.home.sidemenu.noticeBoard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.R
import com.cyriren.driver.webservices.models.noticeBoard.NotificationData

/**
 * The notices of the notice board: title, message and date. The list is shared with the screen,
 * which adds to it and notifies.
 */
class NotificationsAdapter(private val list: ArrayList<NotificationData>) :
    RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notification = list[position]
        holder.tvTitle.text = notification.title
        holder.tvMessage.text = notification.message
        // The server's created_at text is shown as it comes, with no date formatting here.
        holder.tvDate.text = notification.created_at
    }

    /**
     * Finds the three views once per row, so binding does no lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
    }
}
