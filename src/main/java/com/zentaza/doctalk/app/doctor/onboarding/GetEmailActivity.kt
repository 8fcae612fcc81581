/*
 * Collects the doctor's email and, only when it passes local checks and a remote lookup finds it
 * unused, opens the password screen. onCreate wires the Next button to checkEmailField. That
 * method rejects empty or badly formed input before calling loadRegisterPasswordActivity. There, a
 * network check comes first, then the progress dialog is shown and the asynchronous existence
 * check is subscribed to. Its result either shows a message or forwards every extra from
 * createIntent, plus the trimmed email, to GetPasswordActivity.
 */
package com.zentaza.doctalk.app.doctor.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.view.MenuItem
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.common.core.BaseActivity
import com.zentaza.doctalk.common.helpers.StringUtils
import kotlinx.android.synthetic.main.activity_register_email.*
import kotlin.jvm.JvmStatic

class GetEmailActivity : BaseActivity() {

    internal var coordinatorLayout: CoordinatorLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register_email)

        coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinateLayout)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        button_register_email_next.setOnClickListener {
            checkEmailField()
        }
    }

    /**
     * The text is checked untrimmed, so input made only of spaces passes the empty check and is
     * left to isEmailValid. Trimming happens only when the email is forwarded.
     */
    private fun checkEmailField() {
        val emailText = edit_text_email.text.toString()

        if (emailText.length == 0) {
            edit_text_email.error = "Please enter your email address to proceed."
        } else if (!StringUtils.INSTANCE.isEmailValid(emailText)) {
            edit_text_email.error = "Please enter a valid email address to proceed."
        } else {
            loadRegisterPasswordActivity(emailText)
        }
    }

    private fun loadRegisterPasswordActivity(email: String) {
        // Returning here before the dialog is shown means no progress dialog has to be hidden on
        // this path.
        if (!connectionDetector.isNetworkAvailable(this)) {
            showSnackBar(getString(R.string.error_networkconnection))
            return
        }

        // The keyboard is dismissed before the lookup starts.
        dismissKeyboard()
        showProgressDialog("Loading...")

        // The progress dialog is hidden when a value or an error arrives in this subscribe call.
        val subscription = EmailAddressModel.INSTANCE.checkIfEmailAddressExists(email)
                .subscribe({ emailExists ->
                    hideProgressDialog()
                    // The emitted Boolean is asserted non-null. On true the doctor stays on this
                    // screen with a message and nothing is started.
                    if (emailExists!!) {
                        showSnackBar("Email is already in use. Please sign in to your existing account.")
                    } else {
                        val intent = GetPasswordActivity.createIntent(
                                this,
                                intent.getStringExtra(EXTRA_MOBILE_NUMBER)!!,
                                intent.getStringExtra(EXTRA_FIRST_NAME)!!,
                                intent.getStringExtra(EXTRA_LAST_NAME)!!,
                                intent.getStringExtra(EXTRA_SPECIALITY)!!,
                                intent.getStringExtra(EXTRA_CITY)!!,
                                intent.getIntExtra(EXTRA_FEE, 0),
                                intent.getIntExtra(EXTRA_PHYSICAL_CONSULTATION_FEE, 0),
                                email.trim(),
                                intent.getStringExtra(EXTRA_PROFILE_IMAGE_PATH),
                                intent.getStringExtra(EXTRA_DOCTOR_CODE)!!
                        )
                        startActivity(intent)
                    }
                }, {
                    // Any error from the lookup, not only a lost connection, ends with the same
                    // network-connection message after the dialog is hidden.
                    hideProgressDialog()
                    showSnackBar(getString(R.string.error_networkconnection))
                })
        // The subscription is handed to BaseActivity's addCreateSubscription rather than being
        // kept here.
        addCreateSubscription(subscription)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * These keys match GetCityActivity's spellings, but each class keeps its own private copy.
         * createIntent and the forwarding code here must use the same constants.
         */
        private val EXTRA_MOBILE_NUMBER = "EXTRA_MOBILE_NUMBER"
        private val EXTRA_FIRST_NAME = "EXTRA_FIRST_NAME"
        private val EXTRA_LAST_NAME = "EXTRA_LAST_NAME"
        private val EXTRA_PROFILE_IMAGE_PATH = "EXTRA_PROFILE_IMAGE_PATH"
        private val EXTRA_SPECIALITY = "EXTRA_SPECIALITY"
        private val EXTRA_CITY = "EXTRA_CITY"
        private val EXTRA_FEE = "EXTRA_FEE"
        private val EXTRA_PHYSICAL_CONSULTATION_FEE = "EXTRA_PHYSICAL_CONSULTATION_FEE"
        private val EXTRA_DOCTOR_CODE = "EXTRA_DOCTOR_CODE"

        /**
         * Builds the Intent for this screen. There is no email parameter, because the email is
         * collected here and added only when the password screen is opened. doctorCode is non-null
         * here, which matches the assertion made when forwarding it.
         */
        @JvmStatic
        fun createIntent(context: Context,
                         mobileNumber: String,
                         firstName: String,
                         lastName: String,
                         speciality: String,
                         city: String,
                         fee: Int,
                         physicalConsultationFee: Int,
                         profileImagePath: String?,
                         doctorCode: String): Intent {
            val intent = Intent(context, GetEmailActivity::class.java)
            intent.putExtra(EXTRA_MOBILE_NUMBER, mobileNumber)
            intent.putExtra(EXTRA_FIRST_NAME, firstName)
            intent.putExtra(EXTRA_LAST_NAME, lastName)
            intent.putExtra(EXTRA_SPECIALITY, speciality)
            intent.putExtra(EXTRA_CITY, city)
            intent.putExtra(EXTRA_FEE, fee)
            intent.putExtra(EXTRA_PHYSICAL_CONSULTATION_FEE, physicalConsultationFee)
            intent.putExtra(EXTRA_DOCTOR_CODE, doctorCode)
            intent.putExtra(EXTRA_PROFILE_IMAGE_PATH, profileImagePath)
            return intent
        }
    }
}
