/*
 * Exercises AddPatientActivity against BackendServer with a signed-in doctor. One test adds a
 * patient on a three-month plan and checks the stored subscriber record. The other checks the
 * local field errors and a refusal from the backend, and confirms that nothing is stored.
 */
package com.zentaza.doctalk.app.doctor.addpatient

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.signInDoctor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class AddPatientActivityTest {

    private lateinit var doctorUid: String

    @Before
    fun signInAndStartBackend() {
        // The server starts before sign-in and is stopped after each test, so every test gets its
        // own server.
        BackendServer.start()
        doctorUid = signInDoctor()
    }

    @After
    fun stopBackend() = BackendServer.stop()

    /**
     * With 500 passed to createIntent, the three-month label shows 1275, which matches 3 × 500 =
     * 1500 less 15 percent.
     */
    private fun open() = Robolectric.buildActivity(AddPatientActivity::class.java,
            AddPatientActivity.createIntent(RuntimeEnvironment.getApplication(), 500L)).setup().get()

    private fun AddPatientActivity.add(name: String, mobile: String) {
        findViewById<EditText>(R.id.edit_text_patient_name).setText(name)
        findViewById<EditText>(R.id.edit_text_patient_mobile).setText(mobile)
        findViewById<Button>(R.id.button_add_patient).performClick()
        // Idling runs the click's main-thread work, so field errors are set by the time add
        // returns. Backend replies still need idleUntil.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun subscribers() = FirebaseDatabase.valueAt("doctorSubscribers/$doctorUid") as Map<String, Map<String, Any?>>?

    @Test
    fun addsAPatientOnAThreeMonthPlanThroughTheBackend() {
        val activity = open()
        assertEquals("3 months: ₹1275 (15 percent off)",
                activity.findViewById<RadioButton>(R.id.radio_button_three_months).text.toString())
        // Both choices are made before adding, so the stored fee reflects the three-month plan.
        activity.findViewById<RadioButton>(R.id.radio_button_cash_yes).performClick()
        activity.findViewById<RadioButton>(R.id.radio_button_three_months).performClick()

        activity.add("Asha Rao", "9876543210")
        // The first backend call of a test run loads OkHttp and Moshi, slow on a busy machine
        idleUntil(30000) { activity.isFinishing }

        assertEquals("Patient added", ShadowToast.getTextOfLatestToast())
        // single() requires exactly one subscriber, so a duplicate write would fail here.
        val subscriber = subscribers()!!.values.single()
        assertEquals("Asha Rao", subscriber["fullName"])
        // The ten typed digits come back with the +91 code in front.
        assertEquals("+919876543210", subscriber["mobileNumber"])
        // The value is read through Number, so any numeric type that is stored compares equal to
        // 1275.
        assertEquals(1275L, (subscriber["fee"] as Number).toLong())
    }

    @Test
    fun showsTheFieldErrorsAndTheBackendsRefusal() {
        val activity = open()
        // A name of only a space is rejected with INVALID_NAME_MESSAGE, and nothing is stored.
        activity.add(" ", "9876543210")
        assertEquals(AddPatientViewModel.INVALID_NAME_MESSAGE,
                activity.findViewById<EditText>(R.id.edit_text_patient_name).error)
        // Five digits fail the local mobile check before anything is stored.
        activity.add("Asha Rao", "98765")
        assertEquals(AddPatientViewModel.INVALID_MOBILE_MESSAGE,
                activity.findViewById<EditText>(R.id.edit_text_patient_mobile).error)
        assertNull(subscribers())

        // Sixteen digits with the country code: the backend answers 422 with its message
        activity.add("Asha Rao", "98765432101234")
        // The view is looked up on each call because the snackbar exists only after the reply
        // arrives; until then the safe calls give null.
        val snackbarText = { activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString() }
        idleUntil(30000) { snackbarText() != null }
        assertEquals("Please enter a valid mobile number", snackbarText())
        // The activity stays open after a refusal, unlike after a successful add.
        assertTrue(!activity.isFinishing)
        assertNull(subscribers())
    }
}
