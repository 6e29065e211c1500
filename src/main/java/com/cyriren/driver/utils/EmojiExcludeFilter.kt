package com.cyriren.driver.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps emoji out of a text field: typed or pasted emoji are dropped, other characters stay.
 */
class EmojiExcludeFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        for (i in start until end) {
            val type = Character.getType(source[i])
            // Emoji are surrogate pairs or symbols such as U+2764.
            if (type != Character.SURROGATE.toInt() && type != Character.OTHER_SYMBOL.toInt()) {
                kept.append(source[i])
            }
        }
        // null keeps the input as it is.
        return if (kept.length == end - start) null else kept
    }
}
