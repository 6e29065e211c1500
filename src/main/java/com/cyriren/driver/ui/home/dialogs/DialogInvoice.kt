package com.cyriren.driver.ui.home.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cyriren.driver.R
import com.cyriren.driver.utils.currencyConverter
import com.cyriren.driver.utils.currencySymbol
import com.cyriren.driver.utils.getFormattedPrice
import com.cyriren.driver.utils.getPaymentStringId
import com.cyriren.driver.webservices.models.order.OrderNew

/**
 * The invoice of a finished ride. The driver collects the fare and completes the ride with the
 * button, which is the only way out of the dialog.
 */
class DialogInvoice : DialogFragment() {

    private var finalCharge = ""
    private var previousCharge = ""
    private var breakdownState = ""
    private var order: OrderNew? = null
    private var listener: RideCompleteListener? = null

    /**
     * Sets what the invoice shows; called before show(). Charges are the server's amounts in AED as
     * text; previousCharge is what an earlier driver of the same order earned ("0.0" for none), and
     * breakdownState is "breakdown" when the ride ended with this driver's breakdown.
     */
    fun setInvoice(finalCharge: String, previousCharge: String, breakdownState: String, order: OrderNew?, listener: RideCompleteListener) {
        this.finalCharge = finalCharge
        this.previousCharge = previousCharge
        this.breakdownState = breakdownState
        this.order = order
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isCancelable = false
        return inflater.inflate(R.layout.dialog_invoice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvInvoicePickup).text = order?.pickup_address
        view.findViewById<TextView>(R.id.tvInvoiceDropoff).text = order?.dropoff_address
        view.findViewById<TextView>(R.id.tvInvoicePayment).setText(getPaymentStringId(order?.payment_type ?: ""))

        // The earlier driver's share shows only when there was one.
        val previous = previousCharge.toDoubleOrNull() ?: 0.0
        view.findViewById<View>(R.id.llInvoicePrevious).visibility = if (previous > 0) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tvInvoicePrevious).text = price(previous)
        view.findViewById<View>(R.id.tvInvoiceBreakdown).visibility =
            if (breakdownState == "breakdown") View.VISIBLE else View.GONE
        // A charge that is not a number (e.g. "null") is shown as 0.00.
        view.findViewById<TextView>(R.id.tvInvoiceTotal).text = price(finalCharge.toDoubleOrNull())

        view.findViewById<View>(R.id.tvCompleteRide).setOnClickListener {
            listener?.onCompleteRideClick(true)
        }
    }

    private fun price(aed: Double?) = "${getFormattedPrice(currencyConverter(aed))} $currencySymbol"

    interface RideCompleteListener {
        fun onCompleteRideClick(isComplete: Boolean)
    }
}
