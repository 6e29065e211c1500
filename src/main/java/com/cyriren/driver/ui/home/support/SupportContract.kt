/*
 * Pairs the support screen's View, which receives the loaded list or null, with a Presenter that
 * starts the load through getSupportList.
 */
package com.cyriren.driver.ui.home.support

import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView
import com.cyriren.utilities.webservices.models.Service

class SupportContract {

    interface View : BaseView {
        fun onSupportListApiSuccess(response: List<Service>?)
    }

    interface Presenter : BasePresenter<View> {
        fun getSupportList()
    }
}
