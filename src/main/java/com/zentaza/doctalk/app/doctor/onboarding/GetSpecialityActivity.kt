/*
 * Collects a doctor's speciality during onboarding and passes it on to GetCityActivity along with
 * the details this screen was started with. createIntent stores the mobile number, names, profile
 * image path and doctor code as extras. onCreate attaches the speciality list to the input field
 * and wires the next button. loadRegisterCityActivity reads those same extras back and inserts the
 * chosen speciality. It moves on only when the field holds non-empty text that the field reports
 * as picked from its popup; otherwise it sets an error on the field.
 */
package com.zentaza.doctalk.app.doctor.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.text.TextUtils
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button

import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.common.core.BaseActivity
import com.zentaza.doctalk.common.uielements.SelectedAutoCompleteTextView

class GetSpecialityActivity : BaseActivity() {

    /**
     * Null until onCreate looks it up from the inflated layout.
     */
    internal var coordinatorLayout: CoordinatorLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_speciality)
        coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinateLayout)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The suggestions come from a string array resource, so the accepted specialities are
        // whatever that array contains.
        val specialityAdapter = ArrayAdapter(this,
                android.R.layout.simple_dropdown_item_1line,
                resources.getStringArray(R.array.register_speciality_specialityarray))

        findViewById<SelectedAutoCompleteTextView>(R.id.edit_text_register_speciality)
                .setAdapter(specialityAdapter)
        // Tapping the field opens the suggestion list straight away, without waiting for the user
        // to type.
        findViewById<SelectedAutoCompleteTextView>(R.id.edit_text_register_speciality)
                .setOnClickListener { findViewById<SelectedAutoCompleteTextView>(R.id.edit_text_register_speciality).showDropDown() }
        findViewById<Button>(R.id.button_register_speciality_next)
                .setOnClickListener { loadRegisterCityActivity() }
    }

    fun loadRegisterCityActivity() {
        val specialityInput = findViewById<SelectedAutoCompleteTextView>(R.id.edit_text_register_speciality)
        // Both checks must pass. Text the user typed but did not pick from the popup fails the
        // second check, so only list entries move the flow forward.
        if (!TextUtils.isEmpty(specialityInput.text.toString())
                && findViewById<SelectedAutoCompleteTextView>(R.id.edit_text_register_speciality).isSelectionFromPopUp) {
            // The argument order must match GetCityActivity.createIntent, with the speciality
            // between the last name and the profile image path. getStringExtra returns null for
            // any extra missing from the launching intent.
            startActivity(GetCityActivity.createIntent(this,
                    intent.getStringExtra(EXTRA_MOBILE_NUMBER),
                    intent.getStringExtra(EXTRA_FIRST_NAME),
                    intent.getStringExtra(EXTRA_LAST_NAME),
                    findViewById<SelectedAutoCompleteTextView>(R.id.edit_text_register_speciality).text.toString(),
                    intent.getStringExtra(EXTRA_PROFILE_IMAGE_PATH),
                    intent.getStringExtra(EXTRA_DOCTOR_CODE)))
        } else {
            specialityInput.error = getString(R.string.register_speciality_error)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up arrow behaves like the back button, so the user returns to the
            // previous onboarding step.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    companion object {

        /**
         * The keys are private, so extras are written only by createIntent and read only by this
         * class.
         */
        private const val EXTRA_MOBILE_NUMBER = "EXTRA_MOBILE_NUMBER"

        private const val EXTRA_FIRST_NAME = "EXTRA_FIRST_NAME"

        private const val EXTRA_LAST_NAME = "EXTRA_LAST_NAME"

        private const val EXTRA_PROFILE_IMAGE_PATH = "EXTRA_PROFILE_IMAGE_PATH"

        private const val EXTRA_DOCTOR_CODE = "EXTRA_DOCTOR_CODE"

        /**
         * Java callers can call this directly on the class. The image path and doctor code may be
         * null and are stored as null extras.
         */
        @JvmStatic
        fun createIntent(context: Context, mobileNumber: String, firstName: String, lastName: String,
                         profileImagePath: String?, doctorCode: String?): Intent {
            val intent = Intent(context, GetSpecialityActivity::class.java)
            intent.putExtra(EXTRA_MOBILE_NUMBER, mobileNumber)
            intent.putExtra(EXTRA_FIRST_NAME, firstName)
            intent.putExtra(EXTRA_LAST_NAME, lastName)
            intent.putExtra(EXTRA_PROFILE_IMAGE_PATH, profileImagePath)
            intent.putExtra(EXTRA_DOCTOR_CODE, doctorCode)
            return intent
        }
    }


}
