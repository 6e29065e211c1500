// Stand-in for MPAndroidChart's axis label formatters.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase
import kotlin.math.roundToInt

interface IAxisValueFormatter {
    fun getFormattedValue(value: Float, axis: AxisBase): String?
}

/** Labels the value at index i with values[i]; other values get "". */
open class IndexAxisValueFormatter(private val values: Array<String> = emptyArray()) : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase): String? = values.getOrNull(value.roundToInt()) ?: ""
}
