/*
 * Shows a yes/no logout confirmation on click; yes goes to LogoutConfirmListener with this
 * activity, and no goes to the shared LogoutCancelListener, which only dismisses the dialog.
 */
package com.cyriren.driver.ui.home

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.cyriren.driver.R

internal class LogoutClickListener constructor(private val activity: HomeActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        val builder = AlertDialog.Builder(activity)
        builder.setMessage(activity.getString(R.string.logout_msg))
        builder.setPositiveButton(
            activity.getString(R.string.yes),
            LogoutConfirmListener(activity)
        )
        builder.setNegativeButton(
            activity.getString(R.string.no),
            LogoutCancelListener
        )
        builder.show()
    }
}
