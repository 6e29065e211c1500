package com.cyriren.driver.utils.swipeButton.View

import android.content.Context
import android.util.AttributeSet

/**
 * The accept button: swiping to the right is forward, swiping back to the left is reverse.
 */
class LeftSwipeButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeButtonView(context, attrs) {

    override val forwardDirection = 1

    override fun onSwiped(forward: Boolean) {
        if (forward) listener?.onSwipe_Forward(this) else listener?.onSwipe_Reverse(this)
    }
}
