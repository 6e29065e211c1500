package com.cyriren.utilities

import android.app.DatePickerDialog
import android.content.Context
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Dates go to and come from the server in UTC as [UTC_FORMAT]; the driver sees them in the
 * device's time zone.
 */
object DateUtils {

    interface OnDateSelectedListener {
        fun timeSelected(dateCal: Calendar)
        fun dateTimeSelected(dateCal: Calendar)
    }

    const val UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    private const val DAY_FORMAT = "yyyy-MM-dd"
    private const val DISPLAY_DATE = "dd MMM yyyy"
    private const val DISPLAY_DATE_TIME = "dd MMM yyyy, hh:mm a"

    private fun utc(pattern: String) =
        SimpleDateFormat(pattern, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private fun parseUtc(date: String): Date? =
        try {
            utc(UTC_FORMAT).parse(date)
        } catch (e: ParseException) {
            null
        }

    /** [calendar]'s moment as the server takes it, e.g. 2024-03-01T10:15:00.000Z. */
    fun getFormattedDateForUTC(calendar: Calendar): String = utc(UTC_FORMAT).format(calendar.time)

    /** [calendar]'s date for display, e.g. 01 Mar 2024. */
    fun getFormattedTime(calendar: Calendar): String =
        SimpleDateFormat(DISPLAY_DATE, Locale.getDefault()).format(calendar.time)

    /** A server date and time for display, e.g. 01 Mar 2024, 02:15 PM; unreadable text as is. */
    fun getFormattedTimeForBooking(utcDate: String): String =
        parseUtc(utcDate)?.let { SimpleDateFormat(DISPLAY_DATE_TIME, Locale.getDefault()).format(it) }
            ?: utcDate

    /** The local day (yyyy-MM-dd) of a server date, or null when it cannot be read. */
    fun getFormattedDateForUTCLocale(utcDate: String): String? =
        parseUtc(utcDate)?.let { SimpleDateFormat(DAY_FORMAT, Locale.ENGLISH).format(it) }

    /** Days from [fromDay] to [toDay] (both yyyy-MM-dd), negative when [toDay] is earlier; 0 if unreadable. */
    fun getCountOfDays(fromDay: String, toDay: String): Int {
        val format = utc(DAY_FORMAT)
        return try {
            TimeUnit.MILLISECONDS.toDays(format.parse(toDay)!!.time - format.parse(fromDay)!!.time).toInt()
        } catch (e: ParseException) {
            0
        }
    }

    /** Seconds since the server date [createdAt]; 0 when it cannot be read. */
    fun secondsSince(createdAt: String): Int {
        val created = parseUtc(createdAt) ?: return 0
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - created.time).toInt()
    }

    /**
     * A date picker starting at [calendar]; the picked date goes to
     * [OnDateSelectedListener.dateTimeSelected]. [pickTime] is unused: every caller picks a date only.
     */
    fun openDateDialog(
        context: Context,
        listener: OnDateSelectedListener,
        pickTime: Boolean,
        calendar: Calendar
    ) {
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            listener.dateTimeSelected(calendar)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
