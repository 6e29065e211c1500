/*
 * Completes a confirmed drop-off. It adds up the recorded track into the fragment's totalDistance,
 * sends the stop to the presenter call chosen by the fragment's dropType, and then clears
 * isDropOff. The track comes from HomeActivity.fullTrackArray and the driver's position from
 * HomeActivity.currentLatLng, both shared statics. Cancelling only clears isDropOff.
 */
package com.cyriren.driver.ui.home.servicerequest

import android.util.Log

import com.google.android.gms.maps.model.LatLng
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.utilities.AlertDialogUtil
import com.cyriren.utilities.MapUtils

/**
 * Handle click event of drop off confirmation dialog.
 */
internal class NormalDropOffConfirmationListener(private val clickListener: NormalDropOffClickListener) : AlertDialogUtil.OnOkCancelDialogListener {

    override fun onOkButtonClicked() {
        clickListener.fragment.dropType = "normal"
        clickListener.fragment.isDropOff = true



        // Each point is measured to the next and added onto whatever totalDistance already holds.
        // For points A, B and C, the loop adds A–B, then B–C, and then a last term measured from C
        // to itself.
        if (HomeActivity.fullTrackArray.isNotEmpty()) {
            for (i in 0 until  HomeActivity.fullTrackArray.size) {
                if (i == HomeActivity.fullTrackArray.size - 1) {
                    clickListener.fragment.totalDistance = clickListener.fragment.totalDistance +
                            MapUtils.getDistanceBetweenTwoPoints(LatLng(HomeActivity.fullTrackArray[i].latitude, HomeActivity.fullTrackArray[i].longitude),
                                    LatLng(HomeActivity.fullTrackArray[i].latitude, HomeActivity.fullTrackArray[i].longitude))
                } else {
                    clickListener.fragment.totalDistance = clickListener.fragment.totalDistance +
                            MapUtils.getDistanceBetweenTwoPoints(LatLng(HomeActivity.fullTrackArray[i].latitude, HomeActivity.fullTrackArray[i].longitude),
                                    LatLng( HomeActivity.fullTrackArray[i + 1].latitude,  HomeActivity.fullTrackArray[i + 1].longitude))
                }
                Log.e("distance : ", clickListener.fragment.totalDistance.toString())
            }

        }

        // isDropOff was set to true above, so this block runs on every confirmation.
        if(clickListener.fragment.isDropOff==true) {
            Log.e("distance in km",clickListener.fragment.totalDistance.toString())

            // dropType was set to "normal" above, so dropAtAddressRequest is the call made here.
            // The halfway and breakdown calls also pass the fragment's etaTime. A missing position
            // becomes 0.0, a missing order id becomes 0, and the distance is narrowed to Float.
            when (clickListener.fragment.dropType) {
                "half" -> {
                    clickListener.fragment.presenter.halfwayStop(LatLng(HomeActivity.currentLatLng?.latitude ?: 0.0,
                            HomeActivity.currentLatLng?.longitude ?: 0.0), clickListener.fragment.orderDetail?.order_id
                            ?: 0, clickListener.fragment.totalDistance.toFloat(), clickListener.fragment.etaTime)
                }
                "break" -> {
                    clickListener.fragment.presenter.breakdownStop(LatLng(HomeActivity.currentLatLng?.latitude ?: 0.0,
                            HomeActivity.currentLatLng?.longitude ?: 0.0), clickListener.fragment.orderDetail?.order_id
                            ?: 0, clickListener.fragment.totalDistance.toFloat(), clickListener.fragment.etaTime)
                }
                "normal" -> {
                    clickListener.fragment.presenter.dropAtAddressRequest(LatLng(HomeActivity.currentLatLng?.latitude ?: 0.0,
                            HomeActivity.currentLatLng?.longitude ?: 0.0), clickListener.fragment.orderDetail?.order_id
                            ?: 0, clickListener.fragment.totalDistance.toFloat())
                }
            }
            // Clearing the flag after the request leaves the fragment out of drop-off mode.
            clickListener.fragment.isDropOff = false
        }

    }

    override fun onCancelButtonClicked() {
        clickListener.fragment.isDropOff = false
    }
}
