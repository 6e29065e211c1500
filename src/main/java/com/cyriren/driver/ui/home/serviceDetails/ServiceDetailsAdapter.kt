/*
 * Lists a nullable product list as rows that show a quantity with a unit and a name, and a null
 * list counts as empty. onBindViewHolder passes the product at each position to ViewHolder.bind,
 * which fills both text views.
 */
package com.cyriren.driver.ui.home.serviceDetails

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyriren.driver.R
import com.cyriren.driver.webservices.models.ProductsModel

class ServiceDetailsAdapter(private val productList: ArrayList<ProductsModel>?) :
    RecyclerView.Adapter<ServiceDetailsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = View.inflate(parent.context, R.layout.item_detail_layout, null)
        return ViewHolder(v)
    }

    /**
     * A null list gives zero rows, so onBindViewHolder is never called and get is never reached.
     */
    override fun getItemCount(): Int = productList?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(productList?.get(position))
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        fun bind(data: ProductsModel?) {
            // A null quantity prints as 0, so the row reads "0 " followed by the unit string.
            itemView.findViewById<TextView>(R.id.tvProductQuan).text =
                "${data?.product_quantity ?: 0} ${itemView.findViewById<TextView>(R.id.tvProductQuan).context.getString(R.string.unit)}"
            // Falls back to the first brand's name when the product has no name
            if((data?.name ?: "").isNotEmpty())
            itemView.findViewById<TextView>(R.id.tvProdName).text =
                data?.name.toString()
            else itemView.findViewById<TextView>(R.id.tvProdName).text =
                data?.category_brand_product_details?.firstOrNull()?.name.toString()
        }

    }
}
