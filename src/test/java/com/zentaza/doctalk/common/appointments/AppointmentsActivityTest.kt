/*
 * Writes three appointments to Firestore and opens AppointmentsActivity for patient p1 and doctor
 * d1. It lays out the list by hand and checks that only p1's two appointments appear. The
 * later-scheduled appointment comes first, labelled "in 3 days" and "upcoming", and the cancelled
 * one shows a visible "cancelled" status. The list follows live updates, and after a change it
 * still has exactly one item decoration.
 */
package com.zentaza.doctalk.common.appointments

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.zentaza.doctalk.common.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppointmentsActivityTest {

    @Test
    fun listsThePatientsAppointmentsWithTheirStatus() {
        // 24 × 60 × 60 × 1000 = 86,400,000 ms in a day.
        val day = 24 * 60 * 60 * 1000L
        val appointments = FirebaseFirestore.getInstance().collection("appointments")
        // The extra 60,000 ms (one minute) keeps this appointment more than three days ahead while
        // the test runs.
        appointments.document("a1").set(mapOf("doctorUid" to "d1", "patientUid" to "p1", "isCancelled" to false,
                "appointmentScheduledAt" to System.currentTimeMillis() + 3 * day + 60_000))
        // Cancelled and a day in the past, so it lands in the second row.
        appointments.document("a2").set(mapOf("doctorUid" to "d1", "patientUid" to "p1", "isCancelled" to true,
                "appointmentScheduledAt" to System.currentTimeMillis() - day))
        // Belongs to patient p2, so it must not be listed.
        appointments.document("a3").set(mapOf("doctorUid" to "d1", "patientUid" to "p2", "isCancelled" to false,
                "appointmentScheduledAt" to System.currentTimeMillis()))
        // Lets the writes settle before the activity queries them.
        shadowOf(Looper.getMainLooper()).idle()

        val activity = Robolectric.buildActivity(AppointmentsActivity::class.java,
                AppointmentsActivity.createIntent(RuntimeEnvironment.getApplication(), "p1", "d1")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_appointments)
        // A RecyclerView creates child rows only during layout, so the explicit measure and a
        // 1000×2000 layout make getChildAt and childCount see the rows.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)

        assertEquals(2, list.childCount)
        // Finds a view by id inside the row at position i.
        val row = { i: Int, id: Int -> list.getChildAt(i).findViewById<TextView>(id) }
        assertEquals("in 3 days", row(0, R.id.text_time_label).text.toString())
        assertEquals("upcoming", row(0, R.id.text_appointment_status).text.toString())
        assertEquals("cancelled", row(1, R.id.text_appointment_status).text.toString())
        assertEquals(View.VISIBLE, row(1, R.id.text_appointment_status).visibility)

        // the list is live; an update keeps one divider between rows
        appointments.document("a2").update(mapOf("isCancelled" to false))
        shadowOf(Looper.getMainLooper()).idle()
        // Refreshing after a live update must not add a second divider.
        assertEquals(1, list.itemDecorationCount)
    }
}
