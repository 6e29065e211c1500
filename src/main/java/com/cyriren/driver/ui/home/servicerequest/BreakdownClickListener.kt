/*
 * Reacts to the breakdown button for the fragment's current order by doing one of three things:
 * starting another ride, asking the driver to confirm a breakdown, or opening the booking details.
 * Every branch reads fragment.orderDetail. The confirmation dialog is kept in the shared static
 * dialogDropoffConfirmation field. A yes in that dialog is handled by
 * BreakdownConfirmationListener, which reaches the fragment through this listener's public
 * fragment property.
 */
package com.cyriren.driver.ui.home.servicerequest

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.etokens.BookingDetailsActivity
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.constants.ORDER

/**
 * Handle breakdown button click event.
 */
internal class BreakdownClickListener(val fragment: ServiceAllRequestFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (CheckNetworkConnection.isOnline(fragment.activity)) {
            // A null orderDetail makes this comparison false, so with no order the booking details
            // screen opens.
            if (fragment.orderDetail?.organisation_coupon_user_id == 0){
                if (fragment.orderDetail?.my_turn == "0"){
                    // A my_turn of "0" skips confirmation entirely, and a missing order_id is sent
                    // as 0.
                    fragment.presenter.startOtherRide(fragment.orderDetail?.order_id ?: 0)
                }else{
                    ServiceAllRequestFragment.dialogDropoffConfirmation = AlertDialogUtil.getInstance()?.createOkCancelDialog(fragment.activity,
                            R.string.breakdown_confirmation, R.string.halfway_comfirmation_msg,
                            R.string.yes, R.string.no,
                            true, BreakdownConfirmationListener(this@BreakdownClickListener))

                    // Failures from show() are caught and printed so that a click never propagates
                    // an exception out of the listener.
                    try {
                        ServiceAllRequestFragment.dialogDropoffConfirmation?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }else {
                val confirmationIntent = Intent(fragment.activity, BookingDetailsActivity::class.java)
                confirmationIntent.putExtra(ORDER, Gson().toJson(fragment.orderDetail))
                fragment.startActivityForResult(confirmationIntent, 1002)
            }
        } else {
            CheckNetworkConnection.showNetworkError(fragment.requireView().findViewById<TextView>(R.id.tvBreackDown))
        }


    }
}
