// Stand-in for the PinView library's OTP field: a plain number field for the 4-digit code, whose digits pop
// in as typed when animation is enabled.
package com.chaos.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class PinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    private var animationEnable = false

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(4))
    }

    fun setAnimationEnable(enable: Boolean) {
        animationEnable = enable
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (animationEnable && lengthAfter > lengthBefore) {
            scaleX = 1.1f
            scaleY = 1.1f
            animate().scaleX(1f).scaleY(1f).setDuration(150)
        }
    }
}
