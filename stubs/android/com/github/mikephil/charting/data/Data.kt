// Stand-in for MPAndroidChart's bar data: entries, a data set with its colour, and the chart data.
package com.github.mikephil.charting.data

import android.graphics.Color

open class Entry(var x: Float, var y: Float)

class BarEntry(x: Float, y: Float) : Entry(x, y)

class BarDataSet(entries: List<BarEntry>?, val label: String?) {
    val entries: List<BarEntry> = entries ?: emptyList()
    private var barColor = Color.rgb(140, 234, 255)
    val color: Int get() = barColor

    fun setColor(color: Int) {
        barColor = color
    }
}

class BarData(vararg dataSets: BarDataSet?) {
    val dataSets = dataSets.filterNotNull()
    var barWidth = 0.85f
    internal var valueTextColor = Color.BLACK
        private set
    internal var drawValues = true
        private set

    fun setValueTextColor(color: Int) {
        valueTextColor = color
    }

    fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }
}
