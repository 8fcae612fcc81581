/*
 * Wraps one timestamp in a Calendar of the device's default zone and works out every label and
 * check from it on each access. The checks compare against the current time at that moment, so the
 * same object can answer differently after midnight.
 */
package com.zentaza.doctalk.common.helpers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The parts of a point in time (milliseconds since the epoch) as the lists and viewers show them,
 * in the device's zone, with checks of how recent it is.
 */
class DateTime(timestamp: Long) {

    private val calendar = Calendar.getInstance().apply { timeInMillis = timestamp }

    val isToday: Boolean get() = isDaysAgo(0)

    val isYesterday: Boolean get() = isDaysAgo(1)

    val isTwoDaysAgo: Boolean get() = isDaysAgo(2)

    val isThisYear: Boolean get() = calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)

    val isThisMonth: Boolean
        get() = isThisYear && calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)

    /** Clock time, e.g. "09:05 PM". */
    val time: String get() = format("hh:mm a")

    /** Short weekday, e.g. "Mon". */
    val day: String get() = format("EEE")

    /** Day of the month, e.g. "3". */
    val date: String get() = format("d")

    /** "st", "nd", "rd" or "th" for the day of the month. */
    val dateSuffix: String
        get() {
            val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
            return when {
                // Checked before the last digit, so 11, 12 and 13 give "th" while 21, 22 and 23
                // give "st", "nd" and "rd".
                dayOfMonth in 11..13 -> "th"
                dayOfMonth % 10 == 1 -> "st"
                dayOfMonth % 10 == 2 -> "nd"
                dayOfMonth % 10 == 3 -> "rd"
                else -> "th"
            }
        }

    /** Short month, e.g. "Jan". */
    val month: String get() = format("MMM")

    val fullMonth: String get() = format("MMMM")

    /** Two-digit year, e.g. "18". */
    val year: String get() = format("yy")

    val fullYear: String get() = format("yyyy")

    /** e.g. "3rd January 2018". */
    val completeDate: String get() = "$date$dateSuffix $fullMonth $fullYear"

    /**
     * Builds a formatter per call in the default locale, so weekday and month names follow the
     * device language.
     */
    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)

    /**
     * Moves today back by whole days and compares year and day of year, so on the first of January
     * isYesterday matches the last day of the previous year.
     */
    private fun isDaysAgo(days: Int): Boolean {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }
        return day.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                day.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)
    }
}
