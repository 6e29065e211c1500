/*
 * Runs after the driver confirms logout: while a service is in progress, sign-out is refused with
 * a toast; otherwise the presenter logs out if the device is online, or a network error is shown.
 */
package com.cyriren.driver.ui.home

import android.content.DialogInterface
import android.widget.Toast
import com.cyriren.driver.R
import com.cyriren.utilities.CheckNetworkConnection

internal class LogoutConfirmListener constructor(val activity: HomeActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        if(!HomeActivity.isServiceGoing) {
            if(CheckNetworkConnection.isOnline(activity))
                activity.homePresenter.logout()
            else
                CheckNetworkConnection.showNetworkError(activity.findViewById(R.id.ivSupport))
        }else
            Toast.makeText(activity,activity.getString(R.string.on_way_signout), Toast.LENGTH_SHORT).show()

    }
}
