/*
 * Feeds one intent into AddScheduleViewModel's bind transformer, backed by a real
 * ScheduleRepository over Firestore and a libphonenumber instance, and checks the state it settles
 * on. lastState builds a fresh view model on every call and collects every emitted state. It then
 * idles the app until the latest state is neither the initial one nor loading. Firestore documents
 * persist between calls within a test, which the double-booking test relies on.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import com.google.firebase.firestore.FirebaseFirestore
import com.zentaza.doctalk.app.doctor.TestDoctorApplication
import com.zentaza.doctalk.common.extensions.toEpochMilli
import com.zentaza.doctalk.common.repos.schedules.ScheduleFsDao
import com.zentaza.doctalk.common.repos.schedules.ScheduleRepository
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class AddScheduleViewModelTest {

    /**
     * Two days ahead, so the date is always valid and never today.
     */
    private val date = LocalDate.now().plusDays(2)
    /**
     * The seconds are non-zero on purpose. The seeded appointments are at 11:15:00, so matching
     * them shows that seconds are dropped before slots are compared.
     */
    private val time = LocalTime.of(11, 15, 42)

    private fun lastState(intent: AddScheduleUiIntent): AddScheduleUiState {
        val viewModel = AddScheduleViewModel(ScheduleRepository(ScheduleFsDao(FirebaseFirestore.getInstance())),
                PhoneNumberUtil.createInstance(RuntimeEnvironment.getApplication()))
        val states = mutableListOf<AddScheduleUiState>()
        Observable.just(intent).compose(viewModel.bind()).subscribe { states.add(it) }
        // Loading and the initial state are passing states. The first state past them is the
        // answer.
        TestDoctorApplication.idleUntil { states.last() !is AddScheduleUiState.InitialState && states.last() !is AddScheduleUiState.Loading }
        return states.last()
    }

    private fun appointment(id: String, doctorUid: String, cancelled: Boolean) {
        // Every seeded appointment sits in the same minute as the intents' date and time.
        FirebaseFirestore.getInstance().collection("appointments").document(id).set(mapOf("doctorUid" to doctorUid,
                "appointmentScheduledAt" to LocalDateTime.of(date, LocalTime.of(11, 15)).toEpochMilli(), "isCancelled" to cancelled))
    }

    @Test
    fun fieldsAreValidatedEachOnItsOwn() {
        // A blank name, a number that has a country code but too few digits, and a null date and
        // time. All four flags are expected at once.
        val invalid = lastState(AddScheduleUiIntent.SaveSchedule("d1", " ", "+91123", null, null, true))
                as AddScheduleUiState.InvalidInput
        assertTrue(invalid.invalidPatientName && invalid.invalidMobileNumber && invalid.invalidDate && invalid.invalidTime)
        // a number without its country code is not valid; another country's valid number is
        val noCode = lastState(AddScheduleUiIntent.SaveSchedule("d1", "Ravi", "9876543210", date, time, true))
                as AddScheduleUiState.InvalidInput
        assertTrue(noCode.invalidMobileNumber && !noCode.invalidPatientName && !noCode.invalidDate && !noCode.invalidTime)
        // A valid number with a country code other than +91 passes as well.
        assertTrue(lastState(AddScheduleUiIntent.SaveSchedule("d1", "Ravi", "+14155552671", date, time, true))
                is AddScheduleUiState.Success)
        // a reschedule checks the date and time only
        val reschedule = lastState(AddScheduleUiIntent.RescheduleAppointment("d1", "a1", date, null, true))
                as AddScheduleUiState.InvalidInput
        assertTrue(reschedule.invalidTime && !reschedule.invalidDate && !reschedule.invalidPatientName && !reschedule.invalidMobileNumber)
    }

    @Test
    fun onlyTheDoctorsLiveAppointmentInTheSameMinuteIsADoubleBooking() {
        // A cancelled appointment and another doctor's appointment share the slot, yet neither may
        // block the save.
        appointment("cancelled", "d1", cancelled = true)
        appointment("otherDoctor", "d2", cancelled = false)
        val next = AddScheduleUiIntent.ScheduleNextAppointment("d1", "Ravi", "p1", "+919876543210", date, time, true)
        assertTrue(lastState(next) is AddScheduleUiState.Success)
        // the one just saved (seconds dropped) now takes the slot, unless the doctor goes on
        assertTrue(lastState(next) is AddScheduleUiState.DoubleAppointmentFound)
        // With the trailing flag false, the save goes ahead even though the slot is taken.
        assertTrue(lastState(AddScheduleUiIntent.ScheduleNextAppointment("d1", "Ravi", "p1", "+919876543210", date, time, false))
                is AddScheduleUiState.Success)
        val saved = FirebaseFirestore.getInstance().collection("appointments").whereEqualTo("patientUid", "p1").get().result!!
        // Two saves for the patient reached Firestore. The attempt that was held back wrote
        // nothing.
        assertEquals(2, saved.size())
    }
}
