/*
 * Builds OK/cancel alert dialogs from string resources and reports each button press to a
 * listener, through one shared instance from getInstance().
 */
package com.cyriren.utilities

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

class AlertDialogUtil private constructor() {

    interface OnOkCancelDialogListener {
        fun onOkButtonClicked()
        fun onCancelButtonClicked()
    }

    /**
     * A dialog with an OK button and, unless [cancel] is 0, a cancel button; each tells
     * [listener]. Not shown yet.
     */
    fun createOkCancelDialog(
        context: Context?,
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes ok: Int,
        @StringRes cancel: Int,
        cancelable: Boolean,
        listener: OnOkCancelDialogListener
    ): AlertDialog {
        // A null context throws IllegalArgumentException with this message before any dialog is
        // built.
        val builder = AlertDialog.Builder(requireNotNull(context) { "a dialog needs a screen" })
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(ok) { _, _ -> listener.onOkButtonClicked() }
        // 0 is never a valid resource id, so it marks "no cancel button".
        if (cancel != 0) {
            builder.setNegativeButton(cancel) { _, _ -> listener.onCancelButtonClicked() }
        }
        return builder.create()
    }

    companion object {
        /**
         * Created once when the companion loads; the private constructor keeps this the only
         * instance.
         */
        private val instance = AlertDialogUtil()

        @JvmStatic
        fun getInstance(): AlertDialogUtil = instance
    }
}
