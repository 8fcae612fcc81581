/*
 * Handles sign-in and the first step of sign-up before the doctor reaches the main screen. Sign-in
 * validates its form and authenticates. checkDoctor then confirms a doctor profile before
 * openMainActivity clears the task. Sign-up validates its fields, builds the full number from the
 * country spinner and checks that the doctor code is unclaimed. It then passes everything to
 * GetSpecialityActivity, along with the optional picture path that onActivityResult sets.
 */
package com.zentaza.doctalk.app.doctor.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.main.MainActivity
import com.zentaza.doctalk.common.core.BaseActivity
import com.zentaza.doctalk.common.extensions.UriExtensions
import com.zentaza.doctalk.common.helpers.StringUtils
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel
import com.zentaza.doctalk.common.rx.DatabaseAPI
import com.zentaza.doctalk.common.uielements.CountryCodesAdapter
import kotlinx.android.synthetic.main.activity_entry.*

/**
 * Where the app starts after the update check, and where sign-out lands: a signed-in doctor goes
 * straight on to MainActivity; otherwise the doctor signs in with email and password, or starts
 * sign-up with the details GetSpecialityActivity takes.
 */
class EntryActivity : BaseActivity() {

    // Absolute path of the picked picture. It is null until a pick yields a file, and it is passed
    // on to sign-up as it stands.
    private var profileImagePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning before setContentView means the sign-in views are never created, so nothing
        // after this on that path may touch them.
        if (FirebaseAuth.getInstance().currentUser != null) {
            openMainActivity()
            return
        }
        setContentView(R.layout.activity_entry)

        // Entries are sorted alphabetically for display. The default selection is looked up by its
        // exact entry text.
        val countryCodes = resources.getStringArray(R.array.sign_up_country_codes).asList().sorted()
        val adapter = CountryCodesAdapter(this, ArrayList(countryCodes))
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        spinner_country_codes.adapter = adapter
        spinner_country_codes.setSelection(adapter.getPosition("India (+91)"))

