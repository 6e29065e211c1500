/*
 * Keeps the selection as an index into mColors. The selection changes in two ways: notifyAdapter
 * looks up a hex string, and tapping a row takes that row's adapter position. Both report the
 * color through the optional callback and redraw every row. Binding tints each row's background
 * with its own swatch, then checkStatus shows the tick on the selected row and darkens it.
 */
package com.cyriren.driver.ui.home.sidemenu.profileEdit

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.R

/**
 * Lists a fixed set of color swatches, marks the selected one and reports the chosen hex string
 * through ColorCallback.
 */
class ColorListAdapter : RecyclerView.Adapter<ColorListAdapter.ViewHolder>() {
    val mColors = listOf<String>("#FFFFFF", "#000000", "#B3B3B3", "#BB0A30", "#B6B1A9", "#999999")
    /**
     * -1 means no swatch is selected, so checkStatus matches no row until notifyAdapter or a tap
     * sets a valid index.
     */
    internal var mPosition = -1
    internal lateinit var callback: ColorCallback
    fun setCallback(callback: ColorCallback) {
        this.callback = callback
    }

    interface ColorCallback {
        fun onColorSelected(color: String)
    }

    /**
     * The match is an exact string match. An unknown or differently cased value, such as
     * "#ffffff", gives indexOf -1, so nothing is reported or redrawn. mPosition is still reset to
     * -1, though, so the next redraw shows no selection.
     */
    fun notifyAdapter(color: String) {
        mPosition = mColors.indexOf(color)
        if (mPosition != -1) {
            // The callback is optional. Checking isInitialized avoids the exception lateinit
            // throws when setCallback was never called.
            if (::callback.isInitialized) {
                callback.onColorSelected(mColors[mPosition])
            }
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_car_color, viewGroup, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.onBind(viewHolder.adapterPosition)
        viewHolder.checkStatus(mPosition)

    }

    override fun getItemCount(): Int {
        return mColors.size

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // The tapped row becomes the selection. notifyDataSetChanged then rebinds
                    // every row, which hides the old tick and shows the new one.
                    mPosition = adapterPosition
                    if (::callback.isInitialized) {
                        callback.onColorSelected(mColors[mPosition])
                    }
                    notifyDataSetChanged()
                }

            })
        }

        fun onBind(adapterPosition: Int) {

            // Only these three background types get tinted. Any other background keeps its layout
            // color. mutate() gives each swatch its own state, so one swatch's color does not
            // recolor the others drawn from the same resource.
            when (itemView.background) {
                is ShapeDrawable -> {
                    val bgShape = itemView.background.mutate() as ShapeDrawable
                    bgShape.paint.color = Color.parseColor(mColors[adapterPosition])
                }
                is GradientDrawable -> {
                    val bgShape = itemView.background.mutate() as GradientDrawable
                    bgShape.setColor(Color.parseColor(mColors[adapterPosition]))
                }
                is ColorDrawable -> {
                    val bgShape = itemView.background.mutate() as ColorDrawable
                    bgShape.setColor(Color.parseColor(mColors[adapterPosition]))
                }
            }


        }

        /**
         * Compares the selected index with this row's position. MULTIPLY with LTGRAY scales every
         * color channel down and darkens the selected swatch. MULTIPLY with WHITE leaves colors
         * unchanged, which clears an earlier darkening when a recycled row is reused.
         */
        fun checkStatus(position: Int) {
            if (position == adapterPosition) {
                itemView.findViewById<ImageView>(R.id.iv_selection).visibility = View.VISIBLE
                val myFilter = PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY)
                itemView.background.colorFilter = myFilter

            } else {
                itemView.findViewById<ImageView>(R.id.iv_selection).visibility = View.INVISIBLE
                val myFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
                itemView.background.colorFilter = myFilter
            }
        }
    }

}
