/*
 * Shows a driver's earnings for one week of the current month. onCreate splits the month into
 * Sunday-to-Saturday ranges, shows them in a horizontal week strip, and asks the presenter for the
 * first range; tapping a week asks for that range instead. The presenter answers through
 * onApiSuccess, which fills the totals, the daily list and a seven-bar chart. startEndDateList is
 * shared state: setWeekRecyclerView builds it, and both the first request and the week taps index
 * into it, so it must be filled before either runs.
 */
package com.cyriren.driver.ui.home.sidemenu.earnings

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.sidemenu.earnings.response.DailyItem
import com.cyriren.driver.ui.home.sidemenu.earnings.response.EarningResponse
import com.cyriren.driver.utils.signOut
import com.cyriren.driver.webservices.models.StartEndDateModel
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.StatusCode
import kotlinx.android.synthetic.main.activity_earnings.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class EarningsActivity : AppCompatActivity(), OnChartValueSelectedListener, EarningsContract.View,
    WeekAdapter.OnClickWeek {
    /**
     * Holds the seven weekday labels, which setXChartAxis rebuilds on each chart update.
     */
    private var graphList: ArrayList<String>? = null
    private val earningsPresenter: EarningsPresenter
    private var dataSet: BarDataSet? = null
    /**
     * Bar entries built by setUpBarGraph and read by setBarData, so setUpBarGraph must fill it
     * first.
     */
    private var entries: List<BarEntry>? = null
    private var weeksList: ArrayList<String>? = null
    /**
     * One date range per week, index-aligned with weeksList and with the week strip's positions.
     */
    private var startEndDateList: ArrayList<StartEndDateModel>? = null
    lateinit var earningAdapter: EarningAdapter
    /**
     * strDate and enDate are written by getStartDateAndEndDate as "yyyy-MM-dd HH:mm:ss" stamps for
     * the first Sunday and for the Saturday that ends the last week.
     */
    private var strDate = ""
    private var enDate = ""
    /**
     * These starting values are overwritten by setMonthYear in onCreate before setWeekData reads
     * them; month is zero-based, as in Calendar.
     */
    private var year = 1
    private var month = 2

    init {
        earningsPresenter = EarningsPresenter()
    }

    /**
     * position is a week-strip index, so it indexes startEndDateList directly; both dates get a
     * midnight time appended before they go to the presenter.
     */
    override fun onClickWeekListener(position: Int) {
        earningsPresenter.getEarnings(
            startEndDateList?.get(position)?.startDate + " 00:00:00",
            startEndDateList?.get(position)?.endDate + " 00:00:00"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings)
        // The view is attached before any request so the presenter has somewhere to deliver the
        // result.
        earningsPresenter.attachView(this)
        setAdapter()
        setMonthYear()
        setWeekData(month, year)
        img_back.setOnClickListener {
            onBackPressed()
        }

        // The initial load uses week 0, the one setWeekRecyclerView marks as selected, even though
        // the strip scrolls to show the last week.
        earningsPresenter.getEarnings(
            startEndDateList?.get(0)?.startDate + " 00:00:00",
            startEndDateList?.get(0)?.endDate + " 00:00:00"
        )
    }

    private fun setAdapter() {
        rvDataList.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        earningAdapter = EarningAdapter()
        rvDataList.adapter = earningAdapter
        rvDataList.isNestedScrollingEnabled = false
    }

    private fun setMonthYear() {
        val calendar = Calendar.getInstance()
        year = calendar[Calendar.YEAR]
        month = calendar[Calendar.MONTH]
    }

    private fun setWeekData(month: Int, year: Int) {
        val calstart = Calendar.getInstance()
        val sdfstart = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        sdfstart.timeZone = TimeZone.getDefault()
        // Only year, month and day are set; the time of day stays at the current time, which
        // sdfstart drops because it formats only the date.
        calstart[Calendar.YEAR] = year
        calstart[Calendar.MONTH] = month
        calstart[Calendar.DAY_OF_MONTH] = 1
        val sdf = SimpleDateFormat("MMM")
        val monthName = sdf.format(calstart.time)
        // move forward to the first Sunday of the month
        val previous = Calendar.SUNDAY - calstart[Calendar.DAY_OF_WEEK]
        // Example: if the 1st is a Wednesday (DAY_OF_WEEK 4), previous is 1 - 4 = -3, so 4 days
        // are added and calstart lands on Sunday the 5th; if the 1st is a Sunday, previous is 0
        // and nothing moves.
        if (previous < 0) {
            calstart.add(Calendar.DAY_OF_MONTH, previous + 7)
        } else {
            calstart.add(Calendar.DAY_OF_MONTH, previous)
        }
        // The shift is at most six days, so calstart is still in the same month and this gives
        // that month's length.
        val daysMax = calstart.getActualMaximum(Calendar.DAY_OF_MONTH)
        val startDate = sdfstart.format(calstart.time)
        // monthName was formatted before the shift, and it uses the default locale, so sdfstart can
        // parse this string back.
        val endDate = "$daysMax $monthName $year"
        // Both helpers parse these "d MMM yyyy" strings again, using the same pattern and locale
        // that formatted them.
        setWeekRecyclerView(startDate, endDate)
        getStartDateAndEndDate(startDate, endDate)
    }

    /**
     * Walks the same seven-day steps as setWeekRecyclerView without building views: strDate stays
     * the first Sunday, and enDate ends as the Saturday of the last week, which can fall in the
     * next month. A ParseException leaves both fields unchanged.
     */
    private fun getStartDateAndEndDate(startDate: String, endDate: String) {
        val calStart = Calendar.getInstance()
        val sdfstart = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        sdfstart.timeZone = TimeZone.getDefault()
        try {
            val startDay = sdfstart.parse(startDate)
            val endDay = sdfstart.parse(endDate)
            calStart.time = startDay
            val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            strDate = sdf2.format(calStart.time).toString()
            Log.e("startDate_endDate", strDate)
            val daysToWeekEnd = 6
            // Each pass jumps 6 days to the week's Saturday, records it, then moves 1 more day to
            // the next Sunday; the loop ends once that Sunday is past the month's last day.
            while (calStart.time.time <= endDay!!.time) {
                calStart.add(Calendar.DAY_OF_MONTH, daysToWeekEnd)
                val endStamp = sdf2.format(calStart.time).toString()
                enDate = endStamp
                Log.e("enddate", enDate)
                calStart.add(Calendar.DAY_OF_MONTH, 1)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        earningsPresenter.detachView()
        super.onDestroy()
    }

    override fun onApiSuccess(response: EarningResponse) {
        // String.format without a locale uses the default locale, so the decimal separator follows
        // it; for example, 1234.5 gives "1234.50" in an English locale.
        val totalEarnings: String = String.format("%.2f", response.totalEarnings)
        tvTotalEarning.setText("AED $totalEarnings")
        tvRides.setText(response.totalBooking.toString())
        tvCancelledRides.setText(response.totalCancelledBooking.toString())
        tvUpcomingRides.setText(response.totalUpcomingBooking.toString())
        val weeklyEarnings: String = String.format("%.2f", response.weeklyEarnings)
        tvBookingStatus.setText("AED $weeklyEarnings")

        // The chart and the list both draw from the same daily items.
        setUpBarGraph(response.daily)
        earningAdapter.setList(response.daily)
    }

    /**
     * Example: in a 31-day month whose 1st is a Wednesday, the weeks start on the 5th, 12th, 19th
     * and 26th, and the last one runs to the 1st of the next month. Days before the first Sunday
     * belong to no range.
     */
    private fun setWeekRecyclerView(startDate: String, endDate: String) {
        weeksList = ArrayList()
        startEndDateList = ArrayList()
        val calStart = Calendar.getInstance()
        val sdfstart = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        sdfstart.timeZone = TimeZone.getDefault()
        try {
            val startDay = sdfstart.parse(startDate)
            val endDay = sdfstart.parse(endDate)
            calStart.time = startDay
            val sdf = SimpleDateFormat("d MMM", Locale.getDefault())
            val sdf2 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val daysToWeekEnd = 6
            while (calStart.time.time <= endDay!!.time) {
                val startEndDateModel = StartEndDateModel()

                var weekLabel = sdf.format(calStart.time).toString() + "-"
                startEndDateModel.startDate = sdf2.format(calStart.time).toString()
                calStart.add(Calendar.DAY_OF_MONTH, daysToWeekEnd)
                val endStamp = sdf2.format(calStart.time).toString()
                startEndDateModel.endDate = endStamp
                // Only the first week is flagged as selected, which matches the range that
                // onCreate requests first.
                if ((startEndDateList?.size ?: 0) > 0) {
                    startEndDateModel.isSelected = false
                } else {
                    startEndDateModel.isSelected = true
                }
                startEndDateList?.add(startEndDateModel)
                // calStart now sits on the week's Saturday, so the label reads like "5 Jan-11
                // Jan".
                weekLabel = weekLabel + sdf.format(calStart.time).toString()

                weeksList?.add(weekLabel)
                calStart.add(Calendar.DAY_OF_MONTH, 1)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        rvWeekList.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvWeekList.adapter =
            WeekAdapter(weeksList, startEndDateList, this@EarningsActivity)
        // The strip scrolls so its last week is in view.
        rvWeekList.smoothScrollToPosition((weeksList?.size ?: 1) - 1)
    }

    private fun setUpBarGraph(daily: List<DailyItem?>?) {
        entries = ArrayList()
        // x is the item's position in daily, so the first item falls under the first label set by
        // setXChartAxis, "Sun". A null daily list or a null earning throws here.
        for (i in daily!!.indices) {
            (entries as ArrayList<BarEntry>).add(BarEntry(i.toFloat(), daily[i]?.earning!!.toFloat()))
        }
        barChart.invalidate()
        // Axes come first, then data, then decor; setBarData reads the entries built just above.
        setYChartAxis()
        setXChartAxis()
        setBarData()
        setBarDecor()


    }

    private fun setYChartAxis() {
        val leftAxis: YAxis = barChart.axisLeft
        leftAxis.setDrawLabels(true)
        leftAxis.setDrawAxisLine(false) // no axis line
        leftAxis.setDrawGridLines(true)
        leftAxis.axisMinimum = 0f
        leftAxis.setTextColor(
            ActivityCompat.getColor(
                this,
                R.color.white
            )
        )
    }

    private fun setXChartAxis() {
        graphList = ArrayList()
        graphList?.add("Sun")
        graphList?.add("Mon")
        graphList?.add("Tue")
        graphList?.add("Wed")
        graphList?.add("Thu")
        graphList?.add("Fri")
        graphList?.add("Sat")
        val dayLabels = arrayOfNulls<String>(graphList?.size ?: 0)
        for (i in graphList?.indices ?: IntRange(0, 0)) {
            dayLabels[i] = graphList?.get(i) ?: ""
        }

        // Maps each x value to a label by index, so 2.0 gives "Tue"; values above the axis maximum
        // get an empty label.
        val formatter: IAxisValueFormatter = object : IndexAxisValueFormatter() {
            override fun getFormattedValue(value: Float, axis: AxisBase): String? {
                return if (value <= axis.axisMaximum) {
                    dayLabels[value.toInt()]
                } else {
                    ""
                }
            }
        }
        val rightAxis: YAxis = barChart.axisRight
        // Only the left axis shows values.
        rightAxis.isEnabled = false

        val xAxis: XAxis = barChart.xAxis
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = formatter
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setAvoidFirstLastClipping(false)
        xAxis.textColor = ActivityCompat.getColor(
            this,
            R.color.white
        )
    }

    private fun setBarData() {
        dataSet = BarDataSet(entries, "")
        dataSet?.setColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )

        val barData = BarData(dataSet)
        barData.setValueTextColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        barData.setDrawValues(false)
        // Entries sit one x unit apart, so each bar fills 40% of its slot.
        barData.barWidth = 0.4f
        barChart.data = barData
    }

    private fun setBarDecor() {
        val legend: Legend = barChart.legend
        legend.isEnabled = false
        barChart.description = null  // hide the description
        // Bars animate along both axes, each over 2000 ms.
        barChart.animateY(2000)
        barChart.animateX(2000)
        barChart.isDoubleTapToZoomEnabled = false
        barChart.setScaleEnabled(false)
        // At most 10 x units are visible at once, so a seven-day week fits without scrolling.
        barChart.setVisibleXRangeMaximum(10f)
        barChart.setOnChartValueSelectedListener(this)
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {

    }

    override fun onNothingSelected() {

    }

    override fun showLoader(isLoading: Boolean) {

    }

    /**
     * Only an unauthorized code signs the driver out; any other code is ignored.
     */
    override fun handleApiError(code: Int?, error: String?) {
        if (code == StatusCode.UNAUTHORIZED) {
            signOut(this)
        }
    }

    override fun apiFailure() {

    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

}
