/*
 * Consumes every touch when IS_STOP is true, blocking the view's own handling; otherwise it passes
 * touches on.
 */
package com.cyriren.driver.ui.home

import android.view.MotionEvent
import android.view.View

internal class SwipeTouchListener constructor(private val IS_STOP: Boolean) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return IS_STOP
    }

}
