package com.cyriren.driver.ui.home.sidemenu.demo

import com.cyriren.driver.webservices.models.demo.DemoVideosResponse
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

/**
 * Pairs the demo screen with its presenter: the presenter loads the video list and hands a
 * successful response back to the view.
 */
class DemoContract {
    interface View:BaseView{
        fun onApiSuccess(response: DemoVideosResponse)
    }

   interface Presenter:BasePresenter<View>{
       fun getDemoVideos()
   }
}