        button_sign_in.setOnClickListener { signIn() }
        button_sign_up_picture.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_GALLERY)
        }
        button_sign_up.setOnClickListener { signUp() }
    }

    private fun signIn() {
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.ONBOARDING_SIGN_IN_CLICKED)
        val email = edit_text_sign_in_email.text.toString().trim()
        val password = edit_text_sign_in_password.text.toString()
        // Checks run in order, and only the first failing one is reported: empty email, invalid
        // email, password under 8 characters, then no network. For example, a valid email with a
        // 7-character password marks only the password field.
        if (email.isEmpty()) {
            edit_text_sign_in_email.error = "Please enter your email address to proceed."
        } else if (!StringUtils.INSTANCE.isEmailValid(email)) {
            edit_text_sign_in_email.error = "Please enter a valid email address to proceed."
        } else if (password.length < 8) {
            edit_text_sign_in_password.error = "Password needs to be at least 8 characters long."
        } else if (!connectionDetector.isNetworkAvailable(this)) {
            showSnackBar(getString(R.string.error_networkconnection))
        } else {
            dismissKeyboard()
            showProgressDialog(getString(R.string.entry_sign_in_loading))
            // On success the progress dialog stays up until checkDoctor settles.
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // task.result.user is read only after the task succeeded.
                    checkDoctor(task.result.user.uid)
                } else {
                    hideProgressDialog()
                    showSnackBar(getString(R.string.entry_sign_in_failed_error))
                }
            }
        }
    }

    /**
     * Only accounts with a doctor profile may use this app; any other account is signed out again.
     */
    private fun checkDoctor(uid: String) {
        addCreateSubscription(ProfileModel.INSTANCE.existsInDoctors(uid)
                .subscribe({ isDoctor ->
                    hideProgressDialog()
                    if (isDoctor) {
                        openMainActivity()
                    } else {
                        // Signing out undoes the successful sign-in, so onCreate won't skip
                        // straight to MainActivity for this non-doctor account on the next launch.
                        FirebaseAuth.getInstance().signOut()
                        showSnackBar(getString(R.string.entry_not_a_doctor_error))
                    }
                }, {
                    hideProgressDialog()
                    // A failed profile lookup also signs out, leaving no signed-in user whose
                    // doctor status was never confirmed.
                    FirebaseAuth.getInstance().signOut()
                    showSnackBar(getString(R.string.entry_sign_in_failed_error))
                }))
    }

    private fun signUp() {
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.ONBOARDING_SIGN_UP_CLICKED)
        val mobile = edit_text_sign_up_mobile.text.toString().trim()
        val firstName = edit_text_sign_up_first_name.text.toString().trim()
        val lastName = edit_text_sign_up_last_name.text.toString().trim()
        val doctorCode = edit_text_sign_up_doctor_code.text.toString().trim()
        // As in sign-in, the first failing check wins. The mobile field is checked for emptiness
        // before its digit format.
        when {
            mobile.isEmpty() -> edit_text_sign_up_mobile.error = "Please enter your mobile number to proceed."
            !isMobileNumberValid(mobile) -> edit_text_sign_up_mobile.error = "Please enter a valid mobile number to proceed."
            firstName.isEmpty() -> edit_text_sign_up_first_name.error = "Please enter your first name to proceed."
            lastName.isEmpty() -> edit_text_sign_up_last_name.error = "Please enter your last name to proceed."
            doctorCode.isEmpty() -> edit_text_sign_up_doctor_code.error = "Please enter your doctor code to proceed."
            !connectionDetector.isNetworkAvailable(this) -> showSnackBar(getString(R.string.error_networkconnection))
            else -> {
                // Takes the first match of the country code pattern in the selected entry's text
                // and puts it in front of the typed digits. If nothing matches, the typed digits
                // are used without a prefix.
                val matcher = CountryCodesAdapter.countryCodePattern.matcher(spinner_country_codes.selectedItem.toString())
                val mobileNumber = (if (matcher.find()) matcher.group() else "") + mobile
                checkDoctorCode(mobileNumber, firstName, lastName, doctorCode)
            }
        }
    }

    /**
     * Sign-up claims the code (doctorSubscriptionCodes/<code> = uid), so a code already claimed is
     * refused here.
     */
    private fun checkDoctorCode(mobileNumber: String, firstName: String, lastName: String, doctorCode: String) {
        dismissKeyboard()
        showProgressDialog(getString(R.string.progress_dialog_loading))
        // Reads the code's node once. The node merely existing means the code is claimed, whatever
        // its value.
        addCreateSubscription(DatabaseAPI.observeSingleValue(FirebaseDatabase.getInstance().reference
                .child("doctorSubscriptionCodes").child(doctorCode))
                .map(DataSnapshot::exists)
                .subscribe({ codeTaken ->
                    hideProgressDialog()
                    // A free code moves on to GetSpecialityActivity, and nothing is written at
                    // this step.
                    if (codeTaken) {
                        edit_text_sign_up_doctor_code.error = getString(R.string.entry_doctor_code_taken_error)
                    } else {
                        startActivity(GetSpecialityActivity.createIntent(this, mobileNumber, firstName, lastName,
                                profileImagePath, doctorCode))
                    }
                }, {
                    hideProgressDialog()
                    // Any read failure is reported as a network error.
                    showSnackBar(getString(R.string.error_networkconnection))
                }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only gallery results that succeeded and carry a uri are handled, so a cancelled pick
        // leaves the earlier picture path unchanged.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK && uri != null) {
            // As on the profile screen: a local file, else a Google Photos picture copied to one.
            val file = UriExtensions.getFile(uri, this)
                    ?: if (uri.authority?.contains("com.google.android.apps.photos") == true)
                        UriExtensions.downloadGooglePhotoToTempFile(uri, this) else null
            // A pick that yields no file clears any earlier path and puts the button text back.
            profileImagePath = file?.absolutePath
            button_sign_up_picture.text = getString(
                    if (file != null) R.string.entry_picture_added else R.string.entry_picture_button)
        }
    }

    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes this screen and any earlier ones, so Back from
        // MainActivity leaves the app instead of returning to sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    companion object {
        private const val REQUEST_CODE_GALLERY = 100

        /** The number after the country code: digits only, 7 to 12 of them. */
        private fun isMobileNumberValid(mobile: String) = mobile.matches(Regex("[0-9]{7,12}"))

        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, EntryActivity::class.java)
    }
}
