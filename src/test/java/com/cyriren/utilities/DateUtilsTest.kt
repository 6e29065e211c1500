/*
 * Pins the default time zone to Asia/Dubai and the locale to English before each test and restores
 * both after. This keeps the UTC conversions and month names below at fixed expected strings.
 */
package com.cyriren.utilities

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateUtilsTest {

    private val savedZone = TimeZone.getDefault()
    private val savedLocale = Locale.getDefault()

    @Before
    fun inDubai() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dubai"))
        Locale.setDefault(Locale.ENGLISH)
    }

    @After
    fun restore() {
        TimeZone.setDefault(savedZone)
        Locale.setDefault(savedLocale)
    }

    @Test
    fun localDateGoesToServerInUtcAndComesBackLocal() {
        // clear() zeroes every field first, so seconds and milliseconds are 0 in the expected
        // string.
        val picked = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 1, 2, 30) }

        val utc = DateUtils.getFormattedDateForUTC(picked)

        // Dubai is UTC+4, so 02:30 on 1 March becomes 22:30 on 29 February, a leap day in 2024.
        assertEquals("2024-02-29T22:30:00.000Z", utc)
        assertEquals("01 Mar 2024", DateUtils.getFormattedTime(picked))
        assertEquals("2024-03-01", DateUtils.getFormattedDateForUTCLocale(utc))
        assertEquals("01 Mar 2024, 02:30 AM", DateUtils.getFormattedTimeForBooking(utc))
        assertNull(DateUtils.getFormattedDateForUTCLocale(""))
    }

    @Test
    fun daysLeftAndSecondsSinceCreation() {
        // 28 February to 1 March 2024 spans the leap day, giving 2; an end before the start gives
        // a negative count.
        assertEquals(2, DateUtils.getCountOfDays("2024-02-28", "2024-03-01"))
        assertEquals(-1, DateUtils.getCountOfDays("2024-03-01", "2024-02-29"))

        val createdAt = SimpleDateFormat(DateUtils.UTC_FORMAT, Locale.ENGLISH)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(System.currentTimeMillis() - 30_000))
        // The range allows one second to pass between building the timestamp and the call.
        assertTrue(DateUtils.secondsSince(createdAt) in 30..31)
        // The OTP countdown: milliseconds left shown as minutes and seconds.
        assertEquals("01:35", Date(95_000).getFormatFromDateUtc("mm:ss"))
    }
}
