/*
 * Shows the notice-board list and acts as the view for NoticeBoardPresenter. onCreate attaches the
 * view, wires the toolbar back button, installs the adapter over notificationList, then asks the
 * presenter to load. The presenter's callbacks fill that same list and switch the flipper to the
 * list or the empty-state child. The view is detached in onDestroy.
 */
package com.cyriren.driver.ui.home.sidemenu.noticeBoard

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyriren.driver.R
import com.cyriren.driver.utils.signOut
import com.cyriren.driver.webservices.models.noticeBoard.NotificationData
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import kotlinx.android.synthetic.main.activity_notice_board.*

class NoticeBoardActivity : AppCompatActivity(), NoticeBoardContract.View {
    private val presenter = NoticeBoardPresenter()
    // The adapter holds this list by reference: results are appended here and the adapter is told
    // to redraw, so reassigning the list would leave the adapter showing the old one.
    private var notificationList: ArrayList<NotificationData> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_board)
        presenter.attachView(this)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The adapter is installed before the request so that onApiSuccess has one to notify.
        setAdapter()
        presenter.getNotifications()
    }

    private fun setAdapter() {
        rvNotifications.layoutManager = LinearLayoutManager(this)
        rvNotifications.adapter = NotificationsAdapter(notificationList)
    }

    override fun showLoader(isLoading: Boolean) {
    }

    override fun onApiSuccess(response: List<NotificationData>?) {

        // A null or empty result shows flipper child 2. A non-empty one shows child 1 and is
        // appended to the existing list.
        if (response.isNullOrEmpty()) {
            flipperContacts.displayedChild = 2
        } else {
            flipperContacts.displayedChild = 1
            notificationList.addAll(response)
            rvNotifications.adapter?.notifyDataSetChanged()
        }
    }

    override fun apiFailure() {
        rvNotifications?.let { showSWWerror(it) }
    }

    override fun handleApiError(code: Int?, error: String?) {
        when (code) {
            // An UNAUTHORIZED code signs the driver out. Any other code shows the message, where a
            // null message appears as the text "null" through toString.
            StatusCode.UNAUTHORIZED -> signOut(this@NoticeBoardActivity)
            else -> rvNotifications?.let { showSnack(it, error.toString()) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
