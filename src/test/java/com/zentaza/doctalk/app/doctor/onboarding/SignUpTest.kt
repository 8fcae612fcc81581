/*
 * Walks the sign-up flow across several screens. The entry screen collects the picture, mobile
 * number, names and code. Then the speciality, city, fee, email and password screens each pass
 * every earlier answer on through their createIntent. Robolectric does not start activities by
 * itself, so each screen is launched by hand from the Intent the previous one started. stepIntent
 * builds the Intent for a single step with fixed earlier answers, so that step's rules can be
 * tested alone. The full run checks what the last step writes to the database. The other tests
 * check that a failed rule keeps the flow on its screen.
 */
package com.zentaza.doctalk.app.doctor.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.support.v7.app.ActionBar
import android.view.View
import android.view.inputmethod.CompletionInfo
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication
import com.zentaza.doctalk.app.doctor.main.MainActivity
import com.zentaza.doctalk.common.uielements.SelectedAutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Takes the activity class from the Intent's component, so any Intent a screen started can be
     * launched as the next screen. The unchecked cast is what lets the caller choose T.
     */
    private fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    /**
     * Idles after the click so that validation, started screens and database work queued on the
     * main looper have run before the caller checks.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the entry at this position from the field's drop-down, as a tap on it does. */
    private fun Activity.pick(id: Int, position: Int) = findViewById<SelectedAutoCompleteTextView>(id).run {
        // The drop-down must be showing for the commit to resolve an entry. The entry is picked by
        // adapter position. In the full run, position 1 of the speciality list and position 0 of
        // the city list become the speciality and city stored in the profile.
        showDropDown()
        onCommitCompletion(CompletionInfo(position.toLong(), position, null))
    }

    /**
     * Each branch passes the answers earlier screens would have sent, in the argument order of
     * that step's createIntent. Any class not matched falls through to the password step.
     */
    private fun stepIntent(step: Class<*>) = when (step) {
        GetSpecialityActivity::class.java -> GetSpecialityActivity.createIntent(app, "+919876543210", "Asha", "Rao", null, "DOC42")
        GetCityActivity::class.java -> GetCityActivity.createIntent(app, "+919876543210", "Asha", "Rao", "Gynaecologist", null, "DOC42")
        GetFeeActivity::class.java -> GetFeeActivity.createIntent(app, "+919876543210", "Asha", "Rao", "Gynaecologist", "Pune", null, "DOC42")
        GetEmailActivity::class.java -> GetEmailActivity.createIntent(app, "+919876543210", "Asha", "Rao", "Gynaecologist", "Pune", 500, 800, null, "DOC42")
        else -> GetPasswordActivity.createIntent(app, "+919876543210", "Asha", "Rao", "Gynaecologist", "Pune", 500, 800, "asha@example.com", null, "DOC42")
    }

    @Test
    fun signUpThroughEveryStepLandsTheProfile() {
        // Writes a real 60 by 60 PNG to the cache directory so the chosen picture can be read and
        // uploaded at the end of the flow.
        val picture = File(app.cacheDir, "me.png")
        ImageIO.write(BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", picture)

        val entry = launch<EntryActivity>(EntryActivity.createIntent(app))
        entry.click(R.id.button_sign_up_picture)
        // The picture button asks for a result. Answering that same request with RESULT_OK and the
        // file's Uri hands the picture to the screen.
        val gallery = shadowOf(entry).nextStartedActivityForResult
        shadowOf(entry).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        entry.type(R.id.edit_text_sign_up_mobile, "9876543210")
        entry.type(R.id.edit_text_sign_up_first_name, "Asha")
        entry.type(R.id.edit_text_sign_up_last_name, "Rao")
        entry.type(R.id.edit_text_sign_up_doctor_code, "DOC42")
        entry.click(R.id.button_sign_up)

        // Each step is launched from the Intent the previous click started. nextStarted()!! fails
        // the test at the step that did not move on.
        val speciality = launch<GetSpecialityActivity>(nextStarted()!!)
        // The bitwise test checks that DISPLAY_HOME_AS_UP is among the action bar's display
        // options.
        assertTrue("Up arrow", speciality.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        speciality.pick(R.id.edit_text_register_speciality, 1)
        speciality.click(R.id.button_register_speciality_next)
        val city = launch<GetCityActivity>(nextStarted()!!)
        city.pick(R.id.edit_text_register_city, 0)
        city.click(R.id.button_register_doctor_city_next)
        val fee = launch<GetFeeActivity>(nextStarted()!!)
        fee.type(R.id.edit_text_doctalk_fee, "500")
        fee.type(R.id.edit_text_consultation_fee, "800")
        fee.click(R.id.button_register_doctor_fee_next)
        val email = launch<GetEmailActivity>(nextStarted()!!)
        email.type(R.id.edit_text_email, "asha@example.com")
        email.click(R.id.button_register_email_next)
        val password = launch<GetPasswordActivity>(nextStarted()!!)
        password.type(R.id.edit_text_register_password, "secret123")
        password.type(R.id.edit_text_register_password_confirm_password, "secret123")
        password.click(R.id.button_register_password_next)

        // Creating the account and writing the profile finish asynchronously. The password screen
        // finishing marks the end of that work.
        TestDoctorApplication.idleUntil { password.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        // generateSequence drains every remaining started Intent. None of them may be a second
        // main screen, so the flow starts the main screen exactly once.
        assertTrue("one main screen", generateSequence { nextStarted() }.none { it.component?.className == MainActivity::class.java.name })
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        @Suppress("UNCHECKED_CAST")
        val profile = FirebaseDatabase.valueAt("doctorProfiles/$uid") as Map<String, Any>
        // The fees come back as Long (500L, 800L). The image timestamp has no fixed value, so it
        // is removed before the map is compared and checked below only for presence.
        assertEquals(mapOf("firstName" to "Asha", "lastName" to "Rao", "mobileNumber" to "+919876543210",
                "speciality" to "Gynaecologist", "city" to "Bengaluru", "emailAddress" to "asha@example.com",
                "fee" to 500L, "physicalConsultationFee" to 800L, "subscriptionCode" to "DOC42"),
                profile - "profileImageLastUpdatedOn")
        assertNotNull("the picture is uploaded", profile["profileImageLastUpdatedOn"])
        // Three index nodes map the mobile number, the doctor code and the email address to the
        // new uid. In the email key every '.' becomes ',', so example.com is stored as
        // example,com.
        assertEquals(uid, FirebaseDatabase.valueAt("mobileNumbers/+919876543210"))
        assertEquals(uid, FirebaseDatabase.valueAt("doctorSubscriptionCodes/DOC42"))
        assertEquals(uid, FirebaseDatabase.valueAt("emailAddresses/asha@example,com"))
    }

    @Test
    fun specialityAndCityMustBePickedFromTheList() {
        // Opens one step alone and clicks next twice: once with the field empty, then with a valid
        // speciality typed in by hand. Both clicks must give the same error, so only a value
        // committed from the list passes.
        fun check(step: Class<*>, field: Int, next: Int, error: Int) {
            val activity = launch<Activity>(stepIntent(step))
            activity.click(next)
            assertEquals(app.getString(error), activity.errorOf(field))
            activity.type(field, "Gynaecologist")
            activity.click(next)
            assertEquals(app.getString(error), activity.errorOf(field))
            // A null here shows that neither click moved the flow on.
            assertNull(nextStarted())
        }
        check(GetSpecialityActivity::class.java, R.id.edit_text_register_speciality, R.id.button_register_speciality_next, R.string.register_speciality_error)
        check(GetCityActivity::class.java, R.id.edit_text_register_city, R.id.button_register_doctor_city_next, R.string.register_city_error)
    }

    @Test
    fun feesMustBeWholeNumbersFrom1To9999() {
        val fee = launch<GetFeeActivity>(stepIntent(GetFeeActivity::class.java))
        val error = app.getString(R.string.register_fee_error)
        // Each pair breaks at least one field. 0 and 10000 are just outside the range while 1 and
        // 9999 are inside it. "12.5", the empty string and "abc" do not parse as Int.
        for ((doctalkFee, consultationFee) in listOf("0" to "9999", "1" to "10000", "12.5" to "", "" to "abc")) {
            fee.type(R.id.edit_text_doctalk_fee, doctalkFee)
            fee.type(R.id.edit_text_consultation_fee, consultationFee)
            fee.click(R.id.button_register_doctor_fee_next)
            // toIntOrNull gives null for text that is not an integer, and null in 1..9999 is
            // false. One test therefore covers both unparseable text and numbers out of range.
            // type() has cleared both errors first, so a valid field must get no error from this
            // click.
            val valid = { it: String -> it.toIntOrNull() in 1..9999 }
            // The typed text is the assertion message, so a failure names the value that broke.
            assertEquals(doctalkFee, if (valid(doctalkFee)) null else error, fee.errorOf(R.id.edit_text_doctalk_fee))
            assertEquals(consultationFee, if (valid(consultationFee)) null else error, fee.errorOf(R.id.edit_text_consultation_fee))
        }
        assertNull(nextStarted())
        // Both bounds together are accepted and reach the next step as Int extras.
        fee.type(R.id.edit_text_doctalk_fee, "1")
        fee.type(R.id.edit_text_consultation_fee, "9999")
        fee.click(R.id.button_register_doctor_fee_next)
        nextStarted()!!.run {
            assertEquals(1, getIntExtra("EXTRA_FEE", 0))
            assertEquals(9999, getIntExtra("EXTRA_PHYSICAL_CONSULTATION_FEE", 0))
        }
    }

    @Test
    fun emailRules() {
        // Stored in the comma form of the index. The address typed below differs only in the case
        // of its first letter and is still reported as taken, so the lookup ignores case.
        FirebaseDatabase.getInstance().reference.child("emailAddresses/taken@example,com").setValue("someone")
        val email = launch<GetEmailActivity>(stepIntent(GetEmailActivity::class.java))
        email.click(R.id.button_register_email_next)
        assertEquals("Please enter your email address to proceed.", email.errorOf(R.id.edit_text_email))
        email.type(R.id.edit_text_email, "asha@example")
        email.click(R.id.button_register_email_next)
        assertEquals("Please enter a valid email address to proceed.", email.errorOf(R.id.edit_text_email))
        email.type(R.id.edit_text_email, "Taken@example.com")
        email.click(R.id.button_register_email_next)
        // A taken address is reported by snackbar, not as an error on the field.
        assertEquals("Email is already in use. Please sign in to your existing account.", snackbars(email).last())
        // With no active network, even an unused valid address stops at the connection snackbar
        // and nothing is started.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        email.type(R.id.edit_text_email, "asha@example.com")
        email.click(R.id.button_register_email_next)
        assertEquals(app.getString(R.string.error_networkconnection), snackbars(email).last())
        assertNull(nextStarted())
    }

    @Test
    fun passwordRules() {
        // Gives the address that stepIntent carries an account before the step opens, so the final
        // attempt with valid, matching passwords runs into it.
        FirebaseAuth.createUser("asha@example.com", "another123")
        val password = launch<GetPasswordActivity>(stepIntent(GetPasswordActivity::class.java))
        password.type(R.id.edit_text_register_password, "secret1")
        password.type(R.id.edit_text_register_password_confirm_password, "secret1")
        password.click(R.id.button_register_password_next)
        // A 7-character password is refused even though both fields match.
        assertEquals("Password needs to be at least 8 characters long.", password.errorOf(R.id.edit_text_register_password))
        password.type(R.id.edit_text_register_password, "secret123")
        password.type(R.id.edit_text_register_password_confirm_password, "secret124")
        password.click(R.id.button_register_password_next)
        // Matching is checked after length. Two 9-character passwords that differ put the error on
        // the confirm field.
        assertEquals("Passwords do not match", password.errorOf(R.id.edit_text_register_password_confirm_password))
        // the address got an account meanwhile
        password.type(R.id.edit_text_register_password_confirm_password, "secret123")
        password.click(R.id.button_register_password_next)
        val exists = app.getString(R.string.register_password_email_exists_error)
        TestDoctorApplication.idleUntil { snackbars(password).lastOrNull() == exists }
        assertEquals(exists, snackbars(password).last())
        // When the account cannot be created, the doctor code must not be claimed either.
        assertNull(FirebaseDatabase.valueAt("doctorSubscriptionCodes/DOC42"))
        assertNull(nextStarted())
    }
}
