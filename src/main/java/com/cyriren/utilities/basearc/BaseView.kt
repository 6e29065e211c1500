package com.cyriren.utilities.basearc

/** What every screen shows for a server call: the loader, a failed call, an error answer. */
interface BaseView {
    fun showLoader(isLoading: Boolean)
    fun apiFailure()
    fun handleApiError(code: Int?, error: String?)
}
