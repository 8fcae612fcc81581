/*
 * Collects and confirms a password for a doctor whose other sign-up details arrive as intent
 * extras built by createIntent, then registers that doctor. After the local checks pass and the
 * network is up, createUser reads the extras, sends a user property map to the analytics client
 * and calls registerDoctor. registerDoctor chains the auth account creation, the multi-path
 * database write in updateDoctorDetails and the optional image upload in uploadImage into one
 * Observable of DoctorSignUpResult values. A single subscriber turns each value into a progress
 * dialog, a message or a jump to MainActivity.
 */
package com.zentaza.doctalk.app.doctor.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.main.MainActivity
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseActivity
import com.zentaza.doctalk.common.core.UserType
import com.zentaza.doctalk.common.helpers.StringUtils
import com.zentaza.doctalk.common.profileimage.ProfileImageService
import com.zentaza.doctalk.common.profileimage.UploadProfileImageResult
import com.zentaza.doctalk.common.rx.DatabaseAPI
import com.zentaza.doctalk.common.termsorprivacy.TermsOrPrivacyActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.database.FirebaseDatabase

import rx.Observable

class GetPasswordActivity: BaseActivity() {
    internal var coordinatorLayout: CoordinatorLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_password)
        coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinateLayout)
        // The Up arrow shown here is handled in onOptionsItemSelected, which sends it to
        // onBackPressed.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Button>(R.id.button_register_password_next).setOnClickListener { checkPassword() }
        findViewById<TextView>(R.id.text_privacy_policy).setOnClickListener {showPrivacyPolicy() }
        findViewById<TextView>(R.id.text_terms_conditions).setOnClickListener {showTermsAndConditions() }
    }

    /**
     * Runs the checks in order and stops at the first failure, setting an error on the field at
     * fault; only when both pass is createUser called. Example: "abc12345" and "abc1234" pass the
     * length check (8 characters), but the texts differ, so the confirm field gets the mismatch
     * error.
     */
    private fun checkPassword() {
        // Length counts raw characters with no trimming, so eight spaces pass this check.
        if (findViewById<EditText>(R.id.edit_text_register_password).text.length < 8) {
            findViewById<EditText>(R.id.edit_text_register_password).error = "Password needs to be at least 8 characters long."
        } else if (findViewById<EditText>(R.id.edit_text_register_password).text.toString() != findViewById<EditText>(R.id.edit_text_register_password_confirm_password).text.toString()) {
            findViewById<EditText>(R.id.edit_text_register_password_confirm_password).error = "Passwords do not match"
        } else {
            var password = findViewById<EditText>(R.id.edit_text_register_password)
            createUser(password.text.toString())
        }
    }

    private fun createUser(password: String) {
        // With no network only a snackbar is shown, so no analytics update, progress dialog or
        // registration happens.
        if (!connectionDetector.isNetworkAvailable(this)) {
            val error = getString(R.string.error_networkconnection)
            showSnackBar(error)
        } else {
            // These keys are filled by createIntent; a missing string extra reads as null.
            val doctorCode = intent.getStringExtra(EXTRA_DOCTOR_CODE)
            val email = intent.getStringExtra(EXTRA_EMAIL)
            val mobileNumber = intent.getStringExtra(EXTRA_MOBILE_NUMBER)
            val firstName = intent.getStringExtra(EXTRA_FIRST_NAME)
            val lastName = intent.getStringExtra(EXTRA_LAST_NAME)
            val speciality = intent.getStringExtra(EXTRA_SPECIALITY)
            val city = intent.getStringExtra(EXTRA_CITY)
            // A missing int extra reads as 0.
            val fee = intent.getIntExtra(EXTRA_FEE, 0)
            val visitFee = intent.getIntExtra(EXTRA_PHYSICAL_CONSULTATION_FEE, 0)
            val profileImagePath = intent.getStringExtra(EXTRA_PROFILE_IMAGE_PATH)

            // These analytics keys differ from the profile keys written in updateDoctorDetails;
            // for example "name" joins "Dr. " and both names, so "Ann" and "Lee" give "Dr. Ann
            // Lee".
            val map = java.util.HashMap<String, Any>()
            map.put("name", "Dr. $firstName $lastName")
            map.put("email", email)
            map.put("registered", true)
            map.put("mobileNumber", mobileNumber)
            map.put("userType", "doctor")
            map.put("doctorSpeciality", speciality)
            map.put("city", city)
            map.put("fee", fee)
            map.put("physicalConsultationFee", visitFee)
            map.put("subscriptionCode", doctorCode)
            // The properties go out before registration is attempted, so they are sent even when
            // sign-up later fails.
            AnalyticsManager.client.updateUser(map)

            // This text lasts only until subscription, when startWith emits InProgress and the
            // dialog is shown again as "Signing up...".
            this.showProgressDialog("Creating account...")
            this.registerDoctor(
                    email,
                    password,
                    doctorCode,
                    mobileNumber,
                    firstName,
                    lastName,
                    speciality,
                    city,
                    fee,
                    visitFee,
                    profileImagePath
            )
        }
    }

    private fun registerDoctor(
        email: String,
        password: String,
        doctorCode: String,
        mobileNumber: String,
        firstName: String,
        lastName: String,
        speciality: String,
        city: String,
        fee: Int,
        physicalConsultationFee: Int,
        profileImagePath: String?
    ) {
        // Pipeline: the auth call emits a task, flatMap picks the next Observable from it, and
        // onErrorReturn turns any upstream error into Error, so the subscriber, which has no error
        // handler, always gets a value. startWith sits after onErrorReturn, so InProgress is
        // always the first value.
        val subscription = AuthAPI.createUserWithEmailAndPassword(
            FirebaseAuth.getInstance(),
            email,
            password
        ).flatMap { task ->
            var result: Observable<DoctorSignUpResult>
            // On success the new user's uid keys every database path written next.
            if (task.isSuccessful) {
                result = updateDoctorDetails(
                    task.result.user.uid,
                    doctorCode,
                    email,
                    mobileNumber,
                    firstName,
                    lastName,
                    speciality,
                    city,
                    fee,
                    physicalConsultationFee,
                    profileImagePath
                )
            } else {
                var exception = task.exception
                // The three known auth failures map to their own results so the user sees a
                // specific message and can try again. Any other exception becomes Error with its
                // message, which may be null.
                result = when (exception) {
                    is FirebaseAuthWeakPasswordException -> Observable.just<DoctorSignUpResult>(DoctorSignUpResult.WeakPasswordError)
                    is FirebaseAuthInvalidCredentialsException -> Observable.just<DoctorSignUpResult>(DoctorSignUpResult.EmailMalformedError)
                    is FirebaseAuthUserCollisionException -> Observable.just<DoctorSignUpResult>(DoctorSignUpResult.EmailExistsError)
                    else -> {
                        Observable.just<DoctorSignUpResult>(DoctorSignUpResult.Error(task.exception?.message))
                    }
                }
            }
            // flatMap needs an Observable, so both branches produce one.
            result
        }.onErrorReturn{ throwable ->
            DoctorSignUpResult.Error(throwable.message)
        }.startWith(DoctorSignUpResult.InProgress)
        .subscribe { doctorSignUpResult ->
            when (doctorSignUpResult) {
                is DoctorSignUpResult.InProgress -> this.showProgressDialog("Signing up...")
                is DoctorSignUpResult.ImageUploadError -> {
                    // An image failure still leaves the account and the database records in place,
                    // so after the toast the user goes on to MainActivity as on success.
                    hideProgressDialog()
                    val error = getString(R.string.register_password_picture_upload_failed_error)
                    showToast(error)
                    openMainActivity()
                }
                is DoctorSignUpResult.Error -> {
                    // An Error can arrive after the auth account was already created, for example
                    // when the database write fails. The handler logs the message, clears the
                    // analytics and error-logger identities, and logs out an account that was
                    // created; the screen stays usable for another try.
                    ErrorLogger.client.logMessage(doctorSignUpResult.message ?: "Error in doctor sign up")
                    hideProgressDialog()
                    val error = getString(R.string.register_password_request_failed_error)
                    showToast(error)
                    AnalyticsManager.client.resetUser()
                    ErrorLogger.client.resetUser()
                    if (FirebaseAuth.getInstance().currentUser != null) this.logout()
                }
                is DoctorSignUpResult.Success -> {
                    this.hideProgressDialog()
                    openMainActivity()
                }
                is DoctorSignUpResult.EmailExistsError -> {
                    // The three specific auth errors use a snackbar and keep the user on this
                    // screen without a logout, because the auth call failed and no account was
                    // created.
                    hideProgressDialog()
                    val error = getString(R.string.register_password_email_exists_error)
                    showSnackBar(error)
                }
                is DoctorSignUpResult.WeakPasswordError -> {
                    hideProgressDialog()
                    val error = getString(R.string.register_password_weak_password_error)
                    showSnackBar(error)
                }
                is DoctorSignUpResult.EmailMalformedError -> {
                    this.hideProgressDialog()
                    val error = getString(R.string.register_password_email_malformed_error)
                    showSnackBar(error)
                }
            }
        }

        this.addCreateSubscription(subscription)
    }

    private fun updateDoctorDetails(
        firebaseAppUserId: String,
        doctorCode: String,
        email: String,
        mobileNumber: String,
        firstName: String,
        lastName: String,
        speciality: String,
        city: String,
        fee: Int,
        physicalConsultationFee: Int,
        profileImagePath: String?
    ): Observable<DoctorSignUpResult> {
        // Stored whole under /doctorProfiles/<uid> by the batch below.
        val profileDetails = hashMapOf<String, Any>(
            "firstName" to firstName,
            "lastName" to lastName,
            "mobileNumber" to mobileNumber,
            "speciality" to speciality,
            "city" to city,
            "emailAddress" to email,
            "fee" to fee,
            "physicalConsultationFee" to physicalConsultationFee,
            "subscriptionCode" to doctorCode
        )

        // One updateChildren call writes all four paths as a single multi-path update. The three
        // index entries map the subscription code, the mobile number and the converted email back
        // to the uid. Example: code "X1" writes /doctorSubscriptionCodes/X1 = uid.
        val batchUpdates = hashMapOf<String, Any>(
            "/doctorSubscriptionCodes/$doctorCode" to firebaseAppUserId,
            "/doctorProfiles/$firebaseAppUserId" to profileDetails,
            "/mobileNumbers/$mobileNumber" to firebaseAppUserId,
            "/emailAddresses/${StringUtils.INSTANCE.convertToFirebaseEmail(email)}" to firebaseAppUserId
        )

        // The image upload starts only after the batch write succeeds. A failed write deletes the
        // new auth account, so that another try with this email can sign up, and ends the chain
        // with an Error carrying the task's exception message.
        return DatabaseAPI.updateChildrenRemote(FirebaseDatabase.getInstance().reference, batchUpdates)
            .flatMap { task ->
                if (task.isSuccessful) {
                    uploadImage(firebaseAppUserId, profileImagePath)
                } else {
                    // The deletion result is not awaited; Error is emitted at once.
                    FirebaseAuth.getInstance().currentUser?.delete()
                    Observable.just<DoctorSignUpResult>(DoctorSignUpResult.Error(task.exception?.message))
                }
            }
    }

    private fun uploadImage(
        firebaseAppUserId: String,
        profileImagePath: String?
    ): Observable<DoctorSignUpResult> {
        // A null path means no picture was chosen, so sign-up ends with Success at once.
        return if (profileImagePath != null) {
            // Each Progress event becomes InProgress, which shows the "Signing up..." dialog
            // again, so several can arrive before Success. A Failure becomes ImageUploadError with
            // its message.
            ProfileImageService().uploadImage(UserType.DOCTOR, profileImagePath, firebaseAppUserId)
                .map { result ->
                    when (result) {
                        is UploadProfileImageResult.Success -> DoctorSignUpResult.Success
                        is UploadProfileImageResult.Progress -> DoctorSignUpResult.InProgress
                        is UploadProfileImageResult.Failure -> DoctorSignUpResult.ImageUploadError(result.message)
                    }
                }
        } else {
            Observable.just<DoctorSignUpResult>(DoctorSignUpResult.Success)
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK makes MainActivity the only activity in the task, so Back cannot
     * return to onboarding; finish also ends this screen.
     */
    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        this.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow behaves exactly like the Back key; all other items go to the base
            // class.
            android.R.id.home -> {
                this.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun showTermsAndConditions() {
        // The string key picks the document TermsOrPrivacyActivity shows; this screen passes "t&c"
        // here and "privacy" below.
        val intent = TermsOrPrivacyActivity.createIntent(this, "t&c")
        startActivity(intent)
    }

    private fun showPrivacyPolicy() {
        val intent = TermsOrPrivacyActivity.createIntent(this, "privacy")
        startActivity(intent)
    }

    /**
     * The extra keys are private, so callers must build the intent with createIntent for
     * createUser to find its values.
     */
    companion object {
        private const val EXTRA_DOCTOR_CODE = "EXTRA_DOCTOR_CODE"
        private const val EXTRA_EMAIL = "EXTRA_EMAIL"
        private const val EXTRA_MOBILE_NUMBER = "EXTRA_MOBILE_NUMBER"
        private const val EXTRA_FIRST_NAME = "EXTRA_FIRST_NAME"
        private const val EXTRA_LAST_NAME = "EXTRA_LAST_NAME"
        private const val EXTRA_SPECIALITY = "EXTRA_SPECIALITY"
        private const val EXTRA_CITY = "EXTRA_CITY"
        private const val EXTRA_FEE = "EXTRA_FEE"
        private const val EXTRA_PHYSICAL_CONSULTATION_FEE = "EXTRA_PHYSICAL_CONSULTATION_FEE"
        private const val EXTRA_PROFILE_IMAGE_PATH = "EXTRA_PROFILE_IMAGE_PATH"

        @JvmStatic
        fun createIntent(
            context: Context,
            mobileNumber: String,
            firstName: String,
            lastName: String,
            speciality: String,
            city: String,
            fee: Int,
            physicalConsultationFee: Int,
            email: String,
            profileImagePath: String?,
            doctorCode: String
        ): Intent {
            val intent = Intent(context, GetPasswordActivity::class.java)
            intent.putExtra(EXTRA_MOBILE_NUMBER, mobileNumber)
            intent.putExtra(EXTRA_FIRST_NAME, firstName)
            intent.putExtra(EXTRA_LAST_NAME, lastName)
            intent.putExtra(EXTRA_SPECIALITY, speciality)
            intent.putExtra(EXTRA_CITY, city)
            intent.putExtra(EXTRA_FEE, fee)
            intent.putExtra(EXTRA_PHYSICAL_CONSULTATION_FEE, physicalConsultationFee)
            intent.putExtra(EXTRA_EMAIL, email)
            intent.putExtra(EXTRA_DOCTOR_CODE, doctorCode)
            intent.putExtra(EXTRA_PROFILE_IMAGE_PATH, profileImagePath)
            return intent
        }
    }
}
