/*
 * Small view helpers: putting a fragment in a container with a back-stack entry, reading the
 * screen width in pixels, and turning dp into pixels.
 */
package com.cyriren.utilities

import android.app.Activity
import android.content.res.Resources
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object Utils {

    /** Puts [fragment] in [containerId]; Back returns to the one before. */
    fun replaceFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int, tag: String) {
        fragmentManager.beginTransaction()
            .replace(containerId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels

    /**
     * Uses the system display density, so 10 dp at density 2.0 gives 20.0 px.
     */
    fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density
}
