/*
 * Tests the doctor's patient list tab inside the main screen. The list shows the children of
 * doctorSubscribers under the doctor's uid, grouped under letter headers, with nameless patients
 * under '#'. It can be searched, and it opens the patient information and add-patient screens.
 * @Before signs a doctor in and writes the profile whose fee the tab passes on. openTab adds a new
 * fragment to the main activity, which is built lazily, and rows() and row() read the laid-out
 * list. Later database writes and events are checked to change the rows in place.
 */
package com.zentaza.doctalk.app.doctor.patients

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.LayerDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.addpatient.AddPatientActivity
import com.zentaza.doctalk.app.doctor.main.MainActivity
import com.zentaza.doctalk.app.doctor.patientinformation.PatientInformationActivity
import com.zentaza.doctalk.app.doctor.signInDoctor
import com.zentaza.doctalk.common.models.AddPatientEvent
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel
import com.zentaza.doctalk.common.rx.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class PatientsFragmentTest {

    private lateinit var doctorUid: String

    @Before
    fun signIn() {
        doctorUid = signInDoctor()
        // The fee 500 written here is what the add-patient button passes on as a Long extra.
        FirebaseDatabase.getInstance().reference.child("doctorProfiles/$doctorUid")
                .setValue(mapOf("firstName" to "Meera", "lastName" to "Iyer", "fee" to 500, "mobileNumber" to "+919811111111"))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each of the doctor's patients is a child keyed by the patient uid. Setting the child adds or
     * updates a row, and removing it drops the row.
     */
    private fun subscriber(patientUid: String) =
            FirebaseDatabase.getInstance().reference.child("doctorSubscribers/$doctorUid/$patientUid")

    /**
     * Built on first use and then kept, so a test can pause and resume the same activity the tab
     * lives in.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }

    private fun openTab(): PatientsFragment {
        val activity = main.get()
        val fragment = PatientsFragment.newInstance()
        // commitNow attaches the fragment synchronously. Idling then lets its first loads fill the
        // list.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    /** The shown rows: header letters and patient names. */
    private fun PatientsFragment.rows(): List<String> {
        val list = view!!.findViewById<RecyclerView>(R.id.patients_recycler)
        // The list is laid out 5000 tall so that every row gets a child view. Each visible row is
        // read from its header text if it has one, otherwise from the patient name, so headers and
        // names come out in one list.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.visibility == View.VISIBLE }.map {
            (it.findViewById<TextView>(R.id.text_section_header) ?: it.findViewById(R.id.messages_fragment_patient_name)).text.toString()
        }
    }

    private fun PatientsFragment.row(name: String): View {
        val list = view!!.findViewById<RecyclerView>(R.id.patients_recycler)
        // Header rows have no name view, so ?. makes them compare as null and they are passed
        // over. first throws if no row shows that name.
        return (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.messages_fragment_patient_name)?.text?.toString() == name }
    }

    @Test
    fun listsSearchesAndOpensTheDoctorsPatients() {
        subscriber("p1").setValue(mapOf("fullName" to "Ravi Kumar", "mobileNumber" to "+919800000001"))
        subscriber("p2").setValue(mapOf("fullName" to "Asha Rao", "mobileNumber" to "+919800000002", "caseNumber" to "17"))
        // An empty name is shown as "Patient (" plus the mobile number and ")", under the '#'
        // header.
        subscriber("p3").setValue(mapOf("fullName" to "", "mobileNumber" to "+919800000003"))
        // Ravi has a 40-pixel picture
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val upload = FirebaseStorage.getInstance().reference.child("profilePictures/p1/thumbnail").putBytes(png.toByteArray())
        // The upload must complete before the profile's image timestamp is written and the tab is
        // opened.
        idleUntil { upload.isComplete }
        FirebaseDatabase.getInstance().reference.child("patientProfiles/p1/profileImageLastUpdatedOn").setValue(1L)
        val tab = openTab()
        // The '#' section comes first, then A and R. The case number appears as "#17 " before the
        // name, but the row is still filed under the first letter of the name.
        assertEquals(listOf("#", "Patient (+919800000003)", "A", "#17 Asha Rao", "R", "Ravi Kumar"), tab.rows())
        // In place of the placeholder: faded in over it, or shown as it is once the full-size load follows the thumbnail
        val picture = { tab.row("Ravi Kumar").findViewById<ImageView>(R.id.messages_fragment_patient_image).drawable
                ?.let { (it as? LayerDrawable)?.run { getDrawable(numberOfLayers - 1) } ?: it }?.intrinsicWidth }
        idleUntil { picture() == 40 }
        assertEquals(40, picture())

        tab.view!!.findViewById<EditText>(R.id.edit_text_search_patients).setText("RAVI")
        // The search ignores case, and while a search is active the letter headers are hidden, so
        // only the one name row remains.
        idleUntil { tab.rows() == listOf("Ravi Kumar") }
        assertEquals(listOf("Ravi Kumar"), tab.rows())

        tab.row("Ravi Kumar").performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val opened = app.nextStartedActivity
        assertEquals(PatientInformationActivity::class.java.name, opened.component!!.className)
        assertEquals("p1", opened.getStringExtra("EXTRA_PATIENT_UID"))

        tab.view!!.findViewById<View>(R.id.image_button_add_patient).performClick()
        val add = app.nextStartedActivity
        assertEquals(AddPatientActivity::class.java.name, add.component!!.className)
        // The profile fee reaches the add-patient screen as a Long extra.
        assertEquals(500L, add.getLongExtra("EXTRA_DOCTOR_FEE", 0))

        // Offline the button only says so
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Offline, the click starts nothing and only shows the connection snackbar.
        tab.view!!.findViewById<View>(R.id.image_button_add_patient).performClick()
        idle()
        assertNull(app.nextStartedActivity)
        assertEquals(tab.getString(R.string.error_networkconnection),
                tab.activity!!.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
    }

    @Test
    fun filesEachPatientUnderTheHeaderOfItsFirstLetter() {
        val root = FirebaseDatabase.getInstance().reference
        root.child("doctorProfiles/$doctorUid/subscriptionCode").setValue("MEERA1")
        val app = RuntimeEnvironment.getApplication()
        // Registers one target for plain-text ACTION_SEND so the share has an app to offer.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.chat"; name = "Share" } })
        val tab = openTab()
        assertEquals(View.VISIBLE, tab.view!!.findViewById<View>(R.id.relative_layout_empty_patients).visibility)
        // With no patients yet, the doctor shares the code in the server's default message
        tab.view!!.findViewById<View>(R.id.button_share_code_patients).performClick()
        // The share starts a chooser whose EXTRA_INTENT holds the send Intent. Its text carries
        // the subscription code written above.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals("Chat with me online: install the app and subscribe with my doctor code \"MEERA1\".",
                chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // behind another screen (the profile, whose share button asks too) the tab leaves the answer to it
        main.pause()
        // While the main screen is paused, a share request on ProfileModel's subject must start
        // nothing from this tab.
        ProfileModel.INSTANCE.shareButtonSubject.onNext(true)
        assertNull(shadowOf(app).nextStartedActivity)
        main.resume()

        listOf("p1" to "Meera", "p2" to "Anil", "p3" to "", "p4" to "Mohan", "p5" to "Zara").forEach { (uid, name) ->
            subscriber(uid).setValue(mapOf("fullName" to name, "mobileNumber" to "+91980000000${uid.last()}"))
            // Idles after each write so the list is updated one patient at a time, with each new
            // letter getting its own header.
            idle()
        }
        assertEquals(listOf("#", "Patient (+919800000003)", "A", "Anil", "M", "Meera", "Mohan", "Z", "Zara"), tab.rows())

        subscriber("p2").removeValue()
        idle()
        // Removing the only A patient removes its header as well.
        assertEquals(listOf("#", "Patient (+919800000003)", "M", "Meera", "Mohan", "Z", "Zara"), tab.rows())

        // a second patient without a name joins the first; the pediatric charts' word on a removed
        // patient leaves the row that took over its place alone
        subscriber("p6").setValue(mapOf("fullName" to "", "mobileNumber" to "+919800000006"))
        idle()
        RxBus.send(AddPatientEvent("p2"))
        // The list is the same as before the event, so it removed no row.
        assertEquals(listOf("#", "Patient (+919800000003)", "Patient (+919800000006)", "M", "Meera", "Mohan", "Z", "Zara"), tab.rows())
    }
}
