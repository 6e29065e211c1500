/*
 * Shows one order's details in a full-screen dialog. onViewCreated reads the order from the
 * arguments, then setData fills the screen: a horizontal image list or a "no images" label, the
 * total charge, and a set of text fields. setData runs only after the view exists because every
 * step looks up views through requireView. Each text field goes through setValues, so a missing or
 * empty value shows a dash placeholder instead of blank text.
 */
package com.cyriren.driver.ui.home.orderDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.R
import com.cyriren.driver.utils.getCurrencySymbol
import com.cyriren.driver.utils.getFinalCharge
import com.cyriren.driver.webservices.models.order.OrderNew

class FullOrderDetailsFragment : DialogFragment() {
    private lateinit var orderDetail: OrderNew

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_full_order_details, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is built, so that AppTheme is
        // applied to it.
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If there are no arguments or no order under "orderDetails", an empty OrderNew is used,
        // so the lateinit field is always set before setData reads it.
        orderDetail = arguments?.getParcelable<OrderNew>("orderDetails") ?: OrderNew()
        setData()
        requireView().findViewById<Toolbar>(R.id.toolbarAbout)
            .setNavigationOnClickListener { dismiss() }
    }

    private fun setData() {
        // The list is shown only when the image list is non-null and has at least one entry; a
        // null or empty list shows the tvNoOrderImages label and hides the RecyclerView.
        if (orderDetail.order_images_url != null && orderDetail.order_images_url?.size?:0 > 0) {
            requireView().findViewById<RecyclerView>(R.id.rvOrderDetailImages).apply {
                layoutManager =
                    LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
                adapter =
                    OrderImagesAdapter(
                        orderDetail.order_images_url ?: arrayListOf()
                    )
            }
            requireView().findViewById<TextView>(R.id.tvNoOrderImages).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvOrderDetailImages).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoOrderImages).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvOrderDetailImages).visibility =
                View.GONE
        }
        // The total is the value from getFinalCharge, then a space, then the currency symbol.
        requireView().findViewById<TextView>(R.id.tvTotalPayment).text =
            "${getFinalCharge(orderDetail, 0)} ${getCurrencySymbol()}"
        requireView().findViewById<TextView>(R.id.tvPaymentType)
            .setValues(orderDetail.payment_type)
        requireView().findViewById<TextView>(R.id.tvMaterialType)
            .setValues(orderDetail.material_details)
        requireView().findViewById<TextView>(R.id.tvMaterialQuantity)
            .setValues(orderDetail.product_weight.toString())
        requireView().findViewById<TextView>(R.id.tvAdditionalInfo)
            .setValues(orderDetail.details)
        requireView().findViewById<TextView>(R.id.tvPersonToDeliver)
            .setValues(orderDetail.pickup_person_name)
        requireView().findViewById<TextView>(R.id.tvPersonDeliverPhone)
            .setValues(orderDetail.pickup_person_phone)
        requireView().findViewById<TextView>(R.id.tvInvoiceNumber)
            .setValues(orderDetail.invoice_number)
        requireView().findViewById<TextView>(R.id.tvDeliveryPerson)
            .setValues(orderDetail.delivery_person_name)

    }

    /**
     * A null or "" value shows the dash_six string resource; whitespace-only text counts as
     * present and is shown as is.
     */
    private fun TextView.setValues(data: String?) {
        if (data.isNullOrEmpty())
            this.text = getString(R.string.dash_six)
        else
            this.text = data
    }

    companion object {
        const val TAG = "com.cyriren.driver.ui.home.orderDetails.FullOrderDetailsFragment"
    }
}
