/*
 * Reacts to the normal drop-off button for the fragment's order. When online, an organisation
 * coupon user id of 0 leads either straight to startOtherRide (when my_turn is "0") or to a
 * drop-off confirmation dialog answered by NormalDropOffConfirmationListener. Any other id opens
 * BookingDetailsActivity with the order as JSON. When offline the click does nothing.
 */
package com.cyriren.driver.ui.home.servicerequest

import android.content.Intent
import android.view.View

import com.google.gson.Gson
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.etokens.BookingDetailsActivity
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.constants.ORDER

/**
 * Handle click event of dropoff button.
 */
internal class NormalDropOffClickListener(val fragment: ServiceAllRequestFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (CheckNetworkConnection.isOnline(fragment.activity)) {
            if (fragment.orderDetail?.organisation_coupon_user_id == 0){
                if (fragment.orderDetail?.my_turn == "0"){
                    fragment.presenter.startOtherRide(fragment.orderDetail?.order_id ?: 0)
                }else{
                    // This dialog replaces whatever dialog the halfway or breakdown listener last
                    // stored in the same static field.
                    ServiceAllRequestFragment.dialogDropoffConfirmation = AlertDialogUtil.getInstance()?.createOkCancelDialog(fragment.activity,
                            R.string.dropoff_confirmation, R.string.dropoff_comfirmation_msg,
                            R.string.yes, R.string.no,
                            true, NormalDropOffConfirmationListener(this@NormalDropOffClickListener))

                    try {
                        // If the dialog is null this call does nothing; exceptions from show() are
                        // printed rather than thrown.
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
        }


    }
}
