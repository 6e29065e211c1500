/*
 * Answers the halfway-stop confirmation. Yes records a "half" drop on the fragment, raises
 * isDropOff and requests a route polyline from the pickup point to the current position, passing
 * the maps key string. No only clears isDropOff.
 */
package com.cyriren.driver.ui.home.servicerequest

import com.cyriren.driver.R
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.utilities.AlertDialogUtil

/**
 * Handle click event of halfway confirmation dialog.
 */
internal class HalfWayConfirmationListener(private val clickListener: HalfWayClickListener) : AlertDialogUtil.OnOkCancelDialogListener {

    override fun onOkButtonClicked() {
        clickListener.fragment.dropType = "half"
        clickListener.fragment.isDropOff = true
        val url = clickListener.fragment.activity?.getString(R.string.google_maps_key)?: ""
        // Absent coordinates default to 0.0.
        clickListener.fragment.presenter.drawPolyLine(clickListener.fragment.orderDetail?.pickup_latitude ?: 0.0,
        clickListener.fragment.orderDetail?.pickup_longitude ?: 0.0,
                HomeActivity.currentLatLng?.latitude ?: 0.0,
                HomeActivity.currentLatLng?.longitude ?: 0.0, url, true)
    }

    override fun onCancelButtonClicked() {
        clickListener.fragment.isDropOff = false
    }

}
