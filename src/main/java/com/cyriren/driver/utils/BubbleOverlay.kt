/*
 * Shows a draggable floating bubble above other apps that opens MainActivity when tapped. The
 * constructor inflates the view and prepares window parameters, and show() attaches the view and
 * installs a touch listener that moves the window as the finger drags. When the finger lifts,
 * dropToNearestEdge animates the bubble's x position to the left or right screen edge with a
 * bounce. The touch listener, the edge animation and dismiss() share params, windowManager and
 * animator, and a new drag cancels an edge animation that is still running.
 */
package com.cyriren.driver.utils

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.BounceInterpolator
import com.cyriren.driver.MainActivity
import com.cyriren.driver.R
import com.cyriren.utilities.Utils
import java.util.Calendar

class BubbleOverlay(private val context: Context) {

  private var prevTouchTime = Calendar.getInstance().timeInMillis

  private var bubbleView: View? = null
  private var params: WindowManager.LayoutParams? = null
  private var windowManager: WindowManager? = null
  private var animator: ValueAnimator? = null

  init {

    // Android O and later allow only TYPE_APPLICATION_OVERLAY for app overlay windows, and older
    // versions use TYPE_PHONE.
    val layoutType = when {
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
      else -> WindowManager.LayoutParams.TYPE_PHONE
    }

    bubbleView = LayoutInflater.from(context).inflate(R.layout.layout_bubble_system_overlay, null, false)

    params = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
        layoutType,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    )

    params?.gravity = Gravity.TOP or Gravity.START
    params?.x = 0
    // Placement starts at the top-left corner, 100 px down, because the gravity is TOP|START.
    params?.y = 100

    windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
  }

  /**
   * Does nothing when overlay permission has not been granted on Android M and later. Otherwise it
   * removes any attached bubble first, so repeated calls never add the same view twice.
   */
  fun show() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.canDrawOverlays(context)) {
        return
      }
    }

    dismiss()

    if (bubbleView?.windowToken == null) {
      windowManager?.addView(bubbleView, params)
    }

    bubbleView?.setOnTouchListener(object : View.OnTouchListener {
      // These fields hold the window position and the raw touch point captured on ACTION_DOWN, so
      // that each move can be applied as an offset from them.
      private var initialX: Int? = 0
      private var initialY: Int? = 0
      private var initialTouchX = 0f
      private var initialTouchY = 0f
      private var lastAction = 0

      override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {

          MotionEvent.ACTION_DOWN -> {

            prevTouchTime = Calendar.getInstance().timeInMillis

            initialX = params?.x
            initialY = params?.y
            initialTouchX = event.rawX
            initialTouchY = event.rawY
            lastAction = event.action
            return true
          }

          // && binds tighter than ||, so this counts as a tap when the release is within 4 dp of
          // the start on both axes, or when no drag move was recorded after ACTION_DOWN. In both
          // cases the bubble still snaps to an edge.
          MotionEvent.ACTION_UP -> {

            // A tap (little or no movement) opens the app
            if (Math.abs(event.rawX - initialTouchX) < Utils.dpToPx(4) &&
                Math.abs(event.rawY - initialTouchY) < Utils.dpToPx(4) ||
                lastAction == MotionEvent.ACTION_DOWN) {

              val intent = Intent(context, MainActivity::class.java)
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              context.startActivity(intent)
            }

            dropToNearestEdge()

            lastAction = event.action

            return true
          }

          MotionEvent.ACTION_MOVE -> {

            // Movement under 4 dp on both axes is not treated as a drag, so the bubble stays
            // put.
            if (Math.abs(event.rawX - initialTouchX) < Utils.dpToPx(4) &&
                Math.abs(event.rawY - initialTouchY) < Utils.dpToPx(4)) {
              // Returning early also leaves lastAction unchanged, so a gesture made only of small
              // moves still counts as a tap on release.
              return false
            }

            // Stops a running edge animation so it cannot keep resetting params.x while the user
            // drags.
            animator?.cancel()
            animator?.removeAllUpdateListeners()

            params?.x = (initialX!! + (event.rawX - initialTouchX)).toInt()
            params?.y = (initialY!! + (event.rawY - initialTouchY)).toInt()

            windowManager?.updateViewLayout(bubbleView, params)

            lastAction = event.action
            return true
          }
        }

        return false
      }
    })
  }

  /**
   * Removal throws when the bubble isn't attached, and the catch lets show() call this
   * unconditionally.
   */
  fun dismiss() {
    try {
      val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
      wm.removeViewImmediate(bubbleView)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Snaps according to which half of the screen holds the bubble's centre. For example, with a
   * screen 1080 px wide and a bubble 200 px wide at x 300, the centre 400 is at most 540, so the
   * target is 0. At x 600 the centre is 700, so the target is 880, which is 1080 minus 200.
   */
  private fun dropToNearestEdge() {
    val location = IntArray(2)
    val width = getScreenWidth()
    val bubbleWidth = bubbleView?.width ?: 0

    bubbleView?.getLocationOnScreen(location)
    var nearestXWall = width

    if (location[0] + bubbleWidth / 2 <= width / 2) {
      nearestXWall = 0f
    } else {
      nearestXWall = width - bubbleWidth
    }

    // The animation runs for 400 ms from the bubble's current on-screen x to the chosen edge, and
    // each frame writes the value into params.x and relayouts the window.
    animator = ValueAnimator.ofFloat(location[0].toFloat(), nearestXWall)
    animator?.addUpdateListener { animation ->
      try {
        params?.x = (animation.animatedValue as Float).toInt()
        windowManager?.updateViewLayout(bubbleView, params)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    animator?.duration = 400L;
    animator?.interpolator = BounceInterpolator()

    animator?.start()
  }

  private fun getScreenWidth(): Float {

    val displayMetrics = DisplayMetrics()
    windowManager?.defaultDisplay?.getMetrics(displayMetrics)

    return displayMetrics.widthPixels.toFloat()
  }
}
