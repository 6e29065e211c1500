/*
 * Open base class for bottom sheet dialogs; getTheme supplies the style used when the dialog is
 * created.
 */
package com.example.knowmoto.utils

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.movedriver.R

// BottomSheetDialogFragment using the app's BottomSheetDialogTheme
open class CustomRoundBottomSheet : BottomSheetDialogFragment() {
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme
}
