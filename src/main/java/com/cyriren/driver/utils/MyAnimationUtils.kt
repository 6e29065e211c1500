/*
 * Static helpers for view transitions: one shows or hides a view as an animated layout change, and
 * the other builds an Explode transition centred on a band across the top of the screen.
 */
package com.cyriren.driver.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import androidx.transition.Explode
import androidx.transition.Transition
import com.cyriren.utilities.Utils

class MyAnimationUtils {
    companion object {
        /**
         * Animates every layout change inside animContainer that results from the visibility
         * switch.
         */
        @SuppressLint("RestrictedApi")
        fun animateShowHideView(animContainer: ViewGroup, actionView: View, action: Boolean) {
            // Must run before the visibility change so the change is captured and animated on the
            // next layout pass.
            TransitionManager.beginDelayedTransition(animContainer)
            if(action) {
                actionView.visibility = View.VISIBLE
            } else {
                // GONE removes the view from layout, so its siblings move into the freed space
                // during the transition.
                actionView.visibility = View.GONE
            }
        }

        fun explodeViewAnimation(activity: Activity, view: View, heightDp: Int): Explode? {

            val explode = Explode()
            // Children of view are not targeted by the explode individually.
            explode.excludeChildren(view, true)
            val geom = Rect()
            // The epicenter spans the full screen width, from the top down to heightDp dp.
            geom[0, 0, Utils.getScreenWidth(activity)] =
                Utils.dpToPx(heightDp)
                    .toInt()
            // The same rect is returned for every run of this transition.
            explode.epicenterCallback = object : Transition.EpicenterCallback() {
                override fun onGetEpicenter(transition: Transition): Rect {
                    return geom
                }
            }
            return explode
        }
    }
}
