/*
 * Checks the earnings screen opened from the drawer for one completed order: the total, the list
 * of the month's weeks, and for today's week the ride count, week total, bar chart and per-day
 * list. The expected week count and row are worked out from today's date, so the rows checked
 * depend on the day the test runs. On days before the month's first Sunday, the test stops after
 * the week count.
 */
package com.cyriren.driver.ui.home.sidemenu

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.Driving.until
import com.cyriren.driver.R
import com.github.mikephil.charting.charts.BarChart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import java.util.Locale

/** Earnings from the drawer: the month's weeks and, for the chosen week, the server's totals, bar chart and days. */
@RunWith(RobolectricTestRunner::class)
class EarningsTest {

    @get:Rule
    val run = SideMenuRun()

    @Test
    fun weeksAndTheChosenWeeksEarnings() {
        val earned = run.orderOnServer(run.order()).getDouble("final_charge")
        val earnings = run.drawer(run.home(), R.id.nav_payments)
        fun text(id: Int) = earnings.findViewById<TextView>(id).text.toString()
        // Amounts are written with the default locale and an "AED " prefix, as the screen shows
        // them.
        val aed = { x: Double -> "AED " + String.format(Locale.getDefault(), "%.2f", x) }
        // The total is compared only once the server's answer has filled it.
        until { text(R.id.tvTotalEarning).isNotEmpty() }
        assertEquals(aed(earned), text(R.id.tvTotalEarning))

        // The weeks run Sunday to Saturday from the month's first Sunday.
        val today = LocalDate.now()
        // For example, a 31-day month that starts on a Sunday has Sundays on the 1st, 8th, 15th,
        // 22nd and 29th, so the sequence below counts 5 weeks.
        val firstSunday = today.withDayOfMonth(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
        val weeks = earnings.findViewById<RecyclerView>(R.id.rvWeekList)
        val count = generateSequence(firstSunday) { it.plusWeeks(1) }.takeWhile { it.month == today.month }.count()
        assertEquals(count, weeks.adapter!!.itemCount)
        // The 17th with a first Sunday on the 5th gives 12 / 7 = 1, the second row. Before the
        // first Sunday the difference is negative and truncates to 0, which is why the next line
        // returns before the index is used.
        val week = (today.toEpochDay() - firstSunday.toEpochDay()).toInt() / 7
        if (today.isBefore(firstSunday)) return // today lies in no week of this month

        run.row(weeks, week).performClick()
        until { text(R.id.tvRides) == "1" }
        assertEquals(aed(earned), text(R.id.tvBookingStatus))
        // The week has one earning day, so the chart holds one bar entry, whose value is the
        // order's final charge.
        val bars = earnings.findViewById<BarChart>(R.id.barChart).data!!.dataSets[0].entries
        assertEquals(listOf(earned.toFloat()), bars.map { it.y })
        val days = earnings.findViewById<RecyclerView>(R.id.rvDataList)
        assertEquals(1, days.adapter!!.itemCount)
        // The day row shows the date as LocalDate.toString writes it, year-month-day.
        assertEquals(today.toString(), run.row(days, 0).findViewById<TextView>(R.id.tvDate).text.toString())
    }
}
