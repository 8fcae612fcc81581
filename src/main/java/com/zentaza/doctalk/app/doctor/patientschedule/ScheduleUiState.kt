/*
 * States a schedule screen renders; the object cases carry no data, while the class cases carry an
 * error, appointments, the new date or a check-in message and compare by identity.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import com.zentaza.doctalk.common.repos.schedules.ScheduleUiModel
import org.threeten.bp.LocalDate

sealed class ScheduleUiState {
    object InitialState : ScheduleUiState()
    object Loading : ScheduleUiState()
    class Error(val throwable: Throwable) : ScheduleUiState()
    class ShowAppointments(val schedules: List<ScheduleUiModel>) : ScheduleUiState()
    class DateChanged(val selectedDate: LocalDate) : ScheduleUiState()
    object AppointmentsNotFound : ScheduleUiState()
    class CheckedInSuccessful(val message: String) : ScheduleUiState()
    object CancelCheckInSuccessFul : ScheduleUiState()
}
