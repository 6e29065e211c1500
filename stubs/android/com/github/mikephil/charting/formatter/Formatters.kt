// Stand-in for MPAndroidChart's axis label formatters.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase

interface IAxisValueFormatter {
    fun getFormattedValue(value: Float, axis: AxisBase): String?
}

/** An axis formatter whose subclass gives the labels. */
abstract class IndexAxisValueFormatter : IAxisValueFormatter
