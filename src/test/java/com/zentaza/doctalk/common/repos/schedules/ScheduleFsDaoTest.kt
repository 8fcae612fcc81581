/*
 * Tests the Firestore schedule DAO's appointment query and its two write actions. Appointments are
 * seeded at the edges of the chosen day, along with a cancelled one and one for another doctor.
 * getAppointments first emits InFlight, then Found with only that doctor's uncancelled
 * appointments for the day, earliest first. Check-in and cancel then write through the same DAO,
 * and the still-open subscription must emit again after each write.
 */
package com.zentaza.doctalk.common.repos.schedules

import com.google.firebase.firestore.FirebaseFirestore
import com.zentaza.doctalk.app.doctor.TestDoctorApplication
import com.zentaza.doctalk.common.extensions.toEpochMilli
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class ScheduleFsDaoTest {

    @Test
    fun theDaysAppointmentsRunFromMidnightToMidnightEarliestFirstAndFollowChanges() {
        val day = LocalDate.of(2030, 3, 10)
        fun at(date: LocalDate, hour: Int, minute: Int) = LocalDateTime.of(date, LocalTime.of(hour, minute)).toEpochMilli()
        val appointments = FirebaseFirestore.getInstance().collection("appointments")
        // One minute before midnight and exactly the next midnight fall outside. The day's own
        // midnight and 23:59 fall inside, so the window includes its start and excludes its end.
        listOf("lastNight" to at(day.minusDays(1), 23, 59), "evening" to at(day, 23, 59), "midnight" to at(day, 0, 0),
                "tomorrow" to at(day.plusDays(1), 0, 0)).forEach { (name, time) ->
            appointments.document(name).set(mapOf("doctorUid" to "d1", "appointmentScheduledAt" to time,
                    "isCancelled" to false, "patientName" to name))
        }
        appointments.document("cancelled").set(mapOf("doctorUid" to "d1", "appointmentScheduledAt" to at(day, 9, 0),
                "isCancelled" to true, "patientName" to "cancelled"))
        appointments.document("otherDoctor").set(mapOf("doctorUid" to "d2", "appointmentScheduledAt" to at(day, 9, 0),
                "isCancelled" to false, "patientName" to "otherDoctor"))

        val results = mutableListOf<GetAppointmentResult>()
        val dao = ScheduleFsDao(FirebaseFirestore.getInstance())
        val disposable = dao.getAppointments(GetAppointmentsAction("d1", day)).subscribe { results.add(it) }
        TestDoctorApplication.idleUntil { results.size == 2 }
        assertEquals(GetAppointmentResult.InFlight, results[0])
        val found = (results[1] as GetAppointmentResult.Found).schedules
        // Results are sorted by scheduled time, and each document's id becomes the schedule's id.
        assertEquals(listOf("midnight", "evening"), found.map { it.patientName })
        assertEquals("midnight", found[0].id)

        // a check-in stamps the appointment; a cancel takes it off the day
        val evening = ScheduleUiModel(found[1].appointmentScheduledAt, "evening", null, "evening", time = "11:59 PM")
        // blockingLast waits until the action's stream completes, so each write finishes before
        // the next starts.
        dao.performCheckIn(PerformCheckInAction(evening)).blockingLast()
        dao.cancelSchedule(CancelScheduleAction(evening.copy(id = "midnight"))).blockingLast()
        // One more Found for each of the two writes, four emissions in all.
        TestDoctorApplication.idleUntil { results.size == 4 }
        val left = (results.last() as GetAppointmentResult.Found).schedules.single()
        assertEquals("evening", left.id)
        // Check-in stamps a positive time on the remaining appointment.
        assertTrue(left.checkedInAt!! > 0)
        disposable.dispose()
    }
}
