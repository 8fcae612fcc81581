/*
 * Sealed states of an appointment lookup: in flight, error, none found, or found schedules, plus a
 * selected-date case.
 */
package com.zentaza.doctalk.common.repos.schedules

import com.zentaza.doctalk.common.core.Result
import org.threeten.bp.LocalDate

sealed class GetAppointmentResult : Result() {

    object InFlight : GetAppointmentResult()

    class Error(val throwable: Throwable) : GetAppointmentResult()

    object NotFound : GetAppointmentResult()

    class Found(val schedules: List<ScheduleDataModel>) : GetAppointmentResult()

    /**
     * Carries a chosen date rather than a lookup outcome, but shares this sealed type so one when
     * can handle both.
     */
    class DateSelectedResult(val selectedDate: LocalDate) : GetAppointmentResult()

}
