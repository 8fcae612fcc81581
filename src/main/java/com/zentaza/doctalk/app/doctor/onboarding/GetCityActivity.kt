/*
 * Asks the doctor to pick a city from a fixed list and then opens the fee screen. createIntent
 * packs the earlier sign-up answers into extras. onCreate wires an autocomplete field to the city
 * list and a Next button. When Next is tapped, loadRegisterFeeActivity checks the choice, reads
 * those extras back, adds the city and starts GetFeeActivity.
 */
package com.zentaza.doctalk.app.doctor.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.text.TextUtils
import android.view.MenuItem
import android.widget.ArrayAdapter
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.common.core.BaseActivity
import com.zentaza.doctalk.common.uielements.SelectedAutoCompleteTextView
import kotlinx.android.synthetic.main.activity_register_city.*
import kotlin.jvm.JvmStatic

class GetCityActivity : BaseActivity() {

    internal var coordinatorLayout: CoordinatorLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register_city)

        coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinateLayout)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The suggestions come from the register_city_cityarray string array, shown with the
        // platform's one-line dropdown item layout.
        val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, resources.getStringArray(R.array.register_city_cityarray))
        edit_text_register_city.setAdapter(arrayAdapter)

        // Tapping the field opens the whole list at once, so a city can be chosen without typing.
        edit_text_register_city.setOnClickListener {
            edit_text_register_city.showDropDown()
        }

        button_register_doctor_city_next.setOnClickListener {
            loadRegisterFeeActivity()
        }
    }

    private fun loadRegisterFeeActivity() {
        // The check fails if the field is empty or if isSelectionFromPopUp is false, for example
        // when the text was typed rather than picked, so free text never reaches the next screen.
        if (TextUtils.isEmpty(edit_text_register_city.text.toString()) || !edit_text_register_city.isSelectionFromPopUp) {
            edit_text_register_city.error = getString(R.string.register_city_error)
        } else {
            // All extras except the profile image path are asserted non-null, so a missing one
            // throws here. The image path may be null and is passed on as-is.
            val intent = GetFeeActivity.createIntent(this, intent.getStringExtra(EXTRA_MOBILE_NUMBER)!!,
                    intent.getStringExtra(EXTRA_FIRST_NAME)!!, intent.getStringExtra(EXTRA_LAST_NAME)!!,
                    intent.getStringExtra(EXTRA_SPECIALITY)!!, edit_text_register_city.text.toString(),
                    intent.getStringExtra(EXTRA_PROFILE_IMAGE_PATH),
                    intent.getStringExtra(EXTRA_DOCTOR_CODE)!!
            )
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar up arrow is handled like Back and consumed by returning true. Every other
        // item goes to the superclass.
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
         * These keys are private, so createIntent is the only writer and loadRegisterFeeActivity
         * the only reader in this class.
         */
        private val EXTRA_MOBILE_NUMBER = "EXTRA_MOBILE_NUMBER"
        private val EXTRA_FIRST_NAME = "EXTRA_FIRST_NAME"
        private val EXTRA_LAST_NAME = "EXTRA_LAST_NAME"
        private val EXTRA_SPECIALITY = "EXTRA_SPECIALITY"
        private val EXTRA_DOCTOR_CODE = "EXTRA_DOCTOR_CODE"
        private val EXTRA_PROFILE_IMAGE_PATH = "EXTRA_PROFILE_IMAGE_PATH"

        /**
         * Builds the Intent that starts this screen. Callers must supply the extras that
         * loadRegisterFeeActivity later asserts.
         */
        @JvmStatic
        fun createIntent(context: Context,
                         mobileNumber: String,
                         firstName: String,
                         lastName: String,
                         speciality: String,
                         profileImagePath: String?,
                         doctorCode: String?): Intent {
            val intent = Intent(context, GetCityActivity::class.java)
            intent.putExtra(EXTRA_MOBILE_NUMBER, mobileNumber)
            intent.putExtra(EXTRA_FIRST_NAME, firstName)
            intent.putExtra(EXTRA_LAST_NAME, lastName)
            intent.putExtra(EXTRA_SPECIALITY, speciality)
            intent.putExtra(EXTRA_PROFILE_IMAGE_PATH, profileImagePath)
            intent.putExtra(EXTRA_DOCTOR_CODE, doctorCode)
            return intent
        }
    }
}
