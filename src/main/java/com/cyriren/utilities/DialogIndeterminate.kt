package com.cyriren.utilities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/** A spinner over the screen while a server call runs; the driver cannot dismiss it. */
class DialogIndeterminate(private val context: Context?) {

    private val dialog: Dialog? = context?.let {
        Dialog(it).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(it))
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /** Shows the spinner when [isLoading], else hides it. */
    fun show(isLoading: Boolean) {
        if (isLoading) show() else dismiss()
    }

    fun show() {
        if (dialog != null && !dialog.isShowing && (context as? Activity)?.isFinishing != true) {
            dialog.show()
        }
    }

    fun dismiss() {
        if (dialog?.isShowing == true) dialog.dismiss()
    }
}
