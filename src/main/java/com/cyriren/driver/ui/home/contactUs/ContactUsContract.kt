/*
 * Groups the view and presenter interfaces that ContactUsActivity and ContactUsPresenter implement
 * for sending a message.
 */
package com.cyriren.driver.ui.home.contactUs

import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class ContactUsContract{
    interface View :BaseView{
        fun onApiSuccess()
    }

    interface Presenter :BasePresenter<View>{
        fun sendMsg(msg:String)
    }
}
