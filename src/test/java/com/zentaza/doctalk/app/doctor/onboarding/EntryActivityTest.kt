/*
 * Drives the entry screen under Robolectric. The top-level helpers find snackbar texts, type into
 * fields, read field errors and take the next started Intent. The tests use them to check sign-in,
 * sign-up and the rules on each field. Each test builds the screen through entry(), then types,
 * clicks and idles the main looper so that queued work has run before it asserts. nextStarted()
 * removes each Intent it returns, so assertNull(nextStarted()) means nothing was started since the
 * last read.
 */
package com.zentaza.doctalk.app.doctor.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication
import com.zentaza.doctalk.app.doctor.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Texts of the snackbars shown so far on this screen, the latest last. */
fun snackbars(activity: Activity): List<String> {
    // Recurses only into ViewGroups, taking children in index order. A view whose id is the design
    // library's snackbar_text is cast to TextView and is not searched any further.
    fun find(view: View): List<String> = when {
        view.id == android.support.design.R.id.snackbar_text -> listOf((view as TextView).text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
        else -> emptyList()
    }
    return find(activity.findViewById(android.R.id.content))
}

/**
 * Clears any earlier error before setting the text. A later errorOf therefore reports only an
 * error set by the click that follows, and a stale error from a previous attempt cannot satisfy an
 * assertion.
 */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).run { error = null; setText(text) }

/**
 * Returns null when the field has no error, which the tests read as the field passing its check.
 */
fun Activity.errorOf(id: Int) = findViewById<EditText>(id).error?.toString()

/**
 * Reads from the application's shadow, so an activity started from any screen is seen. Each call
 * takes one Intent off the queue.
 */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

