/*
 * Shows demo videos as a list: setList swaps in the data and redraws, each row is bound through
 * its holder's onBind, which fills title, description and a thumbnail, and a tap on a row opens
 * that row's url. The holder keeps the bound item in a field so that its single click listener
 * acts on whatever row it currently shows.
 */
package com.cyriren.driver.ui.home.sidemenu.demo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cyriren.driver.R
import com.cyriren.driver.webservices.models.demo.VideosItem
import com.cyriren.utilities.openUrl

class DemoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the same list object passed to setList and starts empty, so there are no rows until
     * data arrives.
     */
    private var list = ArrayList<VideosItem>()
    fun setList(list: ArrayList<VideosItem>) {
        this.list = list
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_demo_video, parent, false)
        return DemoItemView(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DemoItemView) {
            holder.onBind(list[position])
        }
    }

    inner class DemoItemView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Written by onBind and read by the click listener; null until the first bind.
         */
        var videoData: VideosItem?=null

        init {
          // Set once per holder and reads videoData at click time, so a recycled holder opens the
          // url of its current row. A null item opens the text "null".
          itemView.setOnClickListener(object :View.OnClickListener{
              override fun onClick(v: View?) {
                  itemView.context.openUrl(videoData?.url.toString())
              }

          })
        }

        fun onBind(data: VideosItem?) = with(itemView) {
            this@DemoItemView.videoData=data
            findViewById<AppCompatTextView>(R.id.tvTitle).text=data?.title
            findViewById<AppCompatTextView>(R.id.tvDescription).text=data?.description
            // the video id is taken from the part after "=" in the url
            val urlParts=data?.url?.split("=")
            // Elvis binds before the comparison, so a missing url counts as zero parts and loads
            // nothing; for a url ending in ?v=abc there are two parts and index 1, abc, becomes
            // the video id in the thumbnail address.
            if (urlParts?.size?:0>1) {
                val link = "https://img.youtube.com/vi/"+"${urlParts?.get(1)}"+"/default.jpg"

                Glide.with(itemView.context).load(link)
                    .into(findViewById<ImageView>(R.id.ivThumbnail))
            }

            }

        }
    }
