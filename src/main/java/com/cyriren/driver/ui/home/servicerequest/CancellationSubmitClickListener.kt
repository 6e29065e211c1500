/*
 * Submits a cancellation reason typed into a dialog. A non-blank reason entered while online goes
 * to the presenter's rejectRequest with the given location and the order id, and then the dialog
 * closes. A blank reason shows a validation toast, and an offline device shows a network error on
 * the submit view. In both of those cases the dialog stays open so the driver can retry.
 */
package com.cyriren.driver.ui.home.servicerequest

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng
import com.cyriren.driver.R
import com.cyriren.utilities.CheckNetworkConnection

/**
 * Send reject request to server if internet is available.
 */
internal class CancellationSubmitClickListener constructor(
        private val dialog: Dialog,
        private val etMessage: EditText,
        private val tvSubmit: TextView,
        private val fragment: ServiceAllRequestFragment,
        private val latlng: LatLng) : View.OnClickListener {


    override fun onClick(view: View?) {
        // Whitespace-only text counts as empty, and the reason is sent trimmed.
        if (etMessage.text.toString().trim().isNotEmpty()) {
            if (CheckNetworkConnection.isOnline(fragment.activity)) {
                if (CheckNetworkConnection.isOnline(fragment.activity)) {
                    // A missing order id is sent as 0.
                    fragment.presenter.rejectRequest(latlng, fragment.orderDetail?.order_id
                            ?: 0, etMessage.text.toString().trim())
                }
                dialog.dismiss()
            } else {
                CheckNetworkConnection.showNetworkError(tvSubmit)
            }
        } else {
            Toast.makeText(fragment.activity, fragment.getString(R.string.cancellation_reason_validation_text),
                    Toast.LENGTH_SHORT).show()
        }
    }
}
