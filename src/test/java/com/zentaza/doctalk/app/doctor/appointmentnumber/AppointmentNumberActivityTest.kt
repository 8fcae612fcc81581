/*
 * Checks that AppointmentNumberActivity loads the stored number without +91 and rejects a
 * five-digit edit without writing it. It also checks that a ten-digit edit is saved, the screen
 * finishes and a toast confirms the update.
 */
package com.zentaza.doctalk.app.doctor.appointmentnumber

import android.content.Intent
import android.support.design.widget.TextInputLayout
import android.widget.Button
import android.widget.EditText
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.signInDoctor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppointmentNumberActivityTest {

    @Test
    fun showsTheNumberWithoutTheCountryCodeAndSavesAnEditOfTenDigits() {
        val uid = signInDoctor()
        // The number is stored with the country code before the activity opens, so the screen's
        // first read finds it.
        FirebaseDatabase.getInstance().reference.child("doctorAppointments/$uid").setValue("+919876543210")

        val activity = Robolectric.buildActivity(AppointmentNumberActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), AppointmentNumberActivity::class.java)).setup().get()
        val field = activity.findViewById<EditText>(R.id.apptnumber_phone_iet)
        val submit = activity.findViewById<Button>(R.id.apptnumber_submit)
        // The field fills only after the database read reaches the main thread, so the test waits
        // for it.
        idleUntil { field.text.isNotEmpty() }
        assertEquals("9876543210", field.text.toString())
        assertFalse(submit.isEnabled)

        field.setText("98765")
        submit.performClick()
        assertEquals("Please Enter a Valid Phone Number", activity.findViewById<TextInputLayout>(R.id.apptnumber_phone_til).error)
        // The stored value still has +91, so the rejected edit wrote nothing.
        assertEquals("+919876543210", FirebaseDatabase.valueAt("doctorAppointments/$uid"))

        field.setText("9123456789")
        submit.performClick()
        idleUntil { activity.isFinishing }
        // The saved value has no +91 prefix, unlike the one stored at the start, so the screen
        // writes the ten digits as typed.
        assertEquals("9123456789", FirebaseDatabase.valueAt("doctorAppointments/$uid"))
        assertEquals("Phone Number updated successfully", ShadowToast.getTextOfLatestToast())
    }
}