@RunWith(RobolectricTestRunner::class)
class EntryActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the screen with its own createIntent and runs setup(), that is create, start and
     * resume, before returning it.
     */
    private fun entry() = Robolectric.buildActivity(EntryActivity::class.java, EntryActivity.createIntent(app)).setup().get()

    /**
     * Creates a user with the fixed test password that the sign-in calls reuse. Only when isDoctor
     * is set does it write a doctorProfiles entry under the uid, and that entry is all that
     * separates the two accounts. Idling lets these writes land before any screen is opened.
     */
    private fun account(email: String, isDoctor: Boolean): String {
        val uid = FirebaseAuth.createUser(email, "secret123").uid
        if (isDoctor) FirebaseDatabase.getInstance().reference.child("doctorProfiles/$uid").setValue(mapOf("firstName" to "Asha"))
        shadowOf(Looper.getMainLooper()).idle()
        return uid
    }

    /**
     * Goes through type(), so old errors are cleared. It idles after the click so that validation
     * and the start of the sign-in have run before the caller checks.
     */
    private fun EntryActivity.signIn(email: String, password: String) {
        type(R.id.edit_text_sign_in_email, email)
        type(R.id.edit_text_sign_in_password, password)
        findViewById<View>(R.id.button_sign_in).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun signInLetsOnlyADoctorWithTheRightPasswordIn() {
        val uid = account("asha@example.com", isDoctor = true)
        account("pat@example.com", isDoctor = false)
        val entry = entry()

        // The order matters: a wrong password, then a non-doctor, then the doctor. The non-doctor
        // attempt must leave no current user, so the last sign-in starts signed out.
        entry.signIn("asha@example.com", "wrong-password")
        val wrong = app.getString(R.string.entry_sign_in_failed_error)
        // The failure arrives asynchronously. The test idles until the expected text is the newest
        // snackbar before it asserts.
        TestDoctorApplication.idleUntil { snackbars(entry).lastOrNull() == wrong }
        assertEquals(wrong, snackbars(entry).last())

        entry.signIn("pat@example.com", "secret123")
        val notDoctor = app.getString(R.string.entry_not_a_doctor_error)
        TestDoctorApplication.idleUntil { snackbars(entry).lastOrNull() == notDoctor }
        assertEquals(notDoctor, snackbars(entry).last())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(nextStarted())

        entry.signIn("asha@example.com", "secret123")
        TestDoctorApplication.idleUntil { entry.isFinishing }
        val main = nextStarted()!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // CLEAR_TASK must be set on the Intent to the main screen, so the entry screen does not
        // stay below it.
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)

        // next start: a signed-in doctor goes straight on
        val again = entry()
        // While the doctor is still signed in, a new entry screen finishes during setup and starts
        // the main screen with no input.
        assertTrue(again.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun signInFieldRules() {
        val entry = entry()
        // Each call retypes both fields, so only one rule is broken at a time: an empty address,
        // an address with nothing after the domain name, and a 6-character password.
        entry.signIn("", "secret123")
        assertEquals("Please enter your email address to proceed.", entry.errorOf(R.id.edit_text_sign_in_email))
        entry.signIn("asha@example", "secret123")
        assertEquals("Please enter a valid email address to proceed.", entry.errorOf(R.id.edit_text_sign_in_email))
        entry.signIn("asha@example.com", "secret")
        assertEquals("Password needs to be at least 8 characters long.", entry.errorOf(R.id.edit_text_sign_in_password))

        // With no active network, an otherwise valid attempt stops at the connection snackbar and
        // starts no screen.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        entry.signIn("asha@example.com", "secret123")
        assertEquals(app.getString(R.string.error_networkconnection), snackbars(entry).last())
        assertNull(nextStarted())
    }

    @Test
    fun signUpFieldRulesThenTheFirstStep() {
        // Seeds the code TAKEN as already claimed, so the last field check below finds it in use.
        FirebaseDatabase.getInstance().reference.child("doctorSubscriptionCodes/TAKEN").setValue("someone")
        val entry = entry()
        // Always fills all four fields and idles after the click, so each call below changes only
        // the value under test.
        fun signUp(mobile: String, first: String, last: String, code: String) {
            entry.type(R.id.edit_text_sign_up_mobile, mobile)
            entry.type(R.id.edit_text_sign_up_first_name, first)
            entry.type(R.id.edit_text_sign_up_last_name, last)
            entry.type(R.id.edit_text_sign_up_doctor_code, code)
            entry.findViewById<View>(R.id.button_sign_up).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        signUp("", "Asha", "Rao", "DOC42")
        assertEquals("Please enter your mobile number to proceed.", entry.errorOf(R.id.edit_text_sign_up_mobile))
        signUp("98765-4321", "Asha", "Rao", "DOC42")
        assertEquals("Please enter a valid mobile number to proceed.", entry.errorOf(R.id.edit_text_sign_up_mobile))
        // A single space gets the "enter your first name" error, so blank text counts as empty.
        signUp("9876543210", " ", "Rao", "DOC42")
        assertEquals("Please enter your first name to proceed.", entry.errorOf(R.id.edit_text_sign_up_first_name))
        signUp("9876543210", "Asha", "", "DOC42")
        assertEquals("Please enter your last name to proceed.", entry.errorOf(R.id.edit_text_sign_up_last_name))
        signUp("9876543210", "Asha", "Rao", "")
        assertEquals("Please enter your doctor code to proceed.", entry.errorOf(R.id.edit_text_sign_up_doctor_code))
        // A code already present under doctorSubscriptionCodes is rejected on the field itself,
        // and nothing is started.
        signUp("9876543210", "Asha", "Rao", "TAKEN")
        assertEquals(app.getString(R.string.entry_doctor_code_taken_error), entry.errorOf(R.id.edit_text_sign_up_doctor_code))
        assertNull(nextStarted())

        // India (+91) is the default; another country's code leads the number instead
        val countries = entry.findViewById<Spinner>(R.id.spinner_country_codes)
        assertEquals("India (+91)", countries.selectedItem)
        // Selects the country by its label rather than by index, so the test does not depend on
        // the spinner's order.
        countries.setSelection((0 until countries.count).first { countries.getItemAtPosition(it) == "United Kingdom (+44)" })
        signUp("7911123456", "Asha", "Rao", "DOC42")
        val speciality = nextStarted()!!
        assertEquals(GetSpecialityActivity::class.java.name, speciality.component!!.className)
        // Worked example: the selected "+44" joined with 7911123456 gives +447911123456 in the
        // extra.
        assertEquals("+447911123456", speciality.getStringExtra("EXTRA_MOBILE_NUMBER"))
        assertEquals("DOC42", speciality.getStringExtra("EXTRA_DOCTOR_CODE"))
        // No picture was chosen on this screen, so the image path extra is absent.
        assertNull(speciality.getStringExtra("EXTRA_PROFILE_IMAGE_PATH"))
    }
}
