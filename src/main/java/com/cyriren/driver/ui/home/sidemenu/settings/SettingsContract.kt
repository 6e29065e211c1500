/*
 * Links the settings view, which receives the returned AppDetail on success, to a presenter that
 * sends language and notification updates.
 */
package com.cyriren.driver.ui.home.sidemenu.settings

import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView
import com.cyriren.utilities.webservices.models.AppDetail

class SettingsContract {
    interface View : BaseView {
        fun onSettingsApiSuccess(appDetail: AppDetail?)
    }

    interface Presenter : BasePresenter<View> {
        fun updateSettingsApiCall(languageId: String, notificationFlag: String)
    }
}
