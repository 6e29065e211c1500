package com.cyriren.utilities

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.cyriren.driver.R

object CheckNetworkConnection {

    /** Whether the device has a connected network. */
    fun isOnline(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** Tells the driver, below [view], that there is no network. */
    fun showNetworkError(view: View?) {
        view?.showSnack(R.string.network_error)
    }
}
