/*
 * Shows a screen where the user rates the customer of an order and submits that rating through
 * RateCustomerPresenter. The order arrives as a JSON string in the "order" argument and is parsed
 * in onViewCreated before any other method reads it. Tapping one of five rating views stores the
 * score and highlights that view, and submit sends the score, the trimmed comment and the order
 * id. On success the fragment either finishes the host activity or tells the host through
 * OnRateDone and removes itself.
 */
package com.cyriren.driver.ui.home.rateCustomer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.utils.signOut
import com.cyriren.driver.webservices.models.order.Order
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.PaymentType
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack

import kotlinx.android.synthetic.main.fragment_rate_customer.view.*

class RateCustomerFragment : Fragment(), RateCustomerContract.View, View.OnClickListener {
    private val presenter = RateCustomerPresenter()
    // Stays null until a rating view is tapped, and submit refuses to send while it is null, so
    // the default rating of 5.0 is never sent on its own.
    private var selectedTextView: TextView? = null
    private lateinit var orderDetail: Order
    private var rating = 5.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rate_customer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        // Must run before setRatingData and before any click handler, because orderDetail is
        // lateinit and reading it earlier throws.
        orderDetail = Gson().fromJson<Order>(arguments?.getString("order"), Order::class.java)
        setRatingData()
        setRateListeners()
    }

    private fun setRatingData() {
        requireView().tvNameRate.text = orderDetail.user?.name
        // Broadcasts the "tokenRequest" action to any receivers the app has registered; nothing
        // here waits for a reply.
        activity?.sendBroadcast(Intent("tokenRequest"))

        Glide.with(requireView().imageViewRate.context)
                .setDefaultRequestOptions(RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.ic_bg_menu))
                .load("https://media.example/images/${orderDetail.user?.profile_pic}")
                .into(requireView().findViewById(R.id.imageViewRate))
    }

    private fun setSelectedViewRating(drawable: Int) {
        // Changes only the view last picked in onClick, because setRatingDefault has already reset
        // all five views to their off look.
        selectedTextView?.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0)
        selectedTextView?.setTextColor(ContextCompat.getColor(requireView().tvNameRate.context, R.color.colorRate))
    }

    private fun setRateListeners() {
        requireView().tvSkipNow.setOnClickListener(this)
        requireView().tvRate1.setOnClickListener(this)
        requireView().tvRate2.setOnClickListener(this)
        requireView().tvRate3.setOnClickListener(this)
        requireView().tvRate4.setOnClickListener(this)
        requireView().tvRate5.setOnClickListener(this)
        // Submits only when a rating has been picked and the device is online. When offline,
        // nothing happens and no message is shown, and a null order id is sent as 0.
        requireView().tvSubmitRate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val comment = requireView().etComments.text.toString().trim()
                if (selectedTextView != null) {
                    if (CheckNetworkConnection.isOnline(activity)) {
                        presenter.rateOrder(rating, comment, orderDetail.order_id ?: 0L)
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.select_rating),
                            Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun apiFailure() {
        view?.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
        // An unauthorized code signs the user out. Any other error is shown as a snackbar, where a
        // null message becomes the text "null" through toString.
        if (code == StatusCode.UNAUTHORIZED) signOut(activity)
        else view?.showSnack(error.toString())
    }

    override fun onClick(v: View?) {
        // Every tap, including skip, first resets all five rating views, so at most one view is
        // highlighted at a time.
        setRatingDefault()
        when {
            v?.id == com.movedriver.R.id.tvRate1 -> {
                rating = 1.0
                selectedTextView = requireView().tvRate1
                setSelectedViewRating(R.drawable.ic_1)
            }

            v?.id == com.movedriver.R.id.tvRate2 -> {
                rating = 2.0
                selectedTextView = requireView().tvRate2
                setSelectedViewRating(R.drawable.ic_2)
            }

            v?.id == com.movedriver.R.id.tvRate3 -> {
                rating = 3.0
                selectedTextView = requireView().tvRate3
                setSelectedViewRating(R.drawable.ic_3)
            }

            v?.id == com.movedriver.R.id.tvRate4 -> {
                rating = 4.0
                selectedTextView = requireView().tvRate4
                setSelectedViewRating(R.drawable.ic_4)
            }

            v?.id == com.movedriver.R.id.tvRate5 -> {
                rating = 5.0
                selectedTextView = requireView().tvRate5
                setSelectedViewRating(R.drawable.ic_5)
            }

            // Skip clears HomeActivity's invoice flag and removes this fragment without sending a
            // rating. commitAllowingStateLoss lets the removal go through even after the activity
            // has saved its state.
            v?.id == com.movedriver.R.id.tvSkipNow -> {
                HomeActivity.isInvoiceShown = false
                activity?.supportFragmentManager?.beginTransaction()?.remove(this@RateCustomerFragment)?.commitAllowingStateLoss()
            }

        }
    }

    private fun setRatingDefault() {
        requireView().tvRate1.setTextColor(ContextCompat.getColor(requireView().tvRate1.context, R.color.white))
        requireView().tvRate2.setTextColor(ContextCompat.getColor(requireView().tvRate2.context, R.color.white))
        requireView().tvRate3.setTextColor(ContextCompat.getColor(requireView().tvRate3.context, R.color.white))
        requireView().tvRate4.setTextColor(ContextCompat.getColor(requireView().tvRate4.context, R.color.white))
        requireView().tvRate5.setTextColor(ContextCompat.getColor(requireView().tvRate5.context, R.color.white))

        requireView().tvRate1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_1off, 0, 0)
        requireView().tvRate2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_2off, 0, 0)
        requireView().tvRate3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_3off, 0, 0)
        requireView().tvRate4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_4off, 0, 0)
        requireView().tvRate5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_5off, 0, 0)
    }

    override fun onApiSuccess() {
        HomeActivity.isInvoiceShown = false
        // An E_TOKEN payment ends the whole host activity. Any other payment type, including a
        // null payment since null never equals E_TOKEN, notifies the host and removes only this
        // fragment.
        if (orderDetail.payment?.paymentType == PaymentType.E_TOKEN) {
            activity?.finish()
        } else {
            onRateDone?.onRated()
            activity?.supportFragmentManager?.beginTransaction()?.remove(this@RateCustomerFragment)?.commitAllowingStateLoss()
        }
    }

    override fun showLoader(isLoading: Boolean) {


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter calls back through a nullable view, so detaching here stops late responses
        // from reaching this fragment once its view is gone.
        presenter.detachView()
    }

    private var onRateDone: OnRateDone? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the host does not implement OnRateDone, and then success only removes
        // the fragment.
        onRateDone = context as? OnRateDone
    }

    // The host implements this to learn that a rating was accepted for an order not paid by
    // E_TOKEN.
    interface OnRateDone {
        fun onRated()
    }
}
