/*
 * The JvmName gives Java callers one class, ThreeTenBpExtensions, holding all three conversions.
 */
@file:JvmName("ThreeTenBpExtensions")

package com.zentaza.doctalk.common.extensions

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import java.util.Date

/**
 * Conversions between the threetenbp types and epoch milliseconds or java.util.Date, all in the
 * device's zone (as date pickers and the calendar view expect).
 */
fun LocalDateTime.toEpochMilli(): Long = atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

/** The start of this day. */
fun LocalDate.toDate(): Date = DateTimeUtils.toDate(atStartOfDay(ZoneId.systemDefault()).toInstant())

/**
 * Example: in a zone five and a half hours ahead of UTC, a Date at 20:00 UTC is already the next
 * local day.
 */
fun Date.toLocalDate(): LocalDate = DateTimeUtils.toInstant(this).atZone(ZoneId.systemDefault()).toLocalDate()
