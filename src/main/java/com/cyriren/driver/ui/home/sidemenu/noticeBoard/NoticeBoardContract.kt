/*
 * Pairs the notice-board view and presenter: the presenter loads notifications, and the view
 * receives the list, possibly null, through onApiSuccess.
 */
package com.cyriren.driver.ui.home.sidemenu.noticeBoard

import com.cyriren.driver.webservices.models.noticeBoard.NotificationData
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class NoticeBoardContract {

    interface View : BaseView {
        fun onApiSuccess(response: List<NotificationData>?)
    }

    interface Presenter : BasePresenter<View> {
        fun getNotifications()
    }

}
