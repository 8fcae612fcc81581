/*
 * Drives the schedule-adding screen under Robolectric for a signed-in doctor and checks what ends
 * up in the Firestore "appointments" collection. Each test builds the screen from an intent made
 * by AddScheduleActivity.createIntent. It then fills in or presets the patient fields, picks a
 * date or time through the real picker dialogs and taps save. Finally it idles the main looper so
 * the save and the toast, dialog or finish that follow can run before the asserts. Seeded
 * documents carry the doctor's uid so the screen treats them as that doctor's bookings.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import com.google.firebase.firestore.FirebaseFirestore
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.signInDoctor
import com.zentaza.doctalk.common.extensions.toEpochMilli
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class AddScheduleActivityTest {

    /**
     * Set before every test. Seeded appointments use it, and saved ones are checked against it.
     */
    private lateinit var doctorUid: String

    @Before
    fun signIn() {
        // Runs before each test so that the screen always opens with a doctor already signed in.
        doctorUid = signInDoctor()
    }

    /**
     * Reads the whole collection by taking the task's result directly, so it relies on the query
     * having finished by the time it is read. Tests count this list or filter it by document id.
     */
    private fun appointments() = FirebaseFirestore.getInstance().collection("appointments").get().result!!.documents

    /** Picks the time in the time picker, then taps save. */
    private fun AddScheduleActivity.saveAt(hour: Int, minute: Int) {
        // Tapping the time field opens a TimePickerDialog, which is fetched as the latest dialog.
        // Confirming it with the positive button fills the field before save is pressed.
        findViewById<EditText>(R.id.edit_text_schedule_time).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        findViewById<Button>(R.id.button_save_schedule).performClick()
        // Lets the work posted by the save run before the caller asserts, such as the
        // double-booking dialog, the toast or the finish.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun newAppointmentIsSavedAfterTheDoubleBookingIsConfirmed() {
        // No date is picked in this test. The saved time is expected to equal today at 10:30,
        // which shows that the date field starts at today.
        val tenThirty = LocalDateTime.of(LocalDate.now(), LocalTime.of(10, 30)).toEpochMilli()
        // A live, uncancelled booking for this same doctor in the same slot is what makes the save
        // stop and ask first.
        FirebaseFirestore.getInstance().collection("appointments").document("taken").set(mapOf(
                "doctorUid" to doctorUid, "appointmentScheduledAt" to tenThirty, "isCancelled" to false, "patientName" to "Asha"))
        // Only the schedule type is passed and the other arguments take their defaults. The title
        // is then expected to come from the new-schedule string resource.
        val intent = AddScheduleActivity.createIntent(RuntimeEnvironment.getApplication(), scheduleType = ScheduleType.NEW_SCHEDULE)
        val activity = Robolectric.buildActivity(AddScheduleActivity::class.java, intent).setup().get()
        assertEquals(activity.getString(R.string.add_schedule_new_schedule_title), activity.supportActionBar!!.title)

        activity.findViewById<EditText>(R.id.edit_text_patient_name).setText("Ravi Kumar")
        // Entered without a country code. The saved value asserted below has +91 in front of it.
        activity.findViewById<EditText>(R.id.edit_text_mobile_number).setText("9876543210")
        activity.saveAt(10, 30)

        // the slot is taken: nothing saved until the doctor goes on
        assertEquals(1, appointments().size)
        // The warning is an AlertDialog, and its positive button means go ahead. The looper is
        // idled again so that the second save can finish.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.add_schedule_double_appointment_message), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        // single fails if no new document or more than one was written, so it also shows that
        // confirming saved exactly once.
        val saved = appointments().single { it.id != "taken" }
        assertEquals(doctorUid, saved.get("doctorUid"))
        assertEquals("Ravi Kumar", saved.get("patientName"))
        assertEquals("+919876543210", saved.get("mobileNumber"))
        assertEquals(tenThirty, saved.get("appointmentScheduledAt"))
        assertEquals(false, saved.getBoolean("isCancelled"))
        assertEquals("Appointment scheduled", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anAppointmentBookedFromPatientInformationKeepsThePatient() {
        // The positional arguments are the title, patient name, patient uid, mobile number, no
        // appointment id, the new-schedule type and no scheduled time. The reschedule test passes
        // an appointment id and a time in the same slots.
        val intent = AddScheduleActivity.createIntent(RuntimeEnvironment.getApplication(), "Schedule", "Asha", "p1",
                "+919800000001", null, ScheduleType.NEW_SCHEDULE, null)
        val activity = Robolectric.buildActivity(AddScheduleActivity::class.java, intent).setup().get()
        activity.saveAt(11, 0)

        // No field is typed here, so all three values must come from the intent unchanged. single
        // also proves that nothing else was stored.
        val saved = appointments().single()
        assertEquals(listOf("p1", "Asha", "+919800000001"), listOf("patientUid", "patientName", "mobileNumber").map { saved.get(it) })
    }

    @Test
    fun anEarlierDateCanBePickedAgainAfterALaterOne() {
        val intent = AddScheduleActivity.createIntent(RuntimeEnvironment.getApplication(), "Schedule", "Asha", "p1",
                "+919800000001", null, ScheduleType.NEW_SCHEDULE, null)
        val activity = Robolectric.buildActivity(AddScheduleActivity::class.java, intent).setup().get()
        // The day after tomorrow is picked first and then tomorrow. The save must use the second,
        // earlier pick.
        val tomorrow = LocalDate.now().plusDays(1)
        listOf(tomorrow.plusDays(1), tomorrow).forEach { date ->
            activity.findViewById<EditText>(R.id.edit_text_schedule_date).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
                // DatePickerDialog months start at 0 while monthValue starts at 1, so, for
                // example, March (3) is passed as 2.
                updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            ShadowLooper.idleMainLooper()
        }
        activity.saveAt(11, 0)

        assertEquals(LocalDateTime.of(tomorrow, LocalTime.of(11, 0)).toEpochMilli(), appointments().single().get("appointmentScheduledAt"))
    }

    @Test
    fun eachInvalidFieldShowsItsMessageAndNothingIsSaved() {
        val intent = AddScheduleActivity.createIntent(RuntimeEnvironment.getApplication(), scheduleType = ScheduleType.NEW_SCHEDULE)
        val activity = Robolectric.buildActivity(AddScheduleActivity::class.java, intent).setup().get()
        // A name made only of spaces must be rejected like an empty one. The five-digit number is
        // too short to pass as a mobile number.
        activity.findViewById<EditText>(R.id.edit_text_patient_name).setText("  ")
        activity.findViewById<EditText>(R.id.edit_text_mobile_number).setText("12345")
        activity.findViewById<Button>(R.id.button_save_schedule).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.add_schedule_invalid_name),
                activity.findViewById<EditText>(R.id.edit_text_patient_name).error.toString())
        assertEquals(activity.getString(R.string.add_schedule_invalid_mobile_number),
                activity.findViewById<EditText>(R.id.edit_text_mobile_number).error.toString())
        // Save is pressed without a date or time. Nothing is written and the screen stays open, so
        // the doctor can fix the fields.
        assertEquals(0, appointments().size)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun rescheduleMovesTheAppointment() {
        val tomorrowNine = LocalDateTime.of(LocalDate.now().plusDays(1), LocalTime.of(9, 0)).toEpochMilli()
        // Seeds the appointment being moved, for tomorrow at 9:00, under the id that the intent
        // passes below.
        FirebaseFirestore.getInstance().collection("appointments").document("a1").set(mapOf(
                "doctorUid" to doctorUid, "appointmentScheduledAt" to tomorrowNine, "isCancelled" to false, "patientName" to "Asha"))
        val intent = AddScheduleActivity.createIntent(RuntimeEnvironment.getApplication(), "Reschedule", "Asha", null,
                "+919876543210", "a1", ScheduleType.RESCHEDULE, tomorrowNine)
        val activity = Robolectric.buildActivity(AddScheduleActivity::class.java, intent).setup().get()
        assertEquals("Reschedule", activity.supportActionBar!!.title)
        activity.saveAt(16, 45)

        // Only the time is picked, and the expected value is today at 16:45. The existing
        // appointment's date is not loaded into the date field. single shows that the existing
        // document was updated and no new one was added.
        val today = LocalDateTime.of(LocalDate.now(), LocalTime.of(16, 45)).toEpochMilli()
        assertEquals(today, appointments().single().get("appointmentScheduledAt"))
        assertEquals("Appointment rescheduled", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
