/*
 * Drives EmergencyNumberActivity. A stored number is loaded into the field, and a 5-digit entry is
 * rejected with an error on the input layout while the stored value stays put. An 11-digit entry
 * is then saved, confirmed by a toast, and the screen closes. The error text states the accepted
 * lengths: 10 or 11.
 */
package com.zentaza.doctalk.app.doctor.emergencycall

import android.content.Intent
import android.support.design.widget.TextInputLayout
import android.widget.EditText
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.signInDoctor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmergencyNumberActivityTest {

    @Test
    fun showsTheNumberAndSavesAValidOneAfterATooShortOne() {
        val uid = signInDoctor()
        // Seeded before the activity opens, so its first load finds a number.
        FirebaseDatabase.getInstance().reference.child("doctorProfiles/$uid/emergencyCallNumber").setValue("0801234567")
        val activity = Robolectric.buildActivity(EmergencyNumberActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), EmergencyNumberActivity::class.java)).setup().get()
        val field = activity.findViewById<EditText>(R.id.edit_text_emergency_number)
        // The field fills only after the load returns, so the test waits for text.
        idleUntil { field.text.isNotEmpty() }
        assertEquals("0801234567", field.text.toString())

        field.setText("12345")
        activity.findViewById<android.view.View>(R.id.button_emergency_submit).performClick()
        idleUntil { true }
        assertEquals("Invalid number. Length should be 10 or 11",
                activity.findViewById<TextInputLayout>(R.id.text_input_layout_emergency_number).error)
        // The rejected entry leaves the stored number unchanged.
        assertEquals("0801234567", FirebaseDatabase.valueAt("doctorProfiles/$uid/emergencyCallNumber"))

        field.setText("09876543210")
        activity.findViewById<android.view.View>(R.id.button_emergency_submit).performClick()
        // The save finishes in the background, so the test waits until the screen closes before
        // reading the database.
        idleUntil { activity.isFinishing }
        assertEquals("09876543210", FirebaseDatabase.valueAt("doctorProfiles/$uid/emergencyCallNumber"))
        assertEquals("Emergency number updated", ShadowToast.getTextOfLatestToast())
    }
}
