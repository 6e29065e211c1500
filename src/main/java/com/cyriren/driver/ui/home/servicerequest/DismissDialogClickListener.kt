package com.cyriren.driver.ui.home.servicerequest

import android.app.Dialog
import android.view.View

/**
 * Dismiss the given dialog on click.
 */
internal class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {


    /**
     * The clicked view is ignored, so any view wired to this closes the same dialog.
     */
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
