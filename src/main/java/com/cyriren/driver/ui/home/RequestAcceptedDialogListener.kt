/*
 * OK and cancel handlers for a dialog; neither takes any action when its button is pressed.
 */
package com.cyriren.driver.ui.home

import com.cyriren.utilities.AlertDialogUtil

class RequestAcceptedDialogListener : AlertDialogUtil.OnOkCancelDialogListener {
    override fun onCancelButtonClicked() {
    }

    override fun onOkButtonClicked() {
    }
}
