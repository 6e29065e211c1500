package com.cyriren.driver.utils.swipeButton.Controller

import com.cyriren.driver.utils.swipeButton.View.LeftSwipeButtonView
import com.cyriren.driver.utils.swipeButton.View.RightSwipeButtonView

/**
 * Hears of completed swipes: forward and reverse on an accept (left) button, forward and reverse
 * on a reject (right) button.
 */
interface OnSwipeCompleteListener {
    fun onSwipe_Forward(swipe_button_view: LeftSwipeButtonView?)
    fun onSwipe_Reverse(swipe_button_view: LeftSwipeButtonView?)
    fun onSwipe_RejectForward(swipe_button_view: RightSwipeButtonView?)
    fun onSwipe_RejectReverse(swipe_button_view: RightSwipeButtonView?)
}
