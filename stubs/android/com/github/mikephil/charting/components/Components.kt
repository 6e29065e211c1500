// Stand-in for MPAndroidChart's chart components (axes, legend, description): the settings the bar chart
// stand-in draws with.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.IAxisValueFormatter

open class ComponentBase {
    var isEnabled = true
}

open class AxisBase : ComponentBase() {
    private var min = 0f
    private var max = 0f
    private var customMin = false
    private var customMax = false
    internal var drawLabels = true
        private set
    internal var drawAxisLine = true
        private set
    internal var drawGridLines = true
        private set

    /** Set by the code, or else worked out from the data. */
    var axisMinimum: Float
        get() = min
        set(value) {
            min = value
            customMin = true
        }

    var axisMaximum: Float
        get() = max
        set(value) {
            max = value
            customMax = true
        }

    @set:JvmName("assignTextColor")
    var textColor = Color.DKGRAY

    var valueFormatter: IAxisValueFormatter? = null

    fun setTextColor(color: Int) {
        textColor = color
    }

    fun setDrawLabels(enabled: Boolean) {
        drawLabels = enabled
    }

    fun setDrawAxisLine(enabled: Boolean) {
        drawAxisLine = enabled
    }

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }

    internal fun calculate(dataMin: Float, dataMax: Float) {
        if (!customMin) min = dataMin
        if (!customMax) max = dataMax
    }
}

class YAxis : AxisBase()

class XAxis : AxisBase() {
    var position = XAxisPosition.TOP
    internal var avoidFirstLastClipping = false
        private set

    fun setAvoidFirstLastClipping(enabled: Boolean) {
        avoidFirstLastClipping = enabled
    }

    /**
     * Only two positions here. The library also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    enum class XAxisPosition { TOP, BOTTOM }
}

class Legend : ComponentBase()

class Description : ComponentBase()
