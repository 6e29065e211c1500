// Stand-in for Fabric's CommonUtils: hideKeyboard, which closes the soft keyboard shown for a view.
package io.fabric.sdk.android.services.common

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object CommonUtils {
    @JvmStatic
    fun hideKeyboard(context: Context?, view: View?) {
        val keyboard = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (view != null) keyboard?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
