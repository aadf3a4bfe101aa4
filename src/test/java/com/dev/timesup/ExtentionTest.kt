/*
 * Checks two date helpers. calculateAge takes a year, month and day read from a Calendar. The
 * timestamp parser's result is compared by its epoch milliseconds.
 */
package com.dev.timesup

import com.dev.timesup.utils.calculateAge
import com.dev.timesup.utils.stringDateConvertToUtcDateAndReturnDateFormat
import java.time.Instant
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class ExtentionTest : AppTest() {

    /**
     * Calendar.MONTH counts from 0, so one is added and calculateAge gets a month from 1 to 12.
     */
    private fun ageOf(birth: Calendar) =
        calculateAge(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DAY_OF_MONTH))

    @Test
    fun ageBorrowsAMonthWhenTheDayHasNotComeYet() {
        // A birth date one month back plus a day is not yet a month old. The expected text is
        // therefore a day count: on 15 March the date is 16 February, which gives 27 days.
        val monthAgo = Calendar.getInstance().apply { add(Calendar.MONTH, -1); add(Calendar.DATE, 1) }
        // Rounding the millisecond difference absorbs a one-hour daylight-saving shift, for
        // example 26.96 days becomes 27.
        val days = Math.round((System.currentTimeMillis() - monthAgo.timeInMillis) / 86_400_000.0)
        assertEquals("$days days", ageOf(monthAgo))
        // One year back plus a day also falls short of a full year, which gives 11 months.
        assertEquals("11 months", ageOf(Calendar.getInstance().apply { add(Calendar.YEAR, -1); add(Calendar.DATE, 1) }))
    }

    @Test
    fun serverDateWithMicrosecondsKeepsItsMilliseconds() {
        // The expected instant keeps only .123, so the extra microsecond digits must not change
        // the result.
        assertEquals(Instant.parse("2024-05-01T10:20:30.123Z").toEpochMilli(),
            stringDateConvertToUtcDateAndReturnDateFormat("2024-05-01T10:20:30.123456Z").time)
    }
}
