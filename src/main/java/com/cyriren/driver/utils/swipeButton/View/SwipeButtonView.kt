package com.cyriren.driver.utils.swipeButton.View

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import com.cyriren.driver.utils.swipeButton.Controller.OnSwipeCompleteListener
import kotlin.math.abs

/**
 * A button that acts on a swipe instead of a tap: the label follows the finger, and a swipe over
 * half the button's width in the forward or the reverse direction completes.
 */
abstract class SwipeButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    protected var listener: OnSwipeCompleteListener? = null
    private var downX = 0f

    fun setOnSwipeCompleteListener_forward_reverse(listener: OnSwipeCompleteListener) {
        this.listener = listener
    }

    /** +1 when forward is a swipe to the right, -1 when it is a swipe to the left. */
    protected abstract val forwardDirection: Int

    protected abstract fun onSwiped(forward: Boolean)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> scrollTo((downX - event.x).toInt(), 0)
            MotionEvent.ACTION_UP -> {
                scrollTo(0, 0)
                val dx = event.x - downX
                if (abs(dx) > width / 2f) onSwiped(dx * forwardDirection > 0)
            }
            MotionEvent.ACTION_CANCEL -> scrollTo(0, 0)
        }
        return true
    }
}
