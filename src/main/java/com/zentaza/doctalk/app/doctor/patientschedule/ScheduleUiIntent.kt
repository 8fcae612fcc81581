/*
 * Requests a schedule screen can raise: check in or cancel a check-in for one schedule model, or
 * load a doctor's appointments for a date.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import com.zentaza.doctalk.common.repos.schedules.ScheduleUiModel
import org.threeten.bp.LocalDate

sealed class ScheduleUiIntent {
    data class PerformCheckInUiIntent(val scheduleUiModel: ScheduleUiModel) : ScheduleUiIntent()
    data class CancelCheckInIntent(val scheduleUiModel: ScheduleUiModel) : ScheduleUiIntent()
    data class GetAppointments(val doctorUid: String, val localDate: LocalDate) : ScheduleUiIntent()
}
