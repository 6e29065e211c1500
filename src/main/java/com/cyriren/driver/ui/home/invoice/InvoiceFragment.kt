/*
 * Shows an e-token invoice for an order passed as a JSON string in the "order" argument, then
 * hands that same string on to the customer-rating screen. Once the view exists, the order is
 * parsed and the cached profile's category decides the service name and quantity line. The total
 * row is relabelled to show the product quantity, and the price, tax and fee rows are hidden. The
 * next button replaces this fragment in the activity's container.
 */
package com.cyriren.driver.ui.home.invoice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.rateCustomer.RateCustomerFragment
import com.cyriren.driver.webservices.models.order.Order
import com.cyriren.utilities.CategoryId
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.constants.SERVICES
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.LoginModel
import java.text.DecimalFormat

class InvoiceFragment : Fragment() {

    /**
     * Parsed from the argument each time the view is set up; null when the argument is missing.
     */
    private var order: Order? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_invoice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setInvoiceData()

        // The raw JSON string is copied across unchanged rather than re-serialized from order.
        requireView().findViewById<TextView>(R.id.tvNextInvoice).setOnClickListener {
            val fragment = RateCustomerFragment()
            val bundle = Bundle()
            bundle.putString("order", arguments?.getString("order"))
            fragment.arguments = bundle
            // commitAllowingStateLoss lets the replacement run even after the activity saved its
            // state, though it may be lost on restore.
            activity?.supportFragmentManager?.beginTransaction()?.replace(
                    R.id.container, fragment, RateCustomerFragment::class.java.name
            )?.commitAllowingStateLoss()
        }
    }

    /**
     * Must run after the view is created, because requireView() throws before that.
     */
    private fun setInvoiceData() {
        order = Gson().fromJson(arguments?.getString("order"), Order::class.java)
        val appDetail = SharedPrefs.with(activity).getObject(PROFILE, AppDetail::class.java)


        // Most branches set the quantity text as a side effect and yield the service name. For
        // gas, mineral water and tanker, a quantity of 3 gives "<brand name> x 3". A null name or
        // quantity is concatenated as the text "null".
        requireView().findViewById<TextView>(R.id.tvServiceNameInvoice).text = when (appDetail?.category_id) {
            CategoryId.GAS -> {
                requireView().findViewById<TextView>(R.id.tvQuantityInvoice).text = order?.brand?.name + " x " + order?.payment?.productQuantity
                getString(R.string.gas)
            }
            CategoryId.MINERAL_WATER -> {
                requireView().findViewById<TextView>(R.id.tvQuantityInvoice).text = order?.brand?.name + " x " + order?.payment?.productQuantity
                order?.brand?.brand_name
            }
            CategoryId.WATER_TANKER -> {
                requireView().findViewById<TextView>(R.id.tvQuantityInvoice).text = order?.brand?.name + " x " + order?.payment?.productQuantity
                getString(R.string.water_tanker)
            }
            // These categories look up the cached services for the profile's category_id, then the
            // brand with its category_brand_id, and show an empty name if either is not found. The
            // quantity line shows only the order's brand name.
            CategoryId.FREIGHT, CategoryId.FREIGHT_2, CategoryId.AMBULANCE -> {
                val loginResponse = SharedPrefs.with(activity).getObject(SERVICES, LoginModel::class.java)
                val category = loginResponse?.services?.find { it.category_id == appDetail?.category_id }
                val brand = category?.brands?.find { it.category_brand_id == appDetail?.category_brand_id }
                requireView().findViewById<TextView>(R.id.tvQuantityInvoice).text = order?.brand?.name
                brand?.name?:""
            }
            else -> {
                // The quantity line keeps whatever text the layout gives it.
                getString(R.string.default_category_name)
            }
        }

        requireView().findViewById<TextView>(R.id.tvTotalLabel).setText(
                R.string.etoken_used
        )

        val decimal = DecimalFormat("0.00")

        // The quantity is shown with two decimals, for example 3 becomes "3.00"; a missing one
        // shows nothing.
        requireView().findViewById<AppCompatTextView>(R.id.tvTotalInvoice).text = order?.payment?.productQuantity?.let { decimal.format(it) }

        // The price, tax, percentage, GST, base fare and other rows are hidden, leaving the
        // service, quantity and e-token total rows.
        requireView().findViewById<TextView>(R.id.tvPriceInvoice).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvTexInvoice).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvBuraqPercentage).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvGstInvoice).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvBaseFairLabel).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvTaxLabel).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvBuraqPercentageLabel).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvOthersLabel).visibility = View.GONE


    }


}
