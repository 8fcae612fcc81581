/*
 * Writes payments under the doctor's node in the Realtime Database and reads back the texts that
 * the payments screen shows. The screen is expected to group payments by local month with the
 * newest month first. Each month header is followed by its total and then by its payments, newest
 * first, each with a name, day and amount. When there are no payments, an empty-state text is
 * expected instead.
 */
package com.zentaza.doctalk.app.doctor.paymentdetails

import android.content.Intent
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.shownTexts
import com.zentaza.doctalk.app.doctor.signInDoctor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

@RunWith(RobolectricTestRunner::class)
class PaymentDetailsActivityTest {

    private fun open() = Robolectric.buildActivity(PaymentDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PaymentDetailsActivity::class.java)).setup().get()

    private fun pay(uid: String, patientName: String, amount: Int, at: LocalDateTime) {
        // push creates a unique child key for each payment. paidOn is converted through the system
        // zone, so the shown day and month match the local time passed in.
        FirebaseDatabase.getInstance().reference.child("v2/payments/doctors/$uid").push().setValue(mapOf(
                "amountPaid" to amount, "method" to "cash", "patientName" to patientName, "status" to "paid",
                "patientUid" to "p$patientName", "paidOn" to at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()))
    }

    @Test
    fun groupsThePaymentsByMonthWithTotalsNewestFirst() {
        val uid = signInDoctor()
        pay(uid, "Asha", 500, LocalDateTime.of(2024, 1, 10, 9, 0))
        // One payment falls half an hour into the second month and another an hour before the
        // first month ends. This way the local month boundary decides which group each one joins.
        pay(uid, "Ravi", 1000, LocalDateTime.of(2024, 2, 1, 0, 30))
        pay(uid, "Meena", 300, LocalDateTime.of(2024, 1, 31, 23, 0))

        val activity = open()
        idleUntil { activity.shownTexts().contains("Asha") }

        val texts = activity.shownTexts()
        // The sublist runs from the first month header to the last amount, which leaves out any
        // other text on the screen. The first month's total is 500 + 300 = 800.
        assertEquals(listOf("Feb, 2024", "₹1000", "Ravi", "Feb 01, 2024", "₹1000",
                "Jan, 2024", "₹800", "Meena", "Jan 31, 2024", "₹300", "Asha", "Jan 10, 2024", "₹500"),
                texts.subList(texts.indexOf("Feb, 2024"), texts.lastIndexOf("₹500") + 1))
    }

    @Test
    fun showsTheEmptyStateWithoutPayments() {
        signInDoctor()
        val activity = open()
        idleUntil { activity.shownTexts().contains("No payments yet") }
        assertTrue(activity.shownTexts().contains("No payments yet"))
    }
}
