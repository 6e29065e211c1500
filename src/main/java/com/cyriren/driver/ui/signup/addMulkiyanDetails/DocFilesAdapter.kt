/*
 * Shows a list of document files as rows, each with the file's name and an image preview that
 * Glide loads from the file itself. Tapping a row's cancel icon sends that row's adapter position
 * and the adapter's type string to the listener. The adapter never changes docFiles itself, so
 * removing an item and notifying the adapter is up to the listener's owner.
 */
package com.cyriren.driver.ui.signup.addMulkiyanDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cyriren.driver.R
import com.cyriren.driver.webservices.models.DocFilesPOJO

/**
 * A null file shows no name and gives Glide a null model, which leaves the image empty.
 */
class DocFilesAdapter(
    private val docFiles: ArrayList<DocFilesPOJO>,
    val onRemoveDocFileListener: OnRemoveDocFileListener,
    var context: Context,
    var type:String
) :
    RecyclerView.Adapter<DocFilesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.doc_file_layout, parent, false)
        return ViewHolder(itemView)
    }


    override fun getItemCount(): Int {
        return docFiles.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {



        // The safe calls leave the name null when the entry or its file is null.
        holder.txt_file_name_vehicle.text = docFiles[position]?.file?.name

        // Glide is bound to the adapter's context, not the row view's, so loads follow that
        // context's lifecycle.
        Glide.with(context).setDefaultRequestOptions(RequestOptions())
            .load(docFiles[position]?.file).into(holder.imgFileVehicle)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The cancel icon is the only view in the row that takes a click.
         */
        var imgVehicleCancel: ImageView = itemView.findViewById(R.id.imgVehicleCancel)
        var imgFileVehicle: ImageView = itemView.findViewById(R.id.imgFileVehicle)
        var txt_file_name_vehicle: TextView = itemView.findViewById(R.id.txt_file_name_vehicle)



        init {

            // The listener is set once per holder, so the position is read at click time rather
            // than captured when the row is bound.
            imgVehicleCancel.setOnClickListener {

                // adapterPosition can be RecyclerView.NO_POSITION (-1) once the row is gone, and
                // it is passed on unchecked along with the fixed type.
                onRemoveDocFileListener.onRemoveDocFile(
                    adapterPosition,type
                )
            }

        }
    }

    /**
     * Implemented by the host, which decides what removing a file at a position means for the
     * given type.
     */
    interface OnRemoveDocFileListener {
        fun onRemoveDocFile(position: Int,type:String)
    }
}
