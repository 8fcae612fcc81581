/*
 * Closed set of scheduling requests: saving a new schedule, rescheduling an existing one by
 * scheduleId, and scheduling a next appointment. Every variant carries the doctor uid, a nullable
 * check-in date and time, and a flag for whether to check for double appointments.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

sealed class AddScheduleUiIntent {
    class SaveSchedule(
        val doctorUid: String,
        val patientName: String,
        val mobileNumber: String,
        val checkInDate: LocalDate?,
        val checkInTime: LocalTime?,
        val shouldCheckForDoubleAppointments: Boolean,
        val patientUid: String? = null
    ) : AddScheduleUiIntent()

    class RescheduleAppointment(
        val doctorUid: String,
        val scheduleId: String,
        val checkInDate: LocalDate?,
        val checkInTime: LocalTime?,
        val shouldCheckForDoubleAppointments: Boolean
    ) : AddScheduleUiIntent()

    /**
     * Unlike in SaveSchedule, patientUid has no default here and must be passed explicitly, though
     * it may be null.
     */
    class ScheduleNextAppointment(
        val doctorUid: String,
        val patientName: String,
        val patientUid: String?,
        val mobileNumber: String,
        val checkInDate: LocalDate?,
        val checkInTime: LocalTime?,
        val shouldCheckForDoubleAppointments: Boolean
    ) : AddScheduleUiIntent()
}
