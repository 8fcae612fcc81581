/*
 * Checks DateTime's calendar-day flags for today, yesterday and two days ago, and its this-year
 * and this-month flags. It also checks the English ordinal suffix of the day of the month, the
 * complete date text and the two-digit year.
 */
package com.zentaza.doctalk.common.helpers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class DateTimeTest {

    /**
     * Subtracting from DAY_OF_YEAR lets Calendar roll back across month and year boundaries.
     */
    private fun daysAgo(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }.timeInMillis

    @Test
    fun dayLabelsFollowTheCalendarDay() {
        DateTime(daysAgo(0)).run {
            assertTrue(isToday); assertFalse(isYesterday); assertTrue(isThisYear)
        }
        DateTime(daysAgo(1)).run {
            assertFalse(isToday); assertTrue(isYesterday); assertFalse(isTwoDaysAgo)
        }
        DateTime(daysAgo(2)).run {
            assertFalse(isYesterday); assertTrue(isTwoDaysAgo)
        }
        DateTime(daysAgo(3)).run {
            assertFalse(isToday); assertFalse(isYesterday); assertFalse(isTwoDaysAgo)
        }
        // 400 days back always falls in an earlier year, and so never in this month.
        DateTime(daysAgo(400)).run {
            assertFalse(isThisYear); assertFalse(isThisMonth)
        }
    }

    @Test
    fun dateSuffixAndCompleteDate() {
        // Days 11 to 13 take "th", while 1 to 3 and 21 to 23 take "st", "nd" and "rd".
        val suffixes = mapOf(1 to "st", 2 to "nd", 3 to "rd", 4 to "th", 11 to "th", 12 to "th", 13 to "th",
                21 to "st", 22 to "nd", 23 to "rd", 31 to "st")
        suffixes.forEach { (day, suffix) ->
            val millis = Calendar.getInstance().apply { set(2018, Calendar.JANUARY, day, 12, 0) }.timeInMillis
            assertEquals("day $day", suffix, DateTime(millis).dateSuffix)
        }
        val millis = Calendar.getInstance().apply { set(2018, Calendar.JANUARY, 3, 21, 5) }.timeInMillis
        DateTime(millis).run {
            // 3 January 2018 at 21:05 gives "3rd January 2018" with the suffix added, and year
            // gives only the last two digits, "18".
            assertEquals("3rd January 2018", completeDate)
            assertEquals("18", year)
        }
    }
}
