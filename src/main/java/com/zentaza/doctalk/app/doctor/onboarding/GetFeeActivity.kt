/*
 * Collects a doctor's two fee amounts during onboarding and passes them on, with the details
 * received earlier, to the email step. Callers build the launching Intent with createIntent, which
 * stores each detail as an extra. onCreate wires the next button to checkFeeField. That method
 * validates both entries and flags each invalid field with an error. Only when both pass does it
 * read the extras back and start GetEmailActivity.
 */
package com.zentaza.doctalk.app.doctor.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.common.core.BaseActivity
import kotlinx.android.synthetic.main.activity_register_fee.*

class GetFeeActivity : BaseActivity() {

    // Keys shared by createIntent for writing and loadRegisterEmailActivity for reading, so
    // changing one side alone loses that value on the next screen.
    companion object {
        private const val EXTRA_MOBILE_NUMBER = "EXTRA_MOBILE_NUMBER"
        private const val EXTRA_FIRST_NAME = "EXTRA_FIRST_NAME"
        private const val EXTRA_LAST_NAME = "EXTRA_LAST_NAME"
        private const val EXTRA_SPECIALITY = "EXTRA_SPECIALITY"
        private const val EXTRA_CITY = "EXTRA_CITY"
        private const val EXTRA_DOCTOR_CODE = "EXTRA_DOCTOR_CODE"
        private const val EXTRA_PROFILE_IMAGE_PATH = "EXTRA_PROFILE_IMAGE_PATH"
        @JvmStatic
        fun createIntent(context: Context,
                         mobileNumber: String,
                         firstName: String,
                         lastName: String,
                         speciality: String,
                         city: String,
                         profileImagePath: String?,
                         doctorCode: String) : Intent {
            // profileImagePath may be null, which is stored as a null extra and later read back as
            // null.
            return Intent(context, GetFeeActivity::class.java).apply {
                putExtra(EXTRA_MOBILE_NUMBER, mobileNumber)
                putExtra(EXTRA_FIRST_NAME, firstName)
                putExtra(EXTRA_LAST_NAME, lastName)
                putExtra(EXTRA_SPECIALITY, speciality)
                putExtra(EXTRA_CITY, city)
                putExtra(EXTRA_DOCTOR_CODE, doctorCode)
                putExtra(EXTRA_PROFILE_IMAGE_PATH, profileImagePath)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_fee)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
        // Nothing leaves this screen until this click passes validation.
        button_register_doctor_fee_next.setOnClickListener {
            checkFeeField()
        }
    }

    private fun checkFeeField() {
        val doctalkFee = edit_text_doctalk_fee.text.toString()
        val consultationFee = edit_text_consultation_fee.text.toString()
        val status = validateInput(doctalkFee, consultationFee)
        // toInt cannot fail here because validation already parsed both strings. For "250" and
        // "0", only the consultation field gets an error, and no navigation happens.
        if(status.first && status.second)
            loadRegisterEmailActivity(doctalkFee.toInt(), consultationFee.toInt())
        else {
            if(!status.first)
                edit_text_doctalk_fee.error = getString(R.string.register_fee_error)
            if(!status.second)
                edit_text_consultation_fee.error = getString(R.string.register_fee_error)
        }
    }

    private fun validateInput(doctalkFee: String, consultationFee: String): Pair<Boolean, Boolean> {
        // A fee is valid only if it parses as an Int from 1 to 9999. For example, "10000", "-5",
        // "0" and " 50" all fail, the last because toIntOrNull rejects spaces.
        val isValid: (String) -> (Boolean) = { fee ->
            val amount = fee.toIntOrNull()
            fee.isNotBlank() && amount != null && amount > 0 && amount < 10000
        }
        return Pair(isValid(doctalkFee), isValid(consultationFee))
    }

    // Reads each detail from the launching intent by the same keys and inserts the two parsed fees
    // as Ints.
    private fun loadRegisterEmailActivity(doctalkFee: Int, consultationFee: Int) {
        startActivity(GetEmailActivity.createIntent(
                this,
                intent.getStringExtra(EXTRA_MOBILE_NUMBER),
                intent.getStringExtra(EXTRA_FIRST_NAME),
                intent.getStringExtra(EXTRA_LAST_NAME),
                intent.getStringExtra(EXTRA_SPECIALITY),
                intent.getStringExtra(EXTRA_CITY),
                doctalkFee,
                consultationFee,
                intent.getStringExtra(EXTRA_PROFILE_IMAGE_PATH),
                intent.getStringExtra(EXTRA_DOCTOR_CODE)
        ))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up arrow enabled in onCreate acts like Back, and returning true marks the event
            // handled.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
