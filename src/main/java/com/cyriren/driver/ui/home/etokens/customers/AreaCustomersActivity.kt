/*
 * Shows the customers of one delivery area, named by intent extras, and lets the driver start an
 * order for one of them. onCreate attaches this view to the presenter and hands the shared
 * customersList to the adapter. It then asks for the list; the presenter answers through
 * onApiSuccess, which refills that same list and notifies the adapter. Pull-to-refresh repeats the
 * request, and showLoader drives the refresh spinner. A row's button calls initiateOrderApiCall
 * under a blocking dialog; on success the activity broadcasts "tokenRequest" and closes, and an
 * unauthorized error signs the user out.
 */
package com.cyriren.driver.ui.home.etokens.customers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyriren.driver.R
import com.cyriren.driver.utils.signOut
import com.cyriren.driver.webservices.models.customers.Customer
import com.cyriren.driver.webservices.models.customers.CustomersModel
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.Constants
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import kotlinx.android.synthetic.main.activity_delivery_areas.*

class AreaCustomersActivity : AppCompatActivity(),
    AreaCustomersContract.View, SwipeRefreshLayout.OnRefreshListener {
    // Used for both requests: it is shown only before the order request, but apiFailure and
    // handleApiError dismiss it after either request.
    private var dialogIndeterminate: DialogIndeterminate? = null
    private val presenter: AreaCustomersContract.Presenter = AreaCustomersPresenter()
    // The adapter holds this same instance, so onApiSuccess changes it in place and never swaps
    // the adapter.
    private val customersList: ArrayList<Customer> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_areas)
        // Must run before customersListApi so the presenter has a view to call back when the
        // response arrives.
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(this)
        // The title comes from the "area" extra and is null when that extra is missing.
        toolbar?.title = intent?.getStringExtra("area")
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = AreaCustomersAdapter(customersList)
        // Loads once on creation; after that, only pull-to-refresh asks for the list again.
        customersListApi()
        setListeners()
    }

    private fun setListeners() {
        swipeRefreshLayout?.setOnRefreshListener(this)
        toolbar?.setNavigationOnClickListener { onBackPressed() }
    }

    override fun onRefresh() {
        customersListApi()
    }

    // Sends the area id (-1 if the extra is missing), the coordinates (0.0 each if missing) and a
    // single page with skip 0 and take 1000. When offline it only shows the network error, and the
    // spinner is left as it was.
    private fun customersListApi() {
        if (CheckNetworkConnection.isOnline(this)) {
            val params: HashMap<String, String> = HashMap()
            params["organisation_area_id"] =
                intent.getIntExtra("organisation_area_id", -1).toString()
            params["latitude"] =
                intent.getDoubleExtra(Constants.LATITUDE, 0.0).toString()
            params["longitude"] =
                intent.getDoubleExtra(Constants.LONGITUDE, 0.0).toString()
            params["skip"] = "0"
            params["take"] = "1000"
            presenter.customersListApi(params)
        } else {
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

    // Called by the adapter's start-delivery button. It sends the coupon user id with the same
    // coordinates as the list request, and shows the dialog only once the device is known to be
    // online.
    fun initiateOrderApiCall(organisationCouponUserId: Int?) {
        if (CheckNetworkConnection.isOnline(this)) {
            val paramsInitiateOrder: HashMap<String, String> = HashMap()
            paramsInitiateOrder["organisation_coupon_user_id"] = organisationCouponUserId.toString()
            paramsInitiateOrder["latitude"] =
                intent.getDoubleExtra(Constants.LATITUDE, 0.0).toString()
            paramsInitiateOrder["longitude"] =
                intent.getDoubleExtra(Constants.LONGITUDE, 0.0).toString()
            dialogIndeterminate?.show()
            presenter.initiateOrderApi(paramsInitiateOrder)
        } else {
            CheckNetworkConnection.showNetworkError(rootView)
        }
    }

    // Replaces the list rather than appending to it: a null model or a null customers field leaves
    // the list empty and shows tvNoData. For example, a response with 3 customers gives a list of
    // 3 and hides tvNoData.
    override fun onApiSuccess(customersModel: CustomersModel?) {
        customersList.clear()
        customersModel?.let {
            it.customers?.let {
                customersList.addAll(it)
            }
        }
        if (customersList.isEmpty()) {
            tvNoData?.visibility = View.VISIBLE
        } else {
            tvNoData?.visibility = View.GONE
        }
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    // The returned order is not read; the broadcast carries no extras, and the screen closes right
    // after it.
    override fun onInitiateOrderApiSuccess(order: OrderNew?) {
        dialogIndeterminate?.dismiss()
        sendBroadcast(Intent("tokenRequest"))
        finish()
    }

    // The presenter passes true before the list request and false when it ends either way; the
    // order request never calls this.
    override fun showLoader(isLoading: Boolean) {
        swipeRefreshLayout?.isRefreshing = isLoading
    }

    override fun apiFailure() {
        dialogIndeterminate?.dismiss()
        rootView?.showSWWerror()
    }

    // UNAUTHORIZED ends the session through signOut; any other code shows the server message, or
    // an empty snackbar if the message is null.
    override fun handleApiError(code: Int?, error: String?) {
        dialogIndeterminate?.dismiss()
        if (code == StatusCode.UNAUTHORIZED) {
            signOut(this)
        } else
            rootView.showSnack(error ?: "")
    }

    // Wraps the base context with LocaleManager so this screen's resources resolve in the locale
    // that LocaleManager sets.
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
}
