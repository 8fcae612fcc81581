/*
 * Seeds a doctor profile and appointment number in one update and registers an activity that
 * accepts plain-text sends. It then opens ManageProfileActivity and checks the shown texts, the
 * two share messages and the screen each row opens. clickAndNext() drains started activities one
 * at a time, so each check sees only the start its own click caused.
 */
package com.zentaza.doctalk.app.doctor.manageprofile

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.appointmentnumber.AppointmentNumberActivity
import com.zentaza.doctalk.app.doctor.emergencycall.EmergencyNumberActivity
import com.zentaza.doctalk.app.doctor.profile.SalesProfileActivity
import com.zentaza.doctalk.app.doctor.shownTexts
import com.zentaza.doctalk.app.doctor.signInDoctor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManageProfileActivityTest {

    @Test
    fun showsTheProfileSharesTheCodeAndOpensTheProfileAndNumberScreens() {
        val uid = signInDoctor()
        val app = RuntimeEnvironment.getApplication()
        // One updateChildren call writes both the profile and the appointment number.
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf(
                "doctorProfiles/$uid" to mapOf("firstName" to "Asha", "lastName" to "Rao", "fee" to 500, "speciality" to "Pediatrician",
                        "mobileNumber" to "+919800000000", "emailAddress" to "doctor@example.com", "city" to "Pune", "subscriptionCode" to "ASHA1"),
                "doctorAppointments/$uid" to "+919876543210"))
        // An activity accepting ACTION_SEND for text/plain in the default category, so share
        // intents have a matching target.
        val sharer = ComponentName("org.example.chat", "org.example.chat.Share")
        shadowOf(app.packageManager).addActivityIfNotPresent(sharer)
        shadowOf(app.packageManager).addIntentFilterForActivity(sharer, IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })

        val activity = Robolectric.buildActivity(ManageProfileActivity::class.java, Intent(app, ManageProfileActivity::class.java)).setup().get()
        // The name shows as "Dr." followed by the first and last names once the profile load
        // returns.
        idleUntil { activity.shownTexts().contains("Dr. Asha Rao") }
        // The appointment number shown comes from doctorAppointments, not from the profile's
        // mobileNumber.
        assertTrue(activity.shownTexts().containsAll(listOf("Dr. Asha Rao", "Pediatrician", "+919876543210", "Click here to update", "ASHA1")))

        // Clicks, waits until an activity start is recorded, and takes it off the shadow, so the
        // next click's start is read fresh.
        fun clickAndNext(id: Int): Intent {
            activity.findViewById<View>(id).performClick()
            idleUntil { shadowOf(app).peekNextStartedActivity() != null }
            return shadowOf(app).nextStartedActivity
        }
        // Share rows start a chooser whose EXTRA_INTENT holds the send intent; the quoted code in
        // the text is the subscriptionCode.
        val share = clickAndNext(R.id.layout_subscription_code).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Chat with me online: install the app and subscribe with my doctor code \"ASHA1\".", share.getStringExtra(Intent.EXTRA_TEXT))
        val refer = clickAndNext(R.id.layout_refer_doctor).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Dr. Asha Rao invites you to reach your patients through this app.", refer.getStringExtra(Intent.EXTRA_TEXT))
        // The remaining rows, and the header, start their screens directly.
        assertEquals(AppointmentNumberActivity::class.java.name, clickAndNext(R.id.layout_appointment_number).component!!.className)
        assertEquals(EmergencyNumberActivity::class.java.name, clickAndNext(R.id.layout_emergency_number).component!!.className)
        assertEquals(SalesProfileActivity::class.java.name, clickAndNext(R.id.constraint_layout_header).component!!.className)
    }
}
