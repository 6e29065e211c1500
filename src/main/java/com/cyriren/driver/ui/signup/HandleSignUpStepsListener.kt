/*
 * Callback a sign-up step uses to report success with its fragment tag and the account step
 * reached.
 */
package com.cyriren.driver.ui.signup

interface HandleSignUpStepsListener {

    fun onApiSuccess(fragTag: String?, accountStep: Int?)
}
