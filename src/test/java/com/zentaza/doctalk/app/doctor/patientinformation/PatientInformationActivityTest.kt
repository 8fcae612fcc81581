/*
 * Checks the patient information screen for a signed-in doctor. Each test seeds the Realtime
 * Database with profiles and payments, and Firestore with records, appointments, pregnancy history
 * or feature opt-ins. It then opens the screen and reads its texts, list sizes, visibilities and
 * action buttons. The set of buttons depends on the doctor's speciality and on the chat opt-in.
 * Clicks are checked through the Intents they leave on the application's shadow.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.chat.ChatActivity
import com.zentaza.doctalk.app.doctor.doctornotes.ImageNotesActivity
import com.zentaza.doctalk.app.doctor.doctornotes.TextNotesActivity
import com.zentaza.doctalk.app.doctor.medicalhistory.MedicalHistoryActivity
import com.zentaza.doctalk.app.doctor.patientschedule.AddScheduleActivity
import com.zentaza.doctalk.app.doctor.signInDoctor
import com.zentaza.doctalk.common.ped.PedMedicalDetailsActivity
import com.zentaza.doctalk.common.viewfiles.FilesActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PatientInformationActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val root = FirebaseDatabase.getInstance().reference
    private lateinit var doctorUid: String

    @Before
    fun signIn() {
        doctorUid = signInDoctor()
    }

    /**
     * Idles before building so the seeded writes have landed. It idles again after setup so the
     * screen's asynchronous loads have filled the views before the test reads them.
     */
    private fun open(name: String, patientUid: String, mobile: String): PatientInformationActivity {
        shadowOf(Looper.getMainLooper()).idle()
        return Robolectric.buildActivity(PatientInformationActivity::class.java,
                PatientInformationActivity.createIntent(app, name, patientUid, false, mobile)).setup().get()
                .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** The action buttons, laid out. */
    private fun PatientInformationActivity.buttons() = findViewById<RecyclerView>(R.id.recycler_view_action_buttons)
            .apply { measure(0, 0); layout(0, 0, 1000, 200) }

    /**
     * Every child is cast to Button, so an item of any other type would throw here.
     */
    private fun RecyclerView.labels() = (0 until childCount).map { (getChildAt(it) as Button).text.toString() }

    @Test
    fun showsThePatientWithRevenueRecordsAppointmentsAndPregnancyAndOpensTheButtons() {
        root.child("doctorProfiles/$doctorUid").setValue(mapOf("firstName" to "Meera", "speciality" to "Gynaecologist"))
        root.child("patientProfiles/p1").setValue(mapOf("firstName" to "Asha", "lastName" to "Rao", "age" to 28,
                "gender" to "Female", "caseNumber" to "17", "mobileNumber" to "+919800000001", "allergies" to "Dust"))
        // The two payments are summed into the revenue figure: 500 + 1275 = 1775.
        root.child("v2/payments/$doctorUid/p1").setValue(mapOf("k1" to mapOf("amountPaid" to 500), "k2" to mapOf("amountPaid" to 1275)))
        val firestore = FirebaseFirestore.getInstance()
        (1..4).forEach {
            firestore.collection("medicalRecords").document("r$it").set(mapOf("doctorUid" to doctorUid, "patientUid" to "p1",
                    "createdAt" to Date(1_599_998_400_000 + it * 86_400_000L)))
        }
        // A single appointment that is not cancelled gives one row and no more button.
        firestore.collection("appointments").document("a1").set(mapOf("doctorUid" to doctorUid, "patientUid" to "p1",
                "isCancelled" to false, "appointmentScheduledAt" to 1_599_998_400_000))
        // The history document id joins the doctor and patient uids with '|'. isPregnant with lmp
        // and edd fills the two pregnancy lines checked below.
        firestore.collection("medicalHistory").document("$doctorUid|p1").set(mapOf("doctorUid" to doctorUid, "patientUid" to "p1",
                "isPregnant" to true, "lmp" to Date(1_704_456_000_000), "edd" to Date(1_728_648_000_000)))
        val activity = open("Asha Rao", "p1", "+919800000001")

        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        assertEquals("Asha Rao", text(R.id.text_name))
        // Age, gender and "Case #" plus the case number, joined with " • ".
        assertEquals("28 • Female • Case #17", text(R.id.text_patient_info))
        assertEquals("1775", text(R.id.text_doctalk_revenue_value))
        assertEquals("LMP: January 05, 2024", text(R.id.text_lmp))
        assertEquals("EDD: October 11, 2024", text(R.id.text_edd))
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.recycler_view_medical_records).adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.button_more_medical_records).visibility)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recycler_view_patient_appointments).adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.button_more_appointments).visibility)

        // Call, files, notes, appointment and message (chat is on and this is not from a chat)
        val buttons = activity.buttons()
        // The indices below follow this order: 0 is Call and 4 is Message.
        assertEquals(listOf("Call", "Files", "Notes", "Appointment", "Message"), buttons.labels())
        val started = shadowOf(app)
        buttons.getChildAt(0).performClick()
        val dial = started.nextStartedActivity
        // Call opens the dialer with a tel: URI for the mobile number passed to open(); it does
        // not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+919800000001", dial.dataString)
        buttons.getChildAt(4).performClick()
        assertEquals(ChatActivity::class.java.name, started.nextStartedActivity.component!!.className)

        activity.findViewById<Button>(R.id.button_more_patient_details).performClick()
        assertEquals(MedicalHistoryActivity::class.java.name, started.nextStartedActivity.component!!.className)
    }

    @Test
    fun givesAPediatricianTheFamilyButtonAndNoMessageWithoutTheChatOptIn() {
        root.child("doctorProfiles/$doctorUid").setValue(mapOf("firstName" to "Meera", "speciality" to "Pediatrician"))
        root.child("patientProfiles/p2").setValue(mapOf("firstName" to "Kiran", "mobileNumber" to "+919800000002"))
        // The chat opt-in set to false removes Message. The Pediatrician speciality puts Family in
        // the fifth place instead.
        FirebaseFirestore.getInstance().collection("doctorFeatureOptIn").document(doctorUid).set(mapOf("chat" to false))
        val activity = open("Kiran", "p2", "+919800000002")

        // No payments, records, appointments or further details
        assertEquals("0", activity.findViewById<TextView>(R.id.text_doctalk_revenue_value).text.toString())
        // With no records the records header is hidden, while appointments show their empty text
        // instead.
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.text_medical_records_header).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.text_empty_appointments).visibility)
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.button_more_patient_details).visibility)

        val buttons = activity.buttons()
        assertEquals(listOf("Call", "Files", "Notes", "Appointment", "Family"), buttons.labels())
        val started = shadowOf(app)
        // Clicks the button at that index and returns the Intent it started, taking it off the
        // queue.
        val opens = { button: Int -> buttons.getChildAt(button).performClick(); started.nextStartedActivity }
        assertEquals(FilesActivity::class.java.name, opens(1).component!!.className)
        assertEquals(AddScheduleActivity::class.java.name, opens(3).component!!.className)
        assertEquals(PedMedicalDetailsActivity::class.java.name, opens(4).component!!.className)

        // Notes: a sheet with text notes, then image notes
        listOf(TextNotesActivity::class.java, ImageNotesActivity::class.java).forEachIndexed { option, screen ->
            buttons.getChildAt(2).performClick()
            // Notes opens a dialog. The options list in the latest dialog, whose id is from the
            // common module's resources, is laid out by hand like the buttons so its children
            // exist.
            val options = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(com.zentaza.doctalk.common.R.id.recycler_view_options)
            options.measure(0, 0); options.layout(0, 0, 1000, 400)
            // The loop index is also the option's position: 0 opens text notes and 1 opens image
            // notes.
            options.getChildAt(option).performClick()
            val notes = started.nextStartedActivity
            assertEquals(screen.name, notes.component!!.className)
            // The two notes screens carry the patient uid under different extra keys, so the key
            // is chosen by the option.
            assertEquals("p2", notes.getStringExtra(if (option == 0) "EXTRA_PATIENT_UID" else "patientUid"))
        }
    }
}
