/*
 * Hosts ScheduleFragment in a bare AppCompatActivity and seeds today's appointments for the
 * signed-in doctor in Firestore. It then checks the list rows, each row's options sheet, the date
 * strip and the month calendar. open adds the fragment with commitNow and idles the main looper.
 * rows idles again before reading the RecyclerView's attached children, so every call reflects the
 * latest data. Actions taken from the options sheet write to the seeded documents, which the tests
 * read back before re-reading the rows to see the list change.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import android.os.Looper
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.google.firebase.firestore.FirebaseFirestore
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.patientinformation.PatientInformationActivity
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
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class ScheduleFragmentTest {

    private lateinit var doctorUid: String
    /**
     * The getter builds the collection reference anew on each access, so it is never held before
     * sign-in.
     */
    private val appointments get() = FirebaseFirestore.getInstance().collection("appointments")

    @Before
    fun signIn() {
        doctorUid = signInDoctor()
    }

    /**
     * Runs everything queued on the main looper, such as Firestore callbacks and RecyclerView
     * layout passes.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each patientUid is "uid-" plus the document id, so the next-schedule intent can be matched
     * to its row. A null checkedInAt means the patient has not checked in.
     */
    private fun appointment(id: String, name: String, hour: Int, minute: Int, checkedInAt: Long? = null, cancelled: Boolean = false) {
        appointments.document(id).set(mapOf("doctorUid" to doctorUid, "patientName" to name, "patientUid" to "uid-$id",
                "mobileNumber" to "+919876543210", "isCancelled" to cancelled, "checkedInAt" to checkedInAt,
                "appointmentScheduledAt" to LocalDateTime.of(LocalDate.now(), LocalTime.of(hour, minute)).toEpochMilli()))
    }

    /** The Schedule tab as the main screen's pager holds it. */
    private fun open(): View {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so idling afterwards finds its view created and
        // its data requests queued.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ScheduleFragment.newInstance()).commitNow()
        idle()
        return host.findViewById(android.R.id.content)
    }

    /**
     * These are only the attached children, that is the rows laid out on screen, not every adapter
     * item.
     */
    private fun rows(view: View): List<View> = view.findViewById<RecyclerView>(R.id.recycler_view_schedule).let { list ->
        idle()
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun options(row: View): BottomSheetDialog {
        row.findViewById<View>(R.id.image_button_schedule_options).performClick()
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    @Test
    fun theDaysAppointmentsInTimeOrderWithCheckInAndCancel() {
        // Seeded out of time order, with one appointment cancelled. The list must sort by time and
        // leave out the cancelled one.
        appointment("a", "Asha", 11, 30)
        appointment("b", "Ravi", 9, 0)
        appointment("c", "Old", 10, 0, cancelled = true)
        val view = open()
        assertEquals(listOf("Ravi", "Asha"), rows(view).map { it.text(R.id.text_schedule_patient_name) })
        // The time is shown on a 12-hour clock with a leading zero and an AM/PM suffix.
        assertEquals("09:00 AM", rows(view)[0].text(R.id.text_schedule_time))
        rows(view)[0].performClick()
        assertEquals(PatientInformationActivity::class.java.name,
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)

        // Check-in must show a toast, store a positive checkedInAt and reveal the row's checked-in
        // badge.
        options(rows(view)[0]).findViewById<View>(R.id.text_schedule_option_check_in)!!.performClick()
        idle()
        assertEquals("Checked in Ravi", ShadowToast.getTextOfLatestToast())
        assertTrue(appointments.document("b").get().result!!.get("checkedInAt") as Long > 0)
        assertEquals(View.VISIBLE, rows(view)[0].findViewById<View>(R.id.text_schedule_checked_in).visibility)

        // Row 1 is the 11:30 appointment. Cancelling it sets isCancelled and removes its row.
        options(rows(view)[1]).findViewById<View>(R.id.text_schedule_option_cancel_appointment)!!.performClick()
        idle()
        assertEquals("Appointment cancelled", ShadowToast.getTextOfLatestToast())
        assertEquals(true, appointments.document("a").get().result!!.getBoolean("isCancelled"))
        assertEquals(listOf("Ravi"), rows(view).map { it.text(R.id.text_schedule_patient_name) })
    }

    @Test
    fun aCheckedInAppointmentOffersOnlyTheNextOneAndAnotherDayCanBeEmpty() {
        // Any non-null checkedInAt, even 1, marks the patient as checked in.
        appointment("a", "Asha", 9, 0, checkedInAt = 1L)
        appointment("b", "Ravi", 10, 0)
        // a pager may show the page before its view exists
        ScheduleFragment.newInstance().userVisibleHint = true
        val view = open()

        // The 10:00 row is not checked in. It shows the check-in options group and hides the
        // schedule-next action, while the checked-in row shows the reverse.
        val notCheckedIn = options(rows(view)[1])
        assertEquals(View.VISIBLE, notCheckedIn.findViewById<View>(R.id.layout_checked_in_options)!!.visibility)
        assertEquals(View.GONE, notCheckedIn.findViewById<View>(R.id.text_schedule_option_schedule_next)!!.visibility)
        notCheckedIn.dismiss()
        val checkedIn = options(rows(view)[0])
        assertEquals(View.GONE, checkedIn.findViewById<View>(R.id.layout_checked_in_options)!!.visibility)
        checkedIn.findViewById<View>(R.id.text_schedule_option_schedule_next)!!.performClick()
        // Schedule-next opens AddScheduleActivity with NEXT_SCHEDULE under EXTRA_SOURCE and the
        // row's patient uid.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AddScheduleActivity::class.java.name, next.component!!.className)
        assertEquals(ScheduleType.NEXT_SCHEDULE, next.getSerializableExtra("EXTRA_SOURCE"))
        assertEquals("uid-a", next.getStringExtra("EXTRA_PATIENT_UID"))

        // another day of the month has nothing booked
        val today = LocalDate.now()
        // Another day in the same month: yesterday, or tomorrow when today is the 1st. On the 15th
        // this gives the 14th, and on the 1st it gives the 2nd.
        val other = if (today.dayOfMonth == 1) today.plusDays(1) else today.minusDays(1)
        val dates = view.findViewById<RecyclerView>(R.id.recycler_view_dates)
        // The strip has one item per day starting at position 0, so day 14 sits at position 13.
        // Scrolling attaches that item before the children are searched.
        dates.scrollToPosition(other.dayOfMonth - 1)
        idle()
        (0 until dates.childCount).map { dates.getChildAt(it) }.single { it.text(R.id.text_date) == other.dayOfMonth.toString() }
                .performClick()
        idle()
        // With nothing booked that day, the empty image replaces the list.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.image_empty_schedule).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.recycler_view_schedule).visibility)

        // the month header opens the calendar; closing it on the next month loads that month's days
        view.findViewById<View>(R.id.linear_layout_month).performClick()
        idle()
        val calendar = view.findViewById<CompactCalendarView>(R.id.calendar_view)
        assertEquals(View.VISIBLE, calendar.visibility)
        assertEquals(1f, calendar.alpha)
        calendar.scrollRight()
        // Turns an enum name such as MARCH into March, which the header must start with after
        // scrolling one month ahead.
        val nextMonth = today.plusMonths(1).month.name.toLowerCase().capitalize()
        assertTrue(view.text(R.id.text_month).startsWith(nextMonth))
        // A real-time pause, not a looper idle, separates the scroll from the second tap on the
        // header.
        Thread.sleep(600)
        view.findViewById<View>(R.id.linear_layout_month).performClick()
        idle()
        assertEquals(View.GONE, calendar.visibility)
        // Closing the calendar on the next month must refill the date strip with one item per day
        // of that month.
        assertEquals(today.plusMonths(1).lengthOfMonth(), dates.adapter!!.itemCount)
    }
}
