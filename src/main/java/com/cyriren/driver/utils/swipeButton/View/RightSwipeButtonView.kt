package com.cyriren.driver.utils.swipeButton.View

import android.content.Context
import android.util.AttributeSet

/**
 * The reject button: swiping to the left is forward, swiping back to the right is reverse.
 */
class RightSwipeButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeButtonView(context, attrs) {

    override val forwardDirection = -1

    override fun onSwiped(forward: Boolean) {
        if (forward) listener?.onSwipe_RejectForward(this) else listener?.onSwipe_RejectReverse(this)
    }
}
