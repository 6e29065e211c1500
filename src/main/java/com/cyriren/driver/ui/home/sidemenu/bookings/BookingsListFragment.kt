/*
 * Shows the driver's upcoming or past bookings, choosing the list from the "type" argument and
 * asking BookingsPresenter for it once the view exists. The presenter answers through the
 * BookingContract.View methods. These switch viewFlipperBooking between loader (child 0), list
 * (child 1) and empty state (child 2), and append results to listBookings, which the adapter
 * shares. Tapping a booking opens BookingDetailsActivity for a result, and an OK result is passed
 * to the listener registered through setInterface. The presenter is attached in onViewCreated and
 * detached in onDestroyView.
 */
package com.cyriren.driver.ui.home.sidemenu.bookings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.cyriren.driver.R
import com.cyriren.driver.utils.signOut
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.showSnack

import kotlinx.android.synthetic.main.fragment_booking.*

class BookingsListFragment : Fragment(), BookingContract.View,
    BookingAdapter.OnClickBookingDetails {

    private val presenter = BookingsPresenter()
    // The same list object is handed to BookingAdapter, so rows appear by appending here and then
    // calling notifyDataSetChanged.
    private val listBookings = ArrayList<OrderNew>()
    // Set from outside by setInterface. If nobody registers, it stays null and OK results from the
    // details screen are ignored.
    private var onBookingCancelled: OnBookingCancelled? = null




    companion object {

        const val TYPE_UPCOMING = "UPCOMING"
        const val TYPE_PAST = "PAST"

    }

    // Only read in onOpenBookingDetails, where details open only while it is 0.
    private var tabPosition = 0


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_booking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)

        setAdapter()

    }

    private fun setAdapter() {
        // The list is a field that outlives the view, so it is cleared before fetching to keep a
        // recreated view from showing earlier rows twice.
        listBookings.clear()
        rvBookings.layoutManager = LinearLayoutManager(rvBookings.context)
        rvBookings.adapter = BookingAdapter(listBookings, this)


        // Throws if the fragment has no activity. When offline, the loader is hidden and a network
        // error is shown instead of calling the presenter.
        if (CheckNetworkConnection.isOnline(
                activity
                    ?: throw NullPointerException()
            )) {
            // Arguments map to presenter type codes, upcoming 2 and past 1, both with take 100 and
            // skip 0. A missing or other type fetches nothing.
            when (arguments?.getString("type")) {
                TYPE_UPCOMING -> {

                    presenter.getHistoryList(100, 0, 2)

                }
                TYPE_PAST -> {

                    presenter.getHistoryList(100, 0, 1)
                }
            }
        } else {
            pv.visibility = View.GONE
            CheckNetworkConnection.showNetworkError(rvBookings)

        }
    }

    override fun onOpenBookingDetails(orderData: OrderNew?) {
        if (tabPosition==0){
            // Request code 105 is not checked in onActivityResult, so any OK result reaches
            // onBookingCancelled.
            startActivityForResult(
                Intent(
                    context,
                    BookingDetailsActivity::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("data", orderData),
                105
            )
        }

    }

    override fun onScheduleCancelApiSuccess() {


    }

    override fun onOrderDetailsSuccess(response: OrderNew?) {


    }

    override fun onApiSuccess(listBookings: ArrayList<OrderNew>) {

        // An empty result with an empty adapter shows the empty state. An empty result while rows
        // already exist leaves the screen unchanged.
        if (listBookings.size == 0 && this.rvBookings.adapter?.itemCount == 0) {
            viewFlipperBooking.displayedChild = 2
            return
        }


        if (listBookings.size > 0) {
            viewFlipperBooking.displayedChild = 1
            this.listBookings.addAll(
                listBookings
            )
            rvBookings.adapter?.notifyDataSetChanged()
        }

    }

    override fun showLoader(isLoading: Boolean) {
        // Hiding does nothing here, because onApiSuccess then picks the list or empty child.
        if (isLoading) {
            viewFlipperBooking.displayedChild = 0
        }

    }

    override fun apiFailure() {
    }

    override fun handleApiError(code: Int?, error: String?) {

        view?.showSnack(error.toString())

        // An unauthorized code shows the message and also signs the driver out.
        if (code == StatusCode.UNAUTHORIZED) {
            activity.signOut()
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            onBookingCancelled?.onBookingCancelled()

        }
    }

    fun setInterface(onBookingCancelled: OnBookingCancelled) {
        this.onBookingCancelled = onBookingCancelled
    }

    interface OnBookingCancelled {
        fun onBookingCancelled()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

}
