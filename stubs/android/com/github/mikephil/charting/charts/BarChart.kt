// Stand-in for MPAndroidChart's BarChart: a view that keeps its data, axes and legend, draws plain bars
// (with grid lines and x labels), animates their growth, and reports a tapped bar to its listener.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val xAxis = XAxis()
    val legend = Legend()
    var description: Description? = Description()
    var isDoubleTapToZoomEnabled = true
    /**
     * Only stored: dragging or pinching never scales this stub, unlike MPAndroidChart, where
     * scaling is on by default.
     */
    private var scaleEnabled = true
    private var visibleXRange = Float.MAX_VALUE
    private var listener: OnChartValueSelectedListener? = null
    private var phaseX = 1f
    private var phaseY = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 28f }

    var data: BarData? = null
        set(value) {
            field = value
            val entries = value?.dataSets?.flatMap { it.entries }.orEmpty()
            if (entries.isNotEmpty()) {
                val half = value!!.barWidth / 2
                xAxis.calculate(entries.minOf { it.x } - half, entries.maxOf { it.x } + half)
                val low = minOf(0f, entries.minOf { it.y })
                val high = maxOf(0f, entries.maxOf { it.y })
                axisLeft.calculate(low, high + (high - low) * 0.1f)
            }
            invalidate()
        }

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    /**
     * Only narrows the x scale, so the first maxXRange units fill the width. This stub cannot
     * scroll to the rest, unlike the library's chart.
     */
    fun setVisibleXRangeMaximum(maxXRange: Float) {
        visibleXRange = maxXRange
        invalidate()
    }

    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener?) {
        listener = l
    }

    fun animateX(durationMillis: Int) = runPhase(durationMillis) { phaseX = it }

    fun animateY(durationMillis: Int) = runPhase(durationMillis) { phaseY = it }

    private fun runPhase(durationMillis: Int, phase: (Float) -> Unit) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            addUpdateListener {
                phase(it.animatedValue as Float)
                invalidate()
            }
        }.start()
    }

    private val labelBand get() = if (xAxis.isEnabled && xAxis.drawLabels) paint.textSize * 1.5f else 0f
    private val chartTop get() = if (xAxis.position == XAxis.XAxisPosition.TOP) labelBand else 0f
    private val chartBottom get() = height - if (xAxis.position == XAxis.XAxisPosition.BOTTOM) labelBand else 0f

    private fun xToPixel(x: Float): Float {
        val range = minOf(xAxis.axisMaximum - xAxis.axisMinimum, visibleXRange).coerceAtLeast(1e-3f)
        return (x - xAxis.axisMinimum) / range * width
    }

    private fun yToPixel(y: Float): Float {
        val range = (axisLeft.axisMaximum - axisLeft.axisMinimum).coerceAtLeast(1e-3f)
        return chartBottom - (y - axisLeft.axisMinimum) / range * (chartBottom - chartTop)
    }

    private fun visibleEntries(): List<Pair<BarEntry, Int>> {
        val sets = data?.dataSets.orEmpty()
        return sets.flatMapIndexed { i, set -> set.entries.take((set.entries.size * phaseX).toInt()).map { it to i } }
    }

    /**
     * The legend, description and right axis are never drawn here, though the library draws all
     * three by default.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barData = data ?: return
        // Always five evenly spaced lines in the label colour, whatever the axis labels. The
        // library draws one line per y label, in the grid colour.
        if (axisLeft.isEnabled && axisLeft.drawGridLines) {
            paint.color = axisLeft.textColor
            for (i in 0..4) canvas.drawLine(0f, chartTop + (chartBottom - chartTop) * i / 4, width.toFloat(), chartTop + (chartBottom - chartTop) * i / 4, paint)
        }
        if (xAxis.isEnabled && xAxis.drawAxisLine) {
            paint.color = xAxis.textColor
            canvas.drawLine(0f, yToPixel(0f), width.toFloat(), yToPixel(0f), paint)
        }
        val half = barData.barWidth / 2
        for ((entry, set) in visibleEntries()) {
            val top = yToPixel(entry.y * phaseY)
            paint.color = barData.dataSets[set].color
            canvas.drawRect(xToPixel(entry.x - half), minOf(top, yToPixel(0f)), xToPixel(entry.x + half), maxOf(top, yToPixel(0f)), paint)
            val centre = xToPixel(entry.x)
            if (barData.drawValues) {
                paint.color = barData.valueTextColor
                canvas.drawText(entry.y.toString(), centre - paint.measureText(entry.y.toString()) / 2, top - 4, paint)
            }
            if (xAxis.isEnabled && xAxis.drawLabels) {
                val label = xAxis.valueFormatter?.getFormattedValue(entry.x, xAxis) ?: entry.x.toString()
                var left = centre - paint.measureText(label) / 2
                if (xAxis.avoidFirstLastClipping) left = left.coerceIn(0f, (width - paint.measureText(label)).coerceAtLeast(0f))
                paint.color = xAxis.textColor
                val baseline = if (xAxis.position == XAxis.XAxisPosition.TOP) paint.textSize else height - paint.textSize * 0.4f
                canvas.drawText(label, left, baseline, paint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val half = (data?.barWidth ?: 0f) / 2
            val hit = visibleEntries().firstOrNull { (e, _) -> event.x in xToPixel(e.x - half)..xToPixel(e.x + half) }
            if (hit == null) listener?.onNothingSelected() else listener?.onValueSelected(hit.first, Highlight(hit.first.x, hit.first.y, hit.second))
            performClick()
        }
        return true
    }
}
