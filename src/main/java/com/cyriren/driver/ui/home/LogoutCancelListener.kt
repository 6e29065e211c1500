/*
 * The negative logout button only dismisses the dialog, leaving the driver signed in.
 */
package com.cyriren.driver.ui.home

import android.content.DialogInterface

internal object LogoutCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
