/*
 * Seeds a patient profile with some fields set, opens MedicalHistoryActivity for that patient and
 * checks each value shown. The profile has no health history, so that field must show "Not
 * available" rather than stay empty.
 */
package com.zentaza.doctalk.app.doctor.medicalhistory

import android.os.Looper
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MedicalHistoryActivityTest {

    @Test
    fun showsThePatientsHistoryWithUnavailableForWhatIsMissing() {
        // age is stored as a number and must be shown as the text "32".
        FirebaseDatabase.getInstance().reference.child("patientProfiles/p1").setValue(mapOf(
                "firstName" to "Asha", "age" to 32, "gender" to "Female", "caseNumber" to "17", "allergies" to "Penicillin"))
        shadowOf(Looper.getMainLooper()).idle()

        val activity = Robolectric.buildActivity(MedicalHistoryActivity::class.java,
                MedicalHistoryActivity.createIntent(RuntimeEnvironment.getApplication(), "p1")).setup().get()
        // Runs the queued profile load so the views are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        assertEquals("32", text(R.id.text_age_value))
        assertEquals("Female", text(R.id.text_gender_value))
        assertEquals("17", text(R.id.text_case_number_value))
        assertEquals("Penicillin", text(R.id.text_allergies_value))
        assertEquals("Not available", text(R.id.text_health_history_value))
    }
}
